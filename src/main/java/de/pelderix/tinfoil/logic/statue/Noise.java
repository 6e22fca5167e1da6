package de.pelderix.tinfoil.logic.statue;

/**
 * Smooth 3-D value noise: a hashed random value in [0,1) at every integer lattice point, blended
 * across each cell with smoothstep. Pure and thread-safe, so worldgen threads may call it.
 * Unlike gradient noise it varies between integer points too, which callers sampling whole
 * coordinates rely on.
 */
public final class Noise {
    private Noise() {}

    /** Noise in [0,1), deterministic in its four arguments. */
    public static double value3(long seed, double x, double y, double z) {
        int x0 = (int) Math.floor(x), y0 = (int) Math.floor(y), z0 = (int) Math.floor(z);
        double fx = smooth(x - x0), fy = smooth(y - y0), fz = smooth(z - z0);
        double v00 = lerp(fx, lattice(seed, x0, y0, z0), lattice(seed, x0 + 1, y0, z0));
        double v10 = lerp(fx, lattice(seed, x0, y0 + 1, z0), lattice(seed, x0 + 1, y0 + 1, z0));
        double v01 = lerp(fx, lattice(seed, x0, y0, z0 + 1), lattice(seed, x0 + 1, y0, z0 + 1));
        double v11 = lerp(fx, lattice(seed, x0, y0 + 1, z0 + 1), lattice(seed, x0 + 1, y0 + 1, z0 + 1));
        return lerp(fz, lerp(fy, v00, v10), lerp(fy, v01, v11));
    }

    private static double smooth(double t) { return t * t * (3 - 2 * t); }

    private static double lerp(double t, double a, double b) { return a + t * (b - a); }

    /** The lattice value: a 64-bit mix of the seed and the point, its top 53 bits as a fraction. */
    private static double lattice(long seed, int x, int y, int z) {
        long h = seed ^ x * 0x9E3779B97F4A7C15L ^ y * 0xC2B2AE3D27D4EB4FL ^ z * 0x165667B19E3779F9L;
        h = (h ^ (h >>> 30)) * 0xBF58476D1CE4E5B9L;
        h = (h ^ (h >>> 27)) * 0x94D049BB133111EBL;
        h ^= h >>> 31;
        return (h >>> 11) * 0x1.0p-53;
    }
}
