/*
 * Builds statues from a synthetic skin and checks the plinth, the height of the hat top, shading
 * and hidden interior cells. It also checks how scale multiplies height, that a 32-row legacy skin
 * still gets two legs, and that a ruined statue loses cells, has none floating, and is repeatable
 * for one seed.
 */
package de.pelderix.tinfoil.logic.statue;

import org.junit.jupiter.api.Test;

import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.*;

class StatueBuilderTest {

    /** A 64x64 skin: dark everywhere in the base layer, a white hat top, no other overlay. */
    private static Skin skin(int height) {
        // One int per pixel, 64 per row, filled with an opaque dark grey.
        int[] px = new int[64 * height];
        Arrays.fill(px, 0xFF202020);
        // Rows 64 and above would be skipped. For height 32 only the rows under 32 are looked at,
        // so only the head overlay region is cleared.
        for (int v = 0; v < Math.min(height, 64); v++)
            for (int u = 0; u < 64; u++) {
                // These are the overlay areas of the 64x64 skin layout: the head overlay on the
                // right of the top 16 rows, the body and arm overlays in rows 32 to 47, and the
                // leg and arm overlays in rows 48 and up.
                boolean overlay = (v < 16 && u >= 32) || (v >= 32 && v < 48 && u < 56)
                        || (v >= 48 && (u < 16 || u >= 48));
                if (overlay) px[v * 64 + u] = 0;
            }
        // An 8x8 opaque white block at u 40 to 47, v 0 to 7, which is the top face of the hat
        // overlay.
        for (int v = 0; v < 8; v++) for (int u = 40; u < 48; u++) px[v * 64 + u] = 0xFFFFFFFF;
        return new Skin(64, height, px, false);
    }

    @Test
    void pristineColossusStandsOnItsPlinthWithItsHatAtY34() {
        // Scale 1 and three shades, as the shade assert below relies on.
        VoxelModel m = StatueBuilder.build(skin(64),
                new StatueOptions(StatueOptions.State.PRISTINE, StatueOptions.Pose.STANDING, 1, 3, 1L));
        int[] b = m.bounds();
        // In bounds, indices 0 to 2 are the minimum x, y, z and 3 to 5 the maximum. The top of the
        // model is y = 34, the white hat top.
        assertEquals(34, b[4]);
        assertEquals(VoxelModel.Role.SHADE, m.get(0, 34, 0).role());
        assertEquals(2, m.get(0, 34, 0).shade(), "white is the brightest of three shades");
        assertEquals(VoxelModel.Role.CORE, m.get(0, 30, 0).role(), "the inside of the head is hidden");
        // At the minimum x and z corner, y 0 is plinth and y 1 is plinth trim.
        assertEquals(VoxelModel.Role.PLINTH, m.get(b[0], 0, b[2]).role());
        assertEquals(VoxelModel.Role.PLINTH_TRIM, m.get(b[0], 1, b[2]).role());
        // Both horizontal extents stay within -11 to 11.
        assertTrue(b[0] >= -11 && b[3] <= 11 && b[2] >= -11 && b[5] <= 11, "fits an island's deck");
    }

    @Test
    void scaleMultipliesTheFigureAndALegacySkinStillHasTwoLegs() {
        VoxelModel big = StatueBuilder.build(skin(64),
                new StatueOptions(StatueOptions.State.PRISTINE, StatueOptions.Pose.STANDING, 2, 3, 1L));
        // Plinth 4 high, then the hat's pixel row 32 as two layers.
        assertEquals(4 + 2 * 32 + 1, big.bounds()[4]);
        VoxelModel legacy = StatueBuilder.build(skin(32),
                new StatueOptions(StatueOptions.State.PRISTINE, StatueOptions.Pose.STANDING, 1, 3, 1L));
        // With height 32 the skin has no lower rows, yet cells still stand at x = 2 and x = -2
        // just above the plinth.
        assertTrue(legacy.has(2, 2, 0) && legacy.has(-2, 2, 0), "both legs stand on the plinth");
    }

    @Test
    void ruinedStatueIsDamagedButGrounded() {
        StatueOptions ruined = new StatueOptions(StatueOptions.State.RUINED, StatueOptions.Pose.RAISED, 1, 3, 9L);
        VoxelModel m = StatueBuilder.build(skin(64), ruined);
        VoxelModel whole = StatueBuilder.build(skin(64),
                new StatueOptions(StatueOptions.State.PRISTINE, StatueOptions.Pose.RAISED, 1, 3, 9L));
        // The same pose and seed built whole has more cells, so ruining removes some.
        assertTrue(m.size() < whole.size());
        // keepGrounded(0) returning 0 means there was nothing to drop.
        assertEquals(0, m.keepGrounded(0), "nothing floats");
        // A second build from the same options gives an equal cell map.
        assertEquals(m.cells(), StatueBuilder.build(skin(64), ruined).cells());
    }
}
