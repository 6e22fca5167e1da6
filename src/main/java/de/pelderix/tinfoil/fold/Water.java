/*
 * Shapes the water of a fold in stages run against one FoldJob, whose level, plan, heights, seed
 * and set() every method shares. chunk() fills each planned lagoon column of a chunk: it lays a
 * bed and water, lines dry neighbours with rock, then adds a light, a plant and a lily. falls()
 * finds steep lips, cuts a water groove at the best of them, and digs a plunge pool below each
 * one. drainChunk() queues perched sources chunk by chunk, and drainRest() then flood-removes
 * them. Groove water enters keep in falls(), so the drain only spares it if falls() has run first.
 */
package de.pelderix.tinfoil.fold;

import de.pelderix.tinfoil.Tinfoil;
import de.pelderix.tinfoil.block.LumenBlock;
import de.pelderix.tinfoil.config.TinfoilConfig;
import de.pelderix.tinfoil.logic.fold.FoldPlanner;
import de.pelderix.tinfoil.logic.fold.Tuning;
import de.pelderix.tinfoil.logic.statue.Noise;
import de.pelderix.tinfoil.registry.Lumen;

import it.unimi.dsi.fastutil.longs.LongArrayFIFOQueue;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.List;
import java.util.SplittableRandom;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;

/** Water for the fold: lagoons filled where the plan wants water, falls at
lips with enough drop, each with a plunge pool at its foot, and perched
water above the sea in the band drained away. */
final class Water {
    /**
     * The job every stage reads and writes through; all block changes go via j.set.
     */
    final FoldJob j;
    /**
     * Running totals across calls, used for logging: columns also throttles the lagoon log, and
     * waterBlocks is only counted by drainChunk.
     */
    int columns, lights, falls, drained, waterBlocks;
    /** Water placed in the fall grooves: never drained. */
    final LongOpenHashSet keep = new LongOpenHashSet();

    Water(FoldJob job) {
        this.j = job;
    }

    /**
     * chunk holds the chunk's x and z. World coordinates become grid coordinates by subtracting
     * the area origin, and columns outside the plan are skipped. On seam columns the canopy is
     * cleared up to the higher of two heights: the larger of height and survey plus 40, or the
     * world surface. For example, height 64, survey 70 and surface 90 clear y 65 to 110.
     */
    void chunk(int[] chunk) {
        FoldArea area = j.area;
        ServerLevel level = j.level;
        FoldPlanner.Plan plan = j.plan;
        // Fetching the chunk first loads it before the per-column block reads below.
        level.getChunk(chunk[0], chunk[1]);
        for (int dz = 0; dz < 16; dz++)
            for (int dx = 0; dx < 16; dx++) {
                int gx = chunk[0] * 16 + dx - area.x0(), gz = chunk[1] * 16 + dz - area.z0();
                if (!plan.in(gx, gz))
                    continue;
                int i = j.index(gx, gz);
                int wx = gx + area.x0(), wz = gz + area.z0();
                if (plan.seam(gx, gz))
                    clearCanopy(wx, wz, j.heights[i], Math.max(Math.max(j.heights[i], j.surveyed[i]) + 40, level.getHeight(Heightmap.Types.WORLD_SURFACE, wx, wz)));
                int lv = plan.water()[i];
                // Integer.MIN_VALUE in the water plan means no water here; columns whose roots the
                // trees hold are left alone.
                if (lv == Integer.MIN_VALUE || j.trees.rootHold.contains(BlockPos.asLong(wx, 0, wz)))
                    continue;
                // Fill the column.
                int floor = j.heights[i];
                // Example: floor 60 and lv 63 give a bed at 60, water at 61 to 63, and depth 3.
                int depth = lv - floor;
                long h = FoldJob.mix(wx, wz);
                j.set(new BlockPos(wx, floor, wz), Palette.bed(j.seed, wx, wz, depth));
                // A non-solid block under the bed is replaced with stone so the bed does not rest
                // over a gap.
                if (!level.getBlockState(new BlockPos(wx, floor - 1, wz)).isSolid())
                    j.set(new BlockPos(wx, floor - 1, wz), Blocks.STONE.defaultBlockState());
                for (int y = floor + 1; y <= lv; y++)
                    j.set(new BlockPos(wx, y, wz), Blocks.WATER.defaultBlockState());
                // Up to three blocks above the surface, soft non-fluid, non-solid blocks such as
                // plants are cleared; solid blocks stay.
                for (int y = lv + 1; y <= lv + 3; y++) {
                    BlockPos p = new BlockPos(wx, y, wz);
                    BlockState st = level.getBlockState(p);
                    if (!st.isAir() && st.getFluidState().isEmpty() && !st.isSolid())
                        j.set(p, Blocks.AIR.defaultBlockState());
                }
                walls(gx, gz, wx, wz, floor, lv);
                // A light and a plant never share a column: plant() runs only when light() placed
                // nothing.
                if (!light(wx, wz, floor, lv))
                    plant(wx, wz, floor, lv, h);
                // A lily pad now and then on the surface, more of them in patches.
                BlockPos above = new BlockPos(wx, lv + 1, wz);
                // A lily needs air above and depth of at least 2. The hash takes a roll modulo 4
                // where the noise is above 0.62, which gives patches, and modulo 90 elsewhere.
                if (level.getBlockState(above).isAir() && depth >= 2
                        && Math.floorMod(h >> 8, Noise.value3(j.seed + 67, wx / 11.0, 0, wz / 11.0) > 0.62 ? 4 : 90) == 0)
                    j.set(above, Palette.lily(h));
                // The column's height becomes the water surface, so later stages see the lagoon
                // top as ground.
                j.heights[i] = lv;
                // The post-increment logs the first column and then every 3000th.
                if (columns++ % 3000 == 0)
                    Tinfoil.LOGGER.info("Fold {}: lagoon at {} {} {}", j.name, wx, lv, wz);
            }
    }

