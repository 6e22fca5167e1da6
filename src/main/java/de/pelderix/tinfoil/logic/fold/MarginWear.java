package de.pelderix.tinfoil.logic.fold;

import de.pelderix.tinfoil.logic.statue.Noise;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.IntPredicate;

/**
 * Picks which margin cells of a fold wear away: those far enough from the nearest
 * built column, plus small leftover specks and thin strips.
 *
 * Pure heightfield math, no Minecraft classes.
 */
public final class MarginWear {
    private MarginWear() {}

    /** Keep-distance bounds around built columns. */
    public static final double KEEP_MIN = 12, KEEP_RANGE = 20;

    /** 8-neighbourhood, straight steps first (the speck fill uses only those). */
    static final int[] DX = { 1, -1, 0, 0, 1, 1, -1, -1 };
    static final int[] DZ = { 0, 0, 1, -1, 1, -1, 1, -1 };
    /**
     * Diagonal steps cost about √2, so distances approximate Euclidean ones.
     */
    static final float[] COST = { 1, 1, 1, 1, 1.4142f, 1.4142f, 1.4142f, 1.4142f };

    /** Unworn margin patches smaller than this many cells wear too. */
    static final int SPECK = 32;

    /** Same as the full overload, with no cell levelable. */
    public static boolean[] select(int w, int h, int x0, int z0, boolean[] mask,
                                   boolean[] margin, int[] top, boolean[] water, int sea,
                                   long seed, IntPredicate walkable) {
        return select(w, h, x0, z0, mask, margin, top, water, sea, seed, walkable, i -> false);
    }

    /**
     * @param margin null = off; else true for margin cells, false for built ones
     * @param walkable predicate by grid index: whether a cell far from built columns may wear
     * @param levelable predicate by grid index: whether a thin leftover cell may be levelled off
     * @return wear[i] = cell i wears away
     */
    public static boolean[] select(int w, int h, int x0, int z0, boolean[] mask,
                                   boolean[] margin, int[] top, boolean[] water, int sea,
                                   long seed, IntPredicate walkable,
                                   IntPredicate levelable) {
        // Grid index is i = z·w + x. Every per-cell array has w·h entries.
        int n = w * h;
        boolean[] wear = new boolean[n];
        // With margin null, nothing wears.
        if (margin == null) return wear;

        // distance to the nearest built column
        float[] built = spread(w, h, mask, i -> mask[i] && !margin[i], 64f, null);
        int[] outside = new int[n];
        // nearest column outside the mask for each cell, searched up to 160 away
        spread(w, h, mask, i -> !mask[i], 160f, outside);

        for (int i = 0; i < n; i++) {
            // Cells with no outside cell found never wear here, though specks() may still wear
            // them.
            if (!mask[i] || !margin[i] || outside[i] < 0) continue;
            int x = x0 + i % w, z = z0 + i / w;
            // Varies with position. Example: both noise values at 0.5 give 12 + 8 + 2 = 22.
            double keep = KEEP_MIN
                    + 16 * Noise.value3(seed + 141L, x / 18.0, 0, z / 18.0)
                    + 4 * Noise.value3(seed + 142L, x / 6.0, 0, z / 6.0);
            if (built[i] <= keep) continue;
            int o = outside[i];
            // The sea ± 1 margins make a band: outside counts as water below sea+1, but this cell
            // counts as under water only below sea-1.
            boolean waterOutside = top[o] < sea + 1 || (water != null && water[o]);
            boolean underWater = top[i] < sea - 1 || (water != null && water[i]);
            // no wear next to outside water unless this cell is under water itself
            if (waterOutside && !underWater) continue;
            if (walkable.test(i)) wear[i] = true;
        }
        // small unworn margin patches touching no built cell wear too
        specks(w, h, mask, margin, wear);
        // Levelling: an unworn margin cell with wear or the island's end within two cells
        // on both sides along an axis is levelled too, up to three sweeps.
        for (int pass = 0; pass < 3; pass++) {
            // Writes go to a copy, so each sweep decides from the previous sweep's result
            // regardless of scan order.
            boolean[] next = wear.clone();
            int changed = 0;
            for (int i = 0; i < n; i++) {
                if (!mask[i] || !margin[i] || wear[i]) continue;
                int x = i % w, z = i / w;
                boolean thin = false;
                for (int axis = 0; axis < 2 && !thin; axis++) {
                    int step = axis == 0 ? 1 : w, c = axis == 0 ? x : z, size = axis == 0 ? w : h;
                    // Both sides along the same axis must be gone.
                    thin = gone(wear, mask, i, -step, c, -1, size)
                            && gone(wear, mask, i, step, c, 1, size);
                }
                if (thin && levelable.test(i)) {
                    next[i] = true;
                    changed++;
                }
            }
            wear = next;
            // Stops early once a sweep changes nothing.
            if (changed == 0) break;
        }
        return wear;
    }

