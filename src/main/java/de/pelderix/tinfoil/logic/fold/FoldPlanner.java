package de.pelderix.tinfoil.logic.fold;

import de.pelderix.tinfoil.logic.statue.Noise;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.function.IntPredicate;

/**
 * Plans how the terrain around a kept area is reshaped: a shore ramp leading down from the kept
 * edge, an optional lagoon with islets, a bank above the water and an outer rise back to the
 * surrounding ground. Only cells outside the kept area get new heights.
 *
 * <p>All tuning lives in {@link Tuning}.
 */
public final class FoldPlanner {

    /** Marker for a dry cell. */
    public static final int DRY = Integer.MIN_VALUE;
    /** Marker for an unchanged height (and for "no level" in general). */
    public static final int SAME = Integer.MIN_VALUE;
    /** Width of the bank beside the water. */
    static final int BANK = 3;
    /** Height step between water levels. */
    static final int STEP = 4;
    /** How many cells deep the rim pass turns water into bank. */
    static final int RIM = 4;
    /** How far existing water is adopted as the level. */
    static final int ADOPT = 40;

    private FoldPlanner() {}

    /** Roles the design engine reads to place biome, paths and objects. */
    public enum Zone {
        /** not reshaped */
        NONE,
        /** kept area, untouched */
        KEEP,
        /** the ramp from the kept edge down to the water */
        SHORE,
        /** new water */
        WATER,
        /** an island standing clear of the water */
        ISLET,
        /** dry ground just above the water */
        BANK,
        /** the rise back to the surrounding ground */
        OUTER;

        /** the zones this fold shaped; KEEP and NONE are left alone */
        public boolean band() { return this != NONE && this != KEEP; }
    }

    /** Lagoon width and depth and the sea level to adopt. {@link #OFF} disables lagoon and sea. */
    public record Seam(int width, int depth, int seaLevel) {
        /**
         * seaLevel MIN_VALUE equals SAME, so OFF means no sea.
         */
        public static final Seam OFF = new Seam(0, 0, SAME);
    }

    /** Result of fold planning. */
    public record Plan(
        int w, int h,
        /** new surface y per cell, {@link #SAME} for unchanged; under water this is the floor */
        int[] target,
        /** per band cell: the water level above it, or {@link #SAME} for dry */
        int[] water,
        Zone[] zone,
        /** distance from the kept area; -1 outside the band */
        float[] dist,
        /** warped distance where the lagoon ends, per band cell that has one */
        float[] shore
    ) {
        /**
         * Cells are stored row by row, z * w + x.
         */
        public int index(int x, int z) { return z * w + x; }

        /** is (x, z) inside the grid? */
        public boolean in(int x, int z) { return x >= 0 && z >= 0 && x < w && z < h; }

        /** the zone at (x, z), or NONE outside the grid */
        public Zone zone(int x, int z) { return in(x, z) ? zone[index(x, z)] : Zone.NONE; }

        /** does (x, z) get a new height? */
        public boolean changes(int x, int z) { return in(x, z) && target[index(x, z)] != SAME; }

        /** is (x, z) part of the fold's band? (false for NONE/KEEP and outside the grid) */
        public boolean band(int x, int z) { return zone(x, z).band(); }

        /** does (x, z) carry new water? */
        public boolean wet(int x, int z) { return in(x, z) && water[index(x, z)] != SAME; }

        /** a cell a walkway would cross: water, an islet, or the bank beside it */
        public boolean seam(int x, int z) {
            Zone zo = zone(x, z);
            return zo == Zone.WATER || zo == Zone.ISLET || zo == Zone.BANK;
        }
    }

    /** Neighbour offsets: the first four are cardinal, the rest diagonal. */
    static final int[] DX = {1, -1, 0, 0, 1, 1, -1, -1}, DZ = {0, 0, 1, -1, 1, -1, 1, -1};

    /// Largest enclosed patch that is flooded.
    static final int STACK = 80;
    /// Largest enclosed patch that becomes an islet.
    static final int ISLAND = 1200;
    /// Largest enclosed patch beside a bank that is raised into it.
    static final int SPIKE = 12;
    /// Smallest water body that counts as a lake.
    static final int LAKE = 600;

    /// How far, in blocks, the distance field is warped, and the scale of the coarse warp noise.
    static final double WARP = 11.0;
    static final double WARP_SCALE = 30.0;

    public static Plan plan(int w, int h, boolean[] keep, int[] ground,
                            int band, long seed, Seam seam, boolean[] protectedCell) {
        /// Cells below the seam's sea level start under that sea.
        int[] wl = new int[w * h];
        // Only ground strictly below the sea level starts wet; with no sea every cell starts dry.
        for (int i = 0; i < wl.length; i++)
            wl[i] = seam.seaLevel() != SAME && ground[i] < seam.seaLevel() ? seam.seaLevel() : SAME;
        return plan(w, h, keep, ground, wl, protectedCell, band, seed, seam);
    }

