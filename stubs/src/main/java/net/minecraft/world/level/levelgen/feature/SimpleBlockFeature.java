// Stand-in for Minecraft's SimpleBlockFeature: places one block where it can survive; a double plant gets both halves.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.configurations.SimpleBlockConfiguration;

public class SimpleBlockFeature extends Feature<SimpleBlockConfiguration> {
    public SimpleBlockFeature(Codec<SimpleBlockConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<SimpleBlockConfiguration> ctx) {
        WorldGenLevel level = ctx.level();
        BlockPos pos = ctx.origin();
        BlockState state = ctx.config().toPlace().getState(ctx.random(), pos);
        if (!state.canSurvive(level, pos)) return false;
        if (state.getBlock() instanceof DoublePlantBlock) {
            if (!level.isEmptyBlock(pos.above())) return false;
            DoublePlantBlock.placeAt(level, state, pos, Block.UPDATE_CLIENTS);
        } else {
            level.setBlock(pos, state, Block.UPDATE_CLIENTS);
        }
        return true;
    }
}
