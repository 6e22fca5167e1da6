// Stand-in for Minecraft's BiomeSource: the biomes a generator gives before anything paints them; here one biome per dimension.
package net.minecraft.world.level.biome;

import java.util.Set;

import net.minecraft.core.Holder;

public class BiomeSource implements BiomeResolver {
    private final Holder<Biome> biome;

    /** A source giving the same biome everywhere. */
    public BiomeSource(Holder<Biome> biome) {
        this.biome = biome;
    }

    public Set<Holder<Biome>> possibleBiomes() {
        return Set.of(biome);
    }

    @Override
    public Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler) {
        return biome;
    }
}