    public static Plan plan(
        int w, int h, boolean[] keep, int[] ground, int[] wl,
        boolean[] protectedCell, int band, long seed, Seam seam) {

        // Read once, so one plan uses one set of tuning values.
        Tuning t = Tuning.current;
        int n = w * h;
        float[] dist = new float[n];
        int[] near = new int[n];
        distance(w, h, keep, band, dist, near);

        /// The kept edge's height as a median along the edge, smoothed once more.
        int[] edge = borderHeights(w, h, keep, ground);
        int[] calm = medianNearby(w, h, edge, t.edgeSmooth());
        /// The ground height farther out, per edge cell.
        int[] far = landFar(w, h, ground, dist, near, edge, band, t.edgeSmooth());

        /// The level of nearby existing water, so new water can join it.
        int[] adopt = nearestWater(w, h, wl, seam.seaLevel(), ADOPT);

        boolean[] inBand = new boolean[n];
        // Band cells are the unkept cells that distance() reached whose nearest kept cell carries
        // an edge height.
        for (int i = 0; i < n; i++) inBand[i] = !keep[i] && near[i] >= 0 && edge[near[i]] != SAME;
        boolean[] joined = joined(w, h, keep, inBand, wl, seam.seaLevel());
        /// Per band cell: the edge height the ramp starts from and the raw water level.
        double[] fromRaw = new double[n], levelRaw = new double[n];
        for (int i = 0; i < n; i++) {
            if (!inBand[i]) continue;
            int x = i % w, z = i / w;
            // The level's edge cell is looked up at a warped position so the water line wanders.
            // It falls back to the cell's own nearest edge when that position is out of reach or
            // lands inside the kept area, where no edge height is set.
            int src = near[warp(w, h, x, z, seed, 1.6)];
            if (src < 0 || edge[src] == SAME) src = near[i];
            // The ramp start uses the unwarped nearest edge, so the ramp meets the kept edge where
            // it really is.
            fromRaw[i] = edge[near[i]];
            double drop = t.dropMin()
                + Noise.value3(seed + 46, x / 26.0, 0, z / 26.0) * t.dropRange();
            /// Adopt nearby water if it lies below the edge, otherwise sink below the lower of edge and flank.
            levelRaw[i] = adopt[i] != SAME && adopt[i] <= calm[src] - 1
                ? adopt[i] : Math.min(calm[src], far[src]) - drop;
        }
        // Both blurs count only band cells, so kept and out-of-reach cells don't pull the values.
        // The level is blurred over a wider window (20) than the ramp start (8).
        double[] fromSmooth = blurIn(w, h, fromRaw, inBand, 8);
        double[] levelSmooth = blurIn(w, h, levelRaw, inBand, 20);

        int[] target = new int[n];
        int[] water = new int[n];
        Zone[] zone = new Zone[n];
        float[] shore = new float[n];
        Arrays.fill(target, SAME);
        Arrays.fill(water, SAME);

        // Lagoon depth is clamped to 2..8, so OFF's depth of 0 still reads as 2.
        int depthMax = Math.max(2, Math.min(8, seam.depth()));

        for (int i = 0; i < n; i++) {
            if (keep[i]) { zone[i] = Zone.KEEP; continue; }
            if (!inBand[i]) { zone[i] = Zone.NONE; dist[i] = -1; continue; }
            // && binds tighter than ||, so a cell is dropped when it is protected or when it is
            // not joined. Unlike the line above, its distance is kept.
            if (protectedCell != null && protectedCell[i] || !joined[i]) { zone[i] = Zone.NONE; continue; }

            int x = i % w, z = i / w;
            /// Right at the edge the raw edge height, blending into the smoothed one over 8 blocks.
            double from = fromRaw[i] + (fromSmooth[i]
                - fromRaw[i]) * Math.min(1f, dist[i] / 8f);
            // The ramp start above moves from the raw value to the smoothed one over dist / 8.
            // Example: fromRaw 70 and fromSmooth 66 at dist 4 give 68.
            double lv = levelSmooth[i];
            // The jitter is noise centred by subtracting 0.5, then doubled, before level() snaps
            // it.
            int level = level(lv + (Noise.value3(seed + 48, x / 12.0, 0, z / 12.0) - 0.5) * 2, adopt[i], seam.seaLevel());
            float d = warped(dist, w, h, x, z, seed);
            double lagoon = seam.width() * (0.6 + 0.4 * Noise.value3(seed + 41, x / 40.0, 0, z / 40.0));
            // Ramp length is the drop times slopeRun, clamped to shoreMin..shoreMax, then scaled
            // by a noise factor around one.
            double ramp = Math.max(t.shoreMin(), Math.min(t.shoreMax(), (from - lv) * t.slopeRun()))
                * (0.85 + 0.3 * Noise.value3(seed + 42, x / 40.0, 0, z / 40.0));
            /// Room the outer rise needs; the ramp shrinks if both don't fit beside the lagoon.
            double out = Math.max(12, Math.min(64, Math.abs(far[near[i]] - lv - 2) * t.slopeRun()));
            // Example: band 100 and lagoon 20 leave room 77, so ramp 60 with out 40 shrinks to 60
            // * 77 / 100 = 46.2. The ramp never shrinks below 16, so it can still overrun the
            // room.
            double room = band - lagoon - BANK;
            if (ramp + out > room) {
                ramp = Math.max(16, ramp * room / (ramp + out));
            }
            /// No lagoon, or no room for one: just blend from the edge back to the ground.
            if (seam.width() <= 0 || ramp + lagoon + BANK + 8 > band) {
                // The test above leaves room for a 3-block bank and at least 8 blocks of outer
                // rise. This blend uses the unwarped distance and reaches the ground at the band's
                // end.
                double u = Math.min(1f, dist[i] / band);
                set(target, ground, i, (int) Math.round(from + (ground[i] - from) * smooth(u)));
                zone[i] = Zone.OUTER;
                continue;
            }
            /// Where the lagoon starts and ends, in warped distance.
            double start = ramp + (Noise.value3(seed + 43, x / 20.0, 0, z / 20.0) - 0.5) * 16
                + (Noise.value3(seed + 53, x / 7.0, 0, z / 7.0) - 0.5) * 8;
            double end = start + lagoon + (Noise.value3(seed + 44, x / 16.0, 0, z / 16.0) - 0.5) * 12
                + (Noise.value3(seed + 45, x / 5.0, 0, z / 5.0) - 0.5) * 4;
            // Stored even where the cell is later left as NONE.
            shore[i] = (float) end;

            // Cells left here keep target and water at SAME.
            if (wl[i] != SAME && wl[i] <= level && (d < start || d >= end)) {
                /// Existing water at or below the new level outside the lagoon stays as it is.
                zone[i] = Zone.NONE;
                continue;
            }
            if (d < start) {
                /// The shore ramp from the edge down to one above the water level.
                double u0 = Math.max(0, d / start);
                // The sin term vanishes at u0 0 and 1, so the ramp still starts at the edge height
                // and ends one above the water.
                double u = Math.max(0, Math.min(1,
                    u0 + (Noise.value3(seed + 57, x / 40.0, 0, z / 40.0) - 0.5) * 0.3 * Math.sin(Math.PI * u0)));
                double y = from + (level + 1 - from) * smooth(u);
                /// Keep up to three blocks of the ground's own relief, fading out toward the water.
                double relief = Math.max(-3, Math.min(3, ground[i] - y)) * (1 - u) * smooth(Math.min(1, d / 6.0));
                set(target, ground, i, (int) Math.round(y + relief));
                zone[i] = Zone.SHORE;
            } else if (d < end) {
                /// Existing water below the level, or at the level over a deep bed, is left alone.
                if (wl[i] != SAME && (wl[i] < level || wl[i] == level && ground[i] < level - depthMax)) {
                    zone[i] = Zone.NONE;
                    continue;
                }
                double u = (d - start) / (end - start);
                // cut is 3 plus five times a noise value. Islets need that margin from both lagoon
                // ends and no existing water within three cells.
                double cut = 3 + Noise.value3(seed + 52, x / 6.0, 0, z / 6.0) * 5;
                if (Noise.value3(seed + 49, x / 11.0, 0, z / 11.0) > t.islet()
                    && d > start + cut && d < end - cut && !nearWater(w, h, wl, x, z, 3)) {
                    zone[i] = Zone.ISLET;
                    set(target, ground, i, level + 1 + (Noise.value3(seed + 51, x / 3.0, 0, z / 3.0) > 0.6 ? 1 : 0));
                } else {
                    /// Shallow at the edges, deepest in the middle of the lagoon.
                    int depth = 1 + (int) Math.round((depthMax - 1)
                        * Math.pow(Math.sin(Math.PI * u), 0.7) * (0.7 + 0.6 * Noise.value3(seed + 47, x / 7.0, 0, z / 7.0)));
                    // Depth is 1 at both lagoon ends and largest mid-lagoon; the 0.7 power widens
                    // the deep part. With depthMax 6, u 0.5 and a noise factor of 1, the depth is
                    // 6.
                    zone[i] = Zone.WATER;
                    water[i] = level;
                    // Always at least one block of water over the floor.
                    int floor = level - Math.max(1, depth);
                    /// Under existing water at the same level, never raise the bed.
                    set(target, ground, i, wl[i] == level ? Math.min(ground[i], floor) : floor);
                }
            } else {
                // Past the lagoon, existing water at or below the new level stays untouched.
                if (wl[i] != SAME && wl[i] <= level) {
                    zone[i] = Zone.NONE;
                } else if (d < end + BANK) {
                    /// The flat bank one or two blocks above the water.
                    zone[i] = Zone.BANK;
                    set(target, ground, i, level + 1 + (d >= end + 1.5 ? 1 : 0));
                } else {
                    /// The outer rise from the bank back to the ground.
                    double u = Math.min(1, Math.max(0,
                        (d - end - BANK) / Math.max(8, band - end - BANK)
                        + (Noise.value3(seed + 111, x / 14.0, 0, z / 14.0) - 0.5) * 0.25));
                    // to runs from the far ground toward the cell's own ground, so at u 1 the rise
                    // ends on untouched ground. At u 0 it starts two above the level, matching the
                    // bank's upper step.
                    double to = far[near[i]] + (ground[i] - far[near[i]]) * u;
                    set(target, ground, i, (int) Math.round(level + 2 + (to - level - 2) * smooth(u)));
                    zone[i] = Zone.OUTER;
                }
            }
        }

        // sinkStacks sees the lagoon before levels are merged and thin walls flooded; bodies()
        // reads only the existing water.
        sinkStacks(w, h, ground, wl, zone, target, water, joined, protectedCell, seam.seaLevel(), dist, band, seed);
        mergeSmallSteps(w, h, water, target, 2);
        floodThinWalls(w, h, zone, target, water, wl, bodies(w, h, wl, seam.seaLevel()));
        // ease runs both before and after hold, so the second smoothing sees the ground raised to
        // hold water. hold runs last so the returned water is held, within its eight passes, after
        // undulate and talus have moved ground and turned water into bank.
        ease(w, h, ground, zone, target, water, wl, dist, 3);
        hold(w, h, ground, wl, zone, target, water);
        ease(w, h, ground, zone, target, water, wl, dist, 4);
        undulate(w, h, ground, zone, target, water, dist, band, seed);
        talus(w, h, ground, zone, target, water, protectedCell);
        hold(w, h, ground, wl, zone, target, water);
        return new Plan(w, h, target, water, zone, dist, shore);
    }

