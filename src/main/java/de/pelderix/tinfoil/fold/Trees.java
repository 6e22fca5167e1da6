package de.pelderix.tinfoil.fold;

import de.pelderix.tinfoil.Tinfoil;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HugeMushroomBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Fells trees touched by the seam and trees left without ground under them. Wood is split into
 * trunks, and each trunk is removed or kept as a whole; leaves that lose their wood decay with it.
 */
final class Trees {

    final FoldJob job;
    final LongOpenHashSet seeds = new LongOpenHashSet();
    final LongOpenHashSet leafSeeds = new LongOpenHashSet();
    final LongOpenHashSet done = new LongOpenHashSet();
    final LongOpenHashSet rootHold = new LongOpenHashSet();
    int felled;

    static final int GROUP_CAP = 600_000;
    static final int[][] SIX = {{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}};

    Trees(FoldJob job) {
        this.job = job;
    }

    /** Marks wood the seam touched. */
    void mark(BlockPos p) { seeds.add(p.asLong()); }

    /** Marks leaves the seam touched; the wood they reach is marked in {@link #fell()}. */
    void markLeaf(BlockPos p) { leafSeeds.add(p.asLong()); }

    /** Trunk wood: logs, mushroom stems and blocks, mangrove roots, branch blocks and most roots. */
    static boolean woody(BlockState s) {
        if (s.is(BlockTags.LOGS) || s.is(Blocks.MUSHROOM_STEM) || s.is(Blocks.MANGROVE_ROOTS)) return true;
        if (s.getBlock() instanceof HugeMushroomBlock) return true;
        // Air and replaceable blocks are never wood. Only the remaining blocks reach the
        // registry-name test.
        if (s.isAir() || s.canBeReplaced()) return false;
        String path = BuiltInRegistries.BLOCK.getKey(s.getBlock()).getPath();
        return path.endsWith("mushroom_stem") || path.endsWith("mushroom_block")
                || path.endsWith("bioshroom_block")
                || path.endsWith("_branch")
                || (path.endsWith("_roots") && !path.startsWith("muddy") && !path.equals("hanging_roots"));
    }

    /**
     * Leaves with the persistent flag set, or without that property, are never collected for
     * decay.
     */
    static boolean naturalLeaves(BlockState s) {
        return s.is(BlockTags.LEAVES) && s.hasProperty(LeavesBlock.PERSISTENT) && !s.getValue(LeavesBlock.PERSISTENT);
    }

    /** True if the log column from here reaches a kept block within a small search. */
    boolean trunkOfBase(int x, int y, int z) {
        ArrayDeque<BlockPos> q = new ArrayDeque<>();
        LongOpenHashSet seen = new LongOpenHashSet();
        BlockPos start = new BlockPos(x, y, z);
        q.add(start);
        seen.add(start.asLong());
        // The search stops once 64 positions have been queued, found or not.
        while (!q.isEmpty() && seen.size() < 64) {
            BlockPos p = q.poll();
            if (job.keep(p)) return true;
            for (int dx = -1; dx <= 1; dx++)
                for (int dy = -1; dy <= 1; dy++)
                    for (int dz = -1; dz <= 1; dz++) {
                        BlockPos n = p.offset(dx, dy, dz);
                        if (seen.contains(n.asLong()) || !job.level.getBlockState(n).is(BlockTags.LOGS)) continue;
                        if (woody(job.level.getBlockState(n.below()))) continue; // not a trunk floor
                        seen.add(n.asLong());
                        q.add(n);
                    }
        }
        return false;
    }

