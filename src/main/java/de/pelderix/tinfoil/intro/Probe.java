package de.pelderix.tinfoil.intro;

import de.pelderix.tinfoil.Tinfoil;
import de.pelderix.tinfoil.mystery.Mystery;
import de.pelderix.tinfoil.registry.ModRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.registries.DeferredItem;

import org.joml.Vector3f;

/**
 * The Visitor Probe. Using it draws a thin green particle trail from the player toward
 * the first lead whose case is still open.
 *
 * The search is deterministic and ordered: the first lead whose condition is still unmet
 * and that has a target wins.
 */
public final class Probe {
    private Probe() {}

    public static final DeferredItem<Item> ITEM =
            ModRegistry.ITEMS.register("visitor_probe", () -> new ProbeItem(new Item.Properties().stacksTo(1)));

    /**
     * Ticks, at 20 per second. It applies to every use, including one that finds no lead.
     */
    static final int COOLDOWN = 200; // 10s

    /** Forces class initialisation so the register() above runs. */
    public static void init() {}

    /** A lead: where to point, and when it stops qualifying. */
    public record Lead(String key, Function<ServerPlayer, Optional<Vec3>> target, Predicate<ServerPlayer> done) {}

    /** Ordered. Each lead stops pulling once its case is done. */
    public static final List<Lead> LEADS = new ArrayList<>(List.of(
            new Lead("fold_edge", Probe::nearestFoldEdge, p -> CaseFile.done(p, "site_survey")),
            new Lead("relic_cache", Probe::nearestRelicCache, p -> CaseFile.done(p, "do_not_open")),
            new Lead("colossus", Probe::nearestColossus, p -> CaseFile.done(p, "the_giants")),
            new Lead("mural", p -> Optional.ofNullable(Mystery.MuralData.get(p.server).pos())
                                               .map(Vec3::atCenterOf), p -> CaseFile.done(p, "the_map"))));

    /** The first unfinished lead that still has a target: key and target position. */
    public static Optional<Map.Entry<String, Vec3>> next(ServerPlayer p) {
        // Order decides priority. A lead that is done, or that has no target right now, falls
        // through to the next one, so a later lead can point while an earlier case is still open.
        for (Lead l : LEADS) {
            if (l.done().test(p)) continue;
            Optional<Vec3> t = l.target().apply(p);
            if (t.isPresent()) return Optional.of(Map.entry(l.key(), t.get()));
        }
        return Optional.empty();
    }

    public static class ProbeItem extends Item {
        public ProbeItem(Properties props) {
            super(props);
        }

        @Override
        public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.getItemInHand(hand);
            // Only the server picks the lead and sends the trail.
            if (level.isClientSide || !(player instanceof ServerPlayer p)) return InteractionResultHolder.success(stack);

            // The cooldown is set before the search, so a silent probe also costs the full 10
            // seconds.
            player.getCooldowns().addCooldown(this, COOLDOWN);
            level.playSound(null, p.blockPosition(), IntroSounds.PROBE_HUM.get(), SoundSource.PLAYERS, 0.9f, 1.0f);

            Optional<Map.Entry<String, Vec3>> lead = next(p);
            if (lead.isEmpty()) {
                p.displayClientMessage(Component.translatable("tinfoil.probe.silent"), true);
                return InteractionResultHolder.success(stack);
            }

