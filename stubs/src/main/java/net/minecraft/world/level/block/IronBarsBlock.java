// Stand-in for Minecraft's IronBarsBlock: panes and bars, joining other bars, walls and full faces (not leaves).
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.material.Fluids;

public class IronBarsBlock extends CrossCollisionBlock {
    public static final MapCodec<IronBarsBlock> CODEC = simpleCodec(IronBarsBlock::new);

    public IronBarsBlock(Properties properties) {
        super(1f, 1f, 16f, 16f, 16f, properties);
        registerDefaultState(defaultBlockState().setValue(NORTH, false).setValue(EAST, false)
            .setValue(SOUTH, false).setValue(WEST, false).setValue(WATERLOGGED, false));
    }

    @Override
    protected MapCodec<? extends IronBarsBlock> codec() { return CODEC; }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(NORTH, EAST, WEST, SOUTH, WATERLOGGED);
    }

    public final boolean attachsTo(BlockState state, boolean sturdy) {
        return (!isExceptionForConnection(state) && sturdy) || state.getBlock() instanceof IronBarsBlock
            || state.getBlock() instanceof WallBlock;
    }

    private boolean joins(BlockGetter level, BlockPos pos, Direction d) {
        BlockPos at = pos.relative(d);
        BlockState s = level.getBlockState(at);
        return attachsTo(s, s.isFaceSturdy(level, at, d.getOpposite()));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockGetter level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        return defaultBlockState().setValue(NORTH, joins(level, pos, Direction.NORTH)).setValue(EAST, joins(level, pos, Direction.EAST))
            .setValue(SOUTH, joins(level, pos, Direction.SOUTH)).setValue(WEST, joins(level, pos, Direction.WEST))
            .setValue(WATERLOGGED, context.getLevel().getFluidState(pos).getType() == Fluids.WATER);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState,
            LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        tickWater(state, level, pos);
        if (!direction.getAxis().isHorizontal()) return super.updateShape(state, direction, neighborState, level, pos, neighborPos);
        return state.setValue(PROPERTY_BY_DIRECTION.get(direction),
            attachsTo(neighborState, neighborState.isFaceSturdy(level, neighborPos, direction.getOpposite())));
    }
}