    /** Fells every unkept trunk next to marked wood, and every unrooted one in the same stands. */
    void fell() {
        // from the marked leaves: flood out through leaves; each wood block found is marked
        for (long leaf : leafSeeds) {
            ArrayDeque<long[]> q = new ArrayDeque<>();
            LongOpenHashSet seen = new LongOpenHashSet();
            // Each entry holds a position and its leaf step. Leaves are queued up to step 5 and
            // still probe their neighbours, so wood up to six steps from a marked leaf gets
            // marked. The flood never passes through wood.
            q.add(new long[]{leaf, 0});
            seen.add(leaf);
            while (!q.isEmpty()) {
                long[] e = q.poll();
                BlockPos p = BlockPos.of(e[0]);
                for (int[] o : SIX) {
                    BlockPos n = p.offset(o[0], o[1], o[2]);
                    BlockState st = job.level.getBlockState(n);
                    if (woody(st)) seeds.add(n.asLong());
                    else if (e[1] < 5 && st.is(BlockTags.LEAVES) && seen.add(n.asLong()))
                        q.add(new long[]{n.asLong(), e[1] + 1});
                }
            }
        }
        // This set is shared across seeds, so each stand is grouped and judged once, and seeds
        // inside an already grouped stand are skipped.
        LongOpenHashSet followed = new LongOpenHashSet();
        for (long seed : seeds) {
            if (followed.contains(seed)) continue;
            List<BlockPos> group = group(BlockPos.of(seed), followed);
            // group() stops at the cap, so a stand this large is incomplete. It is left wholly
            // standing rather than split on partial data.
            if (group.size() >= GROUP_CAP) {
                Tinfoil.LOGGER.warn("Fold {}: a stand of {}+ connected tree parts at {} left alone",
                        job.name, GROUP_CAP, group.get(0).toShortString());
                continue;
            }
            for (Trunk t : trunks(group))
                if (!t.kept() && (t.blocks().stream().anyMatch(this::nearSeed) || !t.rooted())) remove(t);
        }
        Tinfoil.LOGGER.info("Fold {}: felled {} trees reaching into the seam", job.name, felled);
        // The marks are used up here. done is not cleared, so floatingChunk never revisits wood it
        // already grouped.
        seeds.clear();
        leafSeeds.clear();
    }

    /** Fells the unrooted, unkept trunks of the wood found in a chunk's band columns. */
    void floatingChunk(int[] c) {
        FoldArea area = job.area;
        for (int lz = 0; lz < 16; lz++)
            for (int lx = 0; lx < 16; lx++) {
                // c holds chunk coordinates; gx and gz are relative to the area origin, as inBand,
                // tidy and pos take them.
                int gx = c[0] * 16 + lx - area.x0();
                int gz = c[1] * 16 + lz - area.z0();
                if (!job.inBand(gx, gz)) continue;
                for (int y = job.tidy.low(gx, gz); y <= job.tidy.high(gx, gz); y++) {
                    BlockPos p = job.pos(gx, y, gz);
                    if (done.contains(p.asLong()) || !woody(job.level.getBlockState(p))) continue;
                    // done is shared across calls, so a stand spanning several chunks is handled
                    // only by the first chunk that reaches it.
                    List<BlockPos> group = group(p, done);
                    if (group.size() >= GROUP_CAP) continue;
                    for (Trunk t : trunks(group)) {
                        if (t.rooted() || t.kept()) continue;
                        remove(t);
                    }
                }
            }
    }

    /** Every wood block connected to {@code start}, capped at {@link #GROUP_CAP}. */
    List<BlockPos> group(BlockPos start, LongOpenHashSet followed) {
        List<BlockPos> tree = new ArrayList<>();
        ArrayDeque<BlockPos> q = new ArrayDeque<>();
        q.add(start);
        // Positions are marked when queued, so none is queued twice. Positions still queued when
        // the cap stops the search stay marked, so later seeds skip that stand.
        followed.add(start.asLong());
        while (!q.isEmpty() && tree.size() < GROUP_CAP) {
            BlockPos p = q.poll();
            // The start is left out of the result if it is not wood.
            if (woody(job.level.getBlockState(p))) tree.add(p);
            for (int dx = -1; dx <= 1; dx++)
                for (int dy = -1; dy <= 1; dy++)
                    for (int dz = -1; dz <= 1; dz++) {
                        BlockPos n = p.offset(dx, dy, dz);
                        if (followed.contains(n.asLong()) || !woody(job.level.getBlockState(n))) continue;
                        followed.add(n.asLong());
                        q.add(n);
                    }
        }
        return tree;
    }

    /** Clears a trunk's blocks and decays the leaves it held. */
    void remove(Trunk t) {
        // Wood is cleared before decayAround runs, so logWithin6 no longer finds this trunk.
        // Reversing the order would leave its whole crown standing.
        for (BlockPos p : t.blocks()) job.set(p, Blocks.AIR.defaultBlockState());
        decayAround(t.blocks());
        felled++;
    }