    /** Adds low-frequency relief to dry shore and outer cells, faded out near the edge, near the
     *  water and toward the end of the band. */
    static void undulate(int w, int h, int[] ground, Zone[] zone, int[] target, int[] water, float[] dist,
                         int band, long seed) {
        float[] fromWater = waterDistance(w, h, water, 10);
        for (int i = 0; i < w * h; i++) {
            // Only dry, already reshaped shore and outer cells.
            if ((zone[i] != Zone.SHORE && zone[i] != Zone.OUTER) || water[i] != SAME || target[i] == SAME) continue;
            int x = i % w, z = i / w;
            // Each factor is zero at its limit: within 4 of the edge, within 2 of water, at the
            // band's end. Each is full at 16 from the edge, 8 from water and 16 inside the band's
            // end.
            double fade = smooth(Math.max(0, Math.min(1, (dist[i] - 4f) / 12.0)))
                * smooth(Math.max(0, Math.min(1, (fromWater[i] - 2f) / 6.0)))
                * smooth(Math.max(0, Math.min(1, (band - dist[i]) / 16.0)));
            if (fade <= 0) continue;
            double noise = (Noise.value3(seed + 161, x / 28.0, 0, z / 28.0) - 0.5) * 4.4
                + (Noise.value3(seed + 163, x / 9.0, 0, z / 9.0) - 0.5) * 1.4;
            set(target, ground, i, (int) Math.round(target[i] + noise * fade));
        }
    }

    /** Water within three blocks of an untouched cell standing six or more above that water
     *  becomes a sloped bank falling from that cell's height. */
    static void talus(int w, int h, int[] ground, Zone[] zone, int[] target, int[] water, boolean[] protect) {
        int n = w * h;
        int reach = 3;
        int[] top = new int[n];
        float[] d = new float[n];
        Arrays.fill(top, SAME);
        Arrays.fill(d, Float.MAX_VALUE);
        ArrayDeque<Integer> q = new ArrayDeque<>();
        for (int i = 0; i < n; i++) {
            // Seeds are untouched dry cells with new water as a cardinal neighbour six or more
            // below their ground. They keep d 0 and are not changed.
            if (zone[i] != Zone.NONE || water[i] != SAME) continue;
            int x = i % w, z = i / w;
            int lv = SAME;
            for (int k = 0; k < 4; k++) {
                int nx = x + DX[k], nz = z + DZ[k];
                if (nx >= 0 && nz >= 0 && nx < w && nz < h && water[nz * w + nx] != SAME)
                    lv = Math.max(lv, water[nz * w + nx]);
            }
            if (lv != SAME && ground[i] >= lv + 6) {
                top[i] = ground[i];
                d[i] = 0;
                q.add(i);
            }
        }
        while (!q.isEmpty()) {
            int i = q.poll(), x = i % w, z = i / w;
            for (int k = 0; k < 8; k++) {
                int nx = x + DX[k], nz = z + DZ[k];
                if (nx < 0 || nz < 0 || nx >= w || nz >= h) continue;
                int j = nz * w + nx;
                float nd = d[i] + (k < 4 ? 1 : 1.4142f);
                // Spreads only through new water, and no farther than reach.
                if (water[j] == SAME || nd >= d[j] || nd > reach) continue;
                d[j] = nd;
                top[j] = top[i];
                q.add(j);
            }
        }
        for (int i = 0; i < n; i++) {
            if (water[i] == SAME || top[i] == SAME || d[i] == 0) continue;
            int lv = water[i];
            water[i] = SAME;
            zone[i] = Zone.BANK;
            // Example: top 80 over level 62 gives 63 + round(17 * 0.75 * 0.8) = 73 at d 1, and 66
            // at d 3.
            target[i] = lv + 1 + (int) Math.round((top[i] - lv - 1) * (1.0F - d[i] / (reach + 1)) * 0.8);
        }
    }

