// Stand-in for Minecraft's FenceBlock: joins other fences, fence gates in line and full faces (not leaves).
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

public class FenceBlock extends CrossCollisionBlock {
    public FenceBlock(Properties properties) {
        super(2f, 2f, 16f, 16f, 24f, properties);
    }

    @Override
    protected boolean connectsTo(BlockState state, boolean sturdy, Direction side) {
        return state.getBlock() instanceof FenceBlock
            || (!isExceptionForConnection(state) && sturdy)
            || (state.getBlock() instanceof FenceGateBlock && FenceGateBlock.connectsToDirection(state, side));
    }
}
