package de.pelderix.tinfoil.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Loose rubble in one to eight layers. It stacks, shapes and settles like snow layers, with the
 * same LAYERS property, but it is stone and never melts.
 */
public class RubbleBlock extends SnowLayerBlock {
    public RubbleBlock(Properties properties) {
        super(properties);
    }

    /** Snow melts here in bright light; rubble stays. */
    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }
}
