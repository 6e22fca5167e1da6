/*
 * Checks against the live game that statue and ruin placement put down exactly the blocks the
 * builders plan, and that world generation makes islands, ley saplings and figs. For statues and
 * ruins, each test works out the plan itself by passing builder output through the placer's plan
 * with the same origin, facing and seed the command derives. It then runs the command until its
 * "Finished" line and compares every planned position by the identity of its block state. The
 * island, sapling and fig checks instead generate chunks, tick the server or place a configured
 * feature directly, and then inspect the blocks. Each test moves the player to its own region of
 * the shared world.
 */
package de.pelderix.tinfoil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import de.pelderix.tinfoil.command.RuinCommands;
import de.pelderix.tinfoil.config.TinfoilConfig;
import de.pelderix.tinfoil.logic.ruin.RuinBuilder;
import de.pelderix.tinfoil.logic.statue.Skin;
import de.pelderix.tinfoil.logic.statue.StatueBuilder;
import de.pelderix.tinfoil.logic.statue.StatueOptions;
import de.pelderix.tinfoil.registry.Ficus;
import de.pelderix.tinfoil.registry.LeyWood;
import de.pelderix.tinfoil.ruin.RuinPlacer;
import de.pelderix.tinfoil.statue.SkinSource;
import de.pelderix.tinfoil.statue.StatuePlacer;
import de.pelderix.tinfoil.statue.StatueScheme;
import de.pelderix.tinfoil.statue.StatueSchemes;
import de.pelderix.tinfoil.world.AncientIslandPiece;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.devlaunch.Launcher;

import org.junit.jupiter.api.Test;

/** Statues, ruins, the island diagnostics and world generation, run as Dev runs them. */
class StatueRuinJobsTest {
    static ServerPlayer dev() {
        return Game.get().player();
    }

    static ServerLevel level() {
        return dev().serverLevel();
    }

    /** Runs Dev's command and ticks until a "Finished" line comes back (skins load off-thread). */
    static List<String> runToEnd(String command) throws InterruptedException {
        Launcher g = Game.get();
        int from = g.chat().size();
        g.runCommand(command);
        // Each round ticks the server and sleeps 5 ms so the off-thread skin load can finish. The
        // loop gives up after 500 rounds, and the caller's comparison then fails on the missing
        // line.
        for (int i = 0; i < 500 && g.chat().subList(from, g.chat().size()).stream()
                .noneMatch(l -> l.startsWith("Finished")); i++) {
            g.tick();
            Thread.sleep(5);
        }
        // Returns a copy of only the lines said since the command.
        return List.copyOf(g.chat().subList(from, g.chat().size()));
    }

    static void assertBuilt(List<StatuePlacer.Placement> plan) {
        // Block states are shared instances, so assertSame compares them by identity; any
        // differing property fails with its position.
        for (StatuePlacer.Placement p : plan) assertSame(p.state(), level().getBlockState(p.pos()), "at " + p.pos());
    }

    static StatueScheme scheme(StatueSchemes schemes, String id) {
        // orElseThrow fails the test at once if the scheme id was not loaded.
        return schemes.get(Tinfoil.id(id)).orElseThrow();
    }

    @Test
    void statuesArePlacedFromTheSkinWhereThePlanSays() throws Exception {
        // Alice's skin lies in the world's skin cache: dark head, light body. No lookup is made.
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        // The top 16 rows, where a skin image holds the head, are dark and the rest are light.
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, y < 16 ? 0xFF302010 : 0xFFE0C0A0);
        Path skins = Game.runFolder().resolve("world/tinfoil/skins");
        Files.createDirectories(skins);
        // The same image becomes the Skin below, so the plan uses exactly the pixels the command
        // will read from this file.
        ImageIO.write(img, "png", skins.resolve("alice.png").toFile());
        // With a scan size of 64, getRGB returns the pixels row by row.
        Skin alice = new Skin(64, 64, img.getRGB(0, 0, 64, 64, null, 0, 64), false);