    /**
     * Collects the natural leaves around the removed wood, up to seven steps out and capped, and
     * clears each one with no wood left within reach, together with the non-solid blocks hanging
     * below it.
     */
    void decayAround(List<BlockPos> tree) {
        LongOpenHashSet crown = new LongOpenHashSet();
        ArrayDeque<long[]> q = new ArrayDeque<>();
        for (var p : tree)
            for (int[] o : SIX) {
                BlockPos n = p.offset(o[0], o[1], o[2]);
                // Leaves touching the wood are step 1. Entries at step 6 still expand, so leaves
                // up to 7 steps out are collected.
                if (naturalLeaves(job.level.getBlockState(n)) && crown.add(n.asLong())) q.add(new long[]{n.asLong(), 1});
            }
        // The 20,000 bound is checked per polled entry, so the last expansion can push the set
        // slightly past it.
        while (!q.isEmpty() && crown.size() < 20_000) {
            long[] e = q.poll();
            if (e[1] >= 7) continue; // past leaf-decay reach from the removed wood
            BlockPos p = BlockPos.of(e[0]);
            for (int[] o : SIX) {
                BlockPos n = p.offset(o[0], o[1], o[2]);
                if (naturalLeaves(job.level.getBlockState(n)) && crown.add(n.asLong())) q.add(new long[]{n.asLong(), e[1] + 1});
            }
        }
        for (long pos : crown) {
            BlockPos p = BlockPos.of(pos);
            // A leaf stays if any remaining wood is reachable from it through leaves, persistent
            // or not.
            if (job.keep(p) || logWithin6(p)) continue;
            job.set(p, Blocks.AIR.defaultBlockState());
            BlockPos d = p.below(); // what hangs under the leaf falls with it
            while (true) {
                BlockState st = job.level.getBlockState(d);
                // The hanging column stops at air, a solid block, anything holding fluid, or a
                // kept block.
                if (st.isAir() || st.isSolid() || !st.getFluidState().isEmpty() || job.keep(d)) break;
                job.set(d, Blocks.AIR.defaultBlockState());
                d = d.below();
            }
        }
    }

    /** True if wood is reachable from here through leaves within six steps. */
    boolean logWithin6(BlockPos start) {
        LongOpenHashSet seen = new LongOpenHashSet();
        ArrayDeque<long[]> q = new ArrayDeque<>();
        q.add(new long[]{start.asLong(), 0});
        seen.add(start.asLong());
        while (!q.isEmpty()) {
            long[] e = q.poll();
            BlockPos p = BlockPos.of(e[0]);
            for (int[] o : SIX) {
                BlockPos n = p.offset(o[0], o[1], o[2]);
                BlockState st = job.level.getBlockState(n);
                if (woody(st)) return true;
                // This has the same reach as the leaf marking in fell(): leaves are queued up to
                // step 5, and wood up to 6 steps away is found. The start block itself is not
                // tested.
                if (e[1] < 5 && st.is(BlockTags.LEAVES) && seen.add(n.asLong())) q.add(new long[]{n.asLong(), e[1] + 1});
            }
        }
        return false;
    }

    boolean nearSeed(BlockPos b) {
        for (int dx = -1; dx <= 1; dx++)
            for (int dy = -1; dy <= 1; dy++)
                for (int dz = -1; dz <= 1; dz++)
                    if (seeds.contains(BlockPos.asLong(b.getX() + dx, b.getY() + dy, b.getZ() + dz))) return true;
        return false;
    }

    /** A trunk's blocks, whether it stands on ground, and whether any of its floors is kept. */
    record Trunk(List<BlockPos> blocks, boolean rooted, boolean kept) {}

