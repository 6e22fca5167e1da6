/*
 * Runs block and relic counts over chunks as queued jobs worked off a few chunks per server tick,
 * plus a diagnose command that prints versions, config and queue sizes. scan builds a deque of
 * Expected entries, either from tinfoil/expected.json or from a square of chunks around the
 * source, and appends a Job to the shared static JOBS queue. tick advances only the head job by up
 * to eight chunks per call, adding a Found per counted chunk or recording chunks missing on disk,
 * so jobs run one after another. Once a job's deque is empty, finish writes a JSON report into the
 * world's tinfoil folder and sends a summary through the job's report callback; stop empties the
 * queue.
 */
package de.pelderix.tinfoil.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import de.pelderix.tinfoil.config.TinfoilConfig;
import de.pelderix.tinfoil.relic.RelicCacheBlockEntity;
import de.pelderix.tinfoil.statue.StatueSchemes;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.SharedConstants;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;

public final class ScanCommands {
    /**
     * The same pretty-printing instance parses expected.json and writes the reports.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * At this rate a radius-64 scan, 129 by 129 = 16641 chunks, needs 2081 tick calls.
     */
    private static final int CHUNKS_PER_TICK = 8;
    /**
     * Jobs are served first in, first out; the head stays in place until it finishes or is
     * dropped.
     */
    private static final java.util.Deque<Job> JOBS = new java.util.ArrayDeque<>();

    private ScanCommands() {
    }

    /** Server stopping: drops all queued scans. */
    public static void stop(MinecraftServer server) {
        // Cleared jobs end without any report being written.
        JOBS.clear();
    }

    /**
     * Without a radius and with a tinfoil/expected.json in the world, checks every listed chunk against
     * its expected block count; otherwise counts the loaded chunks around the source. Runs spread over
     * ticks and writes its report to tinfoil/scan-*.json.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> scan() {
        return Commands.literal("scan")
                .executes(c -> scan(c, -1))
                .then(Commands.argument("chunkRadius", IntegerArgumentType.integer(0, 64))
                        .executes(c -> scan(c, IntegerArgumentType.getInteger(c, "chunkRadius"))));
    }

    public static LiteralArgumentBuilder<CommandSourceStack> diagnose() {
        return Commands.literal("diagnose").executes(ScanCommands::diagnose);
    }

    private static int scan(CommandContext<CommandSourceStack> c, int radius) {
        CommandSourceStack src = c.getSource();
        MinecraftServer server = src.getServer();
        Deque<Expected> todo = new ArrayDeque<>();
        Path expectedFile = server.getWorldPath(LevelResource.ROOT).resolve("tinfoil").resolve("expected.json");
        // Any explicit radius, even 0, forces the plain count mode.
        boolean withExpected = radius < 0 && Files.isRegularFile(expectedFile);
        if (withExpected) {
            try {
                // The file is read as dimensions → dimension id → chunks → "x,z" keys, each with
                // blocks and an optional relic_caches.
                JsonObject root = GSON.fromJson(Files.readString(expectedFile), JsonObject.class);
                JsonObject dims = root.getAsJsonObject("dimensions");
                for (String dim : dims.keySet()) {
                    JsonObject chunks = dims.getAsJsonObject(dim).getAsJsonObject("chunks");
                    for (String key : chunks.keySet()) {
                        // A key like "3,-2" gives chunk x 3 and z -2; a malformed key or missing
                        // field throws and is caught below.
                        String[] xz = key.split(",");
                        JsonObject e = chunks.getAsJsonObject(key);
                        todo.add(new Expected(dim, Integer.parseInt(xz[0]), Integer.parseInt(xz[1]),
                                e.get("blocks").getAsLong(),
                                e.has("relic_caches") ? e.get("relic_caches").getAsInt() : 0));
                    }
                }
            } catch (IOException | RuntimeException e) {
                // Any read, JSON or number error aborts the whole scan before a job is queued.
                src.sendFailure(Component.literal("Can't read " + expectedFile + ": " + e.getMessage()));
                return 0;
            }
        } else {
            // No expectations: just report what is there (default radius 4).
            int r = radius < 0 ? 4 : radius;
            net.minecraft.world.level.ChunkPos center = new net.minecraft.world.level.ChunkPos(
                    BlockPos.containing(src.getPosition()));
            // In plain mode every entry uses the source's dimension, and the -1 expectations below
            // are never read because withExpected is false.
            String dim = src.getLevel().dimension().location().toString();
            for (int dx = -r; dx <= r; dx++)
                for (int dz = -r; dz <= r; dz++)
                    todo.add(new Expected(dim, center.x + dx, center.z + dz, -1, -1));
        }
        int n = todo.size();
        src.sendSuccess(() -> Component.literal("Scanning " + n + " chunks"
                + (withExpected ? " from expected.json" : "") + "..."), true);
        // The callback captures the command source, so the final summary goes to whoever ran the
        // scan, with logging to operators enabled.
        JOBS.add(new Job(server, todo, msg -> src.sendSuccess(() -> msg, true), withExpected));
        // The result is the number of chunks queued, not the number that will be found.
        return n;
    }

    /** Whether a scan job is still queued. */
    public static boolean busy() {
        return !JOBS.isEmpty();
    }