        // Looking south: the colossus stands 8 + 6 ahead on the grass and faces Dev.
        dev().moveTo(0.5, 64, 0.5, 0, 0);
        // Yaw 0 faces south, towards positive z, so origin z 14 is 8 + 6 blocks ahead; the statue
        // is turned north to face back at the player.
        BlockPos origin = new BlockPos(0, 64, 14);
        StatueScheme marble = scheme(StatueSchemes.INSTANCE, "atlantean_marble");
        // The seed mixes the lower-case name's hash, times 31, with the packed origin, as the
        // command does, so both sides build the same plan.
        var plan = StatuePlacer.plan(StatueBuilder.build(alice, new StatueOptions(StatueOptions.State.PRISTINE,
                StatueOptions.Pose.STANDING, 1, marble.shades().size(), "alice".hashCode() * 31L + origin.asLong())),
                marble, origin, Direction.NORTH);
        // The command announces the statue, queues it and reports the finish, with the same block
        // count as the plan.
        assertEquals(List.of("Summoning the colossus of Alice...", "Queued " + plan.size() + " blocks for Alice",
                "Finished Alice: " + plan.size() + " blocks placed"), runToEnd("tinfoil statue place Alice"));
        assertBuilt(plan);

        // Every optional argument, looking east; Bob_2 is nobody known, so the default skin stands in.
        dev().moveTo(0.5, 64, 100.5, 270, 0);
        // Yaw 270 faces east, towards positive x, so the origin lies 22 blocks ahead at x 22, and
        // the statue is turned west towards the player.
        origin = new BlockPos(22, 64, 100);
        StatueScheme bermuda = scheme(StatueSchemes.INSTANCE, "bermuda_stone");
        // The default skin replaces the unknown name's skin, and the ruined state, raised pose and
        // the 2 are taken from the command.
        plan = StatuePlacer.plan(StatueBuilder.build(SkinSource.defaultSkin("").skin(), new StatueOptions(
                StatueOptions.State.RUINED, StatueOptions.Pose.RAISED, 2, bermuda.shades().size(),
                "bob_2".hashCode() * 31L + origin.asLong())), bermuda, origin, Direction.WEST);
        assertEquals(List.of("Summoning the colossus of Bob_2...", "Using the default Founder skin: unknown player Bob_2",
                "Queued " + plan.size() + " blocks for Bob_2", "Finished Bob_2: " + plan.size() + " blocks placed"),
                runToEnd("tinfoil statue place Bob_2 ruined raised tinfoil:bermuda_stone 2"));
        assertBuilt(plan);

