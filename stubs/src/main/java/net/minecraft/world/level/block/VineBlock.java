// Stand-in for Minecraft's VineBlock: vines on the sides (and underside of the block above); a side holds while a full face is behind it or the vine above has that side.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * This stub defines no random tick, placement state or replacement rule, so vines never spread and
 * placing one does not pick faces from the clicked side, unlike in Minecraft.
 */
public class VineBlock extends Block {
    public static final BooleanProperty UP = PipeBlock.UP;
    public static final BooleanProperty NORTH = PipeBlock.NORTH;
    public static final BooleanProperty EAST = PipeBlock.EAST;
    public static final BooleanProperty SOUTH = PipeBlock.SOUTH;
    public static final BooleanProperty WEST = PipeBlock.WEST;
    private final Map<BlockState, VoxelShape> shapes = new HashMap<>();

    public VineBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(UP, false).setValue(NORTH, false).setValue(EAST, false)
            .setValue(SOUTH, false).setValue(WEST, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(UP, NORTH, EAST, SOUTH, WEST);
    }

    public static BooleanProperty getPropertyForFace(Direction face) { return PipeBlock.PROPERTY_BY_DIRECTION.get(face); }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        synchronized (shapes) {
            return shapes.computeIfAbsent(state, s -> {
                VoxelShape v = Shapes.empty();
                if (s.getValue(UP)) v = Shapes.or(v, Block.box(0, 15, 0, 16, 16, 16));
                if (s.getValue(NORTH)) v = Shapes.or(v, Block.box(0, 0, 0, 16, 16, 1));
                if (s.getValue(SOUTH)) v = Shapes.or(v, Block.box(0, 0, 15, 16, 16, 16));
                if (s.getValue(WEST)) v = Shapes.or(v, Block.box(0, 0, 0, 1, 16, 16));
                if (s.getValue(EAST)) v = Shapes.or(v, Block.box(15, 0, 0, 16, 16, 16));
                return v.isEmpty() ? Shapes.block() : v;
            });
        }
    }

    private static boolean hasFaces(BlockState state) {
        for (Direction d : new Direction[] {Direction.UP, Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST})
            if (state.getValue(getPropertyForFace(d))) return true;
        return false;
    }

    /** Whether a vine face toward {@code direction} holds onto the block at {@code pos}. */
    public static boolean isAcceptableNeighbour(BlockGetter level, BlockPos pos, Direction direction) {
        return MultifaceBlock.canAttachTo(level, direction, pos, level.getBlockState(pos));
    }

    private boolean canSupportAtFace(BlockGetter level, BlockPos pos, Direction direction) {
        if (direction == Direction.DOWN) return false;
        if (isAcceptableNeighbour(level, pos.relative(direction), direction)) return true;
        if (direction.getAxis() == Direction.Axis.Y) return false;
        BlockState above = level.getBlockState(pos.above());
        return above.is(this) && above.getValue(getPropertyForFace(direction));
    }

    private BlockState updatedState(BlockState state, BlockGetter level, BlockPos pos) {
        BlockPos above = pos.above();
        if (state.getValue(UP)) state = state.setValue(UP, isAcceptableNeighbour(level, above, Direction.DOWN));
        BlockState aboveState = null;
        for (Direction d : Direction.Plane.HORIZONTAL) {
            BooleanProperty p = getPropertyForFace(d);
            if (!state.getValue(p)) continue;
            boolean ok = canSupportAtFace(level, pos, d);
            if (!ok) {
                if (aboveState == null) aboveState = level.getBlockState(above);
                ok = aboveState.is(this) && aboveState.getValue(p);
            }
            state = state.setValue(p, ok);
        }
        return state;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return hasFaces(updatedState(state, level, pos));
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState,
            LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        if (direction == Direction.DOWN) return super.updateShape(state, direction, neighborState, level, pos, neighborPos);
        BlockState s = updatedState(state, level, pos);
        return hasFaces(s) ? s : Blocks.AIR.defaultBlockState();
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        BlockState out = state;
        for (Direction d : Direction.Plane.HORIZONTAL)
            out = out.setValue(getPropertyForFace(rotation.rotate(d)), state.getValue(getPropertyForFace(d)));
        return out;
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        BlockState out = state;
        for (Direction d : Direction.Plane.HORIZONTAL)
            out = out.setValue(getPropertyForFace(mirror.mirror(d)), state.getValue(getPropertyForFace(d)));
        return out;
    }
}
