// Stand-in for Minecraft's CocoaBlock: a cocoa pod hanging on the jungle log it faces, growing in three ages (growth is not simulated).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class CocoaBlock extends HorizontalDirectionalBlock {
    public static final IntegerProperty AGE = BlockStateProperties.AGE_2;

    public CocoaBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH).setValue(AGE, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, AGE);
    }

    /** A pod 4, 6 or 8 px wide against the log side it faces. */
    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        int age = state.getValue(AGE);
        double w = 4 + age * 2, h = 5 + age * 2, lo = 8 - w / 2, hi = 8 + w / 2, y0 = 12 - h;
        return switch (state.getValue(FACING)) {
            case NORTH -> Block.box(lo, y0, 1, hi, 12, 1 + w);
            case SOUTH -> Block.box(lo, y0, 15 - w, hi, 12, 15);
            case WEST -> Block.box(1, y0, lo, 1 + w, 12, hi);
            default -> Block.box(15 - w, y0, lo, 15, 12, hi);
        };
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // Only a jungle log holds the pod here. Minecraft accepts any block in its jungle logs
        // tag, which also covers jungle wood and the stripped forms.
        return level.getBlockState(pos.relative(state.getValue(FACING))).is(Blocks.JUNGLE_LOG);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState,
            LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        return direction == state.getValue(FACING) && !state.canSurvive(level, pos) ? Blocks.AIR.defaultBlockState()
            : super.updateShape(state, direction, neighborState, level, pos, neighborPos);
    }
}
