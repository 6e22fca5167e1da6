package de.pelderix.tinfoil.gametest;

import de.pelderix.tinfoil.logic.mystery.MysteryStep;
import de.pelderix.tinfoil.mystery.Mystery;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * The Mystery, as the game loads it: the steps in their order, and a mural carved with
 * three glowing points and remembered.
 */
@GameTestHolder("tinfoil")
@PrefixGameTestTemplate(false)
public final class MysteryGameTests {
    @GameTest(template = "empty_32x40x32", timeoutTicks = 100)
    public static void stepsLoadAndMuralIsCarved(GameTestHelper h) {
        // The four sightings load in their order, and "final" is the last step.
        List<MysteryStep> steps = Mystery.INSTANCE.steps();
        // Exactly four steps. The first has order 1 and the fourth's sighting is "final".
        h.assertTrue(steps.size() == 4 && steps.get(0).order() == 1 && steps.get(3).sighting().equals("final"),
                "4 ordered steps: " + steps);

        // The wall goes up, and exactly three points in it are glowing.
        BlockPos root = h.absolutePos(new BlockPos(16, 2, 16));
        int n = Mystery.placeMural(h.getLevel(), root, Direction.NORTH);
        // A lower bound on the count placeMural returns, not an exact size.
        h.assertTrue(n > 400, "mural blocks " + n);

        long glow = 0;
        // Scans the x-y plane at z=16, the mural's root plane, for x 0..31 and y 2..15.
        for (int x = 0; x < 32; x++)
            for (int y = 2; y < 16; y++)
                if (h.getBlockState(new BlockPos(x, y, 16)).is(Blocks.VERDANT_FROGLIGHT))
                    glow++;
        // Exactly three verdant froglights: more or fewer both fail.
        h.assertTrue(glow == 3, "three glowing points in the mural, got " + glow);

        // The mural is remembered at its centre, five blocks up the eleven-row wall.
        h.assertTrue(root.above(5).equals(Mystery.MuralData.get(h.getLevel().getServer()).pos()),
                "mural remembered");
        h.succeed();
    }
}
