// Stand-in for Minecraft's BooleanOp: how two shapes combine, tested cell by cell.
package net.minecraft.world.phys.shapes;

public interface BooleanOp {
    BooleanOp AND = (a, b) -> a && b;

    boolean apply(boolean first, boolean second);
}
