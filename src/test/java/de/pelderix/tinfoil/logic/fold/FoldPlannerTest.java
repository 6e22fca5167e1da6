/*
 * Plans around a 60x60 kept square on flat ground of height 70 in a 200x200 grid. It checks which
 * zones appear, that every wet cell holds water under the old ground and over a lower floor, and
 * that planning again with the same inputs gives the same targets.
 */
package de.pelderix.tinfoil.logic.fold;

import org.junit.jupiter.api.Test;

import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.*;

class FoldPlannerTest {

    @Test
    void aKeptSquareGetsShoreLagoonAndBankAroundIt() {
        int w = 200, h = 200;
        boolean[] keep = new boolean[w * h];
        int[] ground = new int[w * h];
        Arrays.fill(ground, 70);
        // Cells are indexed z * w + x. The kept square covers x and z from 70 to 129.
        for (int z = 70; z < 130; z++) for (int x = 70; x < 130; x++) keep[z * w + x] = true;
        FoldPlanner.Seam seam = new FoldPlanner.Seam(16, 4, FoldPlanner.SAME);
        FoldPlanner.Plan p = FoldPlanner.plan(w, h, keep, ground, 60, 1L, seam, new boolean[w * h]);

        assertEquals(FoldPlanner.Zone.KEEP, p.zone(100, 100));
        assertFalse(p.changes(100, 100), "the kept area is left alone");
        // The corner at (0, 0) lies 70 cells from the square in each axis, which is outside every
        // zone.
        assertEquals(FoldPlanner.Zone.NONE, p.zone(0, 0), "beyond the band nothing changes");
        int water = 0;
        // Only wet cells are checked: water below 70, and target below water.
        for (int z = 0; z < h; z++) for (int x = 0; x < w; x++) {
            if (!p.wet(x, z)) continue;
            water++;
            int i = p.index(x, z);
            assertTrue(p.water()[i] < 70, "new water lies below the old ground");
            assertTrue(p.target()[i] < p.water()[i], "and over a lower floor");
        }
        assertTrue(water > 1000, "a lagoon rings the kept square");
        for (FoldPlanner.Zone z : new FoldPlanner.Zone[] {FoldPlanner.Zone.SHORE, FoldPlanner.Zone.BANK})
            assertTrue(Arrays.asList(p.zone()).contains(z), z.name());
        // A second plan from identical arguments must give an equal target array, so planning is
        // repeatable.
        assertArrayEquals(p.target(), FoldPlanner.plan(w, h, keep, ground, 60, 1L, seam, new boolean[w * h]).target());
    }
}
