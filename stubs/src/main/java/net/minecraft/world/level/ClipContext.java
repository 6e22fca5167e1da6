// Stand-in for Minecraft's ClipContext: a ray from one point to another, with which block and fluid shapes it hits.
package net.minecraft.world.level;


import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
    }

    public Vec3 getFrom() {
        return from;
    }

    public Vec3 getTo() {
        return to;
    }

    /** Which block shape the ray tests; the stand-in tests the outline shape for each. */
    public enum Block {
        OUTLINE
    }

    /** Which fluids the ray stops at; the stand-in's rays pass through fluids. */
    public enum Fluid {
        NONE
    }
}
