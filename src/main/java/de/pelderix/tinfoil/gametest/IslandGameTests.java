package de.pelderix.tinfoil.gametest;

import de.pelderix.tinfoil.Tinfoil;
import de.pelderix.tinfoil.logic.ruin.RuinBuilder;
import de.pelderix.tinfoil.logic.statue.VoxelModel;
import de.pelderix.tinfoil.ruin.RuinPlacer;
import de.pelderix.tinfoil.statue.SkinSource;
import de.pelderix.tinfoil.statue.StatuePlacer;
import de.pelderix.tinfoil.statue.StatueScheme;
import de.pelderix.tinfoil.statue.StatueSchemes;
import de.pelderix.tinfoil.world.AncientIslandPiece;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * End-to-end checks of the ancient island in a real level.
 */
@GameTestHolder("tinfoil")
@PrefixGameTestTemplate(false)
public final class IslandGameTests {

    /**
     * The island placed by its piece's postProcess: a grass top, a
     * solid body below it, the colossus on its plateau — and nothing
     * stands on the compass arms 13 blocks out from the colossus.
     */
    @GameTest(template = "empty_32x40x32", timeoutTicks = 200)
    public static void islandRisesWithItsColossus(GameTestHelper h) {
        // ground at y=1..2, below the island's top
        for (int x = 0; x < 32; x++) {
            for (int z = 0; z < 32; z++) {
                h.setBlock(x, 1, z, Blocks.STONE);
                h.setBlock(x, 2, z, Blocks.GRASS_BLOCK);
            }
        }
        // The piece is centred on the room's middle column (16, 16). Only the Y of the second
        // absolutePos is used: relative y 6 becomes the island top.
        BlockPos center = h.absolutePos(new BlockPos(16, 0, 16));
        int surfaceY = h.absolutePos(new BlockPos(0, 6, 0)).getY();
        AncientIslandPiece piece = new AncientIslandPiece(
                new BlockPos(center.getX(), surfaceY, center.getZ()),
                surfaceY, 6, 42L, "_bk", SkinSource.defaultSkin("test").skin(),
                false, "tinfoil:atlantean_marble");

        // The box spans the whole 32x40x32 room, so postProcess may write anywhere in it and not
        // just inside one chunk.
        BlockPos a = h.absolutePos(new BlockPos(0, 0, 0));
        BlockPos b = h.absolutePos(new BlockPos(31, 39, 31));
        BoundingBox room = BoundingBox.fromCorners(a, b);
        piece.postProcess(h.getLevel(), h.getLevel().structureManager(),
                h.getLevel().getChunkSource().getGenerator(),
                h.getLevel().getRandom(), room,
                new ChunkPos(center), center);

        // top is grass, below it the body is solid
        h.assertBlockPresent(Blocks.GRASS_BLOCK, new BlockPos(17, 6, 16));
        // Relative y 4 is two below the top at 6 and above the prepared ground at 1..2, so a solid
        // block here comes from the island body.
        h.assertTrue(!h.getBlockState(new BlockPos(17, 4, 16)).isAir(),
                "island body filled below the top");
        // y 7 is one above the grass top at 6.
        h.assertTrue(!h.getBlockState(new BlockPos(16, 7, 16)).isAir(),
                "plinth/statue on top");
        // the ground outside the island stays as it was
        h.assertBlockPresent(Blocks.GRASS_BLOCK, new BlockPos(0, 2, 0));

        // the compass rays stand free at every height above the plateau
        for (Direction d : Direction.Plane.HORIZONTAL) {
            // y 8..12 is above the top at 6 and the plinth at 7. 16 plus or minus 13 gives 3 or
            // 29, so every ray cell stays inside the 0..31 room.
            for (int y = 8; y <= 12; y++) {
                BlockPos p = new BlockPos(16, y, 16).relative(d, 13);
                h.assertTrue(h.getBlockState(p).isAir(),
                        "nothing stands 13 blocks " + d + " at y " + y);
            }
        }

        h.succeed();
    }