    public static void tick(MinecraftServer server) {
        // peek leaves the job at the head so the next tick continues it.
        Job job = JOBS.peek();
        if (job == null) return;
        // A job queued by another server instance is dropped.
        if (job.server != server) {
            JOBS.poll();
            return;
        }
        for (int i = 0; i < CHUNKS_PER_TICK && !job.todo.isEmpty(); i++) {
            Expected e = job.todo.poll();
            // An entry whose dimension is not loaded on this server is counted neither as found
            // nor as missing.
            ServerLevel level = levelOf(server, e.dimension());
            if (level == null) continue;
            // With expectations, chunks that are neither loaded nor saved on disk count as missing
            // instead of being generated.
            if (job.withExpectations
                    && level.getChunkSource().getChunkNow(e.x(), e.z()) == null
                    && level.getChunkSource().chunkMap.read(new net.minecraft.world.level.ChunkPos(e.x(), e.z()))
                    .join().isEmpty()) {
                job.missing.add(e);
                continue;
            }
            // In expectation mode the chunk is known to be loaded or stored, so it is loaded up to
            // FULL; in plain mode only loaded chunks are counted and the rest are skipped by the
            // null check.
            LevelChunk chunk = job.withExpectations
                    ? (LevelChunk) level.getChunkSource().getChunk(e.x(), e.z(), net.minecraft.world.level.chunk.status.ChunkStatus.FULL, true)
                    : level.getChunkSource().getChunkNow(e.x(), e.z());
            if (chunk == null) continue;
            job.found.add(count(e, chunk, job.withExpectations));
        }
        // The job is removed before finish runs, in the same tick its last chunk is handled.
        if (job.todo.isEmpty()) {
            JOBS.poll();
            finish(job);
        }
    }

    /** Counts the non-air blocks, relic caches and relic artifacts in containers of one chunk. */
    static Found count(Expected e, LevelChunk chunk, boolean withExpectations) {
        // A one-element array lets the lambda add to the total, which a plain local would not
        // allow.
        long[] blocks = {0};
        for (net.minecraft.world.level.chunk.LevelChunkSection section : chunk.getSections()) {
            // All-air sections add nothing, so their palettes are not walked.
            if (section.hasOnlyAir()) continue;
            // count calls back once per distinct state with how many positions in the section hold
            // it, so air is skipped per state rather than per block.
            section.getStates().count((state, n) -> {
                if (!state.isAir()) blocks[0] += n;
            });
        }
        int caches = 0;
        int artifacts = 0;
        for (var be : chunk.getBlockEntities().values()) {
            // A block entity that is both a cache and a container is counted in both totals.
            if (be instanceof RelicCacheBlockEntity) caches++;
            // Artifacts still lying in containers are counted separately.
            if (be instanceof net.minecraft.world.Container container) {
                // Stack sizes are summed, so one slot holding 3 artifacts adds 3.
                for (int s = 0; s < container.getContainerSize(); s++) {
                    if (container.getItem(s).is(de.pelderix.tinfoil.registry.ModRegistry.RELIC_ARTIFACT.get()))
                        artifacts += container.getItem(s).getCount();
                }
            }
        }
        // In plain mode both expectations are null, which keeps lostBlocks false for every chunk.
        return new Found(e.dimension(), e.x(), e.z(), blocks[0], caches, artifacts,
                withExpectations ? e.blocks() : null, withExpectations ? e.relicCaches() : null);
    }

    /** Counts one chunk the same way the scan does, without expectations. */
    public static Found countForTest(LevelChunk chunk) {
        // The "test" dimension and -1 values never reach the result, because withExpectations is false.
        return count(new Expected("test", chunk.getPos().x, chunk.getPos().z, -1, -1), chunk, false);
    }

