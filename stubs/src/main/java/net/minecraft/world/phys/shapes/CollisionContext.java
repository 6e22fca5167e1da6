// Stand-in for Minecraft's CollisionContext: who asks for a shape; here only the empty context exists.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    CollisionContext EMPTY = new CollisionContext() {};

    static CollisionContext empty() {
        return EMPTY;
    }
}
