package de.pelderix.tinfoil.logic.fold;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SplittableRandom;

/**
 * Bonsai trees in the classical styles: informal upright, slanting, windswept,
 * semi-cascade, literati.
 *
 * Pure geometry from a seed: the same seed always grows the same tree.
 */
public final class Bonsai {
    private Bonsai() {}

    public enum Style { INFORMAL_UPRIGHT, SLANTING, WINDSWEPT, SEMI_CASCADE, LITERATI }

    /** What a part is made of: trunk and branch are wood, pad and liana are foliage. */
    public enum Kind { TRUNK, BRANCH, PAD, LIANA }

    /** One voxel of the tree, relative to the trunk base at {@code (0,0,0)}.
     *  {@code axis} orients its log block: 0 up/down, 1 east-west, 2 north-south. */
    public record Part(int x, int y, int z, Kind kind, int axis) {}

    /** Grows a complete tree of the given style from the seed. */
    public static List<Part> grow(Style style, long seed) {
        // All randomness comes from one generator in a fixed call order. Adding, removing or
        // reordering any draw changes the tree for every existing seed.
        var r = new SplittableRandom(seed);
        // Keyed by packed position, so there is one part per voxel. Insertion order keeps the
        // output order the same for a given seed.
        var parts = new LinkedHashMap<Long, Part>();
        // dx is never 0, but dz can be -1, 0 or 1.
        int dx = r.nextBoolean() ? 1 : -1;
        int dz = r.nextInt(3) - 1;
        List<int[]> tips = new ArrayList<>();

        // trunk
        int[] top = switch (style) {
            case INFORMAL_UPRIGHT -> sCurve(parts, r, 5 + r.nextInt(3), 1);
            case SLANTING -> lean(parts, 4 + r.nextInt(3), dx, dz, 2);
            case WINDSWEPT -> lean(parts, 4 + r.nextInt(2), dx, dz, 1);
            case SEMI_CASCADE -> cascade(parts, r, dx, dz);
            case LITERATI -> sCurve(parts, r, 7 + r.nextInt(3), 0);
        };
        int trunkTop = top[1];
        // Top pad sits one above the trunk top. The fourth value is the pad radius: 1 for
        // literati, 2 otherwise.
        tips.add(new int[] { top[0], top[1] + 1, top[2], style == Style.LITERATI ? 1 : 2 });

        // branches: sides alternate, except windswept ones, which all point downwind
        int branches = switch (style) {
            case WINDSWEPT, INFORMAL_UPRIGHT, SLANTING -> 2 + r.nextInt(2);
            default -> 1;
        };
        List<Part> trunk = parts.values().stream().filter(p -> p.kind() == Kind.TRUNK).toList();
        for (int b = 0; b < branches; b++) {
            // Literati branches start two below the top. Other styles start at y = 2, spaced two
            // apart.
            int lo = style == Style.LITERATI ? trunkTop - 2 : 2;
            // Kept below the trunk top. Example: trunkTop 6 and b = 2 give min(5, 6 or 7) = 5.
            int y = Math.min(trunkTop - 1, lo + b * 2 + r.nextInt(2));
            Part from = trunk.stream().filter(p -> p.y() == y).findFirst().orElse(null);
            // No trunk voxel at this height means no branch. Such a branch also skips its later
            // draws (side, alongX, len).
            if (from == null) continue;
            int side = switch (style) {
                case WINDSWEPT -> dx;
                default -> b % 2 == 0 ? 1 : -1;
            };
            boolean alongX = style == Style.WINDSWEPT || r.nextBoolean();
            int len = 2 + r.nextInt(2);
            int bx = from.x(), bz = from.z();
            for (int k = 1; k <= len; k++) {
                bx += alongX ? side : 0;
                bz += alongX ? 0 : side;
                put(parts, bx, y, bz, Kind.BRANCH, alongX ? 1 : 2);
            }
            tips.add(new int[] { bx, y + 1, bz, 1 + r.nextInt(2) });
        }

        // Pads come after all wood, so put never turns wood into foliage. Overlapping pads simply
        // rewrite pad voxels.
        for (var t : tips) pad(parts, r, t[0], t[1], t[2], t[3]);
        // Runs last because it looks for pad voxels with nothing below them.
        lianas(parts, r);
        return List.copyOf(parts.values());
    }

    /** A one-block-per-step climb with a sine drift of amplitude {@code amp}; amp 0 is a plumb pole. */
    static int[] sCurve(Map<Long, Part> parts, SplittableRandom r, int height, int amp) {
        double phase = r.nextDouble() * Math.PI * 2;
        double freq = 0.7 + r.nextDouble() * 0.4;
        boolean alongX = r.nextBoolean();
        int px = 0, pz = 0;
        for (int y = 0; y < height; y++) {
            // Subtracting amp·sin(phase) makes off 0 at y = 0, so the trunk starts at the origin.
            // With amp 1, off stays within -2..2.
            int off = (int) Math.round(amp * Math.sin(y * freq + phase) - amp * Math.sin(phase));
            int x = alongX ? off : 0;
            int z = alongX ? 0 : off;
            // When the column shifts, a horizontal log at the previous level joins the old and new
            // columns.
            if (y > 0 && (x != px || z != pz)) put(parts, x, y - 1, z, Kind.TRUNK, alongX ? 1 : 2);
            put(parts, x, y, z, Kind.TRUNK, 0);
            px = x;
            pz = z;
        }
        return new int[] { px, height - 1, pz };
    }

