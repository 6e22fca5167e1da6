// Stand-in for Minecraft's WallBlock: a post and low or tall arms; arms join walls, panes, gates in line and full faces, grow tall under a covering block, and the post rises where a straight run does not hide it.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.WallSide;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class WallBlock extends Block implements SimpleWaterloggedBlock {
    public static final BooleanProperty UP = BlockStateProperties.UP;
    public static final EnumProperty<WallSide> EAST_WALL = BlockStateProperties.EAST_WALL;
    public static final EnumProperty<WallSide> NORTH_WALL = BlockStateProperties.NORTH_WALL;
    public static final EnumProperty<WallSide> SOUTH_WALL = BlockStateProperties.SOUTH_WALL;
    public static final EnumProperty<WallSide> WEST_WALL = BlockStateProperties.WEST_WALL;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;
    private final Map<BlockState, VoxelShape> shapes = new HashMap<>();

    public WallBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(UP, true).setValue(NORTH_WALL, WallSide.NONE)
            .setValue(EAST_WALL, WallSide.NONE).setValue(SOUTH_WALL, WallSide.NONE).setValue(WEST_WALL, WallSide.NONE)
            .setValue(WATERLOGGED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(UP, NORTH_WALL, EAST_WALL, WEST_WALL, SOUTH_WALL, WATERLOGGED);
    }

    private static EnumProperty<WallSide> side(Direction d) {
        return switch (d) {
            case NORTH -> NORTH_WALL;
            case EAST -> EAST_WALL;
            case SOUTH -> SOUTH_WALL;
            default -> WEST_WALL;
        };
    }

    /**
     * Only this outline shape is defined; Minecraft also gives walls a separate collision shape 24
     * pixels tall, so nothing can jump over them.
     */
    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        synchronized (shapes) {
            return shapes.computeIfAbsent(state, s -> {
                VoxelShape v = s.getValue(UP) ? Block.box(4, 0, 4, 12, 16, 12) : Shapes.empty();
                for (Direction d : Direction.Plane.HORIZONTAL) {
                    WallSide w = s.getValue(side(d));
                    if (w == WallSide.NONE) continue;
                    double h = w == WallSide.TALL ? 16 : 14;
                    v = Shapes.or(v, switch (d) {
                        case NORTH -> Block.box(5, 0, 0, 11, h, 11);
                        case SOUTH -> Block.box(5, 0, 5, 11, h, 16);
                        case WEST -> Block.box(0, 0, 5, 11, h, 11);
                        default -> Block.box(5, 0, 5, 16, h, 11);
                    });
                }
                return v.isEmpty() ? Block.box(4, 0, 4, 12, 16, 12) : v;
            });
        }
    }

    /** Whether a wall arm reaches toward {@code state}, seen from the neighbour's side {@code side}. */
    private boolean connectsTo(BlockState state, boolean sturdy, Direction side) {
        Block b = state.getBlock();
        boolean gate = b instanceof FenceGateBlock && FenceGateBlock.connectsToDirection(state, side);
        return b instanceof WallBlock || (!isExceptionForConnection(state) && sturdy) || b instanceof IronBarsBlock || gate;
    }

    private boolean joins(LevelReader level, BlockPos pos, Direction d) {
        BlockPos at = pos.relative(d);
        BlockState s = level.getBlockState(at);
        return connectsTo(s, s.isFaceSturdy(level, at, d.getOpposite()), d.getOpposite());
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        LevelReader level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState s = defaultBlockState().setValue(WATERLOGGED, level.getFluidState(pos).getType() == Fluids.WATER);
        return shaped(level, s, pos.above(), level.getBlockState(pos.above()),
            joins(level, pos, Direction.NORTH), joins(level, pos, Direction.EAST),
            joins(level, pos, Direction.SOUTH), joins(level, pos, Direction.WEST));
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState,
            LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        if (state.getValue(WATERLOGGED)) level.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(level));
        if (direction == Direction.DOWN) return super.updateShape(state, direction, neighborState, level, pos, neighborPos);
        boolean n = state.getValue(NORTH_WALL) != WallSide.NONE, e = state.getValue(EAST_WALL) != WallSide.NONE;
        boolean s = state.getValue(SOUTH_WALL) != WallSide.NONE, w = state.getValue(WEST_WALL) != WallSide.NONE;
        if (direction == Direction.UP) return shaped(level, state, neighborPos, neighborState, n, e, s, w);
        Direction opp = direction.getOpposite();
        boolean c = connectsTo(neighborState, neighborState.isFaceSturdy(level, neighborPos, opp), opp);
        switch (direction) {
            case NORTH -> n = c;
            case EAST -> e = c;
            case SOUTH -> s = c;
            default -> w = c;
        }
        BlockPos above = pos.above();
        return shaped(level, state, above, level.getBlockState(above), n, e, s, w);
    }

    /** Sets the four arms (tall where the block above covers them) and then the post. */
    private BlockState shaped(BlockGetter level, BlockState state, BlockPos abovePos, BlockState above,
            boolean n, boolean e, boolean s, boolean w) {
        VoxelShape top = above.getCollisionShape(level, abovePos);
        BlockState out = state
            .setValue(NORTH_WALL, arm(n, top, 7, 9, 0, 9))
            .setValue(EAST_WALL, arm(e, top, 7, 16, 7, 9))
            .setValue(SOUTH_WALL, arm(s, top, 7, 9, 7, 16))
            .setValue(WEST_WALL, arm(w, top, 0, 9, 7, 9));
        return out.setValue(UP, raisePost(out, above, top));
    }

    /** NONE without a join; TALL when the underside of the block above covers the arm's strip (x0..x1, z0..z1 in pixels). */
    private static WallSide arm(boolean joined, VoxelShape above, double x0, double x1, double z0, double z1) {
        if (!joined) return WallSide.NONE;
        return covered(above, x0, x1, z0, z1) ? WallSide.TALL : WallSide.LOW;
    }

    private static boolean covered(VoxelShape above, double x0, double x1, double z0, double z1) {
        return faceCovers(above, Direction.DOWN, x0 / 16, x1 / 16, z0 / 16, z1 / 16);
    }

    /**
     * The post shows on a wall above a post, on a lone wall, an end or a corner; a straight run or
     * a crossing hides it, unless no tall line runs through and the block above covers the post.
     */
    private static boolean raisePost(BlockState state, BlockState above, VoxelShape aboveShape) {
        if (above.getBlock() instanceof WallBlock && above.getValue(UP)) return true;
        WallSide n = state.getValue(NORTH_WALL), s = state.getValue(SOUTH_WALL);
        WallSide e = state.getValue(EAST_WALL), w = state.getValue(WEST_WALL);
        boolean nNone = n == WallSide.NONE, sNone = s == WallSide.NONE, eNone = e == WallSide.NONE, wNone = w == WallSide.NONE;
        if ((nNone && sNone && eNone && wNone) || nNone != sNone || eNone != wNone) return true;
        if ((n == WallSide.TALL && s == WallSide.TALL) || (e == WallSide.TALL && w == WallSide.TALL)) return false;
        // Only coverage of the post's middle strip is checked here; Minecraft also raises the post
        // when the block above is in the wall post override tag, such as a torch.
        return covered(aboveShape, 7, 9, 7, 9);
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        BlockState out = state;
        for (Direction d : Direction.Plane.HORIZONTAL) out = out.setValue(side(rotation.rotate(d)), state.getValue(side(d)));
        return out;
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        BlockState out = state;
        for (Direction d : Direction.Plane.HORIZONTAL) out = out.setValue(side(mirror.mirror(d)), state.getValue(side(d)));
        return out;
    }
}
