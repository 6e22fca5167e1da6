package de.pelderix.tinfoil.gametest;

import de.pelderix.tinfoil.Tinfoil;
import de.pelderix.tinfoil.registry.Ficus;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Without the class-name prefix, ROOM is looked up as a plain template name, so both test classes
 * can share one empty room.
 */
@GameTestHolder("tinfoil")
@PrefixGameTestTemplate(false)
public final class FicusGameTests {

    private static final String ROOM = "empty_32x40x32";

    // Two blocks tall, and whole: breaking the lower half takes the upper one with it, and it stands
    // on grass like any plant would.
    @GameTest(template = ROOM)
    public static void ficusStandsAsTwoHalvesAndGoesWhole(GameTestHelper h) {
        // The grass sits at local y=1 and the plant's foot at y=2, so the upper half lands at y=3.
        BlockPos ground = new BlockPos(4, 1, 4);
        BlockPos foot = ground.above();
        h.setBlock(ground, Blocks.GRASS_BLOCK);
        // This is a level call, not a helper call, so it needs the absolute position. Flags 3 send
        // a block update and notify clients. placeAt writes both halves, which the two checks
        // below confirm.
        DoublePlantBlock.placeAt(h.getLevel(), Ficus.FICUS.get().defaultBlockState(), h.absolutePos(foot), Block.UPDATE_ALL);

        h.assertTrue(h.getBlockState(foot).is(Ficus.FICUS.get())
                && h.getBlockState(foot).getValue(DoublePlantBlock.HALF) == DoubleBlockHalf.LOWER, "lower half");
        h.assertTrue(h.getBlockState(foot.above()).is(Ficus.FICUS.get())
                && h.getBlockState(foot.above()).getValue(DoublePlantBlock.HALF) == DoubleBlockHalf.UPPER, "upper half");
        h.assertTrue(h.getBlockState(foot).canSurvive(h.getLevel(), h.absolutePos(foot)), "it can stand on grass");

        // The upper half is read back as air right away, so removing it must happen within this
        // call, through the neighbour update from the lower half.
        h.getLevel().destroyBlock(h.absolutePos(foot), true);
        h.assertTrue(h.getBlockState(foot.above()).isAir(), "breaking the lower half takes the upper one");
        h.succeed();
    }

    // Reads the configured feature out of the registry by id and places it a few times; at least
    // one fig has to come up, and every fig it plants has to be whole.
    @GameTest(template = ROOM)
    public static void ficusGrowsWildFromItsFeature(GameTestHelper h) {
        // A flat field of grass, so the patch has room to plant several.
        for (int x = 4; x <= 28; x++) {
            for (int z = 4; z <= 28; z++) {
                h.setBlock(new BlockPos(x, 1, z), Blocks.GRASS_BLOCK);
            }
        }

        ServerLevel level = h.getLevel();
        // get returns null for an unknown id. The assert below stops the test before the placements
        // would use it.
        var feature = level.registryAccess().registryOrThrow(Registries.CONFIGURED_FEATURE)
                .get(Tinfoil.id("ficus_benjamina"));
        h.assertTrue(feature != null, "the configured feature exists");

        // The centre of the grass field (local 4..28) is one block above the grass. A scan of ±10
        // around it stays inside the field.
        BlockPos centre = h.absolutePos(new BlockPos(16, 2, 16));
        // The patch, not one tree: a handful of attempts. Which ones take is up to the patch;
        // that some must is checked below.
        for (int i = 0; i < 4; i++) {
            // Every placement draws from level.random, so a single call may plant nothing. Four
            // calls give the figs > 0 check more chances to pass.
            feature.place(level, level.getChunkSource().getGenerator(), level.random, centre);
        }

        // Every lower half the patch set down came with its upper: whatever actually planted was whole.
        int figs = 0;
        // The box runs from two below to four above the centre. betweenClosed hands back one
        // mutable position reused each step, so p must not be kept past its iteration.
        for (BlockPos p : BlockPos.betweenClosed(centre.offset(-10, -2, -10), centre.offset(10, 4, 10))) {
            if (level.getBlockState(p).is(Ficus.FICUS.get())
                    && level.getBlockState(p).getValue(DoublePlantBlock.HALF) == DoubleBlockHalf.LOWER) {
                figs++;
                // Only the block kind is checked here, not that the block above is the UPPER half.
                if (!level.getBlockState(p.above()).is(Ficus.FICUS.get())) {
                    h.fail("a fig without its upper half at " + p);
                    return;
                }
            }
        }
        h.assertTrue(figs > 0, "the patch planted figs: " + figs);
        h.succeed();
    }
}
