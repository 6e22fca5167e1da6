package de.pelderix.tinfoil.client;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.pelderix.tinfoil.Tinfoil;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Runs a scripted plan from a JSON file for unattended recording.
 *
 * A plan is an ordered list of <i>steps</i>; each step runs one action and
 * then waits, so slow work can finish before the next step starts.
 *
 * Plan format (tinfoil/autorun.json, or files in tinfoil/queue):
 *   { "delaySeconds": 20, "quit": false,
 *     "steps": [ { "cmd": "time set day", "wait": 5 } ] }
 * A step is one of "cmd", "locate", "anchorAt", "tpAnchor" or "cinematic".
 * wait   = seconds to pause AFTER this step (default 3)
 * until  = advance only once this subsystem is idle:
 *          "fold" waits for the fold queue, "scan" for a scan, "falls" for ley falls
 * Finished files are moved aside so they are not run again.
 */
public final class Autorun {
    /**
     * Holds only static state; one plan runs at a time for the whole client.
     */
    private Autorun() {
    }

    static JsonObject plan;
    static Path file;
    /**
     * Incremented before use, so the first step read is index 0; reset to -1 for each new plan.
     */
    static int step = -1;
    static long waitUntil;
    static String until;
    static boolean filming;
    static boolean done;
    static boolean live;
    /**
     * Wall-clock time in ms before which live mode does not check the queue again.
     */
    static long nextPoll;

    /** First .json waiting in tinfoil/queue, or null. */
    static Path nextQueued() {
        Path q = dir().resolve("queue");
        if (!Files.isDirectory(q)) return null;
        try (var s = Files.list(q)) {
            // Names sort lexicographically, so the file name sets the queue order; non-.json files
            // are ignored.
            return s.filter(p -> p.toString().endsWith(".json"))
                    .sorted().findFirst().orElse(null);
        } catch (Exception e) {
            return null;
        }
    }

    static Path queued;

    static Path dir() {
        return FMLPaths.GAMEDIR.get().resolve("tinfoil");
    }

