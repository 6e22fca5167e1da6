// Stand-in for Minecraft's FenceGateBlock: a gate facing the placer that opens by hand and sits lower between two walls (IN_WALL).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.WoodType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Picks FACING and IN_WALL on placement and updates IN_WALL from the two side neighbours. On use
 * it closes, or opens away from the player.
 */
public class FenceGateBlock extends HorizontalDirectionalBlock {
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;
    public static final BooleanProperty IN_WALL = BlockStateProperties.IN_WALL;
    private final WoodType type;

    public FenceGateBlock(WoodType type, Properties properties) {
        super(properties);
        this.type = type;
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH).setValue(OPEN, false)
            .setValue(POWERED, false).setValue(IN_WALL, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, OPEN, POWERED, IN_WALL);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        double top = state.getValue(IN_WALL) ? 13 : 16, bottom = state.getValue(IN_WALL) ? 2 : 5;
        return state.getValue(FACING).getAxis() == Direction.Axis.X
            ? Block.box(6, bottom, 0, 10, top, 16) : Block.box(0, bottom, 6, 16, top, 10);
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        if (state.getValue(OPEN)) return Shapes.empty();
        return state.getValue(FACING).getAxis() == Direction.Axis.X
            ? Block.box(6, 0, 0, 10, 24, 16) : Block.box(0, 0, 6, 16, 24, 10);
    }

    /** A gate joins a fence or wall on the sides its frame runs toward. */
    public static boolean connectsToDirection(BlockState state, Direction direction) {
        return state.getValue(FACING).getAxis() == direction.getClockWise().getAxis();
    }

    /**
     * Tests for the WallBlock class, where Minecraft tests the walls block tag.
     */
    private static boolean isWall(BlockState state) { return state.getBlock() instanceof WallBlock; }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        Direction facing = context.getHorizontalDirection();
        Direction side = facing.getClockWise();
        boolean inWall = isWall(level.getBlockState(pos.relative(side))) || isWall(level.getBlockState(pos.relative(side.getOpposite())));
        // OPEN and POWERED stay false here even beside a redstone signal, unlike Minecraft.
        return defaultBlockState().setValue(FACING, facing).setValue(IN_WALL, inWall);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState,
            LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        if (direction.getAxis() != state.getValue(FACING).getClockWise().getAxis())
            return super.updateShape(state, direction, neighborState, level, pos, neighborPos);
        boolean inWall = isWall(neighborState) || isWall(level.getBlockState(pos.relative(direction.getOpposite())));
        return state.setValue(IN_WALL, inWall);
    }

    /** Opens away from the player, or closes. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        BlockState next;
        if (state.getValue(OPEN)) {
            next = state.setValue(OPEN, false);
        } else {
            Direction look = player.getDirection();
            next = state.getValue(FACING) == look.getOpposite() ? state.setValue(FACING, look).setValue(OPEN, true) : state.setValue(OPEN, true);
        }
        // No sound or game event is sent here, unlike Minecraft.
        level.setBlock(pos, next, 10);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
