package de.pelderix.tinfoil.fold;

import de.pelderix.tinfoil.config.TinfoilConfig;
import de.pelderix.tinfoil.logic.fold.FoldPlanner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * One fold job. The job owns the {@link FoldArea}, the plan and the {@link Undo} recorder, and
 * drives the game side in bounded steps: every tick a chunk phase handles at most
 * {@link TinfoilConfig#FOLD_CHUNKS_PER_TICK} chunks (four times that during the survey).
 * <p>
 * The phases run in a fixed order:
 * <ol>
 *     <li><b>Survey</b> reads every chunk of the square.
 *     <li><b>Plan</b> computes the plan; a preview job goes on to the preview instead of shaping.
 *     <li><b>Shape</b> reshapes the ground per chunk.
 *     <li><b>Water</b> handles the water per chunk.
 *     <li><b>Felling</b> fells trees.
 *     <li><b>Falls</b> places the waterfalls, then the boulders and the ruins.
 *     <li><b>Growth</b> places plants and trees per chunk.
 *     <li><b>Tidy</b> clears loose blocks per chunk.
 *     <li><b>Floating trees</b> handles floating trees per chunk.
 *     <li><b>Decay</b> runs the tidy's decay pass per chunk.
 *     <li><b>Tidy again</b> repeats the tidy.
 *     <li><b>Drain</b> drains perched water per chunk, then the rest.
 *     <li><b>Settle</b> settles floating groups per chunk.
 *     <li><b>Crowns</b> handles floating crowns per chunk.
 *     <li><b>Tidy last</b> repeats the tidy once more and clears the drops.
 *     <li><b>Life</b> paints biome cells and places animals.
 *     <li><b>Save</b> writes the undo record and reports the summary.
 * </ol>
 * Undo is saved after every phase, so a job cut short only loses the phases that didn't run.
 */
public final class FoldJob {
    /** The level being reshaped. */
    final ServerLevel level;
    /** The square: origin, size, band, fade and mask. */
    final FoldArea area;
    /** The fold's name; also names the undo and the plan debug file. */
    final String name;
    /** When true: plan and show a particle preview, change nothing. */
    final boolean previewOnly;
    /**
     * Where progress and the summary go.
     */
    final Consumer<Component> report;
    /**
     * World seed mixed with the name's hash.
     */
    final long seed;
    /**
     * The area's band.
     */
    final int band;

    /**
     * The undo recorder.
     */
    final Undo undo;
    /**
     * The square's chunk coordinate list, fixed at construction.
     */
    final List<int[]> chunks = new ArrayList<>();

    /**
     * Grid index -> surface height, from the survey.
     */
    final int[] heights;
    /**
     * Grid index -> the column's top block, from the survey.
     */
    final BlockState[] tops;
    /**
     * Grid index -> existing water top; Integer.MIN_VALUE when dry.
     */
    final int[] waterLevel;
    int[] surveyed;
    /**
     * True where the column is left alone for structures; null when nothing is protected.
     */
    boolean[] protect;

    /**
     * The plan; filled in the plan phase.
     */
    FoldPlanner.Plan plan;

    /**
     * Current phase; drives the main loop.
     */
    Phase phase = Phase.SURVEY;
    /**
     * Chunk index inside the current chunk phase.
     */
    int cursor;
    /**
     * Preview mode's particle timer; the job ends after 600 ticks of it.
     */
    int previewTicks;

    /**
     * Runs when a job finishes normally.
     */
    Consumer<FoldJob> onDone;

    /**
     * Set for jobs started through {@link FoldJobs#startLived}.
     */
    boolean spareLivedIn;

    /**
     * Runs when the job fails or is dropped because the server stops.
     */
    Runnable onAbort;

    final Survey survey = new Survey(this);
    final Shape shape = new Shape(this);
    final Trees trees = new Trees(this);
    final Water water = new Water(this);
    final Growth growth = new Growth(this);
    final Tidy tidy = new Tidy(this);
    final Life life = new Life(this);

    /**
     * Builds a job over the square's chunks. Heights are unknown until the survey phase reads them.
     *
     * @param level       the level being reshaped
     * @param area        the square: bounds, band, fade, mask
     * @param name        the fold's name, also the undo's name
     * @param previewOnly plan and preview only, change nothing
     * @param report      progress and the summary go here
     */
    FoldJob(ServerLevel level, FoldArea area, String name, boolean previewOnly, Consumer<Component> report) {
        this.level = level;
        this.area = area;
        this.name = name;
        this.previewOnly = previewOnly;
        this.report = report;
        // Mixing in the name's hash gives each fold name its own seed, while the same name in the
        // same world always yields the same seed and so the same planned choices.
        this.seed = level.getSeed() ^ name.hashCode();
        this.band = area.band();
        int cells = area.w() * area.h();
        this.heights = new int[cells];
        this.tops = new BlockState[cells];
        this.waterLevel = new int[cells];
        // Every column counts as dry until the survey writes a water top into it.
        Arrays.fill(waterLevel, Integer.MIN_VALUE);
        this.undo = new Undo(level, name);
        // floorDiv keeps negative coordinates in the right chunk: x0 = -5, w = 30 spans x -5..24,
        // which is chunks -1, 0 and 1. Plain division would give 0 for -5 and miss chunk -1. The
        // list runs z-major, and every chunk phase walks it in this order.
        for (int cz = Math.floorDiv(area.z0(), 16); cz <= Math.floorDiv(area.z0() + area.h() - 1, 16); cz++)
            for (int cx = Math.floorDiv(area.x0(), 16); cx <= Math.floorDiv(area.x0() + area.w() - 1, 16); cx++) {
                chunks.add(new int[]{cx, cz});
            }
    }

    /**
     * The ordered phases a job runs through.
     */
    public enum Phase {
        SURVEY, PLAN, SHAPE, WATER, FELL, FALLS, GROWTH, TIDY, FLOATING_TREES, DECAY, TIDY_AGAIN,
        DRAIN, SETTLE, CROWNS, TIDY_LAST, LIFE, SAVE, PREVIEW, DONE
    }

    /** The computed plan (null before the planning phase). */
    public FoldPlanner.Plan plan() {
        return plan;
    }

    /** The square this job shapes. */
    public FoldArea area() {
        return area;
    }

    /** The column's current surface height, from the survey. */
    public int height(BlockPos column) {
        // This goes through plan.index, so it needs the plan (after PLAN) and a column inside the
        // square.
        return heights[plan.index(column.getX() - area.x0(), column.getZ() - area.z0())];
    }

    /**
     * Advances the job; returns true when finished.
     */
    boolean tick() {
        // The budget is read on every tick, so a config change takes effect in the middle of a
        // job.
        int budget = TinfoilConfig.FOLD_CHUNKS_PER_TICK.get();
        switch (phase) {
            case SURVEY -> {
                // The survey only reads blocks, so it takes four times the chunk budget per tick.
                if (each(budget * 4, survey::chunk)) {
                    survey.finish();
                    next(Phase.PLAN);
                }
            }
            case PLAN -> {
                // Planning runs whole in a single tick.
                makePlan();
                // A preview goes straight to PREVIEW and skips every phase that writes blocks.
                next(previewOnly ? Phase.PREVIEW : Phase.SHAPE);
            }
            case SHAPE -> {
                if (each(budget, shape::chunk)) { next(Phase.WATER); }
            }
            case WATER -> {
                if (each(budget, water::chunk)) { next(Phase.FELL); }
            }
            case FELL -> {
                trees.fell();
                next(Phase.FALLS);
            }
            case FALLS -> {
                water.falls();
                growth.boulders();
                growth.ruins();
                next(Phase.GROWTH);
            }
            case GROWTH -> {
                if (each(budget, growth::chunk)) { next(Phase.TIDY); }
            }
            case TIDY -> {
                if (each(budget, tidy::chunk)) { next(Phase.FLOATING_TREES); }
            }
            case FLOATING_TREES -> {
                if (each(budget, trees::floatingChunk)) { next(Phase.DECAY); }
            }
            case DECAY -> {
                if (each(budget, tidy::decayChunk)) {
                    // The seen set is emptied so the repeated tidy pass starts with none.
                    tidy.seen.clear();
                    next(Phase.TIDY_AGAIN);
                }
            }
            case TIDY_AGAIN -> {
                if (each(budget, tidy::chunk)) { next(Phase.DRAIN); }
            }
            case DRAIN -> {
                if (each(budget, water::drainChunk)) {
                    water.drainRest();
                    next(Phase.SETTLE);
                }
            }
            case SETTLE -> {
                if (each(budget, tidy::settleChunk)) { next(Phase.CROWNS); }
            }
            case CROWNS -> {
                if (each(budget, tidy::crownsChunk)) {
                    tidy.seen.clear();
                    next(Phase.TIDY_LAST);
                }
            }
            case TIDY_LAST -> {
                if (each(budget, tidy::chunk)) {
                    tidy.clearDrops();
                    next(Phase.LIFE);
                }
            }
            case LIFE -> {
                if (each(budget, life::chunk)) {
                    life.finish();
                    next(Phase.SAVE);
                }
            }
            case SAVE -> {
                undo.save();
                report.accept(Component.literal(summary()));
                next(Phase.DONE);
            }
            case PREVIEW -> {
                // particles every 10 ticks; the preview ends after 30 seconds
                if (previewTicks++ % 10 == 0) {
                    preview();
                }
                if (previewTicks > 20 * 30) {
                    next(Phase.DONE);
                }
            }
            case DONE -> {
                return true;
            }
        }
        // A phase that just moved to DONE reports finished on the same tick.
        return phase == Phase.DONE;
    }

    /**
     * Runs `pass` over up to `n` chunks from the cursor; true when the phase's chunks are done.
     */
    boolean each(int n, Consumer<int[]> pass) {
        // The cursor persists across ticks, and next() resets it. With 10 chunks and n = 4, this
        // returns true on the third call. With no chunks it returns true at once.
        int k = 0;
        while (k < n && cursor < chunks.size()) {
            pass.accept(chunks.get(cursor));
            k++;
            cursor++;
        }
        return cursor >= chunks.size();
    }

    void makePlan() {
        // Tuning is reloaded from the config folder for every plan, so edits to tinfoil-fold.json
        // apply to the next fold without a restart.
        de.pelderix.tinfoil.logic.fold.Tuning.current = de.pelderix.tinfoil.logic.fold.Tuning
                .load(net.neoforged.fml.loading.FMLPaths.CONFIGDIR.get().resolve("tinfoil-fold.json"));
        int worn = survey.wearMargin();
        // The planner gets copies of the survey arrays; fadeEdges below works on the job's own
        // heights and waterLevel instead.
        var input = new de.pelderix.tinfoil.logic.fold.PlanInput(area.x0(), area.z0(), area.w(), area.h(), area.mask(),
                heights.clone(), waterLevel.clone(), protect == null ? null : protect.clone(), band, seed,
                TinfoilConfig.LAGOON_WIDTH.get(), TinfoilConfig.FISSURE_DEPTH.get(),
                level.getSeaLevel() - 1);
        // The plan's input is written into the world's fold-debug folder for later inspection.
        try {
            // A failed debug write is only logged; planning goes on without it.
            input.write(level.getServer().getWorldPath(net.minecraft.world.level.storage.LevelResource.ROOT)
                    .resolve("tinfoil").resolve("fold-debug").resolve(name + ".plan.gz"));
        } catch (java.io.IOException e) {
            de.pelderix.tinfoil.Tinfoil.LOGGER.warn("Fold {}: couldn't write the plan input: {}", name, e.toString());
        }
        plan = input.plan();
        // Edge fading only happens with a positive fade.
        if (area.fade() > 0) {
            de.pelderix.tinfoil.logic.fold.FoldPlanner.fadeEdges(plan, heights, waterLevel, area.fade(), seed);
        }
        // In the plan's water and target arrays, Integer.MIN_VALUE means no water and an unchanged
        // column.
        long water = 0, ramp = 0, changed = 0;
        for (int i = 0; i < plan.zone().length; i++) {
            if (plan.water()[i] != Integer.MIN_VALUE) { water++; }
            if (plan.zone()[i] == FoldPlanner.Zone.SHORE) { ramp++; }
            if (plan.target()[i] != Integer.MIN_VALUE) { changed++; }
        }
        report.accept(Component.literal("Fold " + name + ": planned " + changed + " columns (" + ramp
                + " ramp, " + water + " water); " + survey.protectedColumns + " left alone for structures; "
                + survey.clearedStructures + " little structures cleared, " + survey.ignoredStructures
                + " empty ones ignored; " + worn + " margin columns worn into the band."));
    }

    String summary() {
        return "Fold " + name + " done: " + undo.size() + " blocks changed, " + water.columns
                + " lagoon columns, " + water.lights + " underwater lights, " + water.falls
                + " waterfalls, " + growth.ruins + " ruins, " + growth.plants + " plants, "
                + growth.trees + " trees and bonsai, " + growth.ficus + " weeping figs, "
                + trees.felled + " trees felled whole, " + water.drained
                + " blocks of perched water drained, " + life.paintedCells + " biome cells painted, "
                + life.animals + " animals, " + tidy.loose + " loose blocks cleared ("
                + shape.sheets + " of hanging ground, "
                + tidy.settledGroups + " floating groups settled, "
                + tidy.crowns + " floating crowns). "
                + "Undo: /tinfoil fold undo " + name;
    }

    /**
     * Every phase change restarts the chunk cursor at the first chunk and, outside previews, saves
     * the undo record. This is what lets a job cut short keep the phases it finished.
     */
    void next(Phase p) {
        phase = p;
        cursor = 0;
        if (!previewOnly) {
            undo.save();
        }
    }

    /**
     * Writes the undo record in one go (emergency exits, so a failed job still undoes).
     */
    void saveUndo() {
        // A preview never writes blocks, so it never saves an undo record.
        if (!previewOnly) {
            undo.save();
        }
    }

    // ---- helpers shared by the phases ---------------------------------------------------------

    int index(int gx, int gz) {
        // Row-major: with w = 48, (gx 3, gz 2) is 2 * 48 + 3 = 99.
        return gz * area.w() + gx;
    }

    boolean inGrid(int gx, int gz) {
        return gx >= 0 && gz >= 0 && gx < area.w() && gz < area.h();
    }

    BlockPos pos(int gx, int y, int gz) {
        return new BlockPos(gx + area.x0(), y, gz + area.z0());
    }

    int height(int gx, int gz) {
        return heights[index(gx, gz)];
    }

    boolean inBand(int gx, int gz) {
        // Needs the plan. Columns outside the square are never in the band.
        return inGrid(gx, gz) && plan.zone()[index(gx, gz)].band();
    }

    boolean inMask(int gx, int gz) {
        return inGrid(gx, gz) && area.mask()[index(gx, gz)];
    }

    /** Whether a position lies in a column the mask or the structure protection leaves alone. */
    boolean keep(BlockPos p) {
        // Positions outside the square are neither masked nor protected, so this gives false for
        // them.
        int gx = p.getX() - area.x0(), gz = p.getZ() - area.z0();
        return inMask(gx, gz)
                || (protect != null && inGrid(gx, gz) && protect[index(gx, gz)]);
    }

    /**
     * Checks the (2r+1) by (2r+1) square around the column; r = 0 checks the column alone. Cells
     * outside the grid count as clear.
     */
    boolean clearOfMask(int gx, int gz, int r) {
        for (int x = gx - r; x <= gx + r; x++)
            for (int z = gz - r; z <= gz + r; z++) {
                if (inMask(x, z)) {
                    return false;
                }
            }
        return true;
    }

    /**
     * True when the two blocks under the column's top are solid.
     */
    boolean grounded(int gx, int gz) {
        // This uses the surveyed height, not the world's current top, while the solidity check
        // reads the live world.
        BlockPos top = pos(gx, height(gx, gz), gz);
        return level.getBlockState(top.below()).isSolid()
                && level.getBlockState(top.below(2)).isSolid();
    }

    /**
     * Checked, recorded write: skips columns the mask protects.
     */
    void set(BlockPos p, BlockState s) {
        set(p, s, false);
    }

    void set(BlockPos p, BlockState s, boolean intoMask) {
        int gx = p.getX() - area.x0(), gz = p.getZ() - area.z0();
        boolean inGrid = inGrid(gx, gz);
        // Masked columns are skipped unless the caller passes intoMask.
        if (inGrid && area.mask()[index(gx, gz)] && !intoMask) {
            return;
        }
        // Without a fade, writes outside the square go through and are recorded like any other.
        if (!inGrid && area.fade() > 0) {
            return; // with a fade, nothing outside the grid is written
        }
        BlockState old = level.getBlockState(p);
        // The block entity is saved for the undo, then emptied before the block is replaced.
        CompoundTag data = null;
        if (old.hasBlockEntity()) {
            BlockEntity be = level.getBlockEntity(p);
            if (be != null) {
                // The block entity is saved before it is emptied; saving afterwards would record
                // an empty container for the undo.
                data = be.saveWithFullMetadata(level.registryAccess());
                if (be instanceof net.minecraft.world.RandomizableContainer r) {
                    // Clearing the loot table and contents keeps the replaced container from
                    // leaving its items or loot in the world. The saved data still holds them.
                    r.setLootTable(null);
                }
                if (be instanceof net.minecraft.world.Clearable c) {
                    c.clearContent();
                }
            }
        }
        // The old state is recorded before the write, so every change made through here can be
        // undone.
        undo.record(p, old, data);
        // Flag 2 sends the change to clients without updating neighbouring blocks.
        level.setBlock(p, s, Block.UPDATE_CLIENTS);
    }

    /**
     * Deterministic per-column hash: decoration decisions don't flicker between passes.
     */
    static long mix(int x, int z) {
        // The value depends only on x and z, not on the seed, so a column gets the same value in
        // every pass and every job.
        long h = x * 0x9E3779B97F4A7C15L ^ z * 0xC2B2AE3D27D4EB4FL;
        return (h ^ (h >>> 31)) * 0x94D049BB133111EBL;
    }

    /**
     * A mossy stoneish block for riprap and shore fill.
     */
    public static BlockState mossyStone() {
        return Palette.MOSSY_STONE.get();
    }

    /**
     * A one-line readout of the plan and the survey at a column, for inspection.
     */
    public String describe(int gx, int gz) {
        int i = index(gx, gz);
        return "zone=" + plan.zone()[i] + " target=" + plan.target()[i]
                + " water=" + plan.water()[i] + " height=" + heights[i]
                + " dist=" + plan.dist()[i];
    }

    /**
     * Whether a position is in the water phase's kept set.
     */
    public boolean pours(BlockPos p) {
        // Only meaningful once the water phase has filled its kept set.
        return water.keep.contains(p.asLong());
    }

    /**
     * How many blocks of perched water the drain removed.
     */
    public int drained() {
        return water.drained;
    }

    /**
     * How many biome cells the life phase painted.
     */
    public int paintedCells() {
        return life.paintedCells;
    }

    /**
     * Sea level override for tests; Integer.MIN_VALUE means none.
     */
    public static volatile int testSeaLevel = Integer.MIN_VALUE;

    /**
     * Particle preview of the plan on every second column with dist at most 3: end-rod where
     * ground is raised, soul-fire elsewhere.
     */
    void preview() {
        // Every second column on both axes, a quarter of the square. Only changed columns within
        // dist 3 show a particle, placed one block above the target.
        for (int gz = 0; gz < area.h(); gz += 2)
            for (int gx = 0; gx < area.w(); gx += 2) {
                int i = index(gx, gz);
                if (!plan.changes(gx, gz) || plan.dist()[i] > 3) {
                    continue;
                }
                BlockPos p = pos(gx, plan.target()[i] + 1, gz);
                var particle = plan.target()[i] > heights[i]
                        ? net.minecraft.core.particles.ParticleTypes.END_ROD
                        : net.minecraft.core.particles.ParticleTypes.SOUL_FIRE_FLAME;
                level.sendParticles(particle, p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5,
                        1, 0, 0, 0, 0);
            }
    }
}