    /** Rock lining the dry neighbours of a lagoon, so the water does not
    breach at lake level. */
    void walls(int gx, int gz, int wx, int wz, int floor, int lv) {
        ServerLevel level = j.level;
        for (var d : Direction.Plane.HORIZONTAL) {
            int nx = gx + d.getStepX(), nz = gz + d.getStepZ();
            // Neighbours that are planned wet or lie in the mask need no wall.
            if (j.plan.wet(nx, nz) || j.inMask(nx, nz))
                continue;
            int wx2 = wx + d.getStepX(), wz2 = wz + d.getStepZ();
            // A neighbour that already holds water at lake level with air above shares the
            // surface, so no wall is built there.
            if (level.getFluidState(new BlockPos(wx2, lv, wz2)).is(FluidTags.WATER)
                    && level.getBlockState(new BlockPos(wx2, lv + 1, wz2)).isAir())
                continue;
            // A column of rock at the water's edge, from the floor up to the surface.
            for (int y = floor; y <= lv; y++) {
                BlockPos wp = new BlockPos(wx2, y, wz2);
                BlockState st = level.getBlockState(wp);
                // Only air, fluid or replaceable blocks become rock; solid ground is kept.
                if (st.isAir() || !st.getFluidState().isEmpty() || st.canBeReplaced())
                    j.set(wp, Palette.rock(j.seed, wx2, y, wz2));
            }
            // And the face of the land standing above the water: natural blocks
            // become rock up to the surface, the topmost block is left as it is.
            for (int y = lv + 1; y <= lv + 32; y++) {
                // Scans at most 32 blocks up and stops at the first air or fluid.
                BlockPos face = new BlockPos(wx2, y, wz2);
                BlockState st = level.getBlockState(face);
                if (st.isAir() || !st.getFluidState().isEmpty())
                    break;
                if (Palette.natural(st)) {
                    BlockState over = level.getBlockState(face.above());
                    // The top natural block, the one with air or fluid above it, keeps its state.
                    boolean top = over.isAir() || !over.getFluidState().isEmpty();
                    if (!top)
                        j.set(face, Palette.rock(j.seed, wx2, y, wz2));
                }
            }
        }
    }

