// Stand-in for Minecraft's Climate: only the Sampler handle the biome calls pass along; the stand-in has no climate noise.
package net.minecraft.world.level.biome;

public final class Climate {
    private Climate() {}

    /** An empty sampler: the stand-in's biome sources do not sample climate. */
    public record Sampler() {
    }
}