    /** Makes every water cell held: water at the grid edge or beside ground too low to hold it turns
     *  into bank, low band ground beside it is raised, and water stepping down into lower water gets
     *  a rim. Repeats until nothing changes, at most eight passes. */
    static void hold(int w, int h, int[] ground, int[] wl, Zone[] zone, int[] target, int[] water) {
        // Capped at eight passes, so a plan that keeps changing can return before every water cell
        // is held.
        for (int pass = 0; pass < 8; pass++) {
        boolean fixed = false;
        List<Integer> steps = new ArrayList<>();
        for (int i = 0; i < w * h; i++) {
            if (water[i] == SAME) continue;
            int x = i % w, z = i / w, lv = water[i];
            for (int k = 0; k < 4; k++) {
                int nx = x + DX[k], nz = z + DZ[k];
                // Water on the grid edge has no outer cell to hold it, so it becomes bank.
                if (nx < 0 || nz < 0 || nx >= w || nz >= h) {
                    toBank(target, water, zone, i);
                    fixed = true;
                    break;
                }
                int j = nz * w + nx;
                int other = waterAt(water, wl, zone, j);
                if (other == lv) continue;
                // break skips the cell's remaining neighbours this pass.
                if (other != SAME && other < lv) {
                    /// Water above lower water: handled by the rim pass below.
                    steps.add(i);
                    break;
                }
                // Lower and equal levels were handled above, so this only fires for a dry
                // neighbour or one holding existing water only. Higher new water beside is left to
                // that cell's own visit, where this cell counts as a step down.
                if ((other == SAME || other <= lv || water[j] == SAME) && surface(target, ground, j) < lv + 1) {
                    // A neighbour with water, or one outside the band, is not reshaped here, so
                    // the water cell itself gives way.
                    if (other != SAME || !zone[j].band()) {
                        toBank(target, water, zone, i);
                        fixed = true;
                        break;
                    }
                    /// Low band ground beside the water is raised to hold it.
                    target[j] = lv + 1;
                    if (zone[j] == Zone.OUTER || zone[j] == Zone.SHORE) zone[j] = Zone.BANK;
                    fixed = true;
                }
            }
        }
        // rim runs after the scan, so all step cells found this pass are converted together.
        if (!steps.isEmpty()) {
            rim(w, h, steps, target, water, zone);
            fixed = true;
        }
        if (!fixed) break;
        }
    }

    static void toBank(int[] target, int[] water, Zone[] zone, int i) {
        target[i] = water[i] + 1;
        water[i] = SAME;
        zone[i] = Zone.BANK;
    }

    /** Turns water at the given cells, and same-level water up to {@link #RIM} cells away, into a
     *  bank one above that level. */
    static void rim(int w, int h, List<Integer> starts, int[] target, int[] water, Zone[] zone) {
        ArrayDeque<int[]> q = new ArrayDeque<>();
        Set<Integer> seen = new HashSet<>();
        for (int s : starts) {
            // A cell already turned to bank, or listed twice, is skipped.
            if (water[s] == SAME || !seen.add(s)) continue;
            // An entry holds the index, the steps from a start cell and the level.
            q.add(new int[]{s, 0, water[s]});
        }
        while (!q.isEmpty()) {
            int[] e = q.poll();
            int i = e[0], lv = e[2];
            target[i] = lv + 1;
            water[i] = SAME;
            zone[i] = Zone.BANK;
            // Depths 0 to RIM - 1 are converted, so up to four cells along same-level water.
            if (e[1] + 1 >= RIM) continue;
            int x = i % w, z = i / w;
            for (int k = 0; k < 4; k++) {
                int nx = x + DX[k], nz = z + DZ[k];
                if (nx < 0 || nz < 0 || nx >= w || nz >= h) continue;
                int j = nz * w + nx;
                if (water[j] != lv || !seen.add(j)) continue;
                q.add(new int[]{j, e[1] + 1, lv});
            }
        }
    }

    /** Smooths dry band cells toward their 5x5 neighbourhood, more so farther from the edge, never
     *  dropping below one above adjacent water. */
    static void ease(int w, int h, int[] ground, Zone[] zone, int[] target, int[] water, int[] wl, float[] dist,
                     int passes) {
        int n = w * h;
        for (int pass = 0; pass < passes; pass++) {
            // Each pass reads only the heights of the previous pass.
            int[] next = target.clone();
            for (int i = 0; i < n; i++) {
                if (!zone[i].band() || water[i] != SAME || zone[i] == Zone.ISLET || target[i] == SAME) continue;
                int x = i % w, z = i / w;
                int sum = 0, cnt = 0, min = SAME;
                for (int dz = -2; dz <= 2; dz++) for (int dx = -2; dx <= 2; dx++) {
                    int nx = x + dx, nz = z + dz;
                    if (nx < 0 || nz < 0 || nx >= w || nz >= h) continue;
                    int j = nz * w + nx;
                    if (zone[j] == Zone.KEEP) continue;
                    int lv = waterAt(water, wl, zone, j);
                    // Water counts at its level, with existing water read through waterAt.
                    sum += lv != SAME ? lv : surface(target, ground, j);
                    cnt++;
                    // Only cardinal water sets the lower limit. min stays SAME, below any height,
                    // when there is none.
                    if (Math.abs(dx) + Math.abs(dz) == 1 && lv != SAME) min = Math.max(min, lv + 1);
                }
                // f is 0 up to distance 1 and 1 from distance 7. At distance 4, a cell at 70 with
                // average 66 moves to 68.
                double f = Math.min(1, Math.max(0, (dist[i] - 1f) / 6.0));
                int cur = surface(target, ground, i);
                int v = Math.max(min, (int) Math.round(cur + ((double) sum / cnt - cur) * f));
                set(next, ground, i, v);
            }
            System.arraycopy(next, 0, target, 0, n);
        }
    }