    /**
     * Returns true only when it placed a light. The world is cut into cells of lightSpacing, and
     * each cell is hashed with the seed; cells where the hash modulo 3 is 0 get no light. The
     * centre sits 4 to cell-5 into the cell, so the spacing must exceed 8 to keep the floorMod
     * divisor positive.
     */
    boolean light(int x, int z, int floor, int lv) {
        int depth = lv - floor;
        if (depth < 2)
            return false;
        int cell = Tuning.current.lightSpacing();
        int cx = Math.floorDiv(x, cell), cz = Math.floorDiv(z, cell);
        long hc = FoldJob.mix(cx * 7919 + 17, cz * 104729 + 3) ^ j.seed;
        if (Math.floorMod(hc, 3) == 0)
            return false;
        int ox = cx * cell + 4 + Math.floorMod(hc >>> 8, cell - 8);
        int oz = cz * cell + 4 + Math.floorMod(hc >>> 20, cell - 8);
        // The radius runs from 2.0 up to 3.485; for example, a hash byte of 40 gives 2.6.
        double r = 2.0 + Math.floorMod(hc >>> 32, 100) / 100.0 * 1.5;
        double d = Math.hypot(x - ox, z - oz);
        // The noise shifts the edge by (n - 0.5) * 1.2, so the patch is ragged rather than round.
        if (d > r + (Noise.value3(j.seed + 71, x / 2.0, 0, z / 2.0) - 0.5) * 1.2)
            return false;
        long h = FoldJob.mix(x * 3, z * 5);
        // The hue index runs from 0 to HUES.size(), one more than the number of hues.
        int hue = Math.floorMod(hc >>> 40, Lumen.HUES.size() + 1);
        // Of the 100 rolls, 0 to 49 put an anemone on the floor, 50 to 61 a sparkle, and 62 to 65
        // a jelly if depth is at least 3. Depth at least 2 keeps depth-1 a positive divisor.
        int roll = Math.floorMod(h, 100);
        BlockPos at;
        BlockState s;
        if (roll < 50) {
            at = new BlockPos(x, floor + 1, z);
            s = Lumen.colour(Lumen.ANEMONE, hue).defaultBlockState();
        } else if (roll < 62) {
            // A sparkle sits from floor+1 to lv-1, never at the surface; for example, floor 60 and
            // depth 4 give y 61 to 63.
            at = new BlockPos(x, floor + 1 + Math.floorMod(h >>> 9, depth - 1), z);
            s = Lumen.colour(Lumen.SPARKLE, hue).defaultBlockState();
        } else if (roll < 66 && depth >= 3) {
            // A jelly sits from floor+2 to lv-1, one block off the floor.
            at = new BlockPos(x, floor + 2 + Math.floorMod(h >>> 13, depth - 2), z);
            s = Lumen.colour(Lumen.JELLY, hue).defaultBlockState();
        } else {
            return false;
        }
        // Only a water block is replaced, and the light is set waterlogged to keep the water.
        if (!j.level.getBlockState(at).is(Blocks.WATER))
            return false;
        j.set(at, s.setValue(LumenBlock.WATERLOGGED, true));
        lights++;
        return true;
    }

    /**
     * At depth 1, one column in four tries a cattail. Deeper columns need noise of at least 0.55
     * and must pass a one-in-three skip. Tall seagrass is then used one time in five when depth is
     * at least 3 and the block above is also water.
     */
    void plant(int x, int z, int floor, int lv, long h) {
        int depth = lv - floor;
        BlockPos low = new BlockPos(x, floor + 1, z);
        if (depth == 1) {
            if (Math.floorMod(h >>> 19, 4) == 0)
                cattail(low, h);
            return;
        }
        if (Noise.value3(j.seed + 65, x / 9.0, 0, z / 9.0) < 0.55 || Math.floorMod(h >>> 21, 3) == 0)
            return;
        if (!j.level.getBlockState(low).is(Blocks.WATER))
            return;
        if (depth >= 3 && Math.floorMod(h >>> 25, 5) == 0 && j.level.getBlockState(low.above()).is(Blocks.WATER)) {
            j.set(low, Blocks.TALL_SEAGRASS.defaultBlockState().setValue(DoublePlantBlock.HALF, DoubleBlockHalf.LOWER));
            j.set(low.above(), Blocks.TALL_SEAGRASS.defaultBlockState().setValue(DoublePlantBlock.HALF, DoubleBlockHalf.UPPER));
        } else
            j.set(low, Blocks.SEAGRASS.defaultBlockState());
    }

