// Stand-in for Minecraft's RandomSource: a seeded, deterministic random generator (a 48-bit linear congruential one).
package net.minecraft.util;

/**
 * This stub has only a few of Minecraft's RandomSource methods: there is no nextInt(),
 * nextBoolean, nextGaussian or fork. Its unseeded create mixes System.nanoTime with the thread id
 * instead of using Minecraft's seed support.
 */
public interface RandomSource {

    static RandomSource create() { return create(System.nanoTime() ^ 0x5DEECE66DL * Thread.currentThread().threadId()); }

    static RandomSource create(long seed) { return new Lcg(seed); }

    void setSeed(long seed);

    int nextInt(int bound);

    long nextLong();

    float nextFloat();

    double nextDouble();

    /** The generator: the same 48-bit LCG as java.util.Random, so a seed always gives the same run. */
    final class Lcg implements RandomSource {
        private static final long MULTIPLIER = 0x5DEECE66DL;
        private static final long ADDEND = 0xBL;
        private static final long MASK = (1L << 48) - 1;
        private long seed;

        public Lcg(long seed) { setSeed(seed); }

        @Override
        public void setSeed(long seed) {
            this.seed = (seed ^ MULTIPLIER) & MASK;
        }

        private int next(int bits) {
            seed = (seed * MULTIPLIER + ADDEND) & MASK;
            return (int) (seed >>> (48 - bits));
        }

        @Override
        public int nextInt(int bound) {
            if (bound <= 0) throw new IllegalArgumentException("Bound must be positive");
            if ((bound & -bound) == bound) return (int) ((bound * (long) next(31)) >> 31);
            int bits;
            int val;
            do {
                bits = next(31);
                val = bits % bound;
            } while (bits - val + (bound - 1) < 0);
            return val;
        }

        @Override
        public long nextLong() { return ((long) next(32) << 32) + next(32); }

        @Override
        public float nextFloat() { return next(24) / (float) (1 << 24); }

        @Override
        public double nextDouble() { return (((long) next(26) << 27) + next(27)) * 0x1.0p-53; }
    }
}
