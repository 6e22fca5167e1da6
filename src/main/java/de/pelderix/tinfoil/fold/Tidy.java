/*
 * Cleans up terrain after a fold job has reshaped an area. Each chunk pass visits the in-band or
 * out-of-mask columns of one chunk and scans each column from low to high. chunk re-founds
 * unsupported falling blocks and clears floating groups, settleChunk empties solid groups resting
 * on light blocks, crownsChunk clears floating tree crowns, and decayChunk strips leaves far from
 * logs. The visited sets are fields, so a group walked from one chunk is not walked again from the
 * next. loose, settledGroups and crowns accumulate across all calls.
 */
package de.pelderix.tinfoil.fold;

import de.pelderix.tinfoil.Tinfoil;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.WaterlilyBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/** Sand re-founding, floating-island clearing, floating-crown clearing, leaf decay, and dropped entities. */
final class Tidy {
    final FoldJob job;
    /**
     * Every position queued by a floating walk, whether its group was cleared or kept.
     */
    final LongOpenHashSet seen = new LongOpenHashSet();
    /**
     * Running count of every block this class replaces.
     */
    int loose;

    Tidy(FoldJob job) {
        this.job = job;
    }

    /**
     * Scan floor for a grid column: the lower of the current and surveyed heights, minus 4. With
     * heights 70 and surveyed 64 the floor is 60.
     */
    int low(int gx, int gz) {
        int i = job.index(gx, gz);
        return Math.min(job.heights[i], job.surveyed[i]) - 4;
    }

    /**
     * Scan ceiling: the higher of the two heights plus 96. With 70 and 64 the ceiling is 166.
     */
    int high(int gx, int gz) {
        int i = job.index(gx, gz);
        return Math.max(job.heights[i], job.surveyed[i]) + 96;
    }

    void chunk(int[] c) {
        FoldArea area = job.area;
        for (int lz = 0; lz < 16; lz++) {
            for (int lx = 0; lx < 16; lx++) {
                // c holds chunk x and z, which are turned into grid coordinates relative to the
                // area origin.
                int gx = c[0] * 16 + lx - area.x0();
                int gz = c[1] * 16 + lz - area.z0();
                if (!job.inBand(gx, gz)) continue;
                for (int y = low(gx, gz); y <= high(gx, gz); y++) {
                    BlockPos p = job.pos(gx, y, gz);
                    BlockState st = job.level.getBlockState(p);
                    // A falling block with nothing solid and no fluid beneath it would drop, so it
                    // is turned into stone-like material in place.
                    if (st.getBlock() instanceof FallingBlock
                            && !job.level.getBlockState(p.below()).isSolid()
                            && job.level.getBlockState(p.below()).getFluidState().isEmpty()) {
                        // Red sand is tested before the sand tag because vanilla's sand tag also
                        // contains red sand.
                        job.set(p, st.is(Blocks.RED_SAND) ? Blocks.RED_SANDSTONE.defaultBlockState()
                                : st.is(BlockTags.SAND) ? Blocks.SANDSTONE.defaultBlockState()
                                : Blocks.STONE.defaultBlockState());
                        loose++;
                    } else if (!seen.contains(p.asLong()) && counts(st)) {
                        floating(p);
                    }
                }
            }
        }
    }

    /**
     * A block that can belong to or anchor a group: not air, not holding any fluid (so waterlogged
     * blocks are excluded), not a lily pad, and not natural leaves.
     */
    static boolean counts(BlockState s) {
        return !s.isAir() && s.getFluidState().isEmpty()
                && !(s.getBlock() instanceof WaterlilyBlock) && !Trees.naturalLeaves(s);
    }

