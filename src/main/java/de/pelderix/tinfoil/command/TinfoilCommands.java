/*
 * Registers the `/tinfoil` command tree with Brigadier and runs its statue, diagnostics and
 * world-feature subcommands; most branches are wrapped by `op`, but the two `IntroCommands`
 * branches are added without it. The statue arguments are chained player → state → pose → scheme →
 * scale, and each node's `executes` fills the arguments not typed from enum defaults or config
 * before calling `place`. `place` validates the name, computes a ground anchor and a seed, then
 * loads the skin asynchronously and builds, plans and places or outlines the voxel model on the
 * server thread. The preview subcommand reuses `place` by setting the thread-local `PREVIEW` flag
 * around the call.
 */
package de.pelderix.tinfoil.command;

import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

import de.pelderix.tinfoil.Tinfoil;
import de.pelderix.tinfoil.config.TinfoilConfig;
import de.pelderix.tinfoil.falls.LeyFallsSites;
import de.pelderix.tinfoil.logic.statue.StatueBuilder;
import de.pelderix.tinfoil.logic.statue.StatueOptions;
import de.pelderix.tinfoil.logic.statue.VoxelModel;
import de.pelderix.tinfoil.mystery.Mystery;
import de.pelderix.tinfoil.statue.SkinSource;
import de.pelderix.tinfoil.statue.StatuePlacer;
import de.pelderix.tinfoil.statue.StatueScheme;
import de.pelderix.tinfoil.statue.StatueSchemes;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;
import net.minecraft.world.phys.Vec3;

/** {@code /tinfoil statue place <player> [state] [pose] [scheme] [scale]}. */
public final class TinfoilCommands {

    private TinfoilCommands() {}

    /**
     * Thrown by `place` when the requested scheme id is not known to `StatueSchemes`; Brigadier
     * shows the message with the id to the caller as a command error.
     */
    private static final DynamicCommandExceptionType UNKNOWN_SCHEME =
            new DynamicCommandExceptionType(id -> Component.literal("Unknown statue scheme " + id));