    /** Fades the plan back to the original ground within `ring` blocks of the grid border. */
    public static void fadeEdges(
            FoldPlanner.Plan p, int[] ground, int[] wl, int ring, long seed) {
        int w = p.w(), h = p.h();
        for (int i = 0; i < w * h; i++) {
            int x = i % w, z = i / w;
            // e is the distance to the nearest grid border.
            int e = Math.min(Math.min(x, z), Math.min(w - 1 - x, h - 1 - z));
            // Cells 4 or more past the ring are left alone, as are cells the fold did not shape;
            // the extra four leave room for the noise shift below.
            if (e >= ring + 4 || !p.zone()[i].band()) continue;
            double f = smooth(Math.max(0, Math.min(1,
                (e + (Noise.value3(seed + 121, x / 9.0, 0, z / 9.0) - 0.5) * 8) / ring)));
            // f reaching 1 keeps the plan. A smaller f blends water and shaped ground toward the
            // original ground and drops the cell's water.
            if (f >= 1) continue;
            int s = p.water()[i] != SAME ? p.water()[i] : surface(p.target(), ground, i);
            p.water()[i] = SAME;
            p.zone()[i] = Zone.OUTER;
            set(p.target(), ground, i, (int) Math.round(ground[i] + (s - ground[i]) * f));
        }
        // Fading removes water and lowers ground next to water, so hold runs again.
        hold(w, h, ground, wl, p.zone(), p.target(), p.water());
    }

    /// ---------------------------------------------------------------- shoreline extras

    /** Median ground height of the kept border cells around each border cell. */
    static int[] borderHeights(int w, int h, boolean[] keep, int[] ground) {
        int[] out = new int[w * h];
        Arrays.fill(out, SAME);
        // Median over border cells in a 13 x 13 window. The cell itself is one, so c is at least
        // 1; with an even count the upper middle value is taken.
        int r = 6;
        int[] buf = new int[(2 * r + 1) * (2 * r + 1)];
        for (int z = 0; z < h; z++) for (int x = 0; x < w; x++) {
            int i = z * w + x;
            if (!border(w, h, keep, i)) continue;
            int c = 0;
            for (int bz = Math.max(0, z - r); bz <= Math.min(h - 1, z + r); bz++)
                for (int bx = Math.max(0, x - r); bx <= Math.min(w - 1, x + r); bx++)
                    if (border(w, h, keep, bz * w + bx)) buf[c++] = ground[bz * w + bx];
            Arrays.sort(buf, 0, c);
            out[i] = buf[c / 2];
        }
        return out;
    }

    /** Median of the set edge values within `r` of each edge cell. */
    static int[] medianNearby(int w, int h, int[] edge, int r) {
        int[] out = edge.clone();
        // The buffer fits the (2r + 1)^2 window. The cell itself is set, so c is at least 1.
        int[] buf = new int[(2 * r + 1) * (2 * r + 1)];
        for (int i = 0; i < w * h; i++) {
            if (edge[i] == SAME) continue;
            int x = i % w, z = i / w, c = 0;
            for (int dz = -r; dz <= r; dz++) for (int dx = -r; dx <= r; dx++) {
                int nx = x + dx, nz = z + dz;
                if (nx >= 0 && nz >= 0 && nx < w && nz < h && edge[nz * w + nx] != SAME)
                    buf[c++] = edge[nz * w + nx];
            }
            Arrays.sort(buf, 0, c);
            out[i] = buf[c / 2];
        }
        return out;
    }

    /** The distance at (x, z), blended toward the distance at a noise-warped position as the cell
     *  gets farther from the edge, so the bands follow curves instead of the edge's outline. */
    static float warped(float[] dist, int w, int h, int x, int z, long seed) {
        float own = dist[z * w + x];
        // fade is 0 on the edge and 1 from 8 out. It scales both the shift and the blend, so
        // distances stay exact at the kept edge.
        double fade = Math.max(0, Math.min(1, own / 8.0));
        float d = dist[warp(w, h, x, z, seed, fade)];
        // A warped position out of reach reads -1 and falls back to the cell's own distance.
        return d < 0 ? own : (float) (own + (d - own) * fade);
    }

    /** Index of (x, z) displaced by two layers of noise, scaled by `amount` and clamped to the grid. */
    static int warp(int w, int h, int x, int z, long seed, double amount) {
        // The coarse layer is scaled by 2 * WARP and the fine one by 0.6 * WARP, both centred on
        // 0.5.
        double wx = (Noise.value3(seed + 71, x / WARP_SCALE, 0, z / WARP_SCALE) - 0.5) * 2 * WARP
            + (Noise.value3(seed + 73, x / 10.0, 0, z / 10.0) - 0.5) * WARP * 0.6;
        double wz = (Noise.value3(seed + 77, x / WARP_SCALE, 0, z / WARP_SCALE) - 0.5) * 2 * WARP
            + (Noise.value3(seed + 79, x / 10.0, 0, z / 10.0) - 0.5) * WARP * 0.6;
        // Clamping keeps the index inside the grid.
        int sx = Math.max(0, Math.min(w - 1, (int) Math.round(x + wx * amount)));
        int sz = Math.max(0, Math.min(h - 1, (int) Math.round(z + wz * amount)));
        return sz * w + sx;
    }

    /** Cells of water bodies that are the sea or at least {@link #LAKE} cells large; a body is a
     *  connected run of cells at one level. */
    static boolean[] bodies(int w, int h, int[] wl, int sea) {
        int n = w * h;
        boolean[] out = new boolean[n];
        boolean[] seen = new boolean[n];
        ArrayDeque<Integer> q = new ArrayDeque<>();
        List<Integer> body = new ArrayList<>();
        for (int s = 0; s < n; s++) {
            if (wl[s] == SAME || seen[s]) continue;
            body.clear();
            seen[s] = true;
            q.add(s);
            while (!q.isEmpty()) {
                int i = q.poll();
                int x = i % w, z = i / w;
                body.add(i);
                for (int k = 0; k < 4; k++) {
                    int nx = x + DX[k], nz = z + DZ[k];
                    if (nx < 0 || nz < 0 || nx >= w || nz >= h) continue;
                    int j = nz * w + nx;
                    if (!seen[j] && wl[j] == wl[s]) { seen[j] = true; q.add(j); }
                }
            }
            // With no sea (SAME), no body matches sea, so only bodies of LAKE cells or more count.
            if (wl[s] != sea && body.size() < LAKE) continue;
            for (int i : body) {
                out[i] = true;
            }
        }
        return out;
    }