    /** Groups not resting on the ground are floating sky-islands; clear them whole. */
    void floating(BlockPos start) {
        // Breadth-first walk over the six neighbours through counted blocks. held means the group
        // is supported and is kept.
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        List<BlockPos> group = new ArrayList<>();
        LongOpenHashSet mine = new LongOpenHashSet();
        boolean held = false;
        queue.add(start);
        seen.add(start.asLong());
        mine.add(start.asLong());
        while (!queue.isEmpty() && !held) {
            BlockPos p = queue.poll();
            group.add(p);
            // Groups above 6000 blocks are treated as held, which bounds the work.
            if (group.size() > 6000) { held = true; break; }
            BlockState here = job.level.getBlockState(p);
            boolean woodyOrSolid = Trees.woody(here) || here.isSolid();
            for (var d : Direction.values()) {
                BlockPos q = p.relative(d);
                int qx = q.getX() - job.area.x0(), qz = q.getZ() - job.area.z0();
                BlockState qs = job.level.getBlockState(q);
                // Natural leaves touching a block that is neither woody nor solid hold the group
                // in place.
                if (!woodyOrSolid && Trees.naturalLeaves(qs)) { held = true; break; }
                if (!job.inBand(qx, qz) || q.getY() < low(qx, qz) || q.getY() > high(qx, qz)) {
                    if (counts(qs)) { held = true; break; }   // anchored to terrain outside the band
                    continue;
                }
                // A counted block seen by an earlier walk belongs to a kept group, because cleared
                // groups are now air. Touching it holds this group too.
                if (seen.contains(q.asLong())) {
                    if (!mine.contains(q.asLong()) && counts(qs)) { held = true; break; }
                    continue;
                }
                if (counts(qs)) { seen.add(q.asLong()); mine.add(q.asLong()); queue.add(q); }
            }
        }
        // Kept groups stay in seen. If the walk stopped early, any unwalked remainder will later
        // reach these seen blocks and be held as well.
        if (held) return;
        for (BlockPos p : group) { job.set(p, Blocks.AIR.defaultBlockState()); loose++; }
        if (group.size() > 3) Tinfoil.LOGGER.info("Fold {}: cleared {} loose blocks at {}",
                job.name, group.size(), group.get(0).toShortString());
    }

    /** Solid blocks resting on light ones are grouped; groups not anchored outside the mask or
        below the band become water up to the planned water level and air above it. */
    void settleChunk(int[] c) {
        FoldArea area = job.area;
        for (int lz = 0; lz < 16; lz++) {
            for (int lx = 0; lx < 16; lx++) {
                int gx = c[0] * 16 + lx - area.x0();
                int gz = c[1] * 16 + lz - area.z0();
                if (!job.inBand(gx, gz)) continue;
                for (int y = low(gx, gz); y <= high(gx, gz); y++) {
                    BlockPos p = job.pos(gx, y, gz);
                    // A walk starts only where a non-light block sits directly on a light one.
                    // Positions already walked are skipped.
                    if (settled.contains(p.asLong()) || FoldCheck.light(job.level.getBlockState(p)))
                        continue;
                    if (FoldCheck.light(job.level.getBlockState(p.below()))) settle(p);
                }
            }
        }
    }

    /**
     * Every position queued by any settle walk.
     */
    final LongOpenHashSet settled = new LongOpenHashSet();
    /**
     * Positions of kept groups. Touching any of them holds a later walk at once.
     */
    final LongOpenHashSet settledHeld = new LongOpenHashSet();
    int settledGroups;

    /**
     * Breadth-first walk through non-light neighbours. The group is held if it passes 4000 blocks,
     * or reaches outside the grid, into the mask, below the column floor, or into a kept group.
     * There is no upper bound on height.
     */
    void settle(BlockPos start) {
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        List<BlockPos> group = new ArrayList<>();
        LongOpenHashSet mine = new LongOpenHashSet();
        queue.add(start);
        settled.add(start.asLong());
        mine.add(start.asLong());
        boolean held = false;
        while (!queue.isEmpty() && !held) {
            BlockPos p = queue.poll();
            group.add(p);
            if (group.size() > 4000) { held = true; break; }
            for (var d : Direction.values()) {
                BlockPos q = p.relative(d);
                if (FoldCheck.light(job.level.getBlockState(q))) continue;
                int qx = q.getX() - job.area.x0(), qz = q.getZ() - job.area.z0();
                if (!job.inGrid(qx, qz) || job.inMask(qx, qz) || q.getY() < low(qx, qz)
                        || settledHeld.contains(q.asLong())) { held = true; break; }
                // add returns false for positions already walked, so each position is queued at
                // most once across all walks.
                if (settled.add(q.asLong())) { mine.add(q.asLong()); queue.add(q); }
            }
        }
        // All positions visited so far are marked as held, including those still queued.
        if (held) { settledHeld.addAll(mine); return; }
        for (BlockPos p : group) {
            int i = job.index(p.getX() - job.area.x0(), p.getZ() - job.area.z0());
            // Each block becomes water at or below its column's planned water level, and air above
            // it. With water 62, y 62 becomes water and y 63 becomes air.
            job.set(p, p.getY() <= job.plan.water()[i] ? Blocks.WATER.defaultBlockState()
                    : Blocks.AIR.defaultBlockState());
            loose++;
        }
        settledGroups++;
        Tinfoil.LOGGER.info("Fold {}: settled {} floating blocks at {}", job.name, group.size(),
                start.toShortString());
    }