    /** Connected unworn patches made only of margin cells and smaller than {@link #SPECK}
     *  cells wear completely. */
    static void specks(int w, int h, boolean[] mask, boolean[] margin, boolean[] wear) {
        int n = w * h;
        boolean[] seen = new boolean[n];
        List<Integer> part = new ArrayList<>();
        for (int s = 0; s < n; s++) {
            // Worn cells are excluded, so patches are bounded by wear and by the island edge.
            if (seen[s] || !mask[s] || wear[s]) continue;
            part.clear();
            boolean built = false;
            var q = new ArrayDeque<Integer>();
            q.add(s);
            seen[s] = true;
            while (!q.isEmpty()) {
                int i = q.poll(), x = i % w, z = i / w;
                part.add(i);
                // a patch that contains a built cell stays
                built |= !margin[i];
                // flood through unworn island cells, 4-neighbourhood
                for (int k = 0; k < 4; k++) {
                    int nx = x + DX[k], nz = z + DZ[k];
                    if (nx < 0 || nz < 0 || nx >= w || nz >= h) continue;
                    int j = nz * w + nx;
                    if (seen[j] || !mask[j] || wear[j]) continue;
                    seen[j] = true;
                    q.add(j);
                }
            }
            // Any patch of 32 or more cells stays, even one with no built cell.
            if (!built && part.size() < SPECK)
                for (int i : part) wear[i] = true;
        }
    }

    /** Whether a cell within two steps of {@code i} in direction {@code d} is worn (or off the
     *  island), checked inside the grid of its own row/column. */
    private static boolean gone(boolean[] wear, boolean[] mask, int i, int d, int c, int dc, int size) {
        for (int k = 1; k <= 2; k++) {
            // The field edge counts as not gone, so a cell never levels across the grid border.
            if (c + dc * k < 0 || c + dc * k >= size) return false; // field edge
            int j = i + d * k;
            if (wear[j] || !mask[j]) return true;
        }
        return false;
    }

    /** Distances over the 8-neighbourhood from the seed cells, up to {@code max}, and
     *  optionally the seed each cell was reached from. */
    static float[] spread(int w, int h, boolean[] mask, IntPredicate seedCol,
                          float max, int[] source) {
        int n = w * h;
        float[] d = new float[n];
        Arrays.fill(d, Float.MAX_VALUE);
        if (source != null) Arrays.fill(source, -1);
        var q = new ArrayDeque<Integer>();
        for (int i = 0; i < n; i++) {
            if (!seedCol.test(i)) continue;
            d[i] = 0;
            if (source != null) source[i] = i;
            q.add(i);
        }
        // A queue with relaxation: a cell is requeued whenever a shorter distance reaches it,
        // because with diagonal costs the first visit is not always the shortest.
        while (!q.isEmpty()) {
            int i = q.poll(), x = i % w, z = i / w;
            for (int k = 0; k < 8; k++) {
                int nx = x + DX[k], nz = z + DZ[k];
                if (nx < 0 || nz < 0 || nx >= w || nz >= h) continue;
                int j = nz * w + nx;
                float nd = d[i] + COST[k];
                // Distances travel only through mask cells and stop beyond max.
                if (!mask[j] || nd >= d[j] || nd > max) continue;
                d[j] = nd;
                if (source != null) source[j] = source[i];
                q.add(j);
            }
        }
        return d;
    }
}
