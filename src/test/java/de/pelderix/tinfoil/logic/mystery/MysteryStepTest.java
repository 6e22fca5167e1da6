/*
 * Checks when a MysteryStep counts as met. A mural step needs the mural in range, night with a
 * full moon, and the hat. A step whose place is a block or a dimension fails in a plain overworld
 * context.
 */
package de.pelderix.tinfoil.logic.mystery;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class MysteryStepTest {

    /**
     * Only mural distance, night, full moon and hat vary here. The dimension is always the
     * overworld, the held item is always a compass, and the three other flags are always false.
     */
    private static MysteryStep.Context at(double mural, boolean night, boolean fullMoon, boolean hat) {
        return new MysteryStep.Context(mural, false, "minecraft:overworld", night, fullMoon,
                false, false, hat, "minecraft:compass");
    }

    @Test
    void muralStepNeedsTheFullMoonAtNightAndTheHat() {
        // The range is 8, so distance 5 passes, 9 fails, and -1 stands for no mural found.
        MysteryStep step = new MysteryStep(1, "mural", 8, "night", "full", "any", "yes",
                "minecraft:compass", "", "The mural hums.");
        assertTrue(step.met(at(5, true, true, true)));
        assertFalse(step.met(at(9, true, true, true)), "too far from the mural");
        assertFalse(step.met(at(-1, true, true, true)), "no mural found");
        // A full moon with the night flag false fails the step.
        assertFalse(step.met(at(5, false, true, true)), "a full moon only counts at night");
        assertFalse(step.met(at(5, true, true, false)), "the hat is needed");
        assertNull(step.blockId());
    }

    @Test
    void blockAndDimensionPlaces() {
        // blockId() is the place with its "block:" prefix removed. A mural place gives null.
        MysteryStep block = new MysteryStep(2, "block:tinfoil:ley_crystal", 0, "any", "any", "clear",
                "any", "", "", "");
        assertEquals("tinfoil:ley_crystal", block.blockId());
        assertFalse(block.met(at(0, false, false, false)), "no such block nearby");
        // A "dimension:" place for the end is not met while the context is in the overworld.
        MysteryStep end = new MysteryStep(3, "dimension:minecraft:the_end", 0, "any", "any", "any",
                "any", "", "", "");
        assertFalse(end.met(at(0, false, false, false)));
    }
}
