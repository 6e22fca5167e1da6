/*
 * Game tests that build ruin pieces with RuinBuilder, turn each model into a placement plan with
 * RuinPlacer against a named scheme, write it into a 32 by 32 test room with
 * StatuePlacer.placeNow, and then read the world back. The checks compare each placed state with
 * the planned one and ask Block.updateFromNeighbourShapes whether a neighbour update would change
 * it. They also count marker blocks such as straw, bales, suns and braziers. The tests share only
 * static helpers: the floor setters, the room filter, the turned offset and a JSON preview writer.
 * Tests that place several pieces in one room clear or restore the ground between placements.
 */
package de.pelderix.tinfoil.gametest;

import com.google.gson.JsonObject;

import de.pelderix.tinfoil.Tinfoil;
import de.pelderix.tinfoil.command.RuinCommands;
import de.pelderix.tinfoil.logic.ruin.RuinBuilder;
import de.pelderix.tinfoil.logic.statue.VoxelModel;
import de.pelderix.tinfoil.registry.FamilyBlocks;
import de.pelderix.tinfoil.registry.ModRegistry;
import de.pelderix.tinfoil.ruin.RuinPatterns;
import de.pelderix.tinfoil.ruin.RuinPlacer;
import de.pelderix.tinfoil.statue.StatuePlacer;
import de.pelderix.tinfoil.statue.StatueScheme;
import de.pelderix.tinfoil.statue.StatueSchemes;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** Builds the ruin pieces, places them in an empty test room and checks what actually lands:
 *  the blocks as planned, nothing the game would reshape, and the marks, basins and parts each
 *  piece is meant to carry. */
@GameTestHolder("tinfoil")
@PrefixGameTestTemplate(false)
public final class RuinGameTests {

    /**
     * Template name used by every test; the helpers below write x and z from 0 to 31 and y up to
     * 39, so they rely on this room's size.
     */
    private static final String ROOM = "empty_32x40x32";

    // A floor for pieces that measure terrain. Dirt below, grass at the surface it describes.
    static void grassFloor(GameTestHelper h, int y) {
        // Covers the whole footprint; y - 1 must still be inside the room, which holds for the y
        // of 4 the tests pass.
        for (int x = 0; x < 32; x++) for (int z = 0; z < 32; z++) {
            h.setBlock(x, y - 1, z, Blocks.DIRT);
            h.setBlock(x, y, z, Blocks.GRASS_BLOCK);
        }
    }

    @GameTest(template = ROOM, timeoutTicks = 200)
    public static void everyPiecePlaces(GameTestHelper g) {
        // Checks that schemes and both mark pattern kinds loaded before anything is built, so a
        // loading failure shows up here and not as an odd piece failure below.
        g.assertTrue(StatueSchemes.RUINS.ids().size() >= 8,
                "ruin schemes loaded: " + StatueSchemes.RUINS.ids());
        g.assertTrue(!RuinPatterns.INSTANCE.ofKind("crop_circle").isEmpty()
                && !RuinPatterns.INSTANCE.ofKind("geoglyph").isEmpty(), "patterns loaded");
        // Grass at y 4 with the origin at y 5, one layer above the surface.
        grassFloor(g, 4);
        BlockPos at = g.absolutePos(new BlockPos(16, 5, 16));   // the room's middle
        // Every piece uses seed 7 and the same origin; only the crop circle is actually placed,
        // every other piece just has to produce a non-empty plan.
        for (RuinBuilder.Piece piece : RuinBuilder.Piece.values()) {
            long seed = 7L;
            StatueScheme scheme = StatueSchemes.RUINS.get(
                    Tinfoil.id(RuinPlacer.defaultScheme(piece, seed))).orElseThrow();
            VoxelModel model = RuinBuilder.build(piece, seed, RuinCommands.pattern(piece, seed));
            List<StatuePlacer.Placement> plan =
                    RuinPlacer.plan(g.getLevel(), model, scheme, at, Direction.NORTH);
            g.assertTrue(!plan.isEmpty(), piece + " planned no blocks");
            if (piece == RuinBuilder.Piece.CROP_CIRCLE) {
                // Drops placements outside the 32 by 32 footprint so nothing is written beyond the
                // room.
                plan = inRoom(g, plan);
                StatuePlacer.placeNow(g.getLevel(), plan);
                var straw = FamilyBlocks.BLOCKS.get("crop_thatch").get();
                // Counts plan positions whose block after placing is crop_thatch, so a planned
                // block that did not land is not counted.
                long laid = plan.stream().filter(p ->
                        g.getLevel().getBlockState(p.pos()).is(straw)).count();
                g.assertTrue(laid > 20, "crop circle laid " + laid + " blocks of straw into the grass");
            }
        }
        g.succeed();
    }