    /**
     * Argument nodes are built innermost first (scale, then scheme, pose, state, player) so that
     * each can be attached to its parent with `then`; a command stopping at any node runs that
     * node's `executes` with defaults for the later arguments.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The range 1..3 is enforced by Brigadier while parsing, so `place` never sees a scale
        // outside it from this path; shorter commands use the configured `STATUE_SCALE` instead.
        RequiredArgumentBuilder<CommandSourceStack, Integer> scale =
                argument("scale", IntegerArgumentType.integer(1, 3))
                        .executes(c -> place(c, state(c), pose(c), scheme(c),
                                IntegerArgumentType.getInteger(c, "scale")));

        // Suggestions come from the loaded scheme ids, but any well-formed id parses here; an
        // unknown one only fails later in `place` with `UNKNOWN_SCHEME`.
        RequiredArgumentBuilder<CommandSourceStack, ResourceLocation> scheme =
                argument("scheme", ResourceLocationArgument.id())
                        .suggests((c, b) -> SharedSuggestionProvider.suggestResource(StatueSchemes.INSTANCE.ids(), b))
                        .executes(c -> place(c, state(c), pose(c), scheme(c), TinfoilConfig.STATUE_SCALE.get()))
                        .then(scale);

        // Pose is taken as a plain word and converted by `parse` at execution time, so a
        // misspelled pose fails with "Unknown value" rather than at parse time.
        RequiredArgumentBuilder<CommandSourceStack, String> pose =
                argument("pose", StringArgumentType.word())
                        .suggests((c, b) -> SharedSuggestionProvider.suggest(names(StatueOptions.Pose.values()), b))
                        .executes(c -> place(c, state(c), pose(c), defaultScheme(), TinfoilConfig.STATUE_SCALE.get()))
                        .then(scheme);

        // With only a state typed, the pose falls back to `STANDING` and the scheme to the
        // configured default.
        RequiredArgumentBuilder<CommandSourceStack, String> state =
                argument("state", StringArgumentType.word())
                        .suggests((c, b) -> SharedSuggestionProvider.suggest(names(StatueOptions.State.values()), b))
                        .executes(c -> place(c, state(c), StatueOptions.Pose.STANDING, defaultScheme(),
                                TinfoilConfig.STATUE_SCALE.get()))
                        .then(pose);

        // Suggestions merge configured founders with online player names, and `distinct` drops
        // names present in both; any word is accepted here, and `place` checks it with
        // `validName`.
        RequiredArgumentBuilder<CommandSourceStack, String> player =
                argument("player", StringArgumentType.word())
                        .suggests((c, b) -> SharedSuggestionProvider.suggest(
                                java.util.stream.Stream.concat(
                                        TinfoilConfig.FOUNDERS.get().stream(),
                                        java.util.Arrays.stream(c.getSource().getServer().getPlayerNames())
                                ).distinct(), b))
                        .executes(c -> place(c, StatueOptions.State.PRISTINE, StatueOptions.Pose.STANDING,
                                defaultScheme(), TinfoilConfig.STATUE_SCALE.get()))
                        .then(state);

        // The two `IntroCommands` branches at the end are not passed through `op`, so this method
        // adds no permission check to them.
        dispatcher.register(literal("tinfoil")
                .then(op(literal("statue")
                        .then(literal("place").then(player))
                        .then(literal("preview")
                                .then(argument("player", StringArgumentType.word())
                                        .suggests((c, b) -> SharedSuggestionProvider.suggest(
                                                TinfoilConfig.FOUNDERS.get().stream().map(String::valueOf), b))
                                        .executes(c -> {
                                            // The flag is set only for the duration of this
                                            // synchronous `place` call, and the `finally` clears
                                            // it even if `place` throws, so a later command on the
                                            // same thread never inherits preview mode.
                                            PREVIEW.set(true);
                                            try {
                                                return place(c, StatueOptions.State.PRISTINE,
                                                        StatueOptions.Pose.STANDING, defaultScheme(),
                                                        TinfoilConfig.STATUE_SCALE.get());
                                            } finally {
                                                PREVIEW.set(false);
                                            }
                                        })))
                        .then(literal("founders")
                                .executes(TinfoilCommands::founders))))
                .then(op(literal("islands").executes(TinfoilCommands::islands)))
                .then(op(literal("falls")
                        .then(literal("status").executes(c -> {
                            // The status text is produced entirely by `LeyFallsSites.status`; this
                            // command only relays it without broadcasting to operators.
                            c.getSource().sendSuccess(() -> Component.literal(
                                    LeyFallsSites.status(c.getSource().getServer())), false);
                            return 1;
                        }))
                        .then(literal("build").executes(c -> {
                            var src = c.getSource();
                            var at = BlockPos.containing(src.getPosition());
                            // Builds at the block containing the caller with a fixed argument of
                            // 26 and a fresh seed from the level's random source, so repeated runs
                            // differ; each progress message is also broadcast to operators.
                            LeyFallsSites.build(src.getLevel(), at, 26, src.getLevel().getRandom().nextLong(),
                                    m -> src.sendSuccess(() -> m, true));
                            return 1;
                        }))))
                .then(op(RelicCommands.build()))
                .then(op(RuinCommands.build()))
                .then(op(FoldCommands.build()))
                .then(op(literal("mystery")
                        .then(literal("place").executes(c -> {
                            var src = c.getSource();
                            // The mural is restricted to the overworld; returning 0 marks the
                            // command as failed for callers that read its result.
                            if (src.getLevel().dimension() != net.minecraft.world.level.Level.OVERWORLD) {
                                src.sendFailure(Component.literal("The mural belongs in the overworld."));
                                return 0;
                            }
                            // The mural is placed 6 blocks ahead in the horizontal direction
                            // derived from the caller's yaw and turned to face back toward them;
                            // the placed block count becomes the command result.
                            net.minecraft.core.Direction look = net.minecraft.core.Direction
                                    .fromYRot(src.getRotation().y);
                            int n = Mystery.placeMural(src.getLevel(),
                                    BlockPos.containing(src.getPosition()).relative(look, 6), look.getOpposite());
                            src.sendSuccess(() -> Component.literal("The mural is carved (" + n + " blocks)."), true);
                            return n;
                        }))
                        .then(literal("progress").then(argument("player",
                                net.minecraft.commands.arguments.EntityArgument.player()).executes(c -> {
                            var p = net.minecraft.commands.arguments.EntityArgument
                                    .getPlayer(c, "player");
                            // The result is the player's completed step count, reported against
                            // the total number of steps in `Mystery.INSTANCE`.
                            int n = Mystery.progress(p);
                            c.getSource().sendSuccess(() -> Component.literal(
                                    p.getName().getString() + ": " + n + "/"
                                            + Mystery.INSTANCE.steps().size() + " steps"), false);
                            return n;
                        }))).then(literal("reset").then(argument("player",
                                net.minecraft.commands.arguments.EntityArgument.player()).executes(c -> {
                            // Whatever `Mystery.reset` returns is used directly as the command
                            // result.
                            return Mystery.reset(net.minecraft.commands.arguments.EntityArgument
                                    .getPlayer(c, "player"));
                        })))))
                .then(op(literal("anomaly")
                        .then(literal("flyby").executes(c -> {
                            // `getPlayerOrException` throws a command exception when the source is
                            // not a player, such as the console, so a flyby needs a player to run
                            // it.
                            de.pelderix.tinfoil.anomaly.Anomalies.startFlyby(
                                    c.getSource().getPlayerOrException());
                            return 1;
                        }))
                        .then(literal("cropcircle").executes(c -> {
                            // A count of 0 means nothing was placed, which selects the "No open
                            // grass" message and makes the command result 0.
                            int n = de.pelderix.tinfoil.anomaly.Anomalies.cropCircleNear(
                                    c.getSource().getLevel(), BlockPos.containing(c.getSource().getPosition()),
                                    c.getSource().getLevel().getRandom().nextLong());
                            c.getSource().sendSuccess(() -> Component.literal(n > 0
                                    ? "A crop circle appeared nearby (" + n + " blocks)."
                                    : "No open grass nearby."), true);
                            return n;
                        }))
                        .then(literal("satellite").executes(c -> {
                            // The satellite is anchored 12 blocks above the block containing the
                            // caller.
                            int n = de.pelderix.tinfoil.anomaly.Anomalies.placeSatellite(c.getSource().getLevel(),
                                    BlockPos.containing(c.getSource().getPosition()).above(12));
                            c.getSource().sendSuccess(() -> Component.literal(
                                    "The black satellite is in place (" + n + " blocks)."), true);
                            return n;
                        }))))
                .then(op(DumpCommands.build()))
                .then(op(ScanCommands.scan()))
                .then(op(ScanCommands.diagnose()))
                .then(de.pelderix.tinfoil.command.IntroCommands.build())
                .then(de.pelderix.tinfoil.command.IntroCommands.probe()));
    }

    /** Restricts a command to operators (permission level 2). */
    static <T extends com.mojang.brigadier.builder.ArgumentBuilder<CommandSourceStack, T>>
    T op(T builder) {
        // The generic self-type `T` lets the caller keep chaining with the concrete builder type
        // after the requirement is added.
        return builder.requires(src -> src.hasPermission(2));
    }