    /** A cattail by the shallows of a lagoon. These are from the other mods:
    used when they are loaded, and when they are not the fold is no worse.  */
    void cattail(BlockPos low, long h) {
        // One in five picks the fluorescent cattail and two in five each pick the other two; any
        // that is missing falls back to air.
        BlockState base = switch (Math.floorMod(h >>> 40, 5)) {
            case 0 -> Palette.opt("biomeswevegone:fluorescent_cattail", Blocks.AIR.defaultBlockState());
            case 1, 2 -> Palette.opt("biomeswevegone:cattail", Blocks.AIR.defaultBlockState());
            default -> Palette.opt("regions_unexplored:cattail", Blocks.AIR.defaultBlockState());
        };
        // Air or a block without the two-half property means no cattail.
        if (base.isAir() || !base.hasProperty(DoublePlantBlock.HALF))
            return;
        // At depth 1 the low block is the surface, so the top half needs air above it.
        if (!j.level.getBlockState(low).is(Blocks.WATER) || !j.level.getBlockState(low.above()).isAir())
            return;
        BlockState lower = base.setValue(DoublePlantBlock.HALF, DoubleBlockHalf.LOWER);
        if (lower.hasProperty(BlockStateProperties.WATERLOGGED))
            lower = lower.setValue(BlockStateProperties.WATERLOGGED, true);
        // The survival check runs on the waterlogged lower half before either half is set.
        if (!lower.canSurvive(j.level, low))
            return;
        j.set(low, lower);
        j.set(low.above(), base.setValue(DoublePlantBlock.HALF, DoubleBlockHalf.UPPER));
    }

    /**
     * Clears from one above from up to to. Logs and leaves are passed to the tree tracker instead
     * of removed here, soft plants become air, and air, fluids and other blocks stay.
     */
    void clearCanopy(int x, int z, int from, int to) {
        for (int y = from + 1; y <= to; y++) {
            BlockPos p = new BlockPos(x, y, z);
            BlockState st = j.level.getBlockState(p);
            if (st.isAir() || !st.getFluidState().isEmpty())
                continue;
            if (Trees.woody(st))
                j.trees.mark(p);
            else if (Trees.naturalLeaves(st))
                j.trees.markLeaf(p);
            else if (st.canBeReplaced() || st.is(BlockTags.FLOWERS)
                    || st.is(Blocks.BAMBOO) || st.is(Blocks.VINE) || st.is(Blocks.COCOA)
                    || st.is(BlockTags.SAPLINGS))
                j.set(p, Blocks.AIR.defaultBlockState());
        }
    }

    /**
     * A grid cell, the direction to its lower neighbour, and the height difference.
     */
    private record Lip(int gx, int gz, Direction dir, int drop) {}

