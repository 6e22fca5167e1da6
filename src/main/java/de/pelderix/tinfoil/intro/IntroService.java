package de.pelderix.tinfoil.intro;

import de.pelderix.tinfoil.Tinfoil;
import de.pelderix.tinfoil.config.TinfoilConfig;
import de.pelderix.tinfoil.logic.cinematic.Spline;
import de.pelderix.tinfoil.logic.cinematic.Timeline;
import de.pelderix.tinfoil.network.IntroPayloads;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.protocol.game.ClientboundForgetLevelChunkPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server side of the intro: queueing, starting, moving the spectator camera along the path, the
 * timeout and keeping the chunks around the viewpoint loaded. The client plays the intro itself.
 */
public final class IntroService {
    private IntroService() {}

    /** Chunk ticket that keeps the area around the camera loaded. */
    static final TicketType<ChunkPos> TICKET = TicketType.create(
            "tinfoil_intro", Comparator.comparingLong(ChunkPos::toLong), 200);

    /** Look-ahead used for the chunk tickets (seconds) and the client cache radius (chunks). */
    static final double LOOKAHEAD = 3.0;

    /** Players waiting for their client to report it is ready. */
    static final Set<UUID> PENDING = new HashSet<>();

    /** Players currently on their tour, and where to put them afterwards. */
    static final Map<UUID, Running> RUNNING = new HashMap<>();

    /**
     * Timing is in server ticks. The return fields are only read when a replay finishes.
     */
    record Running(ResourceLocation id, ResolvedIntro intro, Spline camera,
                   long startTick, int timeoutTicks, boolean replay,
                   GameType prevMode, Vec3 returnPos, float returnYaw, float returnPitch,
                   ResourceKey<Level> returnLevel) {}

    public static Arrival data(ServerPlayer p) {
        return p.getData(Arrival.TYPE);
    }

    public static void save(ServerPlayer p, Arrival a) {
        p.setData(Arrival.TYPE, a);
    }

    static ResourceLocation configuredId() {
        return ResourceLocation.parse(TinfoilConfig.INTRO_ID.get());
    }

    public static boolean running(ServerPlayer p) {
        return RUNNING.containsKey(p.getUUID());
    }

    // ── lifecycle ───────────────────────────────────────────────────────────────