    /**
     * Splits a wood group into trunks: each trunk starts at a log column's floor (a log not standing
     * on another log of the group), short columns only when rooted, and joins a trunk already
     * labelled beside it. The remaining wood is spread to the nearest labelled trunk; wood no trunk
     * reaches forms one loose, unrooted part.
     */
    List<Trunk> trunks(List<BlockPos> group) {
        ServerLevel level = job.level;
        Long2IntOpenHashMap label = new Long2IntOpenHashMap();
        label.defaultReturnValue(-1);
        LongOpenHashSet in = new LongOpenHashSet();
        for (var p : group) in.add(p.asLong());
        List<boolean[]> flags = new ArrayList<>(); // per trunk: {rooted, kept}
        ArrayDeque<BlockPos> q = new ArrayDeque<>();
        // trunk floors are found bottom-up
        List<BlockPos> sorted = new ArrayList<>(group);
        // Sorting by height makes the lowest log of each column its floor. The upward walk then
        // labels the rest of the column, so later logs in it are skipped.
        sorted.sort(Comparator.comparingInt(Vec3i::getY));
        for (var p : sorted) {
            if (label.get(p.asLong()) >= 0 || !level.getBlockState(p).is(BlockTags.LOGS)) continue;
            if (in.contains(p.below().asLong()) && level.getBlockState(p.below()).is(BlockTags.LOGS)) continue;
            int run = 0;
            while (run < 4 && in.contains(p.above(run).asLong()) && level.getBlockState(p.above(run)).is(BlockTags.LOGS)) run++;
            boolean rooted = groundUnder(p);
            // log runs shorter than three count only when rooted
            if (run < 3 && !rooted) continue;
            // join a trunk already labelled beside this floor
            int id = -1;
            for (int dx = -1; dx <= 1 && id < 0; dx++)
                for (int dz = -1; dz <= 1 && id < 0; dz++)
                    for (int dy = -1; dy <= 1 && id < 0; dy++) {
                        int l = label.get(p.offset(dx, dy, dz).asLong());
                        // Only side or diagonal neighbours join. For example, the four floors of a
                        // 2x2 trunk share one id, and their rooted and kept flags are ORed
                        // together.
                        if (l >= 0 && (dx != 0 || dz != 0)) id = l;
                    }
            if (id < 0) {
                id = flags.size();
                flags.add(new boolean[2]);
            }
            flags.get(id)[0] |= rooted;
            flags.get(id)[1] |= job.keep(p);
            for (var u = p; in.contains(u.asLong()) && level.getBlockState(u).is(BlockTags.LOGS)
                    && label.get(u.asLong()) < 0; u = u.above()) {
                label.put(u.asLong(), id);
                q.add(u);
            }
        }
        // This spreads breadth-first from every labelled column at once, so each unlabelled block
        // goes to the trunk that reaches it in the fewest 26-neighbour steps. Ties go to the
        // column queued first, which is the lower floor.
        while (!q.isEmpty()) {
            BlockPos p = q.poll();
            int id = label.get(p.asLong());
            for (int dx = -1; dx <= 1; dx++)
                for (int dy = -1; dy <= 1; dy++)
                    for (int dz = -1; dz <= 1; dz++) {
                        BlockPos n = p.offset(dx, dy, dz);
                        if (!in.contains(n.asLong()) || label.get(n.asLong()) >= 0) continue;
                        label.put(n.asLong(), id);
                        q.add(n);
                    }
        }
        List<List<BlockPos>> parts = new ArrayList<>();
        // One extra slot, at index flags.size(), gathers the wood no label reached.
        for (int k = 0; k <= flags.size(); k++) parts.add(new ArrayList<>());
        for (var p : group) {
            int l = label.get(p.asLong());
            parts.get(l < 0 ? flags.size() : l).add(p);
        }
        List<Trunk> out = new ArrayList<>();
        for (int k = 0; k < flags.size(); k++) out.add(new Trunk(parts.get(k), flags.get(k)[0], flags.get(k)[1]));
        List<BlockPos> loose = parts.get(flags.size());
        if (!loose.isEmpty()) // wood no trunk reached stands or falls as one group
            out.add(new Trunk(loose, false, loose.stream().anyMatch(job::keep)));
        return out;
    }

    /** True if solid ground that is neither wood nor leaves lies under this log, past up to 12 non-log wood blocks. */
    boolean groundUnder(BlockPos p) {
        BlockPos b = p.below();
        // For example, a log on three mangrove roots over mud is rooted. A log on another log, or
        // on more than 12 non-log wood blocks, is not, since the block left below is still wood.
        for (int k = 0; k < 12 && woody(job.level.getBlockState(b)) && !job.level.getBlockState(b).is(BlockTags.LOGS); b = b.below(), k++) { /* skip non-log wood */ }
        BlockState below = job.level.getBlockState(b);
        return below.isSolid() && !woody(below) && !below.is(BlockTags.LEAVES);
    }
}