            trail(p, lead.get().getValue());
            // Name what was found alongside the trail.
            p.displayClientMessage(Component.translatable("tinfoil.probe.lead." + lead.get().getKey()), true);
            return InteractionResultHolder.success(stack);
        }
    }

    /** A green particle trail from the eyes toward the target, at most 14 blocks long. */
    static void trail(ServerPlayer p, Vec3 target) {
        Vec3 eye = p.getEyePosition();
        Vec3 dir = target.subtract(eye);
        double dist = dir.length();
        // This also keeps the scale below from dividing by a length near zero.
        if (dist < 0.5) return; // you're standing on it
        dir = dir.scale(1.0 / dist);
        DustParticleOptions dust = new DustParticleOptions(new Vector3f(0.55f, 1.0f, 0.68f), 1.2f);
        double step = 0.5;
        // Starting 1 block out keeps the trail out of the player's face. At 0.5-block steps the
        // trail holds at most 27 particles (1.0 to 14.0). A target 0.5 to 1.0 blocks away draws
        // nothing.
        for (double d = 1.0; d <= Math.min(14.0, dist); d += step) {
            // The trail sits 0.3 below the eye line so it doesn't cover the crosshair.
            Vec3 at = eye.add(dir.scale(d)).add(0, -0.3, 0);
            // Passing p sends the particles to this player only.
            p.serverLevel().sendParticles(p, dust, true, at.x, at.y, at.z, 1, 0.03, 0.03, 0.03, 0.0);
        }
    }

    /** The nearest masked chunk that sits on the edge of the mask. */
    static Optional<Vec3> nearestFoldEdge(ServerPlayer p) {
        if (p.level().dimension() != Level.OVERWORLD) return Optional.empty();
        Set<Long> masked = CrashSite.maskChunks(p.serverLevel());
        if (masked.isEmpty()) return Optional.empty();
        ChunkPos here = p.chunkPosition();
        // best is only meaningful once bestD has dropped below MAX_VALUE.
        long best = 0;
        double bestD = Double.MAX_VALUE;
        for (long c : masked) {
            int cx = ChunkPos.getX(c), cz = ChunkPos.getZ(c);
            // A chunk is an edge chunk if any of its four direct neighbours is unmasked. Diagonal
            // neighbours are not checked.
            boolean edge = !masked.contains(ChunkPos.asLong(cx + 1, cz))
                    || !masked.contains(ChunkPos.asLong(cx - 1, cz))
                    || !masked.contains(ChunkPos.asLong(cx, cz + 1))
                    || !masked.contains(ChunkPos.asLong(cx, cz - 1));
            if (!edge) continue;
            // Squared distance in chunk units, used only for comparison. On a tie the chunk seen
            // first in iteration wins.
            double d = Math.pow(cx - here.x, 2) + Math.pow(cz - here.z, 2);
            if (d < bestD) {
                bestD = d;
                best = c;
            }
        }
        if (bestD == Double.MAX_VALUE) return Optional.empty();
        // This is the block at the middle of the chunk, e.g. chunk x = -3 gives -48 + 8 = -40.
        int x = ChunkPos.getX(best) * 16 + 8, z = ChunkPos.getZ(best) * 16 + 8;
        // Chunk not loaded: don't force it, aim at eye height instead.
        if (p.serverLevel().getChunkSource().getChunkNow(ChunkPos.getX(best), ChunkPos.getZ(best)) == null)
            return Optional.of(new Vec3(x, p.getEyeY(), z));
        return Optional.of(Anchors.surface(p.serverLevel(), x, z));
    }

    /**
     * The nearest relic cache block entity among the loaded chunks within six chunks of the
     * player (a 13×13 area at most).
     */
    static Optional<Vec3> nearestRelicCache(ServerPlayer p) {
        ServerLevel level = p.serverLevel();
        ChunkPos here = p.chunkPosition();
        BlockPos best = null;
        double bestD = Double.MAX_VALUE;
        // Only chunks that are already loaded are scanned. Unloaded ones are skipped, so a cache
        // farther out or in an unloaded chunk is not found.
        for (int dx = -6; dx <= 6; dx++) {
            for (int dz = -6; dz <= 6; dz++) {
                LevelChunk chunk = level.getChunkSource().getChunkNow(here.x + dx, here.z + dz);
                if (chunk == null) continue;
                for (BlockEntity be : chunk.getBlockEntities().values()) {
                    if (be.getType() != ModRegistry.RELIC_CACHE_BE.get()) continue;
                    // Measured from the player's block, not from the chunk.
                    double d = be.getBlockPos().distSqr(p.blockPosition());
                    if (d < bestD) {
                        bestD = d;
                        best = be.getBlockPos();
                    }
                }
            }
        }
        return Optional.ofNullable(best).map(Vec3::atCenterOf);
    }

    /** Structure lookups are cached per player, briefly. */
    record Cached(MinecraftServer server, ResourceKey<Level> dimension, long tick, Optional<Vec3> found) {}

    /**
     * Keyed by player. An entry is replaced on refresh, not removed.
     */
    static final Map<UUID, Cached> COLOSSUS = new HashMap<>();

    /** The nearest tinfoil:ancient_island structure in the overworld, cached for 1200 ticks. */
    static Optional<Vec3> nearestColossus(ServerPlayer p) {
        if (p.level().dimension() != Level.OVERWORLD) return Optional.empty();
        long now = p.server.getTickCount();
        Cached cached = COLOSSUS.get(p.getUUID());
        // The server identity and now >= tick checks reject an entry left from an earlier server,
        // whose tick count restarted. 1200 ticks is one minute.
        if (cached != null && cached.server() == p.server && cached.dimension() == p.level().dimension()
                && now >= cached.tick() && now - cached.tick() < 1200)
            return cached.found();
        // An empty result is cached as well, so a failed search is not repeated for a minute.
        Optional<Vec3> found = Anchors.structureNear(p.serverLevel(), "tinfoil:ancient_island", p.blockPosition());
        COLOSSUS.put(p.getUUID(), new Cached(p.server, p.level().dimension(), now, found));
        return found;
    }

    /* --- Giving & keeping ------------------------------------------ */

    /** Gives the probe once per arrival; does nothing if it was already handed out. */
    public static void giveOnArrival(ServerPlayer p) {
        Arrival arrival = IntroService.data(p);
        // The flag is saved before giving, so a repeat call does nothing even if the probe ends up
        // owed.
        if (arrival.hasProbe()) return;
        IntroService.save(p, arrival.withProbe());
        give(p);
    }

    public static boolean has(Player p) {
        return p.getInventory().hasAnyMatching(s -> s.is(ITEM.get()));
    }

    public static boolean owed(ServerPlayer p) {
        return IntroService.data(p).probeOwed();
    }

    /** Try to pocket a fresh probe, falling back to the off-hand. If there is no room, the
     *  probe is recorded as owed and the player is told; it waits for a free slot. */
    public static boolean give(ServerPlayer p) {
        // Returns false when the probe was recorded as owed instead.
        if (tryPocket(p)) return true;
        IntroService.save(p, IntroService.data(p).owed(true));
        p.displayClientMessage(Component.translatable("tinfoil.probe.owed").withStyle(ChatFormatting.GREEN), true);
        p.sendSystemMessage(
                Component.translatable("tinfoil.radio.prefix").withStyle(ChatFormatting.DARK_GRAY)
                         .append(Component.translatable("tinfoil.probe.owed")
                                          .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC)));
        return false;
    }

    static boolean tryPocket(ServerPlayer p) {
        ItemStack s = new ItemStack(ITEM.get());
        if (p.getInventory().add(s)) return true;
        if (p.getOffhandItem().isEmpty()) {
            p.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(ITEM.get()));
            return true;
        }
        return false;
    }

    /**
     * Pays the debt as soon as there is room. Runs on a 2-second beat and skips everyone
     * whose intro is still running. Whoever already carries a probe clears the debt without
     * getting another.
     */
    public static void deliverOwed(MinecraftServer server) {
        // The check runs one tick in 40, at ticks 20, 60, 100 and so on.
        if (server.getTickCount() % 40 != 20) return;
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            // Skipped players stay owed and are retried on the next beat.
            if (!owed(p) || IntroService.running(p)) continue;
            // Players who are dead or removed are skipped until a later beat.
            if (p.isDeadOrDying() || p.isRemoved()) continue;
            if (has(p)) {
                IntroService.save(p, IntroService.data(p).owed(false));
                continue;
            }
            // If there is still no room, the debt stays and is retried in 2 seconds.
            if (tryPocket(p)) {
                IntroService.save(p, IntroService.data(p).owed(false));
                p.level().playSound(null, p.blockPosition(), IntroSounds.PROBE_HUM.get(), SoundSource.PLAYERS, 0.9f,
                        1f);
                p.displayClientMessage(Component.translatable("tinfoil.probe.found_you").withStyle(ChatFormatting.GREEN),
                        true);
            }
        }
    }

    /* --- Losing a thing -------------------------------------------- */

    static final Set<UUID> DIED_WITH_PROBE = new HashSet<>();

    static { Tinfoil.LOGGER.debug("Visitor Probe registered"); }

    /** Removes the probe from a player's death drops and remembers who had one. */
    public static void onDrops(LivingDropsEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        // Probes never drop into the world. The player is remembered only if a probe was actually
        // removed.
        if (e.getDrops().removeIf(item -> item.getItem().is(ITEM.get()))) DIED_WITH_PROBE.add(p.getUUID());
    }

    /** On respawn after death: whoever died with a probe gets a new one unless they already have one. */
    public static void onClone(PlayerEvent.Clone e) {
        if (!e.isWasDeath() || !(e.getEntity() instanceof ServerPlayer p)) return;
        // remove runs first, so the entry is cleared every time. The inventory check covers a
        // death where the probe never reached the drops.
        boolean had = DIED_WITH_PROBE.remove(p.getUUID())
                || e.getOriginal().getInventory().hasAnyMatching(s -> s.is(ITEM.get()));
        // This check prevents a second probe when the inventory was carried over.
        if (had && !has(p)) give(p);
    }
}
