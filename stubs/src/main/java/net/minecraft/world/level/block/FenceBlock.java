// Stand-in for Minecraft's FenceBlock: joins other fences, fence gates in line and full faces (not leaves).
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

public class FenceBlock extends CrossCollisionBlock {
    public static final MapCodec<FenceBlock> CODEC = simpleCodec(FenceBlock::new);

    public FenceBlock(Properties properties) {
        super(2f, 2f, 16f, 16f, 24f, properties);
        registerDefaultState(defaultBlockState().setValue(NORTH, false).setValue(EAST, false)
            .setValue(SOUTH, false).setValue(WEST, false).setValue(WATERLOGGED, false));
    }

    @Override
    protected MapCodec<? extends FenceBlock> codec() { return CODEC; }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(NORTH, EAST, WEST, SOUTH, WATERLOGGED);
    }

    /** Whether this fence joins the state beside it, seen from this fence toward {@code side}'s opposite. */
    public boolean connectsTo(BlockState state, boolean sturdy, Direction side) {
        return state.getBlock() instanceof FenceBlock
            || (!isExceptionForConnection(state) && sturdy)
            || (state.getBlock() instanceof FenceGateBlock && FenceGateBlock.connectsToDirection(state, side));
    }

    private boolean joins(BlockGetter level, BlockPos pos, Direction d) {
        BlockPos at = pos.relative(d);
        BlockState s = level.getBlockState(at);
        return connectsTo(s, s.isFaceSturdy(level, at, d.getOpposite()), d.getOpposite());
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
            connectsTo(neighborState, neighborState.isFaceSturdy(level, neighborPos, direction.getOpposite()), direction.getOpposite()));
    }
}