    /** Untouched dry patches enclosed by water: small ones beside a bank are raised into it, small
     *  ones elsewhere are flooded, and bigger ones inside the band become islets. */
    static void sinkStacks(
            int w, int h, int[] ground, int[] wl, Zone[] zone, int[] target, int[] water,
            boolean[] joined, boolean[] protect, int sea, float[] dist, int band, long seed) {
        // Without a sea nothing is sunk.
        if (sea == SAME) return;
        int n = w * h;
        boolean[] seen = new boolean[n];
        // Patches are untouched, unjoined, dry and unprotected cells, grown through all eight
        // neighbours.
        IntPredicate stack = idx ->
            zone[idx] == Zone.NONE && !joined[idx] && wl[idx] == SAME
                && (protect == null || !protect[idx]);
        for (int s = 0; s < n; s++) {
            if (seen[s] || !stack.test(s)) continue;
            List<Integer> part = new ArrayList<>();
            ArrayDeque<Integer> q = new ArrayDeque<>();
            q.add(s);
            seen[s] = true;
            int floor = Integer.MAX_VALUE, level = SAME, bank = SAME;
            boolean edge = false, against = false, inBand = true;
            while (!q.isEmpty()) {
                int i = q.poll();
                int x = i % w, z = i / w;
                part.add(i);
                if (dist[i] < 0 || dist[i] >= band) inBand = false;
                for (int k = 0; k < 8; k++) {
                    int nx = x + DX[k], nz = z + DZ[k];
                    if (nx < 0 || nz < 0 || nx >= w || nz >= h) { edge = true; continue; }
                    int j = nz * w + nx;
                    if (!stack.test(j)) {
                        // Only new water or sea counts. Existing water at another level beside an
                        // untouched cell counts as unshaped ground and opens the patch.
                        int lv = water[j] != SAME ? water[j] : (wl[j] == sea ? sea : SAME);
                        if (lv != SAME) {
                            level = Math.max(level, lv);
                            // floor is the lowest bed beside the patch: the new floor under new
                            // water, the ground under the sea.
                            floor = Math.min(floor, water[j] != SAME ? target[j] : ground[j]);
                        } else if (zone[j].band() && zone[j] != Zone.KEEP
                                && target[j] != SAME && (protect == null || !protect[j])) {
                            against = true;
                            bank = Math.max(bank, target[j]);
                        } else {
                            /// Ground the band never shaped: the patch is not enclosed.
                            edge = true;
                        }
                    } else if (!seen[j]) { seen[j] = true; q.add(j); }
                }
            }
            // Only patches fully enclosed and touching water are changed.
            if (edge || level == SAME) continue;
            if (against) {
                // Bigger patches against the band are left, even when small enough to flood.
                if (part.size() > SPIKE) continue;
                for (int i : part) {
                    // A cell standing above the tallest neighbouring bank drops to it, but never
                    // below one above the water.
                    zone[i] = Zone.BANK;
                    set(target, ground, i, Math.max(level + 1, Math.min(ground[i], bank)));
                }
                continue;
            }
            // Example at level 62: a bed of 50 gives a floor of 56, a bed of 61 gives 60, so depth
            // stays 2 to 6.
            if (part.size() <= STACK) {
                for (int i : part) {
                    zone[i] = Zone.WATER;
                    water[i] = level;
                    set(target, ground, i, Math.min(level - 2, Math.max(floor, level - 6)));
                }
                continue;
            }
            // Islets need the whole patch inside the band and at most ISLAND cells; they are only
            // ever lowered, to one or two above the water.
            if (part.size() > ISLAND || !inBand) continue;
            for (int i : part) {
                int x = i % w, z = i / w;
                zone[i] = Zone.ISLET;
                set(target, ground, i, Math.min(ground[i],
                    level + 1 + (Noise.value3(seed + 51, x / 3.0, 0, z / 3.0) > 0.6 ? 1 : 0)));
            }
        }
    }

    /** Distance to the nearest water cell, up to `reach`; farther cells read reach + 1. */
    static float[] waterDistance(int w, int h, int[] water, int reach) {
        float[] d = new float[w * h];
        // reach + 1 marks cells beyond reach.
        Arrays.fill(d, reach + 1);
        ArrayDeque<Integer> q = new ArrayDeque<>();
        for (int i = 0; i < w * h; i++) if (water[i] != SAME) { d[i] = 0; q.add(i); }
        while (!q.isEmpty()) {
            int i = q.poll(), x = i % w, z = i / w;
            for (int k = 0; k < 8; k++) {
                int nx = x + DX[k], nz = z + DZ[k];
                if (nx < 0 || nz < 0 || nx >= w || nz >= h) continue;
                int j = nz * w + nx;
                float nd = d[i] + (k < 4 ? 1 : 1.4142f);
                if (nd >= d[j] || nd > reach) continue;
                d[j] = nd;
                q.add(j);
            }
        }
        return d;
    }

    /** A field level snapped down to a multiple of four, raised to the sea if it would lie less
     *  than four above it, and snapped to the adopted level when within four of it. */
    static int level(double field, int adopt, int sea) {
        // floor, not truncation, so negatives snap down too: 65.3 gives 64, -3 gives -4.
        int level = (int) Math.floor(field / STEP) * STEP;
        // With sea 62, a snapped 64 lies below 66 and becomes 62.
        if (sea != SAME && level < sea + 4) level = sea;
        // The adopted level is applied last, so field 65.3 next to water at 63 gives 63.
        if (adopt != SAME && Math.abs(field - adopt) <= 4) level = adopt;
        return level;
    }