    @GameTest(template = ROOM)
    public static void marksNeverCutIntoBuilds(GameTestHelper g) {
        // Stone bricks instead of grass at y 4; the crop circle must plan nothing here, the mirror
        // of the grass case in everyPiecePlaces.
        for (int x = 0; x < 32; x++) for (int z = 0; z < 32; z++)
            g.setBlock(x, 4, z, Blocks.STONE_BRICKS);
        StatueScheme scheme = StatueSchemes.RUINS.get(Tinfoil.id("crop_circle")).orElseThrow();
        VoxelModel model = RuinBuilder.build(RuinBuilder.Piece.CROP_CIRCLE, 3L, RuinCommands.pattern(RuinBuilder.Piece.CROP_CIRCLE, 3L));
        List<StatuePlacer.Placement> plan = RuinPlacer.plan(g.getLevel(), model, scheme,
                g.absolutePos(new BlockPos(16, 5, 16)), Direction.NORTH);
        plan = inRoom(g, plan);
        g.assertTrue(plan.isEmpty(), "no marks on stone bricks, got " + plan.size() + ": "
                + plan.stream().limit(3).map(p -> g.relativePos(p.pos()) + "=" + g.getLevel().getBlockState(p.pos())).toList());
        g.succeed();
    }

    @GameTest(template = ROOM, timeoutTicks = 200)
    public static void fountainHoldsItsWater(GameTestHelper g) {
        grassFloor(g, 4);
        BlockPos at = g.absolutePos(new BlockPos(16, 5, 16));
        StatueScheme scheme = StatueSchemes.RUINS.get(Tinfoil.id("atlantean_ruin")).orElseThrow();
        // The fountain is built with an empty pattern list and placed under the atlantean_ruin
        // scheme.
        VoxelModel model = RuinBuilder.build(RuinBuilder.Piece.FOUNTAIN, 11L, java.util.List.of());
        StatuePlacer.placeNow(g.getLevel(), RuinPlacer.plan(g.getLevel(), model, scheme, at, Direction.NORTH));
        // Give the water a hundred ticks to spread; after that it must stand in the basin and
        // nowhere else.
        g.runAfterDelay(100, () -> {
            int inside = 0;
            // Scans the footprint from y 4 to 11 for any water, source or flowing.
            for (int x = 0; x < 32; x++) for (int z = 0; z < 32; z++) for (int y = 4; y < 12; y++)
                if (g.getBlockState(new BlockPos(x, y, z)).getFluidState().is(FluidTags.WATER)) {
                    int dx = x - 16, dz = z - 16;
                    // Water is allowed only within radius five of the column at 16,16: dx 3, dz 4
                    // gives 25 and passes, dx 4, dz 4 gives 32 and fails.
                    g.assertTrue(dx * dx + dz * dz <= 25,
                            "water escaped the basin at " + x + "," + y + "," + z);
                    inside++;
                }
            // More than ten water blocks in that radius count as a filled basin.
            g.assertTrue(inside > 10, "the basin is full: " + inside);
            g.succeed();
        });
    }