    /** Tree crowns left floating outside the mask are cleared whole. */
    void crownsChunk(int[] c) {
        FoldArea area = job.area;
        for (int lz = 0; lz < 16; lz++) {
            for (int lx = 0; lx < 16; lx++) {
                int gx = c[0] * 16 + lx - area.x0();
                int gz = c[1] * 16 + lz - area.z0();
                // Only columns inside the grid but outside the mask are scanned. Crown blocks may
                // still reach into the mask.
                if (!job.inGrid(gx, gz) || job.inMask(gx, gz)) continue;
                for (int y = low(gx, gz); y <= high(gx, gz); y++) {
                    BlockPos p = job.pos(gx, y, gz);
                    if (crownSeen.contains(p.asLong())) continue;
                    if (!FoldCheck.tree(job.level.getBlockState(p))) continue;
                    List<BlockPos> group = FoldCheck.floatingTree(job.level, area, p,
                            crownSeen, crownHeld);
                    // A null result means there is nothing to clear from this block.
                    if (group == null) continue;
                    for (BlockPos q : group) {
                        int qx = q.getX() - area.x0(), qz = q.getZ() - area.z0();
                        // Crown blocks can lie beyond the grid, so the column index is clamped to
                        // its edges. For example, qx -3 uses column 0, and qx w+2 uses column w-1.
                        int i = job.index(Math.max(0, Math.min(area.w() - 1, qx)),
                                Math.max(0, Math.min(area.h() - 1, qz)));
                        BlockState was = job.level.getBlockState(q);
                        boolean inBase = job.inMask(qx, qz);
                        // Inside the mask only natural leaves and vines may be stripped.
                        if (inBase && !Trees.naturalLeaves(was) && !was.is(Blocks.VINE)) continue;
                        job.set(q, q.getY() <= job.plan.water()[i] ? Blocks.WATER.defaultBlockState()
                                : Blocks.AIR.defaultBlockState(), inBase);
                        loose++;
                    }
                    // Counts cleared crowns.
                    crowns++;
                    Tinfoil.LOGGER.info("Fold {}: cleared a floating crown of {} blocks at {}",
                            job.name, group.size(), p.toShortString());
                }
            }
        }
    }

    final LongOpenHashSet crownSeen = new LongOpenHashSet();
    final LongOpenHashSet crownHeld = new LongOpenHashSet();
    int crowns;

