/*
 * Scans a folded area read-only and counts three kinds of defects: thin pillars standing over
 * water, solid block groups hanging in empty space, and trees that touch no solid block. The `run`
 * method first builds per-column ground-top and water-top arrays, which every later pass reads.
 * The floating-group and floating-tree passes each flood from candidate blocks through `floating`
 * or `floatingTree`. Those floods share a visited set and an anchored set, so each block is
 * flooded at most once per pass and later floods stop as soon as they reach an anchored block.
 * Results are logged and returned with sample positions.
 */
package de.pelderix.tinfoil.fold;

import de.pelderix.tinfoil.Tinfoil;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Read-only verifier for a folded area: counts floating block groups, thin
 * pillars and floating trees, and logs what it finds.
 */
public final class FoldCheck {

    /**
     * Never instantiated; all members are static.
     */
    private FoldCheck() {
    }

    /**
     * When set, replaces the default floor (sea level - 12) used by the check.
     */
    public static volatile int testFloor = Integer.MIN_VALUE;

    /**
     * The shared example list fills in order: pillars add while it holds fewer than 24, floating
     * groups while fewer than 48, and floating trees while fewer than 64.
     */
    public record Result(int floatingGroups, int floatingBlocks, int pillars, int floatingTrees,
            java.util.List<BlockPos> examples) {
    }

    /** Blocks that count as empty space for the check. */
    static boolean light(BlockState s) {
        // The final `!isSolid()` makes every non-solid state light, so the earlier tests only
        // change the result for states that `isSolid()` reports as solid. Tree blocks count as
        // light here, which is why `floatingTree` tests `tree` before `light`.
        return s.isAir()
                || s.is(Blocks.BARRIER)
                || !s.getFluidState().isEmpty() && !s.isSolid()
                || s.canBeReplaced()
                || s.is(BlockTags.LEAVES)
                || de.pelderix.tinfoil.fold.Trees.woody(s)
                || s.is(BlockTags.FLOWERS)
                || s.is(Blocks.VINE)
                || s.is(Blocks.COCOA)
                || s.is(Blocks.SUGAR_CANE)
                || s.is(Blocks.LILY_PAD)
                || s.getBlock() instanceof net.minecraft.world.level.block.WaterlilyBlock
                || s.getBlock() instanceof de.pelderix.tinfoil.block.LumenBlock
                || !s.isSolid();
    }

    public static Result run(ServerLevel level, FoldArea a) {
        // Without a seam plan, the pillar and floating-group passes cover every unmasked column.
        return run(level, a, null);
    }