    public static void onClientTick(ClientTickEvent.Post e) {
        var mc = Minecraft.getInstance();
        // Nothing loads or runs until a world and player exist.
        if (mc.player == null || mc.level == null) return;
        long now = System.currentTimeMillis();

        // live mode: once a plan is done, keep polling tinfoil/queue once a
        // second for the next one
        if (done) {
            // Without live mode a finished plan stops the runner for the rest of the session.
            if (!live || now < nextPoll) return;
            nextPoll = now + 1000;
            Path next = nextQueued();
            if (next == null) return;
            done = false;
            plan = null;
            step = -1;
            until = null;
            queued = next;
        }
        try {
            if (plan == null) {
                // A queued file is used once; without one the runner falls back to autorun.json.
                file = queued != null ? queued : dir().resolve("autorun.json");
                queued = null;
                // A missing file counts as finished, but live mode still keeps polling the queue.
                if (!Files.exists(file)) {
                    done = true;
                    return;
                }
                plan = new Gson().fromJson(Files.readString(file), JsonObject.class);
                // Live mode carries over to later plans unless a plan sets "live" itself.
                if (plan.has("live")) live = plan.get("live").getAsBoolean();
                // Default start delay is 30 s, or 0 in live mode; "delaySeconds": 20 gives now +
                // 20000 ms.
                waitUntil = now + 1000L * (plan.has("delaySeconds")
                        ? plan.get("delaySeconds").getAsInt()
                        : (live ? 0 : 30));
                Tinfoil.LOGGER.info("AUTORUN: loaded {}, starting in {} s", file,
                        plan.has("delaySeconds") ? plan.get("delaySeconds").getAsInt() : (live ? 0 : 30));
                // Returning here means the first step runs on a later tick, after the delay.
                return;
            }
            // A running cinematic blocks all steps until its callback clears the flag.
            if (filming) return;
            // a pending locate runs on the server thread; the next step waits for it
            if (locating != null) {
                // Polled each tick so the client thread never blocks on the server.
                if (!locating.isDone()) return;
                try {
                    // On failure join throws a RuntimeException; the anchor then keeps its
                    // previous value and the plan continues.
                    anchor = locating.join();
                    Tinfoil.LOGGER.info("AUTORUN: located {} at {}", locatingWhat, anchor);
                } catch (RuntimeException ex) {
                    Tinfoil.LOGGER.warn("AUTORUN: couldn't locate {}: {}", locatingWhat, ex.toString());
                } finally {
                    locating = null;
                }
            }
            // Both the wait and the "until" condition must pass before the next step.
            if (now < waitUntil) return;
            if (busy(until)) return;

            JsonArray steps = plan.getAsJsonArray("steps");
            // At most one step starts per tick.
            step++;
            if (step < steps.size()) {
                JsonObject s = steps.get(step).getAsJsonObject();
                if (s.has("locate")) {
                    locatingWhat = s.get("locate").getAsString();
                    Tinfoil.LOGGER.info("AUTORUN: step {}/{}: locating {}", step + 1, steps.size(), locatingWhat);
                    // Throws at once outside singleplayer; the catch below then ends the plan.
                    locating = locate(locatingWhat);
                } else if (s.has("anchorAt")) {
                    // explicit world coordinates instead of a structure search
                    JsonArray xz = s.getAsJsonArray("anchorAt");
                    locatingWhat = "anchor " + xz;
                    // The array is [x, z]; the height comes from the surface scan.
                    locating = surfaceAt(xz.get(0).getAsInt(), xz.get(1).getAsInt());
                } else if (s.has("tpAnchor")) {
                    // /tp relative to the located anchor
                    if (anchor == null) throw new IllegalStateException("tpAnchor without a located anchor");
                    JsonArray d = s.getAsJsonArray("tpAnchor");
                    // ROOT locale keeps the digits ASCII. Anchor (100, 64, -20) with [0, 5, 10]
                    // gives "tp @s 100 69 -10".
                    String cmd = String.format(java.util.Locale.ROOT, "tp @s %d %d %d",
                            anchor.getX() + d.get(0).getAsInt(),
                            anchor.getY() + d.get(1).getAsInt(),
                            anchor.getZ() + d.get(2).getAsInt());
                    Tinfoil.LOGGER.info("AUTORUN: step {}/{}: /{}", step + 1, steps.size(), cmd);
                    mc.player.connection.sendCommand(cmd);
                } else if (s.has("cinematic")) {
                    filming = true;
                    Tinfoil.LOGGER.info("AUTORUN: step {}/{}: recording {}", step + 1, steps.size(),
                            s.get("cinematic").getAsString());
                    // The wait below starts now, so it usually runs out while filming; the
                    // callback clears the flag that holds the next step.
                    Cinematic.start(dir().resolve(s.get("cinematic").getAsString()), anchor, () -> filming = false);
                } else {
                    // A step with none of the other keys must have "cmd"; otherwise the lookup
                    // fails and the plan ends.
                    String cmd = s.get("cmd").getAsString();
                    Tinfoil.LOGGER.info("AUTORUN: step {}/{}: /{}", step + 1, steps.size(), cmd);
                    mc.player.connection.sendCommand(cmd);
                }
                // Default pause is 3 s, counted from when this step started.
                waitUntil = now + 1000L * (s.has("wait") ? s.get("wait").getAsInt() : 3);
                until = s.has("until") ? s.get("until").getAsString() : null;
                return;
            }
            // A plan-level cinematic runs after the last step, and its callback finishes the plan.
            if (plan.has("cinematic")) {
                filming = true;
                Tinfoil.LOGGER.info("AUTORUN: recording {}", plan.get("cinematic").getAsString());
                Cinematic.start(dir().resolve(plan.get("cinematic").getAsString()), anchor, Autorun::finish);
            } else {
                finish();
            }
        } catch (Exception ex) {
            // Any error ends the plan and moves its file aside, so it is not run again.
            Tinfoil.LOGGER.error("AUTORUN: failed at step {}", step, ex);
            finish();
        }
    }

    /** Set by "locate" or "anchorAt": the resolved block position the spline anchors to. */
    static BlockPos anchor;
    /**
     * Read and cleared only on the client tick; it completes on the server thread.
     */
    static java.util.concurrent.CompletableFuture<BlockPos> locating;
    static String locatingWhat;

