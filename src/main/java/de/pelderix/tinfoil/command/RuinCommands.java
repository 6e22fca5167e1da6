/*
 * Registers "ruin place <piece> [scheme] [seed]" and "ruin patterns". place turns the piece word
 * into a RuinBuilder.Piece, takes the given scheme or one RuinPlacer.defaultScheme derives from
 * piece and seed, builds a voxel model decorated with a seed-chosen pattern grid, plans placements
 * on the ground ten blocks ahead of the source facing back toward it, and hands them to
 * StatuePlacer's queue. patterns lists the ids of every pattern RuinPatterns holds.
 */
package de.pelderix.tinfoil.command;

import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import de.pelderix.tinfoil.Tinfoil;
import de.pelderix.tinfoil.logic.ruin.RuinBuilder;
import de.pelderix.tinfoil.logic.statue.VoxelModel;
import de.pelderix.tinfoil.ruin.RuinPatterns;
import de.pelderix.tinfoil.ruin.RuinPlacer;
import de.pelderix.tinfoil.statue.StatuePlacer;
import de.pelderix.tinfoil.statue.StatueScheme;
import de.pelderix.tinfoil.statue.StatueSchemes;

import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;

public final class RuinCommands {
    private RuinCommands() {
    }

    public static LiteralArgumentBuilder<CommandSourceStack> build() {
        // Nodes are built innermost first because each outer node takes the finished inner one
        // through then; seed hangs under scheme, and scheme under piece.
        var seed = Commands.argument("seed", LongArgumentType.longArg())
                .executes(c -> place(c, scheme(c), LongArgumentType.getLong(c, "seed")));
        var scheme = Commands.argument("scheme", ResourceLocationArgument.id())
                .suggests((c, b) -> SharedSuggestionProvider.suggestResource(StatueSchemes.RUINS.ids(), b))
                .executes(c -> place(c, scheme(c), c.getSource().getLevel().getRandom().nextLong()))
                .then(seed);
        var piece = Commands.argument("piece", StringArgumentType.word())
                .suggests((c, b) -> SharedSuggestionProvider.suggest(java.util.Arrays.stream(RuinBuilder.Piece.values())
                        .map(p -> p.name().toLowerCase(java.util.Locale.ROOT)), b))
                .executes(c -> place(c, null, c.getSource().getLevel().getRandom().nextLong()))
                .then(scheme);
        return Commands.literal("ruin")
                // Builds one ruin piece with a random or given scheme and seed.
                .then(Commands.literal("place").then(piece))
                .then(Commands.literal("patterns")
                        .executes(c -> {
                            Map<ResourceLocation, RuinPatterns.Pattern> all = RuinPatterns.INSTANCE.all();
                            c.getSource().sendSuccess(() -> Component.literal(
                                    all.size() + " patterns: " + all.keySet()), false);
                            // The command result is the number of patterns.
                            return all.size();
                        }));
    }

    private static ResourceLocation scheme(CommandContext<CommandSourceStack> c) {
        return ResourceLocationArgument.getId(c, "scheme");
    }

    private static int place(CommandContext<CommandSourceStack> c, ResourceLocation schemeId, long seed) {
        CommandSourceStack src = c.getSource();
        RuinBuilder.Piece piece;
        // The piece is a free word rather than an enum argument, so any word parses and an unknown
        // one ends here with a failure listing the valid pieces.
        try {
            piece = RuinBuilder.Piece.valueOf(
                    StringArgumentType.getString(c, "piece").toUpperCase(java.util.Locale.ROOT));
        } catch (IllegalArgumentException e) {
            src.sendFailure(Component.literal("Unknown piece. Pieces: " + java.util.Arrays.toString(
                    RuinBuilder.Piece.values()).toLowerCase(java.util.Locale.ROOT)));
            return 0;
        }
        // An explicit scheme id wins; otherwise the default scheme name is turned into an id with
        // Tinfoil.id.
        ResourceLocation id = schemeId != null ? schemeId : Tinfoil.id(RuinPlacer.defaultScheme(piece, seed));
        // Both explicit and default ids must exist in the RUINS registry, or the command returns 0
        // and nothing is queued.
        StatueScheme scheme = StatueSchemes.RUINS.get(id).orElse(null);
        if (scheme == null) {
            src.sendFailure(Component.literal("Unknown ruin scheme " + id));
            return 0;
        }
        ServerLevel level = src.getLevel();
        // fromYRot turns the source's yaw into the nearest horizontal direction.
        net.minecraft.core.Direction look = net.minecraft.core.Direction.fromYRot(src.getRotation().y);
        // The anchor is 10 blocks ahead in that direction, lifted to the MOTION_BLOCKING_NO_LEAVES
        // height map so the ruin stands on the ground rather than on tree canopies.
        BlockPos at = level.getHeightmapPos(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                BlockPos.containing(src.getPosition()).relative(look, 10));
        VoxelModel model = RuinBuilder.build(piece, seed, pattern(piece, seed));
        // The model is turned to face back toward the source with look.getOpposite().
        java.util.List<StatuePlacer.Placement> placements = RuinPlacer.plan(level, model, scheme, at, look.getOpposite());
        StatuePlacer.enqueue(level, placements, msg -> src.sendSuccess(() -> msg, true),
                piece.name().toLowerCase(java.util.Locale.ROOT) + " (seed " + seed + ")");
        // Placing is queued, so the result is the number of planned placements, not blocks already
        // set.
        return placements.size();
    }

    /** The pattern grid a piece is decorated with, picked deterministically by seed. */
    public static java.util.List<String> pattern(RuinBuilder.Piece piece, long seed) {
        // Only GEOGLYPH takes geoglyph patterns; every other piece takes crop circle patterns.
        String kind = piece == RuinBuilder.Piece.GEOGLYPH ? "geoglyph" : "crop_circle";
        java.util.List<RuinPatterns.Pattern> ps = RuinPatterns.INSTANCE.ofKind(kind);
        // floorMod keeps the index in 0..size-1 even for negative seeds, e.g. seed -3 with 5
        // patterns picks index 2, and the grid gets seed >>> 7 so it draws on other bits than the
        // index; no patterns of that kind gives an empty list.
        return ps.isEmpty() ? java.util.List.of()
                : ps.get(Math.floorMod(seed, ps.size())).grid(seed >>> 7);
    }

}