    /** A leaning trunk: every {@code every} blocks the lean steps by {@code (dx,dz)}. */
    static int[] lean(Map<Long, Part> parts, int height, int dx, int dz, int every) {
        int x = 0, z = 0;
        for (int y = 0; y < height; y++) {
            // Example: every = 2 and height 5 step the lean at y = 2 and y = 4.
            if (y > 0 && y % every == 0) {
                if (dx != 0) {
                    x += dx;
                    // The connecting log goes one level down, beside the previous column.
                    put(parts, x, y - 1, z, Kind.TRUNK, 1);
                }
                if (dz != 0) {
                    z += dz;
                    put(parts, x, y - 1, z, Kind.TRUNK, 2);
                }
            }
            put(parts, x, y, z, Kind.TRUNK, 0);
        }
        return new int[] { x, height - 1, z };
    }

    /** Semi-cascade: grow up, sweep out, then drop two blocks at the far end. */
    static int[] cascade(Map<Long, Part> parts, SplittableRandom r, int dx, int dz) {
        int up = 2 + r.nextInt(2), out = 3 + r.nextInt(2);
        for (int y = 0; y < up; y++) put(parts, 0, y, 0, Kind.TRUNK, 0);
        int x = 0, z = 0, y = up - 1;
        for (int k = 1; k <= out; k++) {
            if (dx != 0) {
                x += dx;
                put(parts, x, y, z, Kind.TRUNK, 1);
            }
            if (dz != 0) {
                z += dz;
                put(parts, x, y, z, Kind.TRUNK, 2);
            }
            // The last two steps each drop one block. Example: up 2, out 3 ends the trunk at y =
            // -1, below the base.
            if (k > out - 2) {
                y--;
                put(parts, x, y, z, Kind.TRUNK, 0);
            }
        }
        return new int[] { x, y, z };
    }

    /** A flat oval pad with a smaller second layer on top. */
    static void pad(Map<Long, Part> parts, SplittableRandom r, int cx, int cy, int cz, int rad) {
        double rx = rad + 0.4 + r.nextDouble() * 0.6;
        double rz = rad + 0.2 + r.nextDouble() * 0.6;
        // The loop reaches rad+1 because the jittered radii can exceed rad by up to 1.
        for (int x = -rad - 1; x <= rad + 1; x++)
            for (int z = -rad - 1; z <= rad + 1; z++) {
                double e = (x * x) / (rx * rx) + (z * z) / (rz * rz);
                if (e <= 1) put(parts, cx + x, cy, cz + z, Kind.PAD, 0);
                // Inner ellipse (e ≤ 0.35) adds the smaller top layer.
                if (e <= 0.35) put(parts, cx + x, cy + 1, cz + z, Kind.PAD, 0);
            }
    }

    /** Lianas hang from about one in four pad blocks with nothing below, 1 to 4 blocks long. */
    static void lianas(Map<Long, Part> parts, SplittableRandom r) {
        List<Part> under = new ArrayList<>();
        for (Part p : parts.values())
            if (p.kind() == Kind.PAD && !parts.containsKey(key(p.x(), p.y() - 1, p.z()))) under.add(p);
        for (var p : under) {
            if (r.nextInt(4) != 0) continue;
            int len = 1 + r.nextInt(4);
            for (int k = 1; k <= len; k++) {
                long key = key(p.x(), p.y() - k, p.z());
                // A liana stops at the first occupied voxel.
                if (parts.containsKey(key)) break;
                parts.put(key, new Part(p.x(), p.y() - k, p.z(), Kind.LIANA, 0));
            }
        }
    }

    static void put(Map<Long, Part> parts, int x, int y, int z, Kind kind, int axis) {
        long k = key(x, y, z);
        Part old = parts.get(k);
        // wood, once placed, is never replaced
        if (old != null && (old.kind() == Kind.TRUNK || old.kind() == Kind.BRANCH)) return;
        parts.put(k, new Part(x, y, z, kind, axis));
    }

    /** Packed position for the dedupe map, each axis offset by 512. */
    static long key(int x, int y, int z) {
        // 20 bits per axis after the +512 offset. Coordinates must be at least -512; z is not
        // widened to long, so a negative sum would corrupt the key.
        return ((long) (x + 512) << 40) | ((long) (y + 512) << 20) | (z + 512);
    }
}
