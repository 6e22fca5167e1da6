// Stand-in for Minecraft's RandomPatchConfiguration: how many tries a random_patch makes, how far it spreads, and the placed feature it tries.
package net.minecraft.world.level.levelgen.feature.configurations;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public record RandomPatchConfiguration(int tries, int xzSpread, int ySpread, Holder<PlacedFeature> feature)
        implements FeatureConfiguration {
    public static final Codec<RandomPatchConfiguration> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.optionalFieldOf("tries", 128).forGetter(RandomPatchConfiguration::tries),
            Codec.INT.optionalFieldOf("xz_spread", 7).forGetter(RandomPatchConfiguration::xzSpread),
            Codec.INT.optionalFieldOf("y_spread", 3).forGetter(RandomPatchConfiguration::ySpread),
            PlacedFeature.CODEC.fieldOf("feature").forGetter(RandomPatchConfiguration::feature)
    ).apply(i, RandomPatchConfiguration::new));
}
