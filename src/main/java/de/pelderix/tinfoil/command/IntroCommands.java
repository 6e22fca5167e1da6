/*
 * Builds the "intro" command tree and the separate "probe" command. Replay lets a player restart
 * the configured intro on themselves, subject to a config switch or permission level 2 and to
 * standing on ground outside combat. Play, reset, crashsite and preview are each wrapped by
 * TinfoilCommands.op. Playback goes through IntroService.start, with the last argument true for
 * replay and preview and false for play. Crash-site commands build through CrashSite and read the
 * stored site from ArrivalSite, and probe hands out the probe once, refusing when Probe reports it
 * as held or owed.
 */
package de.pelderix.tinfoil.command;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import de.pelderix.tinfoil.config.TinfoilConfig;
import de.pelderix.tinfoil.intro.ArrivalSite;
import de.pelderix.tinfoil.intro.CrashSite;
import de.pelderix.tinfoil.intro.IntroService;
import de.pelderix.tinfoil.intro.Probe;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * /tinfoil intro — replay, play, reset, the crash site and preview. All but
 * replay are gated by TinfoilCommands.op.
 */
public final class IntroCommands {
    private IntroCommands() {
    }

    /** The intro id from the config. */
    static ResourceLocation configured() {
        // Parsed on each call, so a config change applies to the next command; an invalid id in
        // the config makes parse throw.
        return ResourceLocation.parse(TinfoilConfig.INTRO_ID.get());
    }

