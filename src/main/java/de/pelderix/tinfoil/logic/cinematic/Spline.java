package de.pelderix.tinfoil.logic.cinematic;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A Catmull-Rom path through a list of keys: it passes exactly through every key.
 * Yaw is unwrapped between keys so that each turn takes the short way round
 * (+179 to -179 is a two-degree turn, not a 358-degree sweep).
 */
public final class Spline {

    private final List<Key> keys;

    private Spline(List<Key> keys) {
        this.keys = keys;
    }

    /**
     * Sorts a copy by time, leaving the caller's list unchanged. An empty list is rejected.
     */
    public static Spline of(List<Key> raw) {
        if (raw.isEmpty()) throw new IllegalArgumentException("a path needs at least one key");
        var sorted = new ArrayList<>(raw);
        sorted.sort(Comparator.comparingDouble(Key::t));
        // Keep yaw continuous once, here, for everything downstream.
        var out = new ArrayList<Key>(sorted.size());
        double prev = Double.NaN;
        for (var k : sorted) {
            double yaw = k.yaw();
            // The first key keeps its yaw. Each later yaw is moved by whole turns to within 180 of
            // the previous unwrapped yaw, so stored yaws can leave -180..180. Example: 170 then
            // -170 is stored as 170, 190.
            if (!Double.isNaN(prev)) {
                while (yaw - prev > 180) yaw -= 360;
                while (yaw - prev < -180) yaw += 360;
            }
            prev = yaw;
            out.add(new Key(k.t(), k.x(), k.y(), k.z(), yaw, k.pitch()));
        }
        // The stored key list is immutable.
        return new Spline(List.copyOf(out));
    }

    public List<Key> keys() { return keys; }

    /**
     * This is the last key's time, not the span. Timeline subtracts start() to get the length.
     */
    public double end() { return keys.getLast().t(); }

    public double start() { return keys.getFirst().t(); }

    /** {x, y, z, yaw, pitch} at time t; the curve passes through every key. */
    public double[] sample(double t) {
        // A single key gives a fixed pose at every time.
        if (keys.size() == 1) {
            var k = keys.getFirst();
            return new double[] { k.x(), k.y(), k.z(), k.yaw(), k.pitch() };
        }
        // Picks the segment whose end key's time is at or after t, capped at the last segment. A t
        // before the first key uses segment 0 with u clamped to 0.
        int i = 0;
        while (i < keys.size() - 2 && keys.get(i + 1).t() < t) i++;
        var p1 = keys.get(i);
        var p2 = keys.get(i + 1);
        // At the ends, the missing neighbour is the endpoint itself.
        var p0 = keys.get(Math.max(i - 1, 0));
        var p3 = keys.get(Math.min(i + 2, keys.size() - 1));
        // Clamped to the segment; keys at the same time give u = 0.
        double u = p2.t() == p1.t() ? 0 : Math.max(0, Math.min(1, (t - p1.t()) / (p2.t() - p1.t())));
        double[][] pts = {
                { p0.x(), p1.x(), p2.x(), p3.x() },
                { p0.y(), p1.y(), p2.y(), p3.y() },
                { p0.z(), p1.z(), p2.z(), p3.z() },
                { p0.yaw(), p1.yaw(), p2.yaw(), p3.yaw() },
                { p0.pitch(), p1.pitch(), p2.pitch(), p3.pitch() },
        };
        var out = new double[5];
        for (int c = 0; c < 5; c++) {
            double a = pts[c][0], b = pts[c][1], d = pts[c][2], e = pts[c][3];
            // Uniform Catmull-Rom: u = 0 yields b (p1) and u = 1 yields d (p2), so the curve hits
            // every key.
            out[c] = 0.5 * (2 * b + (-a + d) * u
                    + (2 * a - 5 * b + 4 * d - e) * u * u
                    + (-a + 3 * b - 3 * d + e) * u * u * u);
        }
        return out;
    }

    /** Highest positional speed along the whole path, sampled every 0.05 time units. */
    public double maxSpeed() {
        double best = 0;
        double step = 0.05;
        double[] prev = sample(start());
        // The 1e-9 tolerance keeps the last step despite floating-point drift in t. Speed is chord
        // length per step, so sharp curvature between samples is missed.
        for (double t = start() + step; t <= end() + 1e-9; t += step) {
            double[] s = sample(t);
            best = Math.max(best, Math.hypot(Math.hypot(s[0] - prev[0], s[1] - prev[1]), s[2] - prev[2]) / step);
            prev = s;
        }
        return best;
    }
}
