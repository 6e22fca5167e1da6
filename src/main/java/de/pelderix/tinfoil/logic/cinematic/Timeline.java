package de.pelderix.tinfoil.logic.cinematic;

import java.util.ArrayList;
import java.util.List;

/**
 * An intro as one timeline: shots laid end to end, each with its own path, caption
 * and sound, with a soft fade across every shot switch.
 */
public final class Timeline {

    /** One shot: the path it flies, its caption and sound, and its event ids. */
    public record Shot(de.pelderix.tinfoil.logic.cinematic.Spline path, String caption, String sound,
                       List<String> events) {
        public Shot {
            // A defensive immutable copy; a null events list throws.
            events = List.copyOf(events);
        }
    }

    /** Where a moment of the whole timeline lands: the shot, the time on its path, the fade amount,
     *  and whether the timeline is over. */
    public record At(int shot, double local, double fade, boolean done) {}

    private final List<Shot> shots;
    private final double[] starts;
    private final double fade;
    private final double total;

    public Timeline(List<Shot> shots, double fade) {
        if (shots.isEmpty()) throw new IllegalArgumentException("an intro needs at least one shot");
        this.shots = List.copyOf(shots);
        this.fade = fade;
        starts = new double[shots.size()];
        double t = 0;
        for (int i = 0; i < shots.size(); i++) {
            starts[i] = t;
            // Starts are cumulative lengths. Example: spans 2, 0.2 and 3 give starts 0, 2, 2.5 and
            // a total of 5.5.
            t += length(shots.get(i));
        }
        total = t;
    }

    /** A shot's length on the timeline: its path's span, at least 0.5. */
    private static double length(Shot shot) {
        // Single-key or zero-span paths still take 0.5, so every shot has a positive length.
        return Math.max(0.5, shot.path().end() - shot.path().start());
    }

    public List<Shot> shots() { return shots; }

    public double total() { return total; }

    public double startOf(int shot) { return starts[shot]; }

    /** What flies at the global moment {@code t}. Past the end: the last shot, finished. */
    public At at(double t) {
        if (t >= total) return new At(shots.size() - 1, shots.getLast().path().start() + length(shots.getLast()), 0, true);
        int shot = 0;
        while (shot < shots.size() - 1 && starts[shot + 1] <= t) shot++;
        double local = t - starts[shot];
        double len = length(shots.get(shot));
        double alpha = 0;
        if (fade > 0) {
            // Fade rises toward 1 near each shot switch, but not at the very start or end of the
            // timeline. Example: fade 1, local 0.25 in a later shot gives 0.75.
            if (shot > 0 && local < fade) alpha = 1 - local / fade;
            if (shot < shots.size() - 1 && len - local < fade) alpha = Math.max(alpha, 1 - (len - local) / fade);
        }
        // local is measured from the shot's start, so the path's own start time is added back.
        return new At(shot, shots.get(shot).path().start() + local, Math.max(0, Math.min(1, alpha)), false);
    }

    /** Every shot's waypoints at global times. */
    public List<Key> globalKeys() {
        var out = new ArrayList<Key>();
        for (int i = 0; i < shots.size(); i++) {
            // Shifts path times so each shot's first key lands at its global start.
            double off = starts[i] - shots.get(i).path().start();
            for (var k : shots.get(i).path().keys())
                out.add(new Key(k.t() + off, k.x(), k.y(), k.z(), k.yaw(), k.pitch()));
        }
        return out;
    }
}