    /** Set while {@code /tinfoil statue preview} runs; makes {@link #place} only outline the statue. */
    static final ThreadLocal<Boolean> PREVIEW = ThreadLocal.withInitial(() -> false);

    /**
     * Lists the configured founders and returns their count as the command result, so an empty
     * list yields 0.
     */
    private static int founders(CommandContext<CommandSourceStack> c) {
        var f = TinfoilConfig.FOUNDERS.get();
        c.getSource().sendSuccess(() -> Component.literal(
                "Founders (" + f.size() + "): " + String.join(", ", f)), false);
        return f.size();
    }

    /**
     * Diagnostics for ancient islands: config state, registration, biome restrictions
     * versus this dimension's biome source, and placement runs around this position.
     */
    static int islands(CommandContext<CommandSourceStack> c) {
        // Diagnostics only: it reads generator state and samples placements but places no blocks.
        CommandSourceStack src = c.getSource();
        var level = src.getLevel();
        var access = level.registryAccess();
        // If the structure is missing from this world's registry, the command reports it and
        // returns 0 before any sampling.
        ResourceKey<Structure> key = ResourceKey.create(Registries.STRUCTURE, Tinfoil.id("ancient_island"));
        Holder.Reference<Structure> holder =
                access.registryOrThrow(Registries.STRUCTURE).getHolder(key).orElse(null);
        if (holder == null) {
            src.sendFailure(Component.literal("tinfoil:ancient_island is not registered"));
            return 0;
        }

        // An empty list means no structure set places the island in this dimension; the sampling
        // loop below then runs zero times.
        List<StructurePlacement> placements =
                level.getChunkSource().getGeneratorState().getPlacementsForStructure(holder);
        java.util.Set<Holder<net.minecraft.world.level.biome.Biome>> possible =
                level.getChunkSource().getGenerator().getBiomeSource().possibleBiomes();
        // `allowed` counts the biomes in the structure's biome set, and `overlap` counts how many
        // biomes this dimension's biome source can produce that fall in that set; for example,
        // allowed 5 with overlap 0 means the structure cannot pass the biome check anywhere here.
        long allowed = holder.value().biomes().size();
        long overlap = possible.stream().filter(holder.value().biomes()::contains).count();
        Holder<net.minecraft.world.level.biome.Biome> here =
                level.getBiome(BlockPos.containing(src.getPosition()));

        // `Locale.ROOT` keeps the formatting stable regardless of the server's default locale.
        String msg = String.format(java.util.Locale.ROOT,
                "Ancient Islands: config %s, founders %d, placements in this dimension %d, "
                        + "allowed biomes %d, world biomes %d, overlap %d, biome here %s (%s)",
                TinfoilConfig.ISLANDS.get() ? "on" : "off", TinfoilConfig.FOUNDERS.get().size(),
                placements.size(), allowed, possible.size(), overlap,
                here.getRegisteredName(),
                holder.value().biomes().contains(here) ? "allowed" : "not allowed");
        src.sendSuccess(() -> Component.literal(msg), false);
        Tinfoil.LOGGER.info(msg);

        // Runs the placement for the cells around this position while accepting any biome,
        // then checks the biome at each generation point that was found.
        var gen = level.getChunkSource().getGenerator();
        ChunkGeneratorStructureState state = level.getChunkSource().getGeneratorState();
        long seed = state.getLevelSeed();
        int ok = 0;
        int okNoBiome = 0;
        int n = 0;
        Map<String, Integer> failing = new java.util.TreeMap<>();
        for (StructurePlacement placement : placements) {
            // Only random-spread placements are sampled; any other placement type adds nothing to
            // the counts.
            if (placement instanceof RandomSpreadStructurePlacement rs) {
                // `cx`/`cz` are the caller's chunk coordinates, and `floorDiv` by the spacing
                // gives the placement cell; for example, chunk -1 with spacing 32 is cell -1,
                // where truncating division would give 0, so negative coordinates stay correct.
                // The ±3 loops then cover 7×7 = 49 cells per placement.
                int cx = net.minecraft.core.SectionPos.blockToSectionCoord(net.minecraft.util.Mth.floor(src.getPosition().x));
                int cz = net.minecraft.core.SectionPos.blockToSectionCoord(net.minecraft.util.Mth.floor(src.getPosition().z));
                int sp = rs.spacing();
                for (int gx = -3; gx <= 3; gx++) {
                    for (int gz = -3; gz <= 3; gz++) {
                        // Yields the one candidate chunk the placement chooses within that cell
                        // for this seed.
                        var chunk = rs.getPotentialStructureChunk(seed,
                                Math.floorDiv(cx, sp) + gx, Math.floorDiv(cz, sp) + gz);
                        n++;
                        // The biome predicate accepts every biome, so `findValidGenerationPoint`
                        // fails only for non-biome reasons; the biome is checked separately below,
                        // which separates "no point found" from "point found but biome rejected".
                        var any = new Structure.GenerationContext(access, gen, gen.getBiomeSource(),
                                state.randomState(), level.getStructureManager(), seed, chunk, level,
                                b -> true);
                        var stub = holder.value().findValidGenerationPoint(any);
                        if (stub.isEmpty()) continue;
                        okNoBiome++;
                        var p = stub.get().position();
                        // `getNoiseBiome` takes quart coordinates (block divided by 4), and the
                        // sample uses the point's actual y, which is why rejected entries are
                        // keyed by biome and height.
                        var biome = gen.getBiomeSource().getNoiseBiome(
                                net.minecraft.core.QuartPos.fromBlock(p.getX()),
                                net.minecraft.core.QuartPos.fromBlock(p.getY()),
                                net.minecraft.core.QuartPos.fromBlock(p.getZ()),
                                state.randomState().sampler());
                        // Rejections are tallied per "biome@y" key in a `TreeMap`, so the report
                        // lists them sorted with their counts.
                        if (holder.value().biomes().contains(biome)) ok++;
                        else failing.merge(biome.getRegisteredName() + "@y" + p.getY(), 1, Integer::sum);
                    }
                }
            }
        }
        // The report also lists every biome this dimension can produce that the structure's biome
        // set excludes.
        String candidates = "Candidate cells: " + n + ", generation point found " + okNoBiome
                + ", biome allowed " + ok + ", rejected biomes " + failing
                + ", not allowed: " + possible.stream()
                        .filter(b -> !holder.value().biomes().contains(b))
                        .map(Holder::getRegisteredName).toList();
        src.sendSuccess(() -> Component.literal(candidates), false);
        Tinfoil.LOGGER.info(candidates);
        // The command result is the number of placements found for this dimension, not the number
        // of candidates sampled.
        return placements.size();
    }

