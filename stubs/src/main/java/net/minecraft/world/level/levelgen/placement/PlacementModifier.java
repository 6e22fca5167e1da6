// Stand-in for Minecraft's PlacementModifier: narrows where a placed feature goes; only "minecraft:block_predicate_filter" is read.
package net.minecraft.world.level.levelgen.placement;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.blockpredicates.BlockPredicate;

public class PlacementModifier {
    public static final Codec<PlacementModifier> CODEC = Codec.STRING.dispatch("type",
            m -> "minecraft:block_predicate_filter",
            type -> BlockPredicate.CODEC.fieldOf("predicate").xmap(PlacementModifier::new, m -> m.predicate));

    private final BlockPredicate predicate;

    PlacementModifier(BlockPredicate predicate) {
        this.predicate = predicate;
    }

    /** Whether the feature may go at pos. */
    public boolean test(WorldGenLevel level, BlockPos pos) {
        return predicate.test(level, pos);
    }
}
