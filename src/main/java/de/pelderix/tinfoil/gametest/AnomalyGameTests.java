/*
 * Runs the anomaly placers in an empty 32x40x32 structure and then inspects the blocks they leave,
 * using the helper's relative coordinates. Positions handed to the anomaly code go through
 * absolutePos, while reads use relative positions. One test counts crying obsidian on one
 * horizontal layer after a satellite is placed. The other lays a full wheat farm and checks that a
 * crop circle near its middle leaves every farmland block in place.
 */
package de.pelderix.tinfoil.gametest;

import de.pelderix.tinfoil.anomaly.Anomalies;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** Anomalies leave their physical trace. */
@GameTestHolder("tinfoil")
@PrefixGameTestTemplate(false)
public final class AnomalyGameTests {

    /** A satellite gets built, with its seam of crying obsidian. */
    @GameTest(template = "empty_32x40x32", timeoutTicks = 100)
    public static void satelliteIsPlacedAndRemembered(GameTestHelper h) {
        // The satellite is centred at relative (16, 10, 16), and its returned count must exceed
        // 100 for the build to count as done.
        int n = Anomalies.placeSatellite(h.getLevel(), h.absolutePos(new BlockPos(16, 10, 16)));
        h.assertTrue(n > 100, "satellite built: " + n);
        int seam = 0;
        // Scans a 17 by 17 square on layer y=16, six blocks above the centre, with x and z running
        // from 8 to 24 inclusive.
        for (int x = 8; x <= 24; x++) {
            for (int z = 8; z <= 24; z++) {
                if (h.getBlockState(new BlockPos(x, 16, z)).is(Blocks.CRYING_OBSIDIAN)) {
                    seam++;
                }
            }
        }
        // At least six crying obsidian blocks on that one layer are required; their exact layout
        // isn't checked.
        h.assertTrue(seam >= 6, "a glowing seam round its equator: " + seam);
        h.succeed();
    }

    /** The crop circle leaves the actual farm alone. */
    @GameTest(template = "empty_32x40x32", timeoutTicks = 100)
    public static void cropCircleLeavesFarmsAlone(GameTestHelper h) {
        // Covers the whole 32 by 32 floor with dirt, farmland and wheat on y 1 to 3, so any
        // farmland the crop circle replaces lowers the count below.
        for (int x = 0; x < 32; x++) {
            for (int z = 0; z < 32; z++) {
                h.setBlock(x, 1, z, Blocks.DIRT);
                h.setBlock(x, 2, z, Blocks.FARMLAND);
                h.setBlock(x, 3, z, Blocks.WHEAT);
            }
        }
        // The returned n is only echoed in the failure message and is never checked.
        int n = Anomalies.cropCircleNear(h.getLevel(), h.absolutePos(new BlockPos(16, 3, 16)), 5);
        long farmland = 0;
        for (int x = 0; x < 32; x++) {
            for (int z = 0; z < 32; z++) {
                if (h.getBlockState(new BlockPos(x, 2, z)).is(Blocks.FARMLAND)) {
                    farmland++;
                }
            }
        }
        // 32 * 32 = 1024, so not a single farmland block may be missing.
        h.assertTrue(farmland == 32 * 32, "farm untouched (placed " + n + ")");
        h.succeed();
    }
}
