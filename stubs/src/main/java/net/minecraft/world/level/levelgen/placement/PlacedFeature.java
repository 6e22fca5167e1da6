// Stand-in for Minecraft's PlacedFeature: a configured feature with the modifiers that filter where it goes (read inline).
package net.minecraft.world.level.levelgen.placement;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

public record PlacedFeature(Holder<ConfiguredFeature<?, ?>> feature, List<PlacementModifier> placement) {
    /** An inline placed feature: {"feature": {inline configured feature}, "placement": [...]}. */
    public static final Codec<Holder<PlacedFeature>> CODEC = RecordCodecBuilder.<PlacedFeature>create(i -> i.group(
            ConfiguredFeature.DIRECT_CODEC.<Holder<ConfiguredFeature<?, ?>>>xmap(f -> Holder.direct(f), h -> h.value())
                    .fieldOf("feature").forGetter(PlacedFeature::feature),
            PlacementModifier.CODEC.listOf().optionalFieldOf("placement", List.of()).forGetter(PlacedFeature::placement)
    ).apply(i, PlacedFeature::new)).xmap(Holder::direct, Holder::value);

    /** Places the feature at pos if every modifier lets it. */
    public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos pos) {
        for (PlacementModifier m : placement) {
            if (!m.test(level, pos)) return false;
        }
        return feature.value().place(level, generator, random, pos);
    }
}
