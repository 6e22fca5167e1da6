// Stand-in for Minecraft's WorldgenRandom: a random source reseeded from the world seed and chunk or region coordinates.
package net.minecraft.world.level.levelgen;

import net.minecraft.util.RandomSource;

public class WorldgenRandom implements RandomSource {
    private final RandomSource source;

    public WorldgenRandom(RandomSource source) {
        this.source = source;
    }

    /** Seeds for the structure start of chunk (x, z). */
    public void setLargeFeatureSeed(long worldSeed, int x, int z) {
        setSeed(mix(mix(worldSeed, x), z));
    }

    /** Seeds for the placement cell (x, z) of a structure set with the given salt. */
    public void setLargeFeatureWithSalt(long worldSeed, int x, int z, int salt) {
        setSeed(mix(mix(mix(worldSeed, salt), x), z));
    }

    /** A SplitMix64 step over the running value and one more input. */
    private static long mix(long h, long v) {
        long z = h + 0x9E3779B97F4A7C15L * (v + 1);
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    @Override
    public void setSeed(long seed) {
        source.setSeed(seed);
    }

    @Override
    public int nextInt(int bound) {
        return source.nextInt(bound);
    }

    @Override
    public long nextLong() {
        return source.nextLong();
    }

    @Override
    public float nextFloat() {
        return source.nextFloat();
    }

    @Override
    public double nextDouble() {
        return source.nextDouble();
    }
}