    /** Pick the steepest valid lips and make a fall there. */
    void falls() {
        FoldPlanner.Plan plan = j.plan;
        List<Lip> lips = new ArrayList<>();
        // Only interior cells of the band are scanned, never seams.
        for (int gz = 1; gz < j.area.h() - 1; gz++)
            for (int gx = 1; gx < j.area.w() - 1; gx++) {
                if (!j.inBand(gx, gz) || plan.seam(gx, gz))
                    continue;
                for (var d : Direction.Plane.HORIZONTAL) {
                    int nx = gx + d.getStepX(), nz = gz + d.getStepZ();
                    if (j.inMask(nx, nz) || !j.inGrid(nx, nz) || plan.seam(nx, nz))
                        continue;
                    int drop = j.height(gx, gz) - j.height(nx, nz);
                    // A lip needs a drop of at least 6 and grounded footing. Only the first
                    // qualifying direction per cell is kept.
                    if (drop >= 6 && j.grounded(gx, gz)) {
                        lips.add(new Lip(gx, gz, d, drop));
                        break;
                    }
                }
            }
        // Steepest first, so greedy spacing below favours the largest drops.
        lips.sort((a, b) -> Integer.compare(b.drop(), a.drop()));
        // Example: 250 lips at 2 per 100 gives ceil(5.0) = 5 wanted.
        int wanted = (int) Math.ceil(lips.size() / 100.0 * TinfoilConfig.FALLS_PER_100.get());
        List<Lip> chosen = new ArrayList<>();
        for (Lip l : lips) {
            if (chosen.size() >= wanted)
                break;
            // A lip is kept only if it is at least 28 cells from every chosen one in both axes'
            // maximum; fewer than wanted may result.
            if (chosen.stream().noneMatch(o -> Math.max(Math.abs(o.gx() - l.gx()), Math.abs(o.gz() - l.gz())) < 28))
                chosen.add(l);
        }
        // Seeded from the job, so widths and pool radii repeat for the same seed and lips.
        var r = new SplittableRandom(j.seed);
        for (Lip l : chosen) {
            // Width is 2 to 5 cells.
            int width = 2 + r.nextInt(4);
            // The groove of water, stone behind, a stone plug at each end.
            int y = j.height(l.gx(), l.gz());
            int placed = 0;
            Direction along = l.dir().getClockWise();
            // k runs from -width/2 to width-width/2-1; width 5 gives -2..2, width 4 gives -2..1.
            for (int k = -width / 2; k < width - width / 2; k++) {
                int gx = l.gx() + along.getStepX() * k, gz = l.gz() + along.getStepZ() * k;
                // Cells along the lip are skipped if they are outside the band, more than 1 off
                // the lip height, or ungrounded.
                if (!j.inBand(gx, gz) || Math.abs(j.height(gx, gz) - y) > 1 || !j.grounded(gx, gz))
                    continue;
                BlockPos groove = j.pos(gx, j.height(gx, gz), gz);
                j.set(groove, Blocks.WATER.defaultBlockState());
                // Recorded so perched() never drains groove water.
                keep.add(groove.asLong());
                BlockPos behind = groove.relative(l.dir().getOpposite());
                if (j.level.getBlockState(behind).isAir())
                    j.set(behind, Blocks.STONE.defaultBlockState());
                ++placed;
            }
            // Plugs go one past each end at lip height: width 4 gives -3 and 2.
            for (int end : new int[]{-width / 2 - 1, width - width / 2}) {
                BlockPos e = j.pos(l.gx() + along.getStepX() * end, y, l.gz() + along.getStepZ() * end);
                if (j.level.getBlockState(e).isAir())
                    j.set(e, Blocks.STONE.defaultBlockState());
            }
            // With no groove placed there is no pool, and the fall is not counted.
            if (placed == 0)
                continue;
            // The plunge pool at the foot: walk down the slope, then water over
            // gravel, dug down so the fall has somewhere to meet the ground.
            int fx = l.gx() + l.dir().getStepX(), fz = l.gz() + l.dir().getStepZ();
            // Walks at most 12 steps downhill from the cell past the lip, stopping at the first
            // cell that is not strictly lower.
            for (int s = 0; s < 12; s++) {
                int nx = fx + l.dir().getStepX(), nz = fz + l.dir().getStepZ();
                if (!j.inGrid(nx, nz) || j.inMask(nx, nz) || plan.seam(nx, nz))
                    break;
                if (j.height(nx, nz) < j.height(fx, fz)) {
                    fx = nx;
                    fz = nz;
                } else
                    break;
            }
            // The pool radius is 2 or 3.
            pool(fx, fz, 2 + r.nextInt(2));
            ++falls;
        }
    }

    /**
     * The disc keeps dx²+dz² ≤ r²+1, so r=2 includes (2,1). In columns within 2 of the centre's
     * ground, the ground and anything above become air, two blocks of water go below, and gravel
     * goes under them.
     */
    void pool(int cx, int cz, int radius) {
        int ground = j.height(cx, cz);
        for (int dz = -radius; dz <= radius; dz++)
            for (int dx = -radius; dx <= radius; dx++) {
                if (dx * dx + dz * dz > radius * radius + 1)
                    continue;
                int gx = cx + dx, gz = cz + dz;
                if (!j.inGrid(gx, gz) || j.inMask(gx, gz))
                    continue;
                int h = j.height(gx, gz);
                if (Math.abs(h - ground) > 2)
                    continue;
                for (int y = ground + 1; y <= h; y++)
                    j.set(j.pos(gx, y, gz), Blocks.AIR.defaultBlockState());
                j.set(j.pos(gx, ground - 1, gz), Blocks.WATER.defaultBlockState());
                j.set(j.pos(gx, ground - 2, gz), Blocks.WATER.defaultBlockState());
                j.set(j.pos(gx, ground - 3, gz), Blocks.GRAVEL.defaultBlockState());
                j.set(j.pos(gx, ground, gz), Blocks.AIR.defaultBlockState());
            }
        // A ring from just outside the disc out to (r+1)²+1 gets stone at water level where there
        // was air or soft dry blocks, to hold the pool in.
        for (int dz = -radius - 1; dz <= radius + 1; dz++)
            for (int dx = -radius - 1; dx <= radius + 1; dx++) {
                int d2 = dx * dx + dz * dz;
                if (d2 <= radius * radius + 1 || d2 > (radius + 1) * (radius + 1) + 1)
                    continue;
                BlockPos p = j.pos(cx + dx, ground - 1, cz + dz);
                BlockState s = j.level.getBlockState(p);
                if (s.isAir() || (s.getFluidState().isEmpty() && s.canBeReplaced()))
                    j.set(p, Blocks.STONE.defaultBlockState());
            }
    }

