// Stand-in for Minecraft's BlockGetter: read access to block states, fluids and block entities, plus ray clipping.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface BlockGetter extends LevelHeightAccessor {
    BlockEntity getBlockEntity(BlockPos pos);

    BlockState getBlockState(BlockPos pos);

    FluidState getFluidState(BlockPos pos);

    /**
     * Walks the blocks along the ray one by one and returns the first hit on a block's outline
     * shape (fluids are not hit), or a miss at the ray's end.
     */
    default BlockHitResult clip(ClipContext ctx) {
        Vec3 from = ctx.getFrom(), to = ctx.getTo();
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (len > 0) {
            // The ray is sampled every 0.05 blocks, so a block it only clips across a corner
            // shorter than that can be missed. Minecraft's clip walks every block the ray enters,
            // and it also picks the shape and fluid handling from the context instead of always
            // using the outline shape.
            int steps = (int) Math.ceil(len / 0.05);
            BlockPos last = null;
            for (int i = 0; i <= steps; i++) {
                double t = (double) i / steps;
                BlockPos pos = BlockPos.containing(from.x + dx * t, from.y + dy * t, from.z + dz * t);
                if (pos.equals(last)) continue;
                last = pos;
                BlockHitResult hit = clipBlock(from, to, pos, getBlockState(pos).getShape(this, pos));
                if (hit != null) return hit;
            }
        }
        return BlockHitResult.miss(to, Direction.getNearest(-dx, -dy, -dz), BlockPos.containing(to.x, to.y, to.z));
    }

    /** The nearest entry of the ray into the shape's boxes at pos, or null. */
    private static BlockHitResult clipBlock(Vec3 from, Vec3 to, BlockPos pos, VoxelShape shape) {
        double best = Double.MAX_VALUE;
        Direction face = null;
        double[] d = {to.x - from.x, to.y - from.y, to.z - from.z};
        double[] o = {from.x, from.y, from.z};
        for (AABB b0 : shape.toAabbs()) {
            AABB b = b0.move(pos.getX(), pos.getY(), pos.getZ());
            double[] lo = {b.minX, b.minY, b.minZ}, hi = {b.maxX, b.maxY, b.maxZ};
            double tIn = 0, tOut = 1;
            int axisIn = -1;
            boolean ok = true;
            for (int a = 0; a < 3 && ok; a++) {
                if (Math.abs(d[a]) < 1e-12) {
                    if (o[a] < lo[a] || o[a] > hi[a]) ok = false;
                    continue;
                }
                double t1 = (lo[a] - o[a]) / d[a], t2 = (hi[a] - o[a]) / d[a];
                if (t1 > t2) { double s = t1; t1 = t2; t2 = s; }
                if (t1 > tIn) { tIn = t1; axisIn = a; }
                tOut = Math.min(tOut, t2);
                if (tIn > tOut) ok = false;
            }
            if (ok && tIn < best) {
                best = tIn;
                face = axisIn == 0 ? (d[0] > 0 ? Direction.WEST : Direction.EAST)
                        : axisIn == 1 ? (d[1] > 0 ? Direction.DOWN : Direction.UP)
                        : axisIn == 2 ? (d[2] > 0 ? Direction.NORTH : Direction.SOUTH)
                        : Direction.UP;
            }
        }
        if (face == null) return null;
        Vec3 at = new Vec3(o[0] + d[0] * best, o[1] + d[1] * best, o[2] + d[2] * best);
        return new BlockHitResult(at, face, pos, best == 0);
    }
}