    public static void onLogin(PlayerEvent.PlayerLoggedInEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        Arrival a = data(p);

        // Logged out mid-tour: restore the game mode first, then the position.
        if (a.active().isPresent()) {
            GameType prev = GameType.byId(a.prevMode());
            p.setGameMode(prev);
            // returnTo is only set for replays. Without it, or if its dimension is gone, the
            // player is put on the ground below where they logged in.
            ServerLevel back = a.returnTo()
                    .map(g -> p.server.getLevel(g.dimension())).orElse(null);
            if (back != null) {
                BlockPos at = a.returnTo().get().pos();
                // The +0.5 puts the player in the middle of the saved block rather than on its
                // corner.
                p.teleportTo(back, at.getX() + 0.5, at.getY(), at.getZ() + 0.5, p.getYRot(), p.getXRot());
            } else {
                Vec3 ground = Anchors.surface(p.serverLevel(),
                        (int) Math.floor(p.getX()), (int) Math.floor(p.getZ()));
                p.teleportTo(p.serverLevel(), ground.x, ground.y, ground.z, p.getYRot(), 0f);
            }
            save(p, p.getData(Arrival.TYPE).ended());
            Tinfoil.LOGGER.info("Intro: {} left during the intro last time; "
                    + "game mode and position restored", p.getGameProfile().getName());
        }

        // Re-reads the data because the block above may have just saved an ended state.
        if (TinfoilConfig.INTRO.get() && !p.getData(Arrival.TYPE).hasSeen(configuredId().toString())) {
            PENDING.add(p.getUUID());
        }
    }

    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        PENDING.remove(e.getEntity().getUUID());
        // The saved arrival state stays: the next login uses it to restore game mode and position.
        RUNNING.remove(e.getEntity().getUUID());
        FOLLOWED.remove(e.getEntity().getUUID());
    }

    /** The client is ready to play the intro. */
    public static void onReady(ServerPlayer p) {
        // Only a player queued at login starts, and only once: remove() returns false for a repeat
        // or unsolicited ready.
        if (!PENDING.remove(p.getUUID())) return;
        start(p, configuredId(), false);
    }

    /** Resolve an intro and put the player on it. */
    public static boolean start(ServerPlayer p, ResourceLocation id, boolean replay) {
        // One tour per player; a second start while one runs is refused.
        if (running(p)) return false;
        Optional<IntroDef> def = Intros.INSTANCE.get(id);
        if (def.isEmpty()) {
            Tinfoil.LOGGER.warn("Intro {} not found; {} joins without it", id, p.getGameProfile().getName());
            return false;
        }

        ServerLevel level = p.server.overworld();
        boolean others = !replay && p.server.getPlayerList().getPlayers().stream().anyMatch(o -> o != p);
        ResolvedIntro intro = Anchors.resolveIntro(level, p, id, def.get(), others);
        // Nothing has been changed or saved yet, so an intro with no shots leaves the player as
        // they were.
        if (intro.shots().isEmpty()) return false;

        // Read before switching to spectator, so finish() and the login restore can put it back.
        GameType prev = p.gameMode.getGameModeForPlayer();
        Timeline timeline = intro.timeline();
        Spline camera = Spline.of(timeline.globalKeys());
        // Never time out earlier than a full watch plus 20 seconds.
        int timeout = Math.max(TinfoilConfig.INTRO_TIMEOUT.get() * 20,
                (int) (timeline.total() * 20) + 400);

        RUNNING.put(p.getUUID(), new Running(id, intro, camera, p.server.getTickCount(), timeout,
                replay, prev, p.position(), p.getYRot(), p.getXRot(), p.level().dimension()));
        Arrival started = data(p).started(id.toString(), prev.getId());
        // Lets a login after a mid-replay disconnect return the player to where they started.
        if (replay) started = started.returning(GlobalPos.of(p.level().dimension(), p.blockPosition()));
        save(p, started);

        p.setGameMode(GameType.SPECTATOR);
        double[] first = camera.sample(camera.start());
        jump(p, level, first[0], first[1], first[2], (float) first[3], (float) first[4]);
        ticketsAround(level, timeline, 0);

        // Sent only after the player is in place and the first chunks are ticketed.
        send.accept(p, new IntroPayloads.Play(intro));
        Tinfoil.LOGGER.info("Intro {} for {} ({} shots, {} s{})",
                id, p.getGameProfile().getName(), intro.shots().size(),
                Math.round(timeline.total()), replay ? ", replay" : "");
        return true;
    }

    public static void onDone(ServerPlayer p, ResourceLocation id, boolean skipped) {
        Running r = RUNNING.get(p.getUUID());
        // An acknowledgement for another intro must not end the running one.
        if (r == null || !r.id().equals(id)) return;
        finish(p, r, skipped);
    }

    static void finish(ServerPlayer p, Running r, boolean skipped) {
        // Removed first, so a later tick or acknowledgement cannot finish the same tour twice.
        RUNNING.remove(p.getUUID());
        FOLLOWED.remove(p.getUUID());
        p.setGameMode(r.prevMode());
        ServerLevel level = p.server.overworld();

        if (r.replay()) {
            ServerLevel back = p.server.getLevel(r.returnLevel());
            if (back == null) back = level;
            jump(p, back, r.returnPos().x, r.returnPos().y, r.returnPos().z, r.returnYaw(), r.returnPitch());
            // A replay is not marked as seen and gives no arrival items.
            save(p, p.getData(Arrival.TYPE).ended());
            return;
        }

        // Wake at the arrival site if there is one, otherwise on the ground below the camera's end.
        BlockPos site = ArrivalSite.get(p.server).wake();
        Vec3 wake = site != null ? Vec3.atBottomCenterOf(site) : wakePoint(level, r.intro().end());
        jump(p, level, wake.x, wake.y, wake.z, p.getYRot(), 0f);
        // Only a watched or skipped first-time tour is marked seen, so it will not be queued
        // again.
        save(p, p.getData(Arrival.TYPE).withSeen(r.id().toString()).ended());

        onArrived.accept(p);
        Tinfoil.LOGGER.info("Intro {} {} by {}",
                r.id(), skipped ? "skipped" : "watched", p.getGameProfile().getName());
    }

    /** The terrain surface below the camera's end point. */
    static Vec3 wakePoint(ServerLevel level, Vec3 end) {
        return Anchors.surface(level, (int) Math.floor(end.x), (int) Math.floor(end.z));
    }

    // ── the flight ──────────────────────────────────────────────────────────────

    public static void tick(MinecraftServer server) {
        if (RUNNING.isEmpty()) return;
        // Copy: finish() mutates RUNNING during the loop.
        for (var it = new HashMap<>(RUNNING).entrySet().iterator(); it.hasNext();) {
            Map.Entry<UUID, Running> e = it.next();
            Running r = e.getValue();
            ServerPlayer p = server.getPlayerList().getPlayer(e.getKey());
            // A player missing from the list is dropped without being finished.
            if (p == null) { RUNNING.remove(e.getKey()); continue; }

            // Age counts from startTick, so backdate() shortens the remaining time.
            long age = server.getTickCount() - r.startTick();
            if (age > r.timeoutTicks()) {
                Tinfoil.LOGGER.warn("Intro {} timed out for {}", r.id(), p.getGameProfile().getName());
                finish(p, r, true);
                continue;
            }

            // Every 10 ticks the chunk ticket is placed where the camera will be 3 s later.
            // Example: age 100 gives t = 5 + 3 = 8 s.
            if (age % 10 == 0) ticketsAround(server.overworld(), r.intro().timeline(), age / 20.0 + LOOKAHEAD);
            follow(p, r, age);
        }
    }

    /** Last shot each player was known to follow: a change means the camera cut. */
    static final Map<UUID, Integer> FOLLOWED = new HashMap<>();

    /**
     * Keeps the spectator near the camera: jumps on every cut, and otherwise every 10 ticks once the
     * player has drifted 24 blocks or more from the path.
     */
    static void follow(ServerPlayer p, Running r, long age) {
        Timeline timeline = r.intro().timeline();
        // Clamped, so after the timeline ends the camera holds at its last point until done or
        // timeout.
        Timeline.At at = timeline.at(Math.min(age / 20.0, timeline.total()));
        double[] s = timeline.shots().get(at.shot()).path().sample(at.local());

        // put() returns the previous shot, null on the first call.
        Integer last = FOLLOWED.put(p.getUUID(), at.shot());
        boolean cut = last == null || last.intValue() != at.shot();

        // 576 is 24 squared, so this is a 24-block drift threshold, checked only every 10 ticks.
        if (!cut && (age % 10 != 0 || p.distanceToSqr(s[0], s[1], s[2]) < 576.0)) return;
        // Only while the player is in the overworld.
        if (p.level() != p.server.overworld()) return;

        jump(p, p.serverLevel(), s[0], s[1], s[2], (float) s[3], (float) s[4]);
    }

    /**
     * Moves the player to a position. Within the same level, chunks outside the client cache radius
     * around the target are forgotten before the move is sent.
     */
    public static void jump(ServerPlayer p, ServerLevel level,
                     double x, double y, double z, float yaw, float pitch) {
        if (p.level() != level) {
            // Other dimension: a plain teleport.
            p.teleportTo(level, x, y, z, yaw, pitch);
            return;
        }
        int radius = clientCacheRadius(p.server.getPlayerList().getViewDistance());
        // Floor before the shift so negative coordinates land in the right chunk. Example: x =
        // -0.5 floors to -1, which gives chunk -1.
        int cx = (int) Math.floor(x) >> 4;
        int cz = (int) Math.floor(z) >> 4;

        p.getChunkTrackingView().forEach(c -> {
            // Square (Chebyshev) distance in chunks, matching the square area the client keeps.
            if (Math.max(Math.abs(c.x - cx), Math.abs(c.z - cz)) > radius) {
                // Sent before the teleport, so the client drops far chunks rather than keeping
                // both areas.
                p.connection.send(new ClientboundForgetLevelChunkPacket(c));
            }
        });
        p.connection.teleport(x, y, z, yaw, pitch);
        // Updates chunk tracking for the new position after the direct connection teleport.
        level.getChunkSource().move(p);
    }

    /** Chunk radius the client keeps around the camera: server view distance (at least 2) plus the look-ahead. */
    public static int clientCacheRadius(int serverViewDistance) {
        // Example: view distance 10 gives 10 + 3 = 13. Distance 1 is raised to 2, giving 5.
        return Math.max(2, serverViewDistance) + (int) Math.ceil(LOOKAHEAD);
    }

    /** Keep the chunks at the camera's position at time t loaded. */
    static void ticketsAround(ServerLevel level, Timeline timeline, double t) {
        Timeline.At at = timeline.at(Math.min(t, timeline.total()));
        double[] s = timeline.shots().get(at.shot()).path().sample(at.local());
        ChunkPos c = new ChunkPos((int) Math.floor(s[0]) >> 4, (int) Math.floor(s[2]) >> 4);
        // Each ticket lapses after the 200-tick lifespan given to TICKET, so chunks the camera has
        // passed are released.
        level.getChunkSource().addRegionTicket(TICKET, c, 3, c);
    }

    /** Moves a player's tour start the given number of ticks into the past. */
    public static void backdate(ServerPlayer p, long ticks) {
        // No effect if the player has no tour running.
        RUNNING.computeIfPresent(p.getUUID(),
                (k, r) -> new Running(r.id(), r.intro(), r.camera(), r.startTick() - ticks,
                        r.timeoutTicks(), r.replay(), r.prevMode(), r.returnPos(), r.returnYaw(),
                        r.returnPitch(), r.returnLevel()));
    }

    /** Forget which intros the player has seen, so it plays again next time they join. */
    public static void reset(ServerPlayer p) {
        // Only clears the seen list; the intro is queued again at the next login.
        save(p, p.getData(Arrival.TYPE).withoutSeen());
    }

    // ── wiring seams ────────────────────────────────────────────────────────────

    public static BiConsumer<ServerPlayer, IntroPayloads.Play> send =
            (p, pl) -> PacketDistributor.sendToPlayer(p, pl);
    /**
     * Called only when a first-time tour ends, never after a replay.
     */
    public static Consumer<ServerPlayer> onArrived =
            p -> { Probe.giveOnArrival(p); CaseFile.award(p, "incident_report"); };
}