    private static int place(CommandContext<CommandSourceStack> c, StatueOptions.State state,
                             StatueOptions.Pose pose, ResourceLocation schemeId, int scale)
            throws CommandSyntaxException {
        CommandSourceStack src = c.getSource();
        // Every statue path, including the preview node with its own "player" argument, reads the
        // name under the same argument key.
        String name = StringArgumentType.getString(c, "player");
        // An invalid name ends the command with result 0 before any scheme lookup or skin loading.
        if (!TinfoilConfig.validName(name)) {
            src.sendFailure(Component.literal("Not a valid player name: " + name));
            return 0;
        }

        // A missing scheme is turned into a command exception, so the caller sees an error rather
        // than a silent result.
        StatueScheme scheme = StatueSchemes.INSTANCE.get(schemeId)
                .orElseThrow(() -> UNKNOWN_SCHEME.create(schemeId));

        ServerLevel level = src.getLevel();
        Direction look = Direction.fromYRot(src.getRotation().y);
        Vec3 at = src.getPosition();
        // Anchor the statue in front of the player, snapped down to the ground.
        int distance = 8 * scale + 6;
        net.minecraft.core.BlockPos column =
                BlockPos.containing(at).relative(look, distance);
        // The anchor is the top of the column ignoring leaves, so the statue rests on the ground
        // beneath any tree canopy.
        BlockPos origin = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, column);
        // The statue looks at the player.
        Direction facing = look.getOpposite();

