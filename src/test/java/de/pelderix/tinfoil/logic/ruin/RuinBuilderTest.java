/*
 * Builds ruin pieces from a 9x9 disk pattern. It checks that a crop circle lies flat as marks, has
 * a nest, and is identical for one seed, and that every piece yields some cells.
 */
package de.pelderix.tinfoil.logic.ruin;

import de.pelderix.tinfoil.logic.statue.VoxelModel;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class RuinBuilderTest {

    /**
     * Nine rows of nine columns, where '#' marks a cell of the disk.
     */
    private static final List<String> DISK = List.of(
            "..#####..", ".#######.", "#########", "#########", "#########",
            "#########", "#########", ".#######.", "..#####..");

    @Test
    void cropCircleIsLaidFlatWithANestAndTheSameForTheSameSeed() {
        VoxelModel m = RuinBuilder.build(RuinBuilder.Piece.CROP_CIRCLE, 11L, DISK);
        // Every cell of the crop circle sits at y = -1 with role MARK.
        m.forEach((k, c) -> {
            assertEquals(-1, VoxelModel.y(k), "marks lie on the ground");
            assertEquals(VoxelModel.Role.MARK, c.role());
        });
        // The rim of the pattern (row 0 starts at column 2, centred on -4) is always laid.
        assertEquals(RuinBuilder.LAID, m.get(-2, -1, -4).part());
        assertTrue(m.cells().values().stream().anyMatch(c -> RuinBuilder.NEST.equals(c.part())));
        // Rebuilding with seed 11 must give an equal cell map.
        assertEquals(m.cells(), RuinBuilder.build(RuinBuilder.Piece.CROP_CIRCLE, 11L, DISK).cells());
    }

    @Test
    void everyPieceBuildsSomething() {
        // Each piece is built with seed 3 and must be non-empty.
        for (RuinBuilder.Piece p : RuinBuilder.Piece.values())
            assertTrue(RuinBuilder.build(p, 3L, DISK).size() > 0, p.name());
    }
}