    /** Average ground height of a ring farther out from each edge cell, gathered over the edge
     *  cells within `r`; falls back to the edge height where nothing lies out there. */
    static int[] landFar(int w, int h, int[] ground, float[] dist, int[] near, int[] edge, int band, int r) {
        int n = w * h;
        long[] sum = new long[n];
        int[] cnt = new int[n];
        /// The ring lies between 40% and 90% of the band, capped at 60 and 140 blocks.
        double lo = Math.min(60, band * 0.4), hi = Math.min(140, band * 0.9);
        // Ring example: band 100 gives 40 to 90, band 200 gives 60 to 140.
        for (int i = 0; i < n; i++) {
            if (near[i] < 0 || dist[i] < lo || dist[i] > hi) continue;
            // Each ring cell adds to its nearest edge cell; long sums keep large tallies from
            // overflowing.
            sum[near[i]] += ground[i];
            cnt[near[i]]++;
        }
        int[] out = new int[n];
        Arrays.fill(out, SAME);
        for (int i = 0; i < n; i++) {
            if (edge[i] == SAME) continue;
            int x = i % w, z = i / w;
            long s = 0;
            int c = 0;
            // Pooling the tallies of edge cells within r smooths the result along the edge.
            for (int dz = -r; dz <= r; dz++) for (int dx = -r; dx <= r; dx++) {
                int nx = x + dx, nz = z + dz;
                if (nx < 0 || nz < 0 || nx >= w || nz >= h) continue;
                s += sum[nz * w + nx];
                c += cnt[nz * w + nx];
            }
            out[i] = c == 0 ? edge[i] : (int) Math.round((double) s / c);
        }
        return out;
    }

    /** Box blur that only counts cells where `use` holds; uses summed-area tables. */
    static double[] blurIn(int w, int h, double[] v, boolean[] use, int r) {
        // One extra row and column of zeros means a window edge at 0 needs no special case.
        double[] sum = new double[(w + 1) * (h + 1)];
        int[] cnt = new int[(w + 1) * (h + 1)];
        for (int z = 0; z < h; z++) {
            for (int x = 0; x < w; x++) {
                int i = z * w + x;
                int k = (z + 1) * (w + 1) + (x + 1);
                sum[k] = (use[i] ? v[i] : 0) + sum[k - 1] + sum[k - (w + 1)] - sum[k - (w + 1) - 1];
                cnt[k] = (use[i] ? 1 : 0) + cnt[k - 1] + cnt[k - (w + 1)] - cnt[k - (w + 1) - 1];
            }
        }
        double[] out = new double[w * h];
        for (int z = 0; z < h; z++) {
            for (int x = 0; x < w; x++) {
                // The window is clipped to the grid; r 8 gives up to 17 x 17.
                int x0 = Math.max(0, x - r), x1 = Math.min(w, x + r + 1);
                int z0 = Math.max(0, z - r), z1 = Math.min(h, z + r + 1);
                double s = sum[z1 * (w + 1) + x1] - sum[z0 * (w + 1) + x1]
                         - sum[z1 * (w + 1) + x0] + sum[z0 * (w + 1) + x0];
                int c = cnt[z1 * (w + 1) + x1] - cnt[z0 * (w + 1) + x1]
                      - cnt[z1 * (w + 1) + x0] + cnt[z0 * (w + 1) + x0];
                // A window with no used cell keeps the cell's own value.
                out[z * w + x] = c == 0 ? v[z * w + x] : s / c;
            }
        }
        return out;
    }

    /** Band cells reachable from the kept edge without crossing cells at or below the sea; band
     *  cells at or below the sea count as joined too. */
    static boolean[] joined(int w, int h, boolean[] keep, boolean[] band, int[] wl, int sea) {
        boolean[] out = new boolean[w * h];
        ArrayDeque<Integer> q = new ArrayDeque<>();
        // Open means a band cell that is dry or holds existing water above the sea. Without a sea
        // all band cells are open.
        IntPredicate open = idx -> band[idx]
            && (wl[idx] == SAME || sea == SAME || wl[idx] > sea);
        for (int i = 0; i < w * h; i++) if (keep[i] && border(w, h, keep, i)) q.add(i);
        while (!q.isEmpty()) {
            int i = q.poll(), x = i % w, z = i / w;
            for (int k = 0; k < 4; k++) {
                int nx = x + DX[k], nz = z + DZ[k];
                if (nx < 0 || nz < 0 || nx >= w || nz >= h) continue;
                int j = nz * w + nx;
                if (out[j] || !open.test(j)) continue;
                out[j] = true;
                q.add(j);
            }
        }
        // Band cells at or below the sea count as joined, so the main loop still reaches them.
        for (int i = 0; i < w * h; i++) if (band[i] && !open.test(i)) out[i] = true;
        return out;
    }

    /** Is there existing water within `r` of (x, z)? */
    static boolean nearWater(int w, int h, int[] wl, int x, int z, int r) {
        // Square window, including (x, z) itself.
        for (int dz = -r; dz <= r; dz++) for (int dx = -r; dx <= r; dx++) {
            int nx = x + dx, nz = z + dz;
            if (nx >= 0 && nz >= 0 && nx < w && nz < h && wl[nz * w + nx] != SAME) return true;
        }
        return false;
    }

    static void set(int[] target, int[] ground, int i, int y) {
        // A height equal to the ground is stored as SAME, so changes() stays false for it.
        target[i] = (y == ground[i]) ? SAME : y;
    }

    /** Where a cell stands after the writes made so far (or its ground). */
    static int surface(int[] target, int[] ground, int i) {
        return target[i] != SAME ? target[i] : ground[i];
    }

    /// ---------------------------------------------------------------- base geometry

    /** Distance from the kept area, up to band + 4, plus the index of the nearest kept cell. */
    static void distance(int w, int h, boolean[] keep, int band, float[] dist, int[] near) {
        Arrays.fill(dist, Float.MAX_VALUE);
        Arrays.fill(near, -1);
        ArrayDeque<Integer> q = new ArrayDeque<>();
        for (int i = 0; i < w * h; i++) {
            if (keep[i]) {
                dist[i] = 0;
                near[i] = i;
                if (border(w, h, keep, i)) q.add(i);
            }
        }
        // Re-queueing a cell whenever a shorter path reaches it lets the FIFO queue settle on
        // chamfer distances (1 straight, 1.4142 diagonal). near carries the border cell that the
        // shortest path came from.
        while (!q.isEmpty()) {
            int i = q.poll(), x = i % w, z = i / w;
            for (int k = 0; k < 8; k++) {
                int nx = x + DX[k], nz = z + DZ[k];
                if (nx < 0 || nz < 0 || nx >= w || nz >= h) continue;
                int j = nz * w + nx;
                float d = dist[i] + (k < 4 ? 1 : 1.4142f);
                // Kept cells stay at 0, and spreading stops past band + 4.
                if (keep[j] || d >= dist[j] || d > band + 4) continue;
                dist[j] = d;
                near[j] = near[i];
                q.add(j);
            }
        }
        /// Cells out of reach read -1.
        for (int i = 0; i < w * h; i++) if (dist[i] == Float.MAX_VALUE) dist[i] = -1;
    }