    /**
     * Find the nearest structure server-side (singleplayer only), resolved to
     * the terrain surface at its XZ so relative splines line up with the ground.
     */
    static java.util.concurrent.CompletableFuture<BlockPos> locate(String structure) {
        var mc = Minecraft.getInstance();
        var server = mc.getSingleplayerServer();
        if (server == null) throw new IllegalStateException("locate needs a singleplayer world");
        // Captured on the client thread before the task is handed to the server.
        BlockPos from = mc.player.blockPosition();
        return server.submit(() -> {
            var level = server.getLevel(mc.player.level().dimension());
            var reg = level.registryAccess().registryOrThrow(net.minecraft.core.registries.Registries.STRUCTURE);
            var holder = reg.getHolderOrThrow(
                    net.minecraft.resources.ResourceKey.create(
                            net.minecraft.core.registries.Registries.STRUCTURE,
                            net.minecraft.resources.ResourceLocation.parse(structure)));
            var found = level.getChunkSource().getGenerator().findNearestMapStructure(
                    level, net.minecraft.core.HolderSet.direct(holder), from, 100, false);
            if (found == null) throw new IllegalStateException("no " + structure + " within 100 placement cells");
            BlockPos p = found.getFirst();
            // Loads the chunk so the heightmap read below reflects generated terrain.
            level.getChunk(p.getX() >> 4, p.getZ() >> 4);
            int y = level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.WORLD_SURFACE,
                    p.getX(), p.getZ());
            return new BlockPos(p.getX(), y, p.getZ());
        });
    }

    /**
     * Sample the surface around an X/Z directly instead of hunting for a structure.
     * Takes the highest surface in the 17x17 area around it.
     */
    static java.util.concurrent.CompletableFuture<BlockPos> surfaceAt(int x, int z) {
        var mc = Minecraft.getInstance();
        var server = mc.getSingleplayerServer();
        if (server == null) throw new IllegalStateException("anchorAt needs a singleplayer world");
        return server.submit(() -> {
            var level = server.getLevel(mc.player.level().dimension());
            // Always replaced, since the loop below runs at least once.
            int top = Integer.MIN_VALUE;
            // 17 x 17 = 289 columns, which span at most 2 x 2 chunks.
            for (int dx = -8; dx <= 8; dx += 1)
                for (int dz = -8; dz <= 8; dz += 1) {
                    level.getChunk((x + dx) >> 4, (z + dz) >> 4);
                    top = Math.max(top, level.getHeight(
                            net.minecraft.world.level.levelgen.Heightmap.Types.WORLD_SURFACE,
                            x + dx, z + dz));
                }
            // Keeps the requested X/Z and only raises Y to the highest surface found.
            return new BlockPos(x, top, z);
        });
    }

    /** True while the named subsystem still has work queued. */
    static boolean busy(String what) {
        if (what == null) return false;
        if (what.equals("fold")) return !de.pelderix.tinfoil.fold.FoldJobs.status().equals("idle");
        if (what.equals("scan")) return de.pelderix.tinfoil.command.ScanCommands.busy();
        if (what.equals("falls")) return de.pelderix.tinfoil.falls.LeyFallsSites.busy();
        // Unknown names never block.
        return false;
    }

    static void finish() {
        done = true;
        filming = false;
        // queue files move to queue/done; autorun.json is renamed to autorun.done.json
        try {
            // Only a file whose parent directory is named "queue" goes to queue/done.
            if (file.getParent().getFileName().toString().equals("queue")) {
                Files.createDirectories(file.resolveSibling("done"));
                Files.move(file, file.resolveSibling("done").resolve(file.getFileName()),
                        java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            } else {
                Files.move(file, file.resolveSibling("autorun.done.json"),
                        java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (Exception ignored) {
        }
        Tinfoil.LOGGER.info("AUTORUN: finished");
        // plan is null here when the file failed to parse, so "quit" is not read.
        if (plan != null && plan.has("quit") && plan.get("quit").getAsBoolean()) {
            Minecraft.getInstance().stop();
        }
    }
}
