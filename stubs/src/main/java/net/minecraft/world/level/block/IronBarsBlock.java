// Stand-in for Minecraft's IronBarsBlock: panes and bars, joining other bars, walls and full faces (not leaves).
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

public class IronBarsBlock extends CrossCollisionBlock {
    public IronBarsBlock(Properties properties) {
        super(1f, 1f, 16f, 16f, 16f, properties);
    }

    @Override
    protected boolean connectsTo(BlockState state, boolean sturdy, Direction side) {
        return (!isExceptionForConnection(state) && sturdy) || state.getBlock() instanceof IronBarsBlock
            || state.getBlock() instanceof WallBlock;
    }
}