    /**
     * Sanctuary ruin spots sit clear of the colossus, behind it, on the
     * plateau; one sanctuary is exported as a preview; and the real ruin
     * plan places exactly as planned.
     */
    @GameTest(template = "empty_32x40x32", timeoutTicks = 200)
    public static void sanctuaryRuinsStayBehindTheColossus(GameTestHelper h) {
        // Forty seeds are checked. The final assertion of spots >= 40 asks for an average of at
        // least one spot per island, not one on every island.
        int spots = 0;
        for (long seed = 1; seed <= 40; seed++) {
            BlockPos c = new BlockPos(0, 100, 0);
            var piece = new AncientIslandPiece(c, 100, 24, seed, "_bk",
                    SkinSource.defaultSkin("test").skin(),
                    false, "tinfoil:atlantean_marble");
            // recompute the facing from the seed, independently of
            // ruinSpots() itself
            Direction facing = Direction.from2DDataValue(
                    Math.floorMod(seed >>> 3, 4));
            for (var s : piece.ruinSpots(6)) {
                spots++;
                double dx = s.at().getX() - c.getX();
                double dz = s.at().getZ() - c.getZ();
                double d = Math.hypot(dx, dz);
                // 12.2 is the smallest horizontal distance allowed from the island centre.
                h.assertTrue(d >= 12.2,
                        "clear of the colossus: " + d);
                // Negative dot product with the facing step: the spot lies on the side the
                // colossus faces away from.
                h.assertTrue(dx * facing.getStepX() + dz * facing.getStepZ() < 0,
                        "behind the colossus, not over its name: " + s);
                // 101 is one above the surface at 100 passed to the constructor.
                h.assertTrue(s.at().getY() == 101, "on the plateau: " + s);
            }
        }
        h.assertTrue(spots >= 40,
                "most islands keep some of their sanctuary: " + spots);

        // export the first island with at least three spots and ruins
        for (long seed = 1; seed <= 40; seed++) {
            // This loop only exports a preview and asserts nothing. If no seed gives three spots
            // and some ruins, nothing is exported and the test still passes.
            var island = new AncientIslandPiece(
                    new BlockPos(0, 100, 0), 100, 25, seed, "_bk",
                    SkinSource.defaultSkin("test").skin(),
                    true, "tinfoil:atlantean_marble");
            var ruins = island.sanctuaryRuins();
            if (island.ruinSpots(6).size() >= 3 && !ruins.isEmpty()) {
                ArrayList<StatuePlacer.Placement> all =
                        new ArrayList<>(island.colossus());
                all.addAll(ruins);
                // The preview is anchored at (0, 101, 0), the same plateau height the spots were
                // checked against.
                RuinGameTests.exportPreview(h.getLevel(), "island_sanctuary",
                        new BlockPos(0, 101, 0), all, false);
                break;
            }
        }

        // the real ruin on ground
        for (int x = 0; x < 32; x++) {
            // Ground at y 3..4, so the ruin origin at relative y 5 sits right on the grass.
            for (int z = 0; z < 32; z++) {
                h.setBlock(x, 3, z, Blocks.DIRT);
                h.setBlock(x, 4, z, Blocks.GRASS_BLOCK);
            }
        }
        StatueScheme scheme = StatueSchemes.RUINS
                .get(Tinfoil.id("atlantean_ruin")).orElseThrow();
        // A fixed seed of 5 gives the same colonnade on every run.
        VoxelModel model = RuinBuilder.build(
                RuinBuilder.Piece.COLONNADE, 5L, List.of());
        List<StatuePlacer.Placement> plan = RuinPlacer.solids(
                model, scheme, h.absolutePos(new BlockPos(16, 5, 16)),
                Direction.EAST);
        // placeNow places the plan before the checks below read the level.
        StatuePlacer.placeNow(h.getLevel(), plan);
        for (var p : plan) {
            // == on block states is enough because Minecraft keeps one shared instance per state.
            h.assertTrue(h.getLevel().getBlockState(p.pos()) == p.state(),
                    "planned " + p.state() + ", got "
                            + h.getLevel().getBlockState(p.pos()));
        }
        h.succeed();
    }

    /**
     * The island structure accepts every biome carrying c:is_overworld.
     * This guards the structure's biome list, not the worldgen roll
     * itself.
     */
    @GameTest(template = "empty_32x40x32")
    public static void islandsAcceptEveryOverworldBiome(GameTestHelper h) {
        RegistryAccess access = h.getLevel().registryAccess();
        Structure structure = access.registryOrThrow(Registries.STRUCTURE)
                .getOrThrow(ResourceKey.create(Registries.STRUCTURE,
                        Tinfoil.id("ancient_island")));
        Registry<Biome> biomes = access.registryOrThrow(Registries.BIOME);
        int n = 0;
        for (Holder<Biome> holder
                : biomes.getTagOrEmpty(Tags.Biomes.IS_OVERWORLD)) {
            // The test fails on the first overworld-tagged biome missing from the structure's
            // biome set.
            if (!structure.biomes().contains(holder)) {
                h.fail("islands can't spawn in " + holder.getRegisteredName());
            }
            n++;
        }
        // Without this check, an empty tag would let the loop pass without testing anything.
        h.assertTrue(n > 0, "c:is_overworld is empty");
        h.succeed();
    }
}
