// Stand-in for Minecraft's CrossCollisionBlock: the base of fences and panes, a post with an arm toward each side it joins (placement and neighbour updates set the arms); holds water.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class CrossCollisionBlock extends Block implements SimpleWaterloggedBlock {
    public static final BooleanProperty NORTH = PipeBlock.NORTH;
    public static final BooleanProperty EAST = PipeBlock.EAST;
    public static final BooleanProperty SOUTH = PipeBlock.SOUTH;
    public static final BooleanProperty WEST = PipeBlock.WEST;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;
    protected static final Map<Direction, BooleanProperty> PROPERTY_BY_DIRECTION = Map.of(
        Direction.NORTH, NORTH, Direction.EAST, EAST, Direction.SOUTH, SOUTH, Direction.WEST, WEST);
    private final double nodeHalf, armHalf, nodeHeight, armHeight, collisionHeight;
    private final Map<BlockState, VoxelShape> shapes = new HashMap<>();
    private final Map<BlockState, VoxelShape> collisions = new HashMap<>();

    /** Widths are half-widths in pixels, as the post and the arms are centred. */
    protected CrossCollisionBlock(float nodeWidth, float extensionWidth, float nodeHeight, float extensionHeight,
            float collisionHeight, Properties properties) {
        super(properties);
        this.nodeHalf = nodeWidth;
        this.armHalf = extensionWidth;
        this.nodeHeight = nodeHeight;
        this.armHeight = extensionHeight;
        this.collisionHeight = collisionHeight;
        registerDefaultState(defaultBlockState().setValue(NORTH, false).setValue(EAST, false)
            .setValue(SOUTH, false).setValue(WEST, false).setValue(WATERLOGGED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(NORTH, EAST, WEST, SOUTH, WATERLOGGED);
    }

    /** Whether an arm reaches the state beside this block, whose face toward it is {@code side}. */
    protected abstract boolean connectsTo(BlockState state, boolean sturdy, Direction side);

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
        if (state.getValue(WATERLOGGED)) level.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(level));
        if (!direction.getAxis().isHorizontal()) return super.updateShape(state, direction, neighborState, level, pos, neighborPos);
        return state.setValue(PROPERTY_BY_DIRECTION.get(direction),
            connectsTo(neighborState, neighborState.isFaceSturdy(level, neighborPos, direction.getOpposite()), direction.getOpposite()));
    }

    private VoxelShape build(BlockState state, double postHeight, double height) {
        double p0 = 8 - nodeHalf, p1 = 8 + nodeHalf, a0 = 8 - armHalf, a1 = 8 + armHalf;
        VoxelShape s = Block.box(p0, 0, p0, p1, postHeight, p1);
        if (state.getValue(NORTH)) s = Shapes.or(s, Block.box(a0, 0, 0, a1, height, a1));
        if (state.getValue(SOUTH)) s = Shapes.or(s, Block.box(a0, 0, a0, a1, height, 16));
        if (state.getValue(WEST)) s = Shapes.or(s, Block.box(0, 0, a0, a1, height, a1));
        if (state.getValue(EAST)) s = Shapes.or(s, Block.box(a0, 0, a0, 16, height, a1));
        return s;
    }

    /**
     * Each state's outline and collision shapes are built on first request and then kept in a map
     * guarded by a lock; Minecraft instead builds every arm combination up front in the
     * constructor and looks them up by an index made from the four arms.
     */
    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        synchronized (shapes) { return shapes.computeIfAbsent(state, s -> build(s, nodeHeight, armHeight)); }
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        if (!hasCollision) return Shapes.empty();
        synchronized (collisions) { return collisions.computeIfAbsent(state, s -> build(s, collisionHeight, collisionHeight)); }
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        BlockState out = state;
        for (Direction d : Direction.Plane.HORIZONTAL)
            out = out.setValue(PROPERTY_BY_DIRECTION.get(rotation.rotate(d)), state.getValue(PROPERTY_BY_DIRECTION.get(d)));
        return out;
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        BlockState out = state;
        for (Direction d : Direction.Plane.HORIZONTAL)
            out = out.setValue(PROPERTY_BY_DIRECTION.get(mirror.mirror(d)), state.getValue(PROPERTY_BY_DIRECTION.get(d)));
        return out;
    }
}