    public static LiteralArgumentBuilder<CommandSourceStack> build() {
        return Commands.literal("intro")
                // /tinfoil intro replay — for everyone when intro replay is
                // enabled in the config, otherwise for operators; only on
                // solid ground and out of any fight.
                .then(Commands.literal("replay").executes(c -> {
                    // Fetched first, so a non-player source such as the console fails with a
                    // command error before the permission check.
                    ServerPlayer p = c.getSource().getPlayerOrException();
                    // Level 2 is the operator level, so operators may replay even with the config
                    // switch off.
                    if (!TinfoilConfig.INTRO_REPLAY.get()
                            && !c.getSource().hasPermission(2)) {
                        c.getSource().sendFailure(Component.literal(
                                "Replaying the intro is for operators on this server."));
                        return 0;
                    }
                    // Any one blocks replay: in the air, a recorded last attacker mob, or a hurt
                    // animation still running.
                    if (!p.onGround() || p.getLastHurtByMob() != null
                            || p.hurtTime > 0) {
                        c.getSource().sendFailure(Component.literal(
                                "Not now: stand on solid ground, out of any fight."));
                        return 0;
                    }
                    boolean ok = IntroService.start(p, configured(), true);
                    if (!ok) {
                        c.getSource().sendFailure(Component.literal(
                                "No intro to play right now."));
                    }
                    // Returns 1 on start and 0 otherwise, matching the failure message above.
                    return ok ? 1 : 0;
                }))
                // /tinfoil intro play <player> [id] and
                // /tinfoil intro reset <player>.
                .then(TinfoilCommands.op(Commands.literal("play")
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(c -> play(c.getSource(),
                                        EntityArgument.getPlayer(c, "player"),
                                        configured()))
                                // Any intro by id.
                                .then(Commands.argument("id", StringArgumentType.greedyString())
                                        .executes(c -> play(c.getSource(),
                                                EntityArgument.getPlayer(c, "player"),
                                                ResourceLocation.parse(
                                                        StringArgumentType.getString(c, "id"))))))))
                .then(TinfoilCommands.op(Commands.literal("reset")
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(c -> {
                                    ServerPlayer p = EntityArgument.getPlayer(c, "player");
                                    // Only clears the player's intro state; the reply states that
                                    // the intro shows on their next join.
                                    IntroService.reset(p);
                                    c.getSource().sendSuccess(() -> Component.literal(
                                            p.getGameProfile().getName()
                                                    + " will see the intro on their next join."),
                                            true);
                                    return 1;
                                }))))
                // /tinfoil intro crashsite here|move|where — build the crash
                // site at the caller, build a new one near the world spawn,
                // or tell where it is.
                .then(TinfoilCommands.op(Commands.literal("crashsite")
                        .then(Commands.literal("here").executes(c -> {
                            CommandSourceStack src = c.getSource();
                            // Builds at the block containing the caller's position in the caller's
                            // own level, whatever dimension that is, with a fresh random seed each
                            // time.
                            BlockPos at = net.minecraft.core.BlockPos.containing(src.getPosition());
                            BlockPos wake = CrashSite.build(src.getLevel(), at,
                                    src.getLevel().getRandom().nextLong());
                            src.sendSuccess(() -> Component.literal(
                                    "Crash site built here; arrivals wake at "
                                            + wake.toShortString()), true);
                            return 1;
                        }))
                        .then(Commands.literal("move").executes(c -> {
                            // The old wreck is left standing.
                            CommandSourceStack src = c.getSource();
                            // Always the overworld, searching from the shared spawn position with
                            // the configured crash-site biome.
                            net.minecraft.server.level.ServerLevel level = src.getServer().overworld();
                            // Captured before building and named in the reply when not null;
                            // nothing here removes that wreck.
                            BlockPos old = ArrivalSite.get(src.getServer()).pos();
                            java.util.Optional<BlockPos> spot = CrashSite.findSpot(level,
                                    level.getSharedSpawnPos(), TinfoilConfig.CRASH_SITE_BIOME
                                            .get());
                            if (spot.isEmpty()) {
                                src.sendFailure(Component.literal(
                                        "No flat dry ground found for the crash site."));
                                return 0;
                            }
                            // The seed is the world seed, so builds at the same spot are seeded
                            // alike, unlike "here".
                            BlockPos wake = CrashSite.build(level, spot.get(), level.getSeed());
                            // Straight-line distance in blocks, including height: a spot 300 east
                            // and 400 north at spawn height gives distSqr 250000, reported as 500.
                            int far = (int) Math.round(Math.sqrt(
                                    spot.get().distSqr(level.getSharedSpawnPos())));
                            src.sendSuccess(() -> Component.literal("Crash site moved to "
                                    + spot.get().toShortString() + " (" + far
                                    + " blocks from spawn, in "
                                    + level.getBiome(spot.get()).unwrapKey()
                                            .map(k -> k.location().toString()).orElse("?")
                                    + "); arrivals wake at " + wake.toShortString()
                                    + (old == null ? "" : ". The old wreck at "
                                            + old.toShortString() + " is still there.")), true);
                            return 1;
                        }))
                        .then(Commands.literal("where").executes(c -> {
                            ArrivalSite s = ArrivalSite.get(c.getSource().getServer());
                            c.getSource().sendSuccess(() -> Component.literal(
                                    s.pos() == null ? "No crash site yet."
                                            : "Crash site at " + s.pos().toShortString()
                                                    + ", arrivals wake at "
                                                    + s.wake().toShortString()), false);
                            // Returns 0 when no site is stored, so callers can test for one; wake
                            // is read only when pos is set.
                            return s.pos() == null ? 0 : 1;
                        }))))
                // /tinfoil intro preview [id] — play an intro for the caller
                // as a preview.
                .then(TinfoilCommands.op(Commands.literal("preview")
                        .executes(c -> preview(c.getSource(), configured()))
                        .then(Commands.argument("id", StringArgumentType.greedyString())
                                .executes(c -> preview(c.getSource(),
                                        ResourceLocation.parse(
                                                StringArgumentType.getString(c, "id")))))));
    }

    static int play(CommandSourceStack src, ServerPlayer p, ResourceLocation id) {
        // The false flag marks this as a normal play rather than replay or preview; the failure
        // text names the possible reasons because start returns only a boolean.
        boolean ok = IntroService.start(p, id, false);
        if (ok) {
            src.sendSuccess(() -> Component.literal(
                    "Playing " + id + " for " + p.getGameProfile().getName()), true);
        } else {
            src.sendFailure(Component.literal(
                    "Couldn't play " + id + " (unknown, nothing resolved, or already playing)"));
        }
        return ok ? 1 : 0;
    }

    static int preview(CommandSourceStack src, ResourceLocation id)
            throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        // Preview plays on the caller, so console use throws the command syntax error this method
        // declares.
        ServerPlayer p = src.getPlayerOrException();
        boolean ok = IntroService.start(p, id, true);
        if (!ok) {
            src.sendFailure(Component.literal("Couldn't preview " + id));
        }
        return ok ? 1 : 0;
    }

    // /tinfoil probe — gives the probe once; not gated to operators.
    public static LiteralArgumentBuilder<CommandSourceStack> probe() {
        // Checks run in order: already held, then owed, then give. The command returns 1 even when
        // give reports false, and sends no message in that case.
        return Commands.literal("probe").executes(c -> {
            ServerPlayer p = c.getSource().getPlayerOrException();
            if (Probe.has(p)) {
                c.getSource().sendFailure(Component.translatable("tinfoil.probe.have"));
                return 0;
            }
            if (Probe.owed(p)) {
                c.getSource().sendFailure(Component.translatable("tinfoil.probe.owed"));
                return 0;
            }
            if (Probe.give(p)) {
                c.getSource().sendSuccess(() -> Component.translatable("tinfoil.probe.given"),
                        false);
            }
            return 1;
        });
    }
}