    static boolean border(int w, int h, boolean[] keep, int i) {
        int x = i % w, z = i / w;
        // Only four neighbours count; the grid edge alone does not make a cell a border.
        return keep[i] && (
            (x > 0 && !keep[i - 1]) || (x < w - 1 && !keep[i + 1])
            || (z > 0 && !keep[i - w]) || (z < h - 1 && !keep[i + w])
        );
    }

    /** Level of the nearest sea or lake cell within `reach`, or {@link #SAME}. */
    static int[] nearestWater(int w, int h, int[] wl, int sea, int reach) {
        int n = w * h;
        int[] out = new int[n];
        float[] d = new float[n];
        Arrays.fill(out, SAME);
        Arrays.fill(d, Float.MAX_VALUE);
        // Only sea and lake bodies seed, so smaller ponds are never adopted.
        boolean[] big = bodies(w, h, wl, sea);
        ArrayDeque<Integer> q = new ArrayDeque<>();
        for (int i = 0; i < n; i++) {
            if (big[i]) {
                out[i] = wl[i];
                d[i] = 0;
                q.add(i);
            }
        }
        while (!q.isEmpty()) {
            int i = q.poll(), x = i % w, z = i / w;
            for (int k = 0; k < 8; k++) {
                int nx = x + DX[k], nz = z + DZ[k];
                if (nx < 0 || nz < 0 || nx >= w || nz >= h) continue;
                int j = nz * w + nx;
                float nd = d[i] + (k < 4 ? 1 : 1.4142f);
                // Cells past reach keep SAME; on a tie, the body whose front arrived first wins.
                if (nd >= d[j] || nd > reach) continue;
                d[j] = nd;
                out[j] = out[i];
                q.add(j);
            }
        }
        return out;
    }

    /** The water level at a cell: new water, or existing water where the fold leaves the cell alone. */
    static int waterAt(int[] water, int[] wl, Zone[] zone, int j) {
        if (water[j] != SAME) return water[j];
        // A shaped band cell without new water reads dry, even where existing water lay.
        return zone[j] == Zone.NONE || zone[j] == Zone.KEEP ? wl[j] : SAME;
    }

    /** Floods dry band cells that have water at the same level on both sides along an axis, within
     *  two cells. Up to four passes, stopping when nothing changes. */
    static void floodThinWalls(
            int w, int h, Zone[] zone, int[] target, int[] water, int[] wl, boolean[] big) {
        for (int pass = 0; pass < 4; pass++) {
            int changed = 0;
            // New water lands in next, so across sees it only from the next pass; zone and target
            // change at once.
            int[] next = water.clone();
            for (int i = 0; i < w * h; i++) {
                if (water[i] != SAME || !zone[i].band()) continue;
                int x = i % w, z = i / w;
                // Stops at the first axis that floods the cell.
                for (int axis = 0; axis < 2 && next[i] == SAME; axis++) {
                    int a = across(w, h, zone, water, wl, big, i, x, z, axis, -1);
                    int b = across(w, h, zone, water, wl, big, i, x, z, axis, 1);
                    // Needs the same level on both sides.
                    if (a == SAME || a != b) continue;
                    next[i] = a;
                    zone[i] = Zone.WATER;
                    // target is passed as both arrays, so this is SAME exactly when the cell has
                    // no new height. Such a cell gets a floor one below the level; a shaped cell
                    // is only ever lowered to it.
                    target[i] = Math.min(surface(target, target, i) == SAME ? a - 1 : target[i], a - 1);
                    changed++;
                }
            }
            System.arraycopy(next, 0, water, 0, water.length);
            if (changed == 0) break;
        }
    }

    /** The water level found within two cells from i in direction `dir` along `axis`: new water,
     *  or a sea or lake cell outside the band; {@link #SAME} if a non-band cell comes first. */
    private static int across(int w, int h, Zone[] zone, int[] water, int[] wl, boolean[] big,
                              int i, int x, int z, int axis, int dir) {
        for (int k = 1; k <= 2; k++) {
            int nx = x + (axis == 0 ? dir * k : 0), nz = z + (axis == 1 ? dir * k : 0);
            if (nx < 0 || nz < 0 || nx >= w || nz >= h) return SAME;
            int j = nz * w + nx;
            // Existing sea or lake water counts only outside the band.
            int lv = water[j] != SAME ? water[j] : big[j] && !zone[j].band() ? wl[j] : SAME;
            // A dry cell outside the band ends the search. A dry band cell lets it look one cell
            // further.
            if (lv == SAME && !zone[j].band()) return SAME;
            if (lv != SAME) return lv;
        }
        return SAME;
    }

    /** Lowers water that stands at most `maxStep` above adjacent water to that level, spreading from
     *  the lowest levels up, and keeps the floor below the new level. */
    static void mergeSmallSteps(int w, int h, int[] water, int[] target, int maxStep) {
        // Lowest levels come out first, so lowering spreads up from the bottom.
        PriorityQueue<long[]> q = new PriorityQueue<>(Comparator.comparingLong(e -> e[0]));
        for (int i = 0; i < w * h; i++) if (water[i] != SAME) q.add(new long[]{water[i], i});
        while (!q.isEmpty()) {
            long[] e = q.poll();
            int i = (int) e[1];
            // Entries are not removed when a level drops; a stale entry whose level no longer
            // matches is skipped.
            if (water[i] != e[0]) continue;
            int x = i % w, z = i / w;
            for (int k = 0; k < 4; k++) {
                int nx = x + DX[k], nz = z + DZ[k];
                if (nx < 0 || nz < 0 || nx >= w || nz >= h) continue;
                int j = nz * w + nx;
                if (water[j] == SAME || water[j] <= water[i]) continue;
                // Merges only against the current lower level, so a chain never drops by more than
                // maxStep: 60, 62, 64 in a row becomes 60, 60, 64.
                if (water[j] - water[i] <= maxStep) {
                    water[j] = water[i];
                    // A floor at or above the new level drops to one below it; unchanged cells
                    // stay SAME.
                    if (target[j] != SAME && target[j] >= water[j]) target[j] = water[j] - 1;
                    q.add(new long[]{water[j], j});
                }
            }
        }
    }

    /** Smoothstep on [0, 1]. */
    static double smooth(double t) {
        // 0, 0.5 and 1 map to themselves, with zero slope at both ends.
        return t * t * (3 - 2 * t);
    }
}