    /** The lowest height that is drained: the sea level, or the test
    override when one is set. */
    int floor() {
        // The test override applies whenever it is not Integer.MIN_VALUE.
        return FoldJob.testSeaLevel != Integer.MIN_VALUE ? FoldJob.testSeaLevel
                : j.level.getSeaLevel();
    }

    /** Perched water waiting to be drained. */
    final LongArrayFIFOQueue queue = new LongArrayFIFOQueue();

    /**
     * Scans each grid column outside the mask from the drain floor to one above the surface,
     * counting water and queueing perched sources. It must run over every chunk before
     * drainRest().
     */
    void drainChunk(int[] chunk) {
        LevelChunk c = j.level.getChunk(chunk[0], chunk[1]);
        for (int dz = 0; dz < 16; dz++)
            for (int dx = 0; dx < 16; dx++) {
                int x = chunk[0] * 16 + dx, z = chunk[1] * 16 + dz;
                int gx = x - j.area.x0(), gz = z - j.area.z0();
                if (!j.inGrid(gx, gz) || j.inMask(gx, gz))
                    continue;
                // The heightmap takes chunk-local coordinates, hence dx and dz.
                int top = c.getHeight(Heightmap.Types.WORLD_SURFACE, dx, dz) + 1;
                // Scans up to one past the surface; waterBlocks counts flowing water as well as
                // sources.
                for (int y = floor(); y <= top; y++) {
                    BlockPos p = new BlockPos(x, y, z);
                    if (c.getBlockState(p).is(Blocks.WATER))
                        ++waterBlocks;
                    if (perched(p))
                        queue.enqueue(p.asLong());
                }
            }
    }

    /**
     * Entries are re-checked on dequeue, since earlier removals change the answer. perched() looks
     * sideways and down for an opening, so removing a block can newly open only its side and upper
     * neighbours; those are the only ones re-queued.
     */
    void drainRest() {
        int queued = queue.size();
        while (!queue.isEmpty()) {
            BlockPos p = BlockPos.of(queue.dequeueLong());
            if (!perched(p))
                continue;
            j.set(p, Blocks.AIR.defaultBlockState());
            ++drained;
            for (var d : new Direction[]{Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST, Direction.UP})
                if (perched(p.relative(d)))
                    queue.enqueue(p.relative(d).asLong());
        }
        Tinfoil.LOGGER.info("Fold {}: drain: {} water blocks above the sea in the band, {} open at first, {} drained", j.name, waterBlocks, queued, drained);
    }

    /** A water source above the sea in the band that still has somewhere
    to flow to. */
    boolean perched(BlockPos p) {
        // Water below the drain floor, outside the grid, or in the mask is never perched; only
        // still source blocks count.
        if (p.getY() < floor())
            return false;
        int gx = p.getX() - j.area.x0(), gz = p.getZ() - j.area.z0();
        if (!j.inGrid(gx, gz) || j.inMask(gx, gz))
            return false;
        BlockState s = j.level.getBlockState(p);
        if (!s.is(Blocks.WATER) || !s.getFluidState().isSource())
            return false;
        if (keep.contains(p.asLong()))
            return false;
        // Where we have planned water, the water below the planned level is
        // not perched: it is the lagoon.
        int lv = j.plan.water()[j.index(gx, gz)];
        if (lv != Integer.MIN_VALUE && p.getY() <= lv)
            return false;
        for (var d : new Direction[]{Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST, Direction.DOWN}) {
            BlockState n = j.level.getBlockState(p.relative(d));
            // An opening is air, or a replaceable block holding no fluid.
            if (n.isAir() || (n.canBeReplaced() && n.getFluidState().isEmpty()))
                return true;
        }
        return false;
    }
}