    public static Result run(ServerLevel level, FoldArea a, de.pelderix.tinfoil.logic.fold.FoldPlanner.Plan seam) {
        int w = a.w();
        int h = a.h();
        // `Integer.MIN_VALUE` marks `testFloor` as unset; otherwise a sea level of 63 gives a
        // floor of 51. No column scan or flood goes below this floor.
        int floor = testFloor != Integer.MIN_VALUE ? testFloor : level.getSeaLevel() - 12;
        // ground top and water top per column
        int[] top = new int[w * h];
        int[] water = new int[w * h]; // top water y, MIN if dry
        for (int gz = 0; gz < h; gz++) {
            for (int gx = 0; gx < w; gx++) {
                int x = gx + a.x0();
                int z = gz + a.z0();
                // Columns are stored row-major: index `gz * w + gx`.
                int i = gz * w + gx;
                // `x >> 4` and `x & 15` give the chunk and the in-chunk offset, and they stay
                // correct for negative coordinates.
                LevelChunk chunk = level.getChunk(x >> 4, z >> 4);
                int s = chunk.getHeight(Heightmap.Types.WORLD_SURFACE, x & 15, z & 15);
                // skip light blocks down to water, record the water top, then skip light blocks down to ground
                BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos(x, s, z);
                int y = s;
                // This first descent also stops on any block holding fluid, so a waterlogged light
                // block starts the water run.
                while (y > floor && light(chunk.getBlockState(p.setY(y))) && chunk.getFluidState(p).isEmpty()) {
                    y--;
                }
                int wtop = Integer.MIN_VALUE;
                // The water top is the highest fluid block met. It stays `MIN_VALUE` when the
                // column has no fluid above the ground.
                while (y > floor && !chunk.getFluidState(p.setY(y)).isEmpty()) {
                    if (wtop == Integer.MIN_VALUE) {
                        wtop = y;
                    }
                    y--;
                }
                while (y > floor && light(chunk.getBlockState(p.setY(y)))) {
                    y--;
                }
                // `top` is the first non-light block below the water. If everything down to the
                // floor is light, it is the floor itself.
                top[i] = y;
                water[i] = wtop;
            }
        }
        java.util.List<BlockPos> examples = new java.util.ArrayList<>();

        // Pillars: dry columns standing at least 6 blocks above a neighbouring
        // water surface; small connected groups of them are reported.
        boolean[] high = new boolean[w * h];
        // Border columns are skipped, so the four neighbour indices tested below always lie inside
        // the grid.
        for (int gz = 1; gz < h - 1; gz++) {
            for (int gx = 1; gx < w - 1; gx++) {
                int i = gz * w + gx;
                // Only unmasked, dry columns can be pillar tops.
                if (a.mask()[i] || water[i] != Integer.MIN_VALUE) {
                    continue;
                }
                // with a seam plan, only its band is checked
                if (seam != null && !seam.band(gx, gz)) {
                    continue;
                }
                // The block under the ground top must also be non-light. A top that is a single
                // solid block over empty space is therefore left to the floating-group pass.
                if (light(level.getBlockState(new BlockPos(a.x0() + gx, top[i] - 1, a.z0() + gz)))) {
                    continue; // not solid ground below
                }
                for (int j : new int[] { i - 1, i + 1, i - w, i + w }) {
                    // Example: a neighbour with water top 62 and a column with top 68 gives 68 >=
                    // 68, so the column is high.
                    if (water[j] != Integer.MIN_VALUE && top[i] >= water[j] + 6) {
                        high[i] = true;
                        break;
                    }
                }
            }
        }
        int pillars = 0;
        boolean[] seen = new boolean[w * h];
        for (int s = 0; s < w * h; s++) {
            if (!high[s] || seen[s]) {
                continue;
            }
            // connected component of similarly tall dry columns; a small one is a pillar
            java.util.List<Integer> part = new java.util.ArrayList<>();
            java.util.ArrayDeque<Integer> q = new java.util.ArrayDeque<>();
            q.add(s);
            seen[s] = true;
            // The flood stops once more than 64 columns are collected. Any component larger than
            // 12 is never measured in full, since the size test below only needs to know it
            // exceeds 12.
            while (!q.isEmpty() && part.size() <= 64) {
                int i = q.poll();
                part.add(i);
                int x = i % w;
                int z = i / w;
                for (int[] dd : new int[][] { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } }) {
                    int nx = x + dd[0];
                    int nz = z + dd[1];
                    if (nx < 0 || nz < 0 || nx >= w || nz >= h) {
                        continue;
                    }
                    int j = nz * w + nx;
                    // Unlike the high-marking pass, this flood can reach border columns, as long
                    // as they are dry and unmasked.
                    if (seen[j] || a.mask()[j] || water[j] != Integer.MIN_VALUE) {
                        continue;
                    }
                    // A neighbour joins if it is at most 2 below the current column and is either
                    // high itself or within 4 of the seed. Example: with a seed top of 70, current
                    // 69 and neighbour 67, the tests 67 >= 67 and 67 >= 66 both pass.
                    if (top[j] >= top[i] - 2 && (high[j] || top[j] >= top[s] - 4)) {
                        seen[j] = true;
                        q.add(j);
                    }
                }
            }
            if (part.size() <= 12) {
                pillars++;
                if (examples.size() < 24) {
                    examples.add(new BlockPos(a.x0() + s % w, top[s], a.z0() + s / w));
                }
                Tinfoil.LOGGER.info("Fold check: pillar of {} columns at {} {} {}",
                        part.size(), a.x0() + s % w, top[s], a.z0() + s / w);
            }
        }
        // `done` holds every block visited by any flood; `held` holds the blocks of floods that
        // proved anchored.
        LongOpenHashSet done = new LongOpenHashSet();
        LongOpenHashSet held = new LongOpenHashSet();
        int groups = 0;
        int blocks = 0;
        // Floating groups: solid blocks over empty space, scanned per column
        // from just below its ground or water top up to 40 blocks above it.
        for (int gz = 0; gz < h; gz++) {
            for (int gx = 0; gx < w; gx++) {
                int i = gz * w + gx;
                if (a.mask()[i]) {
                    continue;
                }
                if (seam != null && !seam.band(gx, gz)) {
                    continue;
                }
                int x = gx + a.x0();
                int z = gz + a.z0();
                // A dry column has `water == MIN_VALUE`, so the max is just the ground top.
                int hi = Math.max(top[i], water[i]) + 40;
                // Example: ground top 60 and water top 63 give a range of 58 to 103. A dry column
                // with top 60 starts at 58.
                int lo = Math.max(floor, Math.min(top[i], water[i] == Integer.MIN_VALUE ? top[i] : water[i]) - 2);
                for (int y = lo; y <= hi; y++) {
                    BlockPos p = new BlockPos(x, y, z);
                    if (done.contains(p.asLong())) {
                        continue;
                    }
                    BlockState st = level.getBlockState(p);
                    // A candidate is a non-light block whose block below is light, i.e. a possible
                    // underside of a hanging group.
                    if (light(st) || !light(level.getBlockState(p.below()))) {
                        continue;
                    }
                    // candidate: solid block over empty space — flood the group
                    java.util.List<BlockPos> g = floating(level, a, p, done, held, floor);
                    // A null result means the group is anchored; its blocks are now in `held`, so
                    // they are never counted.
                    if (g != null) {
                        groups++;
                        blocks += g.size();
                        if (examples.size() < 48) {
                            examples.add(p);
                        }
                        Tinfoil.LOGGER.info("Fold check: {} floating blocks at {} ({})",
                                g.size(), p.toShortString(),
                                net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(st.getBlock()));
                    }
                }
            }
        }
        // Floating trees: tree blocks from the ground up to 96 above it that
        // touch no solid block.
        LongOpenHashSet tdone = new LongOpenHashSet();
        LongOpenHashSet theld = new LongOpenHashSet();
        int trees = 0;
        for (int gz = 0; gz < h; gz++) {
            for (int gx = 0; gx < w; gx++) {
                int i = gz * w + gx;
                if (a.mask()[i]) {
                    continue;
                }
                int x = gx + a.x0();
                int z = gz + a.z0();
                // The tree pass ignores the seam band and scans from the ground top up to 96
                // blocks above the higher of ground and water.
                int lo = Math.max(floor, top[i]);
                int hi = Math.max(top[i], water[i]) + 96;
                for (int y = lo; y <= hi; y++) {
                    BlockPos p = new BlockPos(x, y, z);
                    if (tdone.contains(p.asLong())) {
                        continue;
                    }
                    if (!tree(level.getBlockState(p))) {
                        continue;
                    }
                    java.util.List<BlockPos> g = floatingTree(level, a, p, tdone, theld);
                    if (g != null) {
                        trees++;
                        if (examples.size() < 64) {
                            examples.add(p);
                        }
                        Tinfoil.LOGGER.info("Fold check: floating tree of {} blocks at {}",
                                g.size(), p.toShortString());
                    }
                }
            }
        }
        Tinfoil.LOGGER.info("Fold check: {} floating groups ({} blocks), {} pillars, {} floating trees",
                groups, blocks, pillars, trees);
        return new Result(groups, blocks, pillars, trees, examples);
    }

    /** Wood and canopy: everything that makes up a tree. */
    static boolean tree(BlockState s) {
        // Covers leaves, wood, vines and cocoa; air never counts.
        return !s.isAir() && (s.is(BlockTags.LEAVES)
                || de.pelderix.tinfoil.fold.Trees.woody(s)
                || s.is(Blocks.VINE)
                || s.is(Blocks.COCOA)
                || s.getBlock() instanceof net.minecraft.world.level.block.VineBlock);
    }

    /** Returns the tree's blocks, or null if it is anchored to a solid block, the area edge or an anchored tree. */
    static java.util.List<BlockPos> floatingTree(LevelReader level, FoldArea a, BlockPos start,
            LongOpenHashSet done, LongOpenHashSet held) {
        // Floods through the six face neighbours, but only across tree blocks. `mine` records this
        // flood's blocks so they can be added to `held` if it proves anchored.
        java.util.ArrayDeque<BlockPos> q = new java.util.ArrayDeque<>();
        java.util.List<BlockPos> g = new java.util.ArrayList<>();
        LongOpenHashSet mine = new LongOpenHashSet();
        q.add(start);
        done.add(start.asLong());
        mine.add(start.asLong());
        boolean anchored = false;
        while (!q.isEmpty() && !anchored) {
            BlockPos p = q.poll();
            g.add(p);
            // too large to judge: treat as anchored
            if (g.size() > 30000) {
                anchored = true;
                break;
            }
            for (Direction d : Direction.values()) {
                BlockPos n = p.relative(d);
                int gx = n.getX() - a.x0();
                int gz = n.getZ() - a.z0();
                // The bounds test comes before the block test, so any neighbour outside the area's
                // footprint anchors the tree, even air.
                if (gx < 0 || gz < 0 || gx >= a.w() || gz >= a.h()) {
                    anchored = true;
                    break;
                }
                BlockState s = level.getBlockState(n);
                if (tree(s)) {
                    // touches a tree already found anchored
                    if (held.contains(n.asLong())) {
                        anchored = true;
                        break;
                    }
                    // A tree block already in `done` but not in `held` belongs to an earlier
                    // floating tree. It is not re-queued.
                    if (done.add(n.asLong())) {
                        mine.add(n.asLong());
                        q.add(n);
                    }
                    continue;
                }
                // Tree blocks are light, so they are handled above; any other non-light neighbour
                // roots the tree.
                if (!light(s)) {
                    anchored = true; // solid block: the tree is rooted
                    break;
                }
            }
        }
        if (anchored) {
            // Blocks still queued when the flood stops are in `mine` too. They are all marked
            // anchored and never flooded again.
            held.addAll(mine);
            return null;
        }
        return g;
    }

    /** Returns the group if it hangs in empty space, null if it's anchored. */
    static java.util.List<BlockPos> floating(ServerLevel level, FoldArea a, BlockPos start,
            LongOpenHashSet done, LongOpenHashSet held, int floor) {
        // Same flood scheme as `floatingTree`, but across non-light blocks, with its own size cap
        // and a floor test.
        java.util.ArrayDeque<BlockPos> q = new java.util.ArrayDeque<>();
        java.util.List<BlockPos> g = new java.util.ArrayList<>();
        LongOpenHashSet mine = new LongOpenHashSet();
        q.add(start);
        done.add(start.asLong());
        mine.add(start.asLong());
        boolean anchored = false;
        while (!q.isEmpty()) {
            BlockPos p = q.poll();
            g.add(p);
            // Example: with floor 51, a group reaching y 51 counts as anchored. The same happens
            // once more than 4000 blocks are collected.
            if (g.size() > 4000 || p.getY() <= floor) {
                anchored = true; // too large or reaches the floor: treat as anchored
                break;
            }
            for (Direction d : Direction.values()) {
                BlockPos n = p.relative(d);
                int gx = n.getX() - a.x0();
                int gz = n.getZ() - a.z0();
                BlockState s = level.getBlockState(n);
                // Light neighbours are skipped before the bounds test. Empty space past the area's
                // edge therefore never anchors a group; only solid blocks there do.
                if (light(s)) {
                    continue; // only solid blocks belong to the group
                }
                if (gx < 0 || gz < 0 || gx >= a.w() || gz >= a.h()) {
                    anchored = true; // solid continues past the area's edge
                    break;
                }
                if (held.contains(n.asLong())) {
                    // already proven anchored by an earlier flood
                    anchored = true;
                    break;
                }
                if (done.add(n.asLong())) {
                    mine.add(n.asLong());
                    q.add(n);
                }
            }
            // The anchor `break` above only leaves the direction loop, so the queue loop must stop
            // here too.
            if (anchored) {
                break;
            }
        }
        if (anchored) {
            held.addAll(mine);
            return null;
        }
        // Every block in the returned group has only light or same-group solid neighbours inside
        // the area.
        return g;
    }
}
