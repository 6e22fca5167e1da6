package de.pelderix.tinfoil.statue;

import de.pelderix.tinfoil.config.TinfoilConfig;
import de.pelderix.tinfoil.logic.statue.VoxelModel;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * Turns voxel models into block placements and sets them: at once, or queued and spread over
 * the server ticks, a {@code statues.blocksPerTick} budget a tick.
 */
public final class StatuePlacer {
    private StatuePlacer() {}

    /** One block to set. */
    public record Placement(BlockPos pos, BlockState state) {}

    /**
     * Without neighbour updates and with known shapes, so every state stays exactly as planned:
     * the plan already shapes stairs, walls and panes itself.
     */
    static final int FLAGS = Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE;

    /** A queued plan: the placements still to set from {@code next} on. */
    private static final class Job {
        final ServerLevel level;
        final List<Placement> plan;
        final Consumer<Component> report;
        final String label;
        int next;

        Job(ServerLevel level, List<Placement> plan, Consumer<Component> report, String label) {
            this.level = level;
            this.plan = plan;
            this.report = report;
            this.label = label;
        }
    }

    /** An outline still being shown: the corners of the plan's box and the showings left. */
    private record Outline(ServerLevel level, BoundingBox box, int[] left) {}

    /** The head job places first; the rest wait their turn. */
    private static final Deque<Job> JOBS = new ArrayDeque<>();
    private static final List<Outline> OUTLINES = new ArrayList<>();

    /**
     * One placement per model cell, in the model's order, turned from the model's south-facing
     * frame onto {@code facing}. Pure, so worldgen threads may call it too.
     */
    public static List<Placement> plan(VoxelModel model, StatueScheme scheme, BlockPos origin, Direction facing) {
        List<Placement> out = new ArrayList<>(model.size());
        var rotation = StatueScheme.rotation(facing);
        model.forEach((k, cell) -> out.add(new Placement(
                origin.offset(new BlockPos(VoxelModel.x(k), VoxelModel.y(k), VoxelModel.z(k)).rotate(rotation)),
                scheme.stateFor(cell, facing))));
        return out;
    }

    /** Sets the whole plan now, in order, so later placements win. */
    public static void placeNow(ServerLevel level, List<Placement> plan) {
        for (Placement p : plan) level.setBlock(p.pos(), p.state(), FLAGS);
    }

    /** Queues the plan; {@link #tick} places it and reports through {@code report} when done. */
    public static void enqueue(ServerLevel level, List<Placement> plan, Consumer<Component> report, String label) {
        if (plan.isEmpty()) {
            report.accept(Component.literal("Nothing to place for " + label));
            return;
        }
        JOBS.add(new Job(level, plan, report, label));
        report.accept(Component.literal("Queued " + plan.size() + " blocks for " + label
                + (JOBS.size() > 1 ? " (" + (JOBS.size() - 1) + " ahead)" : "")));
    }

    /** Outlines the plan's box with particles for ten seconds; builds nothing. */
    public static void preview(ServerLevel level, List<Placement> plan) {
        BoundingBox.encapsulatingPositions(plan.stream().filter(p -> !p.state().isAir()).map(Placement::pos).toList())
                .ifPresent(box -> OUTLINES.add(new Outline(level, box, new int[] {20})));
    }

    /** Blocks still queued over all jobs. */
    public static int pending() {
        int n = 0;
        for (Job j : JOBS) n += j.plan.size() - j.next;
        return n;
    }

    /** Places up to the per-tick budget from the head jobs, and shows outlines twice a second. */
    public static void tick(MinecraftServer server) {
        int budget = TinfoilConfig.BLOCKS_PER_TICK.get();
        while (budget > 0 && !JOBS.isEmpty()) {
            Job j = JOBS.peek();
            // A job of another server instance is dropped unplaced.
            if (j.level.getServer() != server) {
                JOBS.poll();
                continue;
            }
            int end = Math.min(j.plan.size(), j.next + budget);
            placeNow(j.level, j.plan.subList(j.next, end));
            budget -= end - j.next;
            j.next = end;
            if (j.next == j.plan.size()) {
                JOBS.poll();
                j.report.accept(Component.literal("Finished " + j.label + ": " + j.plan.size() + " blocks placed"));
            }
        }
        if (server.getTickCount() % 10 != 0) return;
        OUTLINES.removeIf(o -> o.level().getServer() != server || --o.left()[0] < 0);
        for (Outline o : OUTLINES) outline(o);
    }

    /** Particles along the twelve edges of the outline's box: cells on two or three of its faces. */
    private static void outline(Outline o) {
        BoundingBox b = o.box();
        for (int x = b.minX(); x <= b.maxX(); x++)
            for (int y = b.minY(); y <= b.maxY(); y++)
                for (int z = b.minZ(); z <= b.maxZ(); z++) {
                    int faces = (x == b.minX() || x == b.maxX() ? 1 : 0) + (y == b.minY() || y == b.maxY() ? 1 : 0)
                            + (z == b.minZ() || z == b.maxZ() ? 1 : 0);
                    if (faces >= 2)
                        o.level().sendParticles(ParticleTypes.END_ROD, x + 0.5, y + 0.5, z + 0.5, 1, 0, 0, 0, 0);
                }
    }

    /** Drops the queued jobs and outlines of this server. */
    public static void stop(MinecraftServer server) {
        JOBS.removeIf(j -> j.level.getServer() == server);
        OUTLINES.removeIf(o -> o.level().getServer() == server);
    }
}