    /** Natural leaves more than six blocks from any log are removed, as vanilla decay would. */
    void decayChunk(int[] c) {
        FoldArea area = job.area;
        ServerLevel level = job.level;
        // Search margin. Logs up to six blocks outside the chunk, or outside its height range,
        // still count.
        final int m = 6;
        int x0 = c[0] * 16, z0 = c[1] * 16;
        // Union of the scan ranges of the chunk's in-band columns. It stays inverted when no
        // column is in band.
        int ylo = Integer.MAX_VALUE, yhi = Integer.MIN_VALUE;
        for (int lz = 0; lz < 16; lz++) for (int lx = 0; lx < 16; lx++) {
            int gx = x0 + lx - area.x0(), gz = z0 + lz - area.z0();
            if (!job.inBand(gx, gz)) continue;
            ylo = Math.min(ylo, low(gx, gz));
            yhi = Math.max(yhi, high(gx, gz));
        }
        if (ylo > yhi) return;
        // The box is the chunk plus m on every side. With ylo 60 and yhi 166, sy is 119 and sx is
        // 28, so the array holds 28 × 119 × 28 = 93296 bytes, indexed as (x·sy+y)·sx+z.
        int bx0 = x0 - m, bz0 = z0 - m, sx = 16 + 2 * m, sy = yhi - ylo + 1 + 2 * m, by0 = ylo - m;
        byte[] dist = new byte[sx * sy * sx];
        // 127 marks a cell that no log reaches.
        Arrays.fill(dist, (byte) 127);
        ArrayDeque<int[]> queue = new ArrayDeque<>();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // Every log in the box is a source at distance 0.
        for (int x = 0; x < sx; x++) for (int z = 0; z < sx; z++) for (int y = 0; y < sy; y++) {
            p.set(bx0 + x, by0 + y, bz0 + z);
            if (level.getBlockState(p).is(BlockTags.LOGS)) {
                dist[(x * sy + y) * sx + z] = 0;
                queue.add(new int[] {x, y, z});
            }
        }
        while (!queue.isEmpty()) {
            int[] q = queue.poll();
            int d = dist[(q[0] * sy + q[1]) * sx + q[2]];
            // Cells at distance 6 are not expanded, so no cell receives a distance greater than 6.
            if (d >= 6) continue;
            for (int[] o : Trees.SIX) {
                int nx = q[0] + o[0], ny = q[1] + o[1], nz = q[2] + o[2];
                if (nx < 0 || ny < 0 || nz < 0 || nx >= sx || ny >= sy || nz >= sx) continue;
                int idx = (nx * sy + ny) * sx + nz;
                // Skips cells already reached by an equal or shorter path.
                if (dist[idx] <= d + 1) continue;
                p.set(bx0 + nx, by0 + ny, bz0 + nz);
                // Distance spreads only through blocks in the leaves tag. Other blocks are never
                // given a distance and never spread it.
                if (level.getBlockState(p).is(BlockTags.LEAVES)) {
                    dist[idx] = (byte) (d + 1);
                    queue.add(new int[] {nx, ny, nz});
                }
            }
        }
        for (int lz = 0; lz < 16; lz++) for (int lx = 0; lx < 16; lx++) {
            int gx = x0 + lx - area.x0(), gz = z0 + lz - area.z0();
            if (!job.inBand(gx, gz)) continue;
            for (int y = low(gx, gz); y <= high(gx, gz); y++) {
                p.set(x0 + lx, y, z0 + lz);
                if (!Trees.naturalLeaves(level.getBlockState(p))) continue;
                byte d = dist[((lx + m) * sy + (y - by0)) * sx + (lz + m)];
                // Only unreached cells hold 127. So a leaf is removed only when no log lies within
                // six leaf steps of it.
                if (d > 6) { job.set(p.immutable(), Blocks.AIR.defaultBlockState()); loose++; }
            }
        }
    }

    /** Removes dropped items and falling blocks in the area that the job does not keep. */
    void clearDrops() {
        FoldArea area = job.area;
        ServerLevel level = job.level;
        // The box covers the area's footprint across the full build height.
        AABB box = new AABB(area.x0(), level.getMinBuildHeight(), area.z0(),
                area.x0() + area.w(), level.getMaxBuildHeight(), area.z0() + area.h());
        // Items whose block position the job keeps are left alone, and the rest are discarded.
        List<ItemEntity> items =
                level.getEntitiesOfClass(ItemEntity.class, box,
                        e -> !job.keep(e.blockPosition()));
        items.forEach(Entity::discard);
        List<FallingBlockEntity> falling =
                level.getEntitiesOfClass(FallingBlockEntity.class,
                        box, e -> !job.keep(e.blockPosition()));
        falling.forEach(Entity::discard);
        // A line is logged only when something was removed.
        if (!items.isEmpty() || !falling.isEmpty()) {
            Tinfoil.LOGGER.info("Fold {}: removed {} dropped items, {} falling blocks",
                    job.name, items.size(), falling.size());
        }
    }
}
