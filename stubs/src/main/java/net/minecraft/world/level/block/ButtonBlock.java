// Stand-in for Minecraft's ButtonBlock: a button on a floor, wall or ceiling; pressing powers it (plain redstone power) until its ticks run out.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ButtonBlock extends HorizontalDirectionalBlock {
    public static final EnumProperty<AttachFace> FACE = BlockStateProperties.ATTACH_FACE;
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;
    /**
     * The type is stored but never read. Vanilla takes the press and release sounds from it, and
     * whether arrows can press the button.
     */
    private final BlockSetType type;
    private final int ticksToStayPressed;

    public ButtonBlock(BlockSetType type, int ticksToStayPressed, Properties properties) {
        super(properties);
        this.type = type;
        this.ticksToStayPressed = ticksToStayPressed;
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH).setValue(POWERED, false)
            .setValue(FACE, AttachFace.WALL));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, POWERED, FACE);
    }

    /** The side of the block the button is fixed to. */
    private static Direction attached(BlockState state) {
        return switch (state.getValue(FACE)) {
            case FLOOR -> Direction.DOWN;
            case CEILING -> Direction.UP;
            case WALL -> state.getValue(FACING).getOpposite();
        };
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        double d = state.getValue(POWERED) ? 1 : 2;
        // Floor and ceiling boxes keep one orientation whatever FACING is, while vanilla turns
        // them for east and west facings.
        return switch (attached(state)) {
            case DOWN -> Block.box(5, 0, 6, 11, d, 10);
            case UP -> Block.box(5, 16 - d, 6, 11, 16, 10);
            case NORTH -> Block.box(5, 6, 0, 11, 10, d);
            case SOUTH -> Block.box(5, 6, 16 - d, 11, 10, 16);
            case WEST -> Block.box(0, 6, 5, d, 10, 11);
            case EAST -> Block.box(16 - d, 6, 5, 16, 10, 11);
        };
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Only the clicked face is tried, and null comes back if that fails. Vanilla tries each
        // nearest looking direction in turn until one can survive.
        Direction face = context.getClickedFace();
        BlockState s = switch (face) {
            case UP -> defaultBlockState().setValue(FACE, AttachFace.FLOOR).setValue(FACING, context.getHorizontalDirection());
            case DOWN -> defaultBlockState().setValue(FACE, AttachFace.CEILING).setValue(FACING, context.getHorizontalDirection());
            default -> defaultBlockState().setValue(FACE, AttachFace.WALL).setValue(FACING, face);
        };
        return s.canSurvive(context.getLevel(), context.getClickedPos()) ? s : null;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        Direction to = attached(state);
        BlockPos at = pos.relative(to);
        return level.getBlockState(at).isFaceSturdy(level, at, to.getOpposite());
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState,
            LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        return direction == attached(state) && !state.canSurvive(level, pos)
            ? Blocks.AIR.defaultBlockState() : super.updateShape(state, direction, neighborState, level, pos, neighborPos);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (state.getValue(POWERED)) return InteractionResult.CONSUME;
        // Unlike vanilla's press, this stub plays no click sound, emits no game event and does not
        // separately update the block the button is attached to.
        level.setBlock(pos, state.setValue(POWERED, true), 3);
        level.scheduleTick(pos, this, ticksToStayPressed);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Vanilla keeps an arrow-pressable button down while an arrow is still in it, and plays
        // the release sound. This stub always unpowers.
        if (state.getValue(POWERED)) level.setBlock(pos, state.setValue(POWERED, false), 3);
    }

    /**
     * Only this weak signal is given. The stub does not override isSignalSource or
     * getDirectSignal, which vanilla uses to strongly power the block behind the button.
     */
    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return state.getValue(POWERED) ? 15 : 0;
    }
}
