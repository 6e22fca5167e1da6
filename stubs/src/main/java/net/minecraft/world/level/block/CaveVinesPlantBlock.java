// Stand-in for Minecraft's CaveVinesPlantBlock: a body piece of a hanging cave vine; it becomes a tip when nothing hangs below it.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * This stub has no berry picking and no bone meal. In Minecraft, using a body piece that has
 * berries drops glow berries, and bone meal can make berries appear.
 */
public class CaveVinesPlantBlock extends Block implements CaveVines {
    private static final VoxelShape SHAPE = Block.box(1, 0, 1, 15, 16, 15);

    public CaveVinesPlantBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(BERRIES, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BERRIES);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return SHAPE; }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) { return CaveVinesBlock.hangs(level, pos); }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState,
            LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        if (direction == Direction.UP && !state.canSurvive(level, pos)) level.scheduleTick(pos, this, 1);
        if (direction == Direction.DOWN && !neighborState.is(this) && !neighborState.is(Blocks.CAVE_VINES)) {
            return Blocks.CAVE_VINES.defaultBlockState().setValue(CaveVinesBlock.AGE, level.getRandom().nextInt(25))
                .setValue(BERRIES, state.getValue(BERRIES));
        }
        return super.updateShape(state, direction, neighborState, level, pos, neighborPos);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (!state.canSurvive(level, pos)) level.destroyBlock(pos, true);
    }
}