        // The preview only outlines: nothing is queued and nothing stands at its spot.
        dev().moveTo(0.5, 64, 200.5, 0, 0);
        // Twenty ticks pass for the preview, yet nothing is placed.
        assertEquals(List.of("Outlining the colossus of Alice..."), Game.run("tinfoil statue preview Alice", 20));
        // z 214 is 14 ahead of z 200, where a placed statue would stand; pending() at 0 shows that
        // nothing waits in the queue.
        assertTrue(level().getBlockState(new BlockPos(0, 64, 214)).isAir() && StatuePlacer.pending() == 0);
        // The hyphen makes the name invalid, and the command answers at once without a summon
        // line.
        assertEquals(List.of("Not a valid player name: Bob-2"), Game.run("tinfoil statue place Bob-2", 1));
        assertEquals(List.of("Unknown statue scheme tinfoil:nope"),
                Game.run("tinfoil statue place Alice pristine standing tinfoil:nope", 1));
    }

    @Test
    void ruinsArePlacedWithTheirMarksOnTheGround() throws Exception {
        // The four patterns are listed in id order.
        assertEquals(List.of("4 patterns: [tinfoil:bird, tinfoil:flower, tinfoil:ringed, tinfoil:spiral]"),
                Game.run("tinfoil ruin patterns", 0));
        // Looking north; a crop circle is pressed into the grass 10 ahead and faces Dev.
        dev().moveTo(300.5, 64, 0.5, 180, 0);
        // Yaw 180 faces north, towards negative z, so origin z -10 lies 10 ahead; the circle is
        // turned south towards the player.
        var piece = RuinBuilder.Piece.CROP_CIRCLE;
        // The pattern for seed 7 comes from the command class's own chooser, so the plan uses the
        // same pattern the command picks.
        var plan = RuinPlacer.plan(level(), RuinBuilder.build(piece, 7, RuinCommands.pattern(piece, 7)),
                scheme(StatueSchemes.RUINS, "crop_circle"), new BlockPos(300, 64, -10), Direction.SOUTH);
        assertEquals(List.of("Queued " + plan.size() + " blocks for crop_circle (seed 7)",
                "Finished crop_circle (seed 7): " + plan.size() + " blocks placed"),
                runToEnd("tinfoil ruin place crop_circle tinfoil:crop_circle 7"));
        assertBuilt(plan);
        // y 63 is one below the player's feet, so some marks replace the ground itself.
        assertTrue(plan.stream().anyMatch(p -> p.pos().getY() == 63), "the marks lie in the ground");
        assertEquals(List.of("Unknown ruin scheme tinfoil:nope"), Game.run("tinfoil ruin place colonnade tinfoil:nope 1", 0));
        // An unknown piece name answers with the list of pieces.
        assertTrue(Game.run("tinfoil ruin place arch", 0).getFirst().startsWith("Unknown piece. Pieces: [fallen_column, "));
    }

    @Test
    void islandsGenerateWithTheirColossus() {
        // Islands are on for this test only; the finally block turns them off again even if an
        // assertion fails.
        TinfoilConfig.ISLANDS.set(true);
        try {
            dev().moveTo(-300.5, 64, 0.5, 0, 0);
            // With the player on plains, all 49 candidate cells find a generation point in an
            // allowed biome.
            assertEquals(List.of("Ancient Islands: config on, founders 0, placements in this dimension 1, allowed biomes 1, "
                    + "world biomes 1, overlap 1, biome here minecraft:plains (allowed)", "Candidate cells: 49, "
                    + "generation point found 49, biome allowed 49, rejected biomes {}, not allowed: []"),
                    Game.run("tinfoil islands", 0));
            // The island set's start in its spread cell (3, 3), generated with the chunks around it.
            var set = level().registryAccess().registryOrThrow(Registries.STRUCTURE_SET).get(Tinfoil.id("ancient_island"));
            // The spread placement maps cell 3,3 and the world seed to the chunk holding that
            // cell's island start.
            ChunkPos start = ((RandomSpreadStructurePlacement) set.placement()).getPotentialStructureChunk(level().getSeed(), 3, 3);
            // Loading the 3 × 3 chunks around the start generates the island.
            for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) level().getChunk(start.x + dx, start.z + dz);
            var island = level().registryAccess().registryOrThrow(Registries.STRUCTURE).get(Tinfoil.id("ancient_island"));
            // The first piece of the structure start holds the colossus plan.
            var piece = (AncientIslandPiece) level().getChunk(start.x, start.z).getStartForStructure(island).getPieces().getFirst();
            var colossus = piece.colossus();
            assertBuilt(colossus);
            // The deck is one block below the colossus's lowest block.
            int deck = colossus.stream().mapToInt(p -> p.pos().getY()).min().orElseThrow() - 1;
            // The deck must be at least at y 77.
            assertTrue(deck >= 63 + 14, "the deck floats high: " + deck);
            // Straight up the start chunk's middle column, every block from 64 to just below the
            // deck is solid, and the deck itself is grass.
            for (int y = 64; y <= deck; y++) {
                BlockState s = level().getBlockState(new BlockPos(start.getMiddleBlockX(), y, start.getMiddleBlockZ()));
                assertTrue(y < deck ? !s.isAir() : s.is(Blocks.GRASS_BLOCK), "the island's rock and grass at y " + y);
            }
        } finally {
            TinfoilConfig.ISLANDS.set(false);
        }
    }

    @Test
    void aLeySaplingGrowsABonsaiAndFigsComeUpWhole() {
        // Dev plants two saplings on grass and stays by them; the level's random ticks grow one.
        dev().moveTo(-300.5, 64, 290.5, 0, 0);
        List<BlockPos> feet = List.of(new BlockPos(-300, 64, 300), new BlockPos(-280, 64, 300));
        for (BlockPos foot : feet) {
            dev().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(LeyWood.SAPLING.get()));
            // The hit lands at the centre of the top face of the block beneath the foot, as a
            // click on the ground would, so the sapling goes to the foot.
            dev().getMainHandItem().useOn(new UseOnContext(dev(), InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(foot).add(0, -.5, 0), Direction.UP, foot.below(), false)));
            assertTrue(level().getBlockState(foot).is(LeyWood.SAPLING.get()), "the sapling is planted");
        }
        // Runs up to 100000 ticks, stopping as soon as either sapling has changed.
        for (int i = 0; i < 100_000 && feet.stream().allMatch(f -> level().getBlockState(f).is(LeyWood.SAPLING.get())); i++)
            Game.get().tick();
        // The grown sapling is the one with a log at its foot.
        BlockPos foot = feet.stream().filter(f -> level().getBlockState(f).is(LeyWood.LOG.get())).findFirst()
                .orElseThrow(() -> new AssertionError("no trunk rose off a sapling"));
        int wood = 0, leaves = 0;
        // The box reaches 8 blocks each way sideways, 2 down and 14 up from the foot: 17 × 17 ×
        // 17.
        for (BlockPos p : BlockPos.betweenClosed(foot.offset(-8, -2, -8), foot.offset(8, 14, 8))) {
            BlockState s = level().getBlockState(p);
            if (s.is(LeyWood.LOG.get()) || s.is(LeyWood.WOOD.get())) wood++;
            if (s.getBlock() instanceof LeavesBlock) {
                leaves++;
                // Leaves must be natural, not persistent and within distance 6 of wood, so none of
                // them would decay.
                assertTrue(!s.getValue(LeavesBlock.PERSISTENT) && s.getValue(LeavesBlock.DISTANCE) < 7, "leaf " + s);
            }
        }
        // A grown tree needs at least four wood blocks and five leaves.
        assertTrue(wood >= 4 && leaves >= 5, wood + " wood, " + leaves + " leaves");

        // The wild fig patch on open grass: every fig it plants has both halves.
        BlockPos centre = new BlockPos(-300, 64, 400);
        // The fig feature is placed twice at the same centre with the level's own random, to raise
        // the chance that figs appear.
        var figs = level().registryAccess().registryOrThrow(Registries.CONFIGURED_FEATURE).get(Tinfoil.id("ficus_benjamina"));
        for (int i = 0; i < 2; i++) figs.place(level(), level().getChunkSource().getGenerator(), level().random, centre);
        int n = 0;
        // Only the layer at y 64 is searched, where lower halves stand on the grass.
        for (BlockPos p : BlockPos.betweenClosed(centre.offset(-8, 0, -8), centre.offset(8, 0, 8))) {
            BlockState s = level().getBlockState(p);
            if (!s.is(Ficus.FICUS.get())) continue;
            n++;
            assertEquals(DoubleBlockHalf.LOWER, s.getValue(DoublePlantBlock.HALF));
            // Every lower half has its upper half directly above it.
            assertTrue(level().getBlockState(p.above()).is(Ficus.FICUS.get()), "upper half above " + p);
        }
        assertTrue(n > 0, "figs came up");
    }
}
