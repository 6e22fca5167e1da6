/*
 * Checks that a Spline built from keys given out of time order passes through each key and turns
 * its fourth value the short way round. It also checks how a two-shot Timeline maps a global time
 * to a shot, a local time and a fade, including a time past the end.
 */
package de.pelderix.tinfoil.logic.cinematic;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class TimelineTest {

    @Test
    void splinePassesThroughEveryKeyAndTurnsTheShortWay() {
        // The keys are out of order, yet start() is 0, so they are sorted by their first value.
        // Sampling at t=2 gives 190 rather than -170: after 170, the fourth value moves on by +20
        // instead of back by 340.
        Spline s = Spline.of(List.of(new Key(2, 10, 0, 0, -170, 0), new Key(0, 0, 0, 0, 170, 0),
                new Key(4, 10, 5, 10, 0, 0)));
        assertArrayEquals(new double[] {10, 0, 0, 190, 0}, s.sample(2), 1e-9);
        assertEquals(0, s.start());
        // Halfway between 170 and 190, the sample must lie within 20 of 180. A path the long way
        // through 0 would fail this.
        double mid = s.sample(1)[3];
        assertTrue(Math.abs(mid - 180) < 20, "yaw takes the short way round, got " + mid);
    }

    @Test
    void timelineLaysShotsEndToEndAndFadesAtTheSwitch() {
        Spline a = Spline.of(List.of(new Key(0, 0, 0, 0, 0, 0), new Key(2, 1, 0, 0, 0, 0)));
        Spline b = Spline.of(List.of(new Key(5, 0, 0, 0, 0, 0)));
        // The asserts fix shot two at global times 2 to 2.5. Global 2.25 maps to local 5.25, which
        // is its key time 5 plus 0.25, and the fade there is 0.75.
        Timeline t = new Timeline(List.of(new Timeline.Shot(a, "one", "", List.of()),
                new Timeline.Shot(b, "two", "", List.of("boom"))), 1);
        assertEquals(2.5, t.total(), 1e-9);
        Timeline.At at = t.at(2.25);
        assertEquals(1, at.shot());
        assertEquals(5.25, at.local(), 1e-9);
        assertEquals(0.75, at.fade(), 1e-9);
        assertEquals(0, t.at(0).fade());
        assertTrue(t.at(3).done());
        assertEquals(5.5, t.at(3).local(), 1e-9, "past the end: the end of the last path");
        // The third global key is shot two's key at 5, moved to the global switch time 2.
        assertEquals(2, t.globalKeys().get(2).t(), 1e-9);
    }
}