        // The seed depends only on the lowercased name and the packed origin, so the same name at
        // the same spot gives the same statue regardless of capitalization; multiplying by `31L`
        // does the arithmetic in `long`.
        long seed = name.toLowerCase(Locale.ROOT).hashCode() * 31L + origin.asLong();
        // Read here on the command thread because the asynchronous stage below runs after the
        // preview command has already reset `PREVIEW` to false.
        boolean preview = PREVIEW.get();
        src.sendSuccess(() -> Component.literal(
                (preview ? "Outlining" : "Summoning") + " the colossus of " + name + "..."), true);

        // The continuation runs on the server as its executor, so world changes happen on the
        // server thread; the command itself returns 1 right away, before the skin loads or any
        // block is placed.
        SkinSource.load(src.getServer(), name).thenAcceptAsync(loaded -> {
            if (loaded.fallback()) {
                src.sendSystemMessage(Component.literal("Using the default Founder skin: " + loaded.note()));
            }

            // The shade count passed to the builder is the size of the chosen scheme's shade list.
            StatueOptions opt = new StatueOptions(state, pose, scale, scheme.shades().size(), seed);
            VoxelModel model = StatueBuilder.build(loaded.skin(), opt);
            java.util.List<StatuePlacer.Placement> plan = StatuePlacer.plan(model, scheme, origin, facing);
            // Preview outlines the planned placements; otherwise the plan is queued, and its
            // progress messages are broadcast to operators.
            if (preview) {
                StatuePlacer.preview(level, plan);
            } else {
                StatuePlacer.enqueue(level, plan, msg -> src.sendSuccess(() -> msg, true), name);
            }
        }, src.getServer());

        return 1;
    }

    /**
     * The "state" argument text is converted case-insensitively to the enum, and an unknown word
     * raises a command error.
     */
    private static StatueOptions.State state(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        return parse(StatueOptions.State.class, StringArgumentType.getString(c, "state"));
    }

    /**
     * The "pose" argument is converted the same way as state.
     */
    private static StatueOptions.Pose pose(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        return parse(StatueOptions.Pose.class, StringArgumentType.getString(c, "pose"));
    }

    private static ResourceLocation scheme(CommandContext<CommandSourceStack> c) {
        return ResourceLocationArgument.getId(c, "scheme");
    }

    /**
     * The default scheme id comes from config as a string and is parsed into a `ResourceLocation`
     * on every use.
     */
    private static ResourceLocation defaultScheme() {
        return ResourceLocation.parse(TinfoilConfig.DEFAULT_SCHEME.get());
    }

    /**
     * The input is uppercased with `Locale.ROOT` so that lowercase suggestions such as "standing"
     * match the constant `STANDING`; `valueOf`'s `IllegalArgumentException` becomes a command
     * exception that names the rejected word.
     */
    private static <E extends Enum<E>> E parse(Class<E> type, String s) throws CommandSyntaxException {
        try {
            return Enum.valueOf(type, s.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            throw new DynamicCommandExceptionType(v -> Component.literal("Unknown value " + v)).create(s);
        }
    }

    /**
     * Suggestions are lowercased enum names, which is the form `parse` maps back by uppercasing.
     */
    private static java.util.stream.Stream<String> names(Enum<?>[] values) {
        return java.util.Arrays.stream(values).map(v -> v.name().toLowerCase(Locale.ROOT));
    }
}