    static void finish(Job job) {
        long lostChunks = job.found.stream().filter(Found::lostBlocks).count();
        // Only shortfalls are summed, e.g. expected 5000 and found 4700 adds 300; a chunk with
        // more blocks than expected adds nothing.
        long lostBlocks = job.found.stream().filter(Found::lostBlocks)
                .mapToLong(f -> f.expectedBlocks() - f.blocks()).sum();
        int caches = job.found.stream().mapToInt(Found::relicCaches).sum();
        int artifacts = job.found.stream().mapToInt(Found::artifactsInContainers).sum();
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("time", LocalDateTime.now().toString());
        out.put("with_expectations", job.withExpectations);
        out.put("chunks", job.found.size());
        // Missing chunks are written as "dimension x,z" strings.
        out.put("missing_chunks", job.missing.stream().map(m -> m.dimension() + " " + m.x() + "," + m.z()).toList());
        out.put("chunks_with_lost_blocks", lostChunks);
        out.put("lost_blocks", lostBlocks);
        out.put("relic_caches", caches);
        out.put("relic_artifacts_in_containers", artifacts);
        // Only chunks with lost blocks, relic caches or artifacts are listed.
        out.put("details", job.found.stream()
                .filter(f -> f.lostBlocks() || f.relicCaches() > 0 || f.artifactsInContainers() > 0).toList());
        Path dir = job.server.getWorldPath(LevelResource.ROOT).resolve("tinfoil");
        // The report is named after the local time to the second.
        String file = "scan-" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss")) + ".json";
        try {
            Files.createDirectories(dir);
            Files.writeString(dir.resolve(file), GSON.toJson(out));
        } catch (IOException ex) {
            // A failed write is only logged; the chat summary below still names the file.
            de.pelderix.tinfoil.Tinfoil.LOGGER.warn("Couldn't write scan report", ex);
        }
        // The verdict is empty in plain mode; otherwise "No blocks lost." when nothing is lost or
        // missing, else the loss part, the missing part or both joined.
        String verdict = !job.withExpectations ? ""
                : (lostBlocks == 0 && job.missing.isEmpty()
                ? " No blocks lost."
                : (lostBlocks > 0 ? " LOST " + lostBlocks + " blocks in " + lostChunks + " chunks!" : "")
                + (job.missing.isEmpty() ? "" : " " + job.missing.size() + " expected chunks MISSING on disk!"));
        job.report.accept(Component.literal("Scan done: " + job.found.size() + " chunks, " + caches
                + " relic caches, " + artifacts + " relic artifacts in containers." + verdict + " Report: tinfoil/" + file));
    }

    /**
     * Compares against full dimension ids such as "minecraft:overworld" and returns null when no
     * loaded level matches.
     */
    static ServerLevel levelOf(MinecraftServer server, String dimension) {
        for (ServerLevel l : server.getAllLevels()) {
            if (l.dimension().location().toString().equals(dimension)) return l;
        }
        return null;
    }

    private static int diagnose(CommandContext<CommandSourceStack> c) {
        // Each version falls back to "?" when that mod container is not found.
        String tinfoil = ModList.get().getModContainerById("tinfoil").map(ModContainer::getModInfo)
                .map(i -> i.getVersion().toString()).orElse("?");
        String neo = ModList.get().getModContainerById("neoforge").map(ModContainer::getModInfo)
                .map(i -> i.getVersion().toString()).orElse("?");
        String text = "Tinfoil " + tinfoil + " · NeoForge " + neo
                + " · Minecraft " + SharedConstants.getCurrentVersion().getName()
                + " · " + ModList.get().size() + " mods"
                + "\nstatues: " + TinfoilConfig.FOUNDERS.get().size() + " founders " + TinfoilConfig.FOUNDERS.get()
                + ", scale " + TinfoilConfig.STATUE_SCALE.get() + ", schemes "
                + StatueSchemes.INSTANCE.ids()
                + ", fetchSkins " + TinfoilConfig.FETCH_SKINS.get()
                + ", " + de.pelderix.tinfoil.statue.StatuePlacer.pending() + " blocks queued"
                + "\nlegacy remap: " + de.pelderix.tinfoil.legacy.LegacyIds.status()
                + "\nscans queued: " + JOBS.size();
        c.getSource().sendSuccess(() -> Component.literal(text), false);
        return 1;
    }

    /** What a chunk is expected to contain. */
    record Expected(String dimension, int x, int z, long blocks, int relicCaches) {
    }

    /** One chunk's measurement. */
    public record Found(String dimension, int x, int z, long blocks, int relicCaches,
                        int artifactsInContainers, Long expectedBlocks, Integer expectedCaches) {
        /**
         * True only when an expectation exists and fewer blocks were counted than expected.
         */
        boolean lostBlocks() {
            return expectedBlocks != null && blocks < expectedBlocks;
        }
    }

    static final class Job {
        final MinecraftServer server;
        final Deque<Expected> todo;
        final java.util.List<Found> found = new java.util.ArrayList<>();
        final java.util.List<Expected> missing = new java.util.ArrayList<>();
        final java.util.function.Consumer<Component> report;
        final boolean withExpectations;

        Job(MinecraftServer server, Deque<Expected> todo, java.util.function.Consumer<Component> report,
            boolean withExpectations) {
            this.server = server;
            this.todo = todo;
            this.report = report;
            this.withExpectations = withExpectations;
        }
    }
}
