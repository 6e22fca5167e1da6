// Stand-in for Minecraft's MultifaceBlock: a thin growth on any of the six faces of its space, each face kept while the block beyond it is full.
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
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class MultifaceBlock extends Block {
    private final Map<BlockState, VoxelShape> shapes = new HashMap<>();

    protected MultifaceBlock(Properties properties) {
        super(properties);
        BlockState s = defaultBlockState();
        for (Direction d : Direction.values()) if (isFaceSupported(d)) s = s.setValue(getFaceProperty(d), false);
        registerDefaultState(s);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        for (Direction d : Direction.values()) if (isFaceSupported(d)) builder.add(getFaceProperty(d));
    }

    protected boolean isFaceSupported(Direction face) { return true; }

    public static BooleanProperty getFaceProperty(Direction face) { return PipeBlock.PROPERTY_BY_DIRECTION.get(face); }

    public static boolean hasFace(BlockState state, Direction face) {
        BooleanProperty p = getFaceProperty(face);
        return state.hasProperty(p) && state.getValue(p);
    }

    public static boolean hasAnyFace(BlockState state) {
        for (Direction d : Direction.values()) if (hasFace(state, d)) return true;
        return false;
    }

    private static boolean hasAllFaces(BlockState state) {
        for (Direction d : Direction.values()) if (state.hasProperty(getFaceProperty(d)) && !hasFace(state, d)) return false;
        return true;
    }

    /** Whether a growth on face {@code direction} can hold onto {@code state} at {@code pos} (the block beyond that face). */
    public static boolean canAttachTo(BlockGetter level, Direction direction, BlockPos pos, BlockState state) {
        Direction toward = direction.getOpposite();
        return isFaceFull(state.getBlockSupportShape(level, pos), toward) || isFaceFull(state.getCollisionShape(level, pos), toward);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        synchronized (shapes) {
            return shapes.computeIfAbsent(state, s -> {
                VoxelShape v = Shapes.empty();
                for (Direction d : Direction.values()) {
                    if (!hasFace(s, d)) continue;
                    v = Shapes.or(v, switch (d) {
                        case DOWN -> Block.box(0, 0, 0, 16, 1, 16);
                        case UP -> Block.box(0, 15, 0, 16, 16, 16);
                        case NORTH -> Block.box(0, 0, 0, 16, 16, 1);
                        case SOUTH -> Block.box(0, 0, 15, 16, 16, 16);
                        case WEST -> Block.box(0, 0, 0, 1, 16, 16);
                        case EAST -> Block.box(15, 0, 0, 16, 16, 16);
                    });
                }
                return v;
            });
        }
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        boolean any = false;
        for (Direction d : Direction.values()) {
            if (!hasFace(state, d)) continue;
            BlockPos at = pos.relative(d);
            if (!canAttachTo(level, d, at, level.getBlockState(at))) return false;
            any = true;
        }
        return any;
    }

    /** A face whose support went is dropped; with no face left the block is gone. */
    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState,
            LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        if (!hasAnyFace(state)) return Blocks.AIR.defaultBlockState();
        if (hasFace(state, direction) && !canAttachTo(level, direction, neighborPos, neighborState)) {
            BlockState s = state.setValue(getFaceProperty(direction), false);
            return hasAnyFace(s) ? s : Blocks.AIR.defaultBlockState();
        }
        return state;
    }

    @Override
    protected boolean canBeReplaced(BlockState state, BlockPlaceContext context) {
        return !context.getItemInHand().is(asItem()) || !hasAllFaces(state);
    }

    /** Grows onto the first face, nearest the look first, that is free here and has support. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        LevelReader level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState here = level.getBlockState(pos);
        for (Direction d : context.getNearestLookingDirections()) {
            BlockState s = getStateForPlacement(here, level, pos, d);
            if (s != null) return s;
        }
        return null;
    }

    public BlockState getStateForPlacement(BlockState current, BlockGetter level, BlockPos pos, Direction face) {
        if (!isFaceSupported(face)) return null;
        if (current.is(this) && hasFace(current, face)) return null;
        BlockPos at = pos.relative(face);
        if (!canAttachTo(level, face, at, level.getBlockState(at))) return null;
        BlockState base;
        if (current.is(this)) base = current;
        else if (defaultBlockState().hasProperty(BlockStateProperties.WATERLOGGED) && current.getFluidState().isSource()
                && current.getFluidState().getType() == Fluids.WATER)
            base = defaultBlockState().setValue(BlockStateProperties.WATERLOGGED, true);
        else base = defaultBlockState();
        return base.setValue(getFaceProperty(face), true);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        BlockState out = state;
        for (Direction d : Direction.Plane.HORIZONTAL)
            if (state.hasProperty(getFaceProperty(d)))
                out = out.setValue(getFaceProperty(rotation.rotate(d)), state.getValue(getFaceProperty(d)));
        return out;
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        BlockState out = state;
        for (Direction d : Direction.Plane.HORIZONTAL)
            if (state.hasProperty(getFaceProperty(d)))
                out = out.setValue(getFaceProperty(mirror.mirror(d)), state.getValue(getFaceProperty(d)));
        return out;
    }
}
