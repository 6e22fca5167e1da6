// Stand-in for Minecraft's SignItem: places a standing sign, or the wall sign on a wall face.
package net.minecraft.world.item;

import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class SignItem extends BlockItem {
    private final Block wallBlock;

    public SignItem(Properties properties, Block standingBlock, Block wallBlock) {
        super(standingBlock, properties);
        this.wallBlock = wallBlock;
        BY_BLOCK.putIfAbsent(wallBlock, this);
    }

    @Override
    protected BlockState getPlacementState(BlockPlaceContext context) {
        // Minecraft tries each nearest looking direction; this stub decides by clicked face alone.
        Block chosen = context.getClickedFace().getAxis().isHorizontal() ? wallBlock : getBlock();
        BlockState state = chosen.getStateForPlacement(context);
        return state != null && state.canSurvive(context.getLevel(), context.getClickedPos()) ? state : null;
    }
}