    // The hue has to survive the dropping: Block.getDrops() is the call the world makes when a
    // pick breaks the block, so that is the call that has to come back amber.
    @GameTest(template = ROOM)
    public static void leyCrystalKeepsItsHue(GameTestHelper g) {
        var hue = de.pelderix.tinfoil.block.LeyCrystal.HUE;
        var amber = de.pelderix.tinfoil.block.LeyCrystal.Hue.AMBER;
        BlockPos at = g.absolutePos(new BlockPos(5, 5, 5));
        // A crystal block whose HUE property is set to AMBER.
        BlockState block = ModRegistry.LEY_CRYSTAL_BLOCK.get().defaultBlockState()
                .setValue(hue, amber);
        net.minecraft.world.item.ItemStack pick =
                new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.DIAMOND_PICKAXE);
        // No block entity and no breaking entity, only the tool; the pick is a plain diamond
        // pickaxe without enchantments.
        var drops = net.minecraft.world.level.block.Block.getDrops(block, g.getLevel(), at, null, null, pick);
        // Exactly one stack, whose tint must equal amber's rgb with the top alpha byte set, so rgb
        // 0x123456 must read back as 0xFF123456.
        g.assertTrue(drops.size() == 1
                        && de.pelderix.tinfoil.block.LeyCrystal.tint(drops.get(0)) == (0xFF000000 | amber.rgb),
                "the block drops itself, still amber: " + drops);
        BlockState cluster = ModRegistry.LEY_CRYSTAL_CLUSTER.get().defaultBlockState()
                .setValue(hue, amber);
        // The same plain pick must get nothing from the cluster.
        g.assertTrue(net.minecraft.world.level.block.Block.getDrops(cluster, g.getLevel(), at, null, null, pick).isEmpty(),
                "no silk touch, no cluster");
        // The tint overload taking a BlockState is compared with the same opaque amber value.
        g.assertTrue(de.pelderix.tinfoil.block.LeyCrystal.tint(cluster) == (0xFF000000 | amber.rgb),
                "the cluster is tinted amber");
        g.succeed();
    }

    /** Places every Eldorado piece turned all four ways and checks the placed blocks, the idol's
     *  facing, the carved suns, the braziers and the front stair. */
    @GameTest(template = ROOM, timeoutTicks = 400)
    public static void eldoradoTemplesPlaceTurned(GameTestHelper g) {
        StatueScheme scheme = StatueSchemes.RUINS.get(Tinfoil.id("eldorado_ruin")).orElseThrow();
        // The scheme must name at least twelve parts before any temple is placed.
        g.assertTrue(scheme.parts().size() >= 12, "the Eldorado scheme has its parts: " + scheme.parts().keySet());
        ServerLevel sl = g.getLevel();
        Direction[] fronts = {Direction.SOUTH, Direction.WEST, Direction.NORTH, Direction.EAST};
        // fronts[f] goes with corners[f], so the four turns of one piece each stand at their own
        // quarter of the room.
        int[][] corners = {{8, 8}, {24, 8}, {8, 24}, {24, 24}};
        net.minecraft.world.level.block.Block idol = de.pelderix.tinfoil.registry.DecorBlocks.block("golden_idol"),
                sun = FamilyBlocks.BLOCKS.get("eldorado_sun_carving").get(),
                brazier = de.pelderix.tinfoil.registry.DecorBlocks.block("sun_brazier");
        for (RuinBuilder.Piece piece : RuinBuilder.Piece.values()) {
            // Only Eldorado pieces are placed here.
            if (!RuinBuilder.eldorado(piece)) continue;
            // clear the room as well as lay the floor, or the last piece still stands there
            for (int x2 = 0; x2 < 32; x2++) for (int z2 = 0; z2 < 32; z2++)
                for (int y2 = 5; y2 < 18; y2++) g.setBlock(x2, y2, z2, Blocks.AIR);
            grassFloor(g, 4);
            // Each piece gets its own seed from its ordinal; the same model is reused for all four
            // turns.
            long seed = 11 + piece.ordinal();
            VoxelModel model = RuinBuilder.build(piece, seed, java.util.List.of());
            for (int f = 0; f < 4; f++) {
                Direction facing = fronts[f];
                BlockPos at = g.absolutePos(new BlockPos(corners[f][0], 5, corners[f][1]));
                List<StatuePlacer.Placement> plan = RuinPlacer.plan(sl, model, scheme, at, facing);
                StatuePlacer.placeNow(sl, plan);
                String m = piece + " facing " + facing + ": ";
                int suns = 0, braziers = 0;
                for (StatuePlacer.Placement p : plan) {
                    BlockState got = sl.getBlockState(p.pos());
                    // States are compared by identity, which works because each block's states are
                    // shared instances per property combination.
                    g.assertTrue(got == p.state(), m + "planned " + p.state() + " at " + g.relativePos(p.pos())
                            + ", got " + got);
                    // Nothing may rise more than nine above the origin, ten layers counting the
                    // origin's own.
                    g.assertTrue(p.pos().getY() - at.getY() <= 9, m + "taller than ten at " + g.relativePos(p.pos()));
                    // stairs, walls and vines take their shape from their neighbours; the game must
                    // not reshape what was placed
                    if (got.getBlock() instanceof net.minecraft.world.level.block.StairBlock
                            || got.getBlock() instanceof net.minecraft.world.level.block.WallBlock
                            || got.getBlock() instanceof net.minecraft.world.level.block.VineBlock) {
                        BlockState game = net.minecraft.world.level.block.Block.updateFromNeighbourShapes(got, sl, p.pos());
                        g.assertTrue(game == got, m + "the game reshapes " + got + " at " + g.relativePos(p.pos())
                                + " into " + game);
                    }
                    // the idol faces the way the piece was turned
                    if (got.is(idol))
                        g.assertTrue(got.getValue(de.pelderix.tinfoil.block.DecorBlock.FACING) == facing,
                                m + "the idol faces " + got.getValue(de.pelderix.tinfoil.block.DecorBlock.FACING));
                    if (got.is(sun)) suns++;
                    if (got.is(brazier)) braziers++;
                }
                // The south-facing copy is the one exported.
                if (f == 0) exportPreview(sl, piece, at, plan);   // one per piece, to look at
                // The observatory is exempt from the sun carving; every piece still needs a
                // brazier.
                g.assertTrue(suns >= 1 || piece == RuinBuilder.Piece.OBSERVATORY, m + "no carved sun");
                g.assertTrue(braziers >= 1, m + "no brazier");
                // the first stair found from the front must face the model's north, turned into the world
                Direction in = StatueScheme.world(VoxelModel.Dir.NORTH, facing);
                // Walks the model's x 0, y 0 column from z 4 down to z 0 and checks only the first
                // stair found; if the column has none, no step is checked.
                for (int z = 4; z >= 0; z--) {
                    VoxelModel.Cell c = model.get(0, 0, z);
                    if (c != null && c.form().shape() == VoxelModel.Shape.STAIRS) {
                        // turned maps the model cell at 0, z to where it landed in the world for
                        // this facing.
                        BlockState st = sl.getBlockState(turned(at, 0, z, facing));
                        g.assertTrue(st.getBlock() instanceof net.minecraft.world.level.block.StairBlock
                                && st.getValue(net.minecraft.world.level.block.StairBlock.FACING) == in,
                                m + "the front step at z " + z + " is " + st + ", should climb " + in);
                        break;
                    }
                }
            }
        }
        g.succeed();
    }

    /**
     * Built once when the class loads: every piece that is neither Eldorado nor one of the two
     * marks.
     */
    static final List<RuinBuilder.Piece> REWORKED = java.util.Arrays.stream(RuinBuilder.Piece.values())
            .filter(p -> !RuinBuilder.eldorado(p)
                    && p != RuinBuilder.Piece.CROP_CIRCLE && p != RuinBuilder.Piece.GEOGLYPH)
            .toList();

    /**
     * These nine pieces are also placed under each ancient scheme and must fit the nine by nine by
     * ten bounds.
     */
    static boolean foldPiece(RuinBuilder.Piece p) {
        return switch (p) {
            case BROKEN_ARCH, COLONNADE, FOUNTAIN, TEMPLE_STEPS,
                 AMMONITE, FALLEN_COLUMN, WALL_FRAGMENT, STONE_SPHERE, RUBBLE_PILE -> true;
            default -> false;
        };
    }

    // Ground for a place: dirt from the bottom up to top, grass on it and air above.
    static void field(GameTestHelper h, int top) {
        for (int x = 0; x < 32; x++) for (int z = 0; z < 32; z++) {
            // Rewrites each whole column from y 1 to 39, so calling it again also clears anything
            // placed before.
            for (int y = 1; y < top; y++) h.setBlock(x, y, z, Blocks.DIRT);
            h.setBlock(x, top, z, Blocks.GRASS_BLOCK);
            for (int y = top + 1; y < 40; y++) h.setBlock(x, y, z, Blocks.AIR);
        }
    }

    /** Places every piece that is neither Eldorado nor a mark, turned all four ways, the folded
     *  pieces also under each ancient scheme, and collects every block that does not land as
     *  planned, that the game would reshape, or that leaves a folded piece's nine by nine by ten
     *  bounds. */
    @GameTest(template = ROOM, timeoutTicks = 1200)
    public static void reworkedPiecesPlaceTurned(GameTestHelper g) {
        ServerLevel sl = g.getLevel();
        Direction[] fronts = {Direction.SOUTH, Direction.WEST, Direction.NORTH, Direction.EAST};
        // Grass at y 9 leaves room for pieces that reach below their origin.
        int ground = 9;
        List<String> problems = new java.util.ArrayList<>();
        field(g, ground);
        // The absolute y of the grass layer, used when the field is restored after each turn.
        int groundY = g.absolutePos(new BlockPos(0, ground, 0)).getY();
        for (RuinBuilder.Piece piece : REWORKED) {
            // The default scheme comes first, picked with seed 7; fold pieces add the three
            // ancient schemes without repeating the default.
            List<String> schemes = new java.util.ArrayList<>(java.util.List.of(RuinPlacer.defaultScheme(piece, 7)));
            if (foldPiece(piece))
                for (String s : java.util.List.of("atlantean_ruin", "bermuda_ruin", "eldorado_ruin"))
                    if (!schemes.contains(s)) schemes.add(s);
            for (String schemeName : schemes) {
            StatueScheme scheme = StatueSchemes.RUINS.get(Tinfoil.id(schemeName)).orElseThrow(
                    () -> new IllegalStateException("no scheme " + schemeName));
            // The seed varies with piece and scheme name length, e.g. ordinal 2 under
            // bermuda_ruin, twelve characters, gives 25.
            long seed = 11 + piece.ordinal() + schemeName.length();
            VoxelModel model = RuinBuilder.build(piece, seed, java.util.List.of());
            for (Direction front : fronts) {
                // All four turns share the middle of the room, one above the grass, which is why
                // the ground is restored after each one.
                BlockPos at = g.absolutePos(new BlockPos(16, ground + 1, 16));
                List<StatuePlacer.Placement> plan = RuinPlacer.plan(sl, model, scheme, at, front);
                StatuePlacer.placeNow(sl, plan);
                String m = piece + " in " + schemeName + " facing " + front + ": ";
                for (StatuePlacer.Placement p : plan) {
                    BlockState got = sl.getBlockState(p.pos());
                    // Problems are collected rather than asserted, so one run reports up to twelve
                    // at once.
                    if (got != p.state())
                        problems.add(m + "planned " + p.state() + " at " + g.relativePos(p.pos()) + ", got " + got);
                    // what the game would make of the block on its next neighbour update
                    BlockState game = net.minecraft.world.level.block.Block.updateFromNeighbourShapes(got, sl, p.pos());
                    // Blocks holding a fluid source are not reported even when the neighbour
                    // update would change them.
                    if (game != got && !got.getFluidState().isSource())
                        problems.add(m + "the game reshapes " + got + " at " + g.relativePos(p.pos()) + " into " + game);
                    if (foldPiece(piece)) {
                        BlockPos off = p.pos().subtract(at);
                        // The offset from the origin must stay within -4 to 4 on x and z and at
                        // most 9 up.
                        if (off.getY() > 9 || Math.abs(off.getX()) > 4 || Math.abs(off.getZ()) > 4)
                            problems.add(m + "outside nine by nine and ten high at " + off.toShortString());
                    }
                }
                // One preview per piece, named after the piece, from its default scheme facing
                // south.
                if (front == Direction.SOUTH && schemeName.equals(schemes.getFirst())) exportPreview(sl, piece, at, plan);
                // one of each folded piece under each other scheme
                if (front == Direction.SOUTH && foldPiece(piece) && !schemeName.equals(schemes.getFirst()))
                    exportPreview(sl, piece.name().toLowerCase(java.util.Locale.ROOT)
                            + "_" + schemeName.replace("_ruin", ""), at, plan);
                // put the field back around everything that was placed before the next turn
                for (StatuePlacer.Placement p : plan)
                    for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
                        BlockPos c = p.pos().offset(dx, 0, dz);
                        sl.setBlock(c, c.getY() < groundY ? Blocks.DIRT.defaultBlockState()
                                : c.getY() == groundY ? Blocks.GRASS_BLOCK.defaultBlockState()
                                : Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                    }
                // Ends only the loop over turns; later schemes and pieces still run, and the final
                // message shows the first twelve problems.
                if (problems.size() > 12) break;
            }
        }
        }
        // Fails with the total count and the first twelve problems, one per line.
        g.assertTrue(problems.isEmpty(),
                problems.size() + " problems: " + String.join("\n", problems.subList(0, Math.min(12, problems.size()))));
        g.succeed();
    }

    /** The crop circle lays straw, bales and tramlines into the grass, the geoglyph lays berms
     *  along its lines, and the black satellite places as planned, floating above its origin. */
    @GameTest(template = ROOM, timeoutTicks = 200)
    public static void marksAndTheSatellitePlace(GameTestHelper g) {
        ServerLevel sl = g.getLevel();
        // Grass at y 4, origin at y 5.
        field(g, 4);
        for (RuinBuilder.Piece piece : List.of(RuinBuilder.Piece.CROP_CIRCLE, RuinBuilder.Piece.GEOGLYPH)) {
            StatueScheme scheme = StatueSchemes.RUINS.get(Tinfoil.id(RuinPlacer.defaultScheme(piece, 3L))).orElseThrow();
            VoxelModel model = RuinBuilder.build(piece, 3L, RuinCommands.pattern(piece, 3L));
            BlockPos at = g.absolutePos(new BlockPos(16, 5, 16));
            // Both marks face south and are clipped to the room before placing.
            List<StatuePlacer.Placement> plan = inRoom(g, RuinPlacer.plan(sl, model, scheme, at, Direction.SOUTH));
            StatuePlacer.placeNow(sl, plan);
            exportPreview(sl, piece, at, plan);
            // Each count looks at plan positions as they stand after placing.
            long nests = plan.stream().filter(p ->
                    sl.getBlockState(p.pos()).is(FamilyBlocks.BLOCKS.get("crop_circle_bale").get())).count();
            long paths = plan.stream().filter(p -> sl.getBlockState(p.pos()).is(Blocks.DIRT_PATH)).count();
            long berms = plan.stream().filter(p -> sl.getBlockState(p.pos()).is(Blocks.COARSE_DIRT)).count();
            long laid = plan.stream().filter(p ->
                    sl.getBlockState(p.pos()).is(FamilyBlocks.BLOCKS.get("crop_thatch").get())).count();
            // The crop circle needs more than twenty straw or bale blocks and more than ten path
            // blocks; the geoglyph needs more than twenty coarse dirt.
            if (piece == RuinBuilder.Piece.CROP_CIRCLE)
                g.assertTrue(laid + nests > 20 && paths > 10,
                        "laid straw " + laid + ", nests " + nests + ", tramlines " + paths);
            else
                g.assertTrue(berms > 20, "berms along the lines: " + berms);
            // Fresh ground before the next mark and before the satellite.
            field(g, 4);
        }
        StatueScheme sat = StatueSchemes.RUINS.get(Tinfoil.id("black_satellite")).orElseThrow();
        VoxelModel model = RuinBuilder.build(RuinBuilder.Piece.BLACK_SATELLITE, 5L, java.util.List.of());
        // Origin at y 8, four above the grass; every placed block must be strictly higher than it.
        BlockPos at = g.absolutePos(new BlockPos(16, 8, 16));
        List<StatuePlacer.Placement> plan = RuinPlacer.plan(sl, model, sat, at, Direction.SOUTH);
        StatuePlacer.placeNow(sl, plan);
        for (StatuePlacer.Placement p : plan) {
            BlockState got = sl.getBlockState(p.pos());
            g.assertTrue(got == p.state(), "satellite: planned " + p.state() + " at " + g.relativePos(p.pos()) + ", got " + got);
            BlockState game = net.minecraft.world.level.block.Block.updateFromNeighbourShapes(got, sl, p.pos());
            g.assertTrue(game == got, "satellite: the game reshapes " + got + " into " + game);
            g.assertTrue(p.pos().getY() > at.getY(), "the satellite floats: " + g.relativePos(p.pos()));
        }
        exportPreview(sl, RuinBuilder.Piece.BLACK_SATELLITE, at, plan);
        g.succeed();
    }

    /** The part of a plan that lies inside the test room's 32 by 32 footprint. */
    static List<StatuePlacer.Placement> inRoom(GameTestHelper g, List<StatuePlacer.Placement> plan) {
        return plan.stream().filter(p -> inRoom(g, p.pos())).toList();
    }

    static boolean inRoom(GameTestHelper g, BlockPos p) {
        // Both corners go through absolutePos and are ordered with min and max, since a turned
        // test structure can swap them; height is not checked.
        BlockPos a = g.absolutePos(new BlockPos(0, 0, 0)), b = g.absolutePos(new BlockPos(31, 0, 31));
        return p.getX() >= Math.min(a.getX(), b.getX()) && p.getX() <= Math.max(a.getX(), b.getX())
                && p.getZ() >= Math.min(a.getZ(), b.getZ()) && p.getZ() <= Math.max(a.getZ(), b.getZ());
    }

    static void exportPreview(ServerLevel sl, RuinBuilder.Piece piece, BlockPos at, List<StatuePlacer.Placement> plan) {
        // Names the file after the lower-cased piece name, using the root locale so letters map
        // the same on every system.
        exportPreview(sl, piece.name().toLowerCase(java.util.Locale.ROOT), at, plan);
    }

    static void exportPreview(ServerLevel sl, String name, BlockPos at, List<StatuePlacer.Placement> plan) {
        // Defaults to reading the states back from the world rather than from the plan.
        exportPreview(sl, name, at, plan, true);
    }

    /** Writes the non-air blocks of a plan, as placed in the world or as planned, with their offsets
     *  from the origin to tinfoil/previews/name.json in the world folder. */
    static void exportPreview(ServerLevel sl, String name, BlockPos at, List<StatuePlacer.Placement> plan,
                              boolean fromWorld) {
        com.google.gson.JsonArray out = new com.google.gson.JsonArray();
        for (StatuePlacer.Placement p : plan) {
            // Air is skipped; each entry holds the offset from the origin and the state as id and
            // properties in block-state argument syntax.
            BlockState state = fromWorld ? sl.getBlockState(p.pos()) : p.state();
            if (state.isAir()) continue;
            JsonObject o = new JsonObject();
            BlockPos off = p.pos().subtract(at);
            o.addProperty("x", off.getX());
            o.addProperty("y", off.getY());
            o.addProperty("z", off.getZ());
            o.addProperty("state", net.minecraft.commands.arguments.blocks.BlockStateParser.serialize(state));
            out.add(o);
        }
        try {
            // The folder is created if needed and a file of the same name is overwritten; a write
            // failure fails the test through UncheckedIOException.
            var dir = sl.getServer().getWorldPath(net.minecraft.world.level.storage.LevelResource.ROOT)
                    .resolve("tinfoil").resolve("previews");
            java.nio.file.Files.createDirectories(dir);
            java.nio.file.Files.writeString(dir.resolve(name + ".json"), out.toString());
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /**
     * Maps a model offset to the world for a front: south keeps x and z, north negates both, east
     * gives z, -x and west -z, x, so x 0, z 3 facing east lands three blocks east of the origin;
     * vertical fronts fall to the south case.
     */
    static BlockPos turned(BlockPos origin, int x, int z, Direction front) {
        return switch (front) {
            case NORTH -> origin.offset(-x, 0, -z);
            case EAST -> origin.offset(z, 0, -x);
            case WEST -> origin.offset(-z, 0, x);
            default -> origin.offset(x, 0, z);
        };
    }
}
