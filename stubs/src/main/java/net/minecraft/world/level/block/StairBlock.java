// Stand-in for Minecraft's StairBlock: stairs facing the placer, top or bottom, whose straight, inner or outer shape follows neighbouring stairs.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.StairsShape;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class StairBlock extends Block implements SimpleWaterloggedBlock {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    public static final EnumProperty<Half> HALF = BlockStateProperties.HALF;
    public static final EnumProperty<StairsShape> SHAPE = BlockStateProperties.STAIRS_SHAPE;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;
    protected final BlockState baseState;

    public StairBlock(BlockState baseState, Properties properties) {
        super(properties);
        this.baseState = baseState;
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH).setValue(HALF, Half.BOTTOM)
            .setValue(SHAPE, StairsShape.STRAIGHT).setValue(WATERLOGGED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, HALF, SHAPE, WATERLOGGED);
    }

    /** The full half-slab plus the raised quarters: the back half when straight, one quarter outer, three inner. */
    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        boolean top = state.getValue(HALF) == Half.TOP;
        VoxelShape shape = top ? Block.box(0, 8, 0, 16, 16, 16) : Block.box(0, 0, 0, 16, 8, 16);
        double y0 = top ? 0 : 8, y1 = top ? 8 : 16;
        Direction f = state.getValue(FACING);
        Direction left = f.getCounterClockWise();
        StairsShape s = state.getValue(SHAPE);
        for (Direction back : new Direction[] {f, f.getOpposite()}) {
            for (Direction side : new Direction[] {left, left.getOpposite()}) {
                boolean front = back == f;
                boolean isLeft = side == left;
                boolean raised = switch (s) {
                    case STRAIGHT -> front;
                    case OUTER_LEFT -> front && isLeft;
                    case OUTER_RIGHT -> front && !isLeft;
                    case INNER_LEFT -> front || isLeft;
                    case INNER_RIGHT -> front || !isLeft;
                };
                if (raised) shape = Shapes.or(shape, quarter(back, side, y0, y1));
            }
        }
        return shape;
    }

    private static VoxelShape quarter(Direction a, Direction b, double y0, double y1) {
        double x0 = 0, x1 = 16, z0 = 0, z1 = 16;
        for (Direction d : new Direction[] {a, b}) {
            switch (d) {
                case NORTH -> z1 = 8;
                case SOUTH -> z0 = 8;
                case WEST -> x1 = 8;
                case EAST -> x0 = 8;
                default -> { }
            }
        }
        return Block.box(x0, y0, z0, x1, y1, z1);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction face = context.getClickedFace();
        BlockPos pos = context.getClickedPos();
        boolean top = face == Direction.DOWN || (face != Direction.UP && context.getClickLocation().y - pos.getY() > 0.5);
        BlockState s = defaultBlockState().setValue(FACING, context.getHorizontalDirection())
            .setValue(HALF, top ? Half.TOP : Half.BOTTOM)
            .setValue(WATERLOGGED, context.getLevel().getFluidState(pos).getType() == Fluids.WATER);
        return s.setValue(SHAPE, getStairsShape(s, context.getLevel(), pos));
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState,
            LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        if (state.getValue(WATERLOGGED)) level.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(level));
        return direction.getAxis().isHorizontal()
            ? state.setValue(SHAPE, getStairsShape(state, level, pos))
            : super.updateShape(state, direction, neighborState, level, pos, neighborPos);
    }

    /**
     * A stair of the same half in front, turned across this one, makes an outer corner (unless a
     * matching stair beside blocks it); one behind, turned across, makes an inner corner.
     */
    private static StairsShape getStairsShape(BlockState state, BlockGetter level, BlockPos pos) {
        Direction facing = state.getValue(FACING);
        BlockState front = level.getBlockState(pos.relative(facing));
        if (isStairs(front) && state.getValue(HALF) == front.getValue(HALF)) {
            Direction d = front.getValue(FACING);
            if (d.getAxis() != facing.getAxis() && canTakeShape(state, level, pos, d.getOpposite()))
                return d == facing.getCounterClockWise() ? StairsShape.OUTER_LEFT : StairsShape.OUTER_RIGHT;
        }
        BlockState back = level.getBlockState(pos.relative(facing.getOpposite()));
        if (isStairs(back) && state.getValue(HALF) == back.getValue(HALF)) {
            Direction d = back.getValue(FACING);
            if (d.getAxis() != facing.getAxis() && canTakeShape(state, level, pos, d))
                return d == facing.getCounterClockWise() ? StairsShape.INNER_LEFT : StairsShape.INNER_RIGHT;
        }
        return StairsShape.STRAIGHT;
    }

    private static boolean canTakeShape(BlockState state, BlockGetter level, BlockPos pos, Direction side) {
        BlockState n = level.getBlockState(pos.relative(side));
        return !isStairs(n) || n.getValue(FACING) != state.getValue(FACING) || n.getValue(HALF) != state.getValue(HALF);
    }

    public static boolean isStairs(BlockState state) { return state.getBlock() instanceof StairBlock; }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    /** The facing is mirrored and, as a mirror swaps hands, left and right corners swap. */
    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        if (mirror == Mirror.NONE) return state;
        StairsShape s = state.getValue(SHAPE);
        // This stub swaps left and right corners for every mirror but NONE, whatever the facing.
        // Minecraft changes a stair only when its facing lies across the mirror: north or south
        // for LEFT_RIGHT, east or west for FRONT_BACK. In that case it turns the stair round and
        // swaps the corner, and otherwise it returns the state unchanged.
        StairsShape swapped = switch (s) {
            case INNER_LEFT -> StairsShape.INNER_RIGHT;
            case INNER_RIGHT -> StairsShape.INNER_LEFT;
            case OUTER_LEFT -> StairsShape.OUTER_RIGHT;
            case OUTER_RIGHT -> StairsShape.OUTER_LEFT;
            case STRAIGHT -> StairsShape.STRAIGHT;
        };
        return state.setValue(FACING, mirror.mirror(state.getValue(FACING))).setValue(SHAPE, swapped);
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }
}
