// Stand-in for Minecraft's DoorBlock: a two-high door; placing sets the upper half, breaking one half removes both, and hands open it unless its set forbids.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Keeps the two halves of a door in step. Placement sets the lower half and setPlacedBy adds the
 * upper one. updateShape turns a half to air when its partner leaves, and otherwise copies the
 * partner's state. A hand use flips OPEN on both halves. The hinge goes toward a lone neighbouring
 * lower door half or toward the side with more full blocks, and otherwise follows which half of
 * the block was clicked.
 */
public class DoorBlock extends Block {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;
    public static final EnumProperty<DoorHingeSide> HINGE = BlockStateProperties.DOOR_HINGE;
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;
    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.DOUBLE_BLOCK_HALF;
    private final BlockSetType type;

    public DoorBlock(BlockSetType type, Properties properties) {
        super(properties);
        this.type = type;
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH).setValue(OPEN, false)
            .setValue(HINGE, DoorHingeSide.LEFT).setValue(POWERED, false).setValue(HALF, DoubleBlockHalf.LOWER));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(HALF, FACING, OPEN, HINGE, POWERED);
    }

    /** A 3 px slab along the closed side, or along the hinge side when open. */
    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        Direction f = state.getValue(FACING);
        boolean open = state.getValue(OPEN);
        boolean right = state.getValue(HINGE) == DoorHingeSide.RIGHT;
        Direction side = !open ? f : right ? f.getCounterClockWise() : f.getClockWise();
        return switch (side) {
            case NORTH -> Block.box(0, 0, 13, 16, 16, 16);
            case SOUTH -> Block.box(0, 0, 0, 16, 16, 3);
            case WEST -> Block.box(13, 0, 0, 16, 16, 16);
            default -> Block.box(0, 0, 0, 3, 16, 16);
        };
    }

    /** Needs room above and not the top build layer; the hinge goes beside a door or a wall, else by the click. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        if (pos.getY() >= level.getMaxBuildHeight() - 1 || !level.getBlockState(pos.above()).canBeReplaced(context)) return null;
        Direction facing = context.getHorizontalDirection();
        // OPEN and POWERED stay false here, while Minecraft sets both when the spot already has a
        // redstone signal. There is no neighborChanged, so redstone never moves this door.
        return defaultBlockState().setValue(FACING, facing).setValue(HINGE, hinge(context, facing))
            .setValue(HALF, DoubleBlockHalf.LOWER);
    }

    private DoorHingeSide hinge(BlockPlaceContext context, Direction facing) {
        BlockGetter level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        Direction left = facing.getCounterClockWise(), right = facing.getClockWise();
        BlockPos l = pos.relative(left), r = pos.relative(right);
        BlockState ls = level.getBlockState(l), rs = level.getBlockState(r);
        int weight = (ls.isCollisionShapeFullBlock(level, l) ? -1 : 0) + (level.getBlockState(l.above()).isCollisionShapeFullBlock(level, l.above()) ? -1 : 0)
            + (rs.isCollisionShapeFullBlock(level, r) ? 1 : 0) + (level.getBlockState(r.above()).isCollisionShapeFullBlock(level, r.above()) ? 1 : 0);
        boolean doorLeft = ls.is(this) && ls.getValue(HALF) == DoubleBlockHalf.LOWER;
        boolean doorRight = rs.is(this) && rs.getValue(HALF) == DoubleBlockHalf.LOWER;
        if ((doorLeft && !doorRight) || weight > 0) return DoorHingeSide.RIGHT;
        if ((doorRight && !doorLeft) || weight < 0) return DoorHingeSide.LEFT;
        Vec3 hit = context.getClickLocation();
        double hx = hit.x - pos.getX(), hz = hit.z - pos.getZ();
        int sx = facing.getStepX(), sz = facing.getStepZ();
        return (sx < 0 && hz < 0.5) || (sx > 0 && hz > 0.5) || (sz < 0 && hx > 0.5) || (sz > 0 && hx < 0.5)
            ? DoorHingeSide.RIGHT : DoorHingeSide.LEFT;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        level.setBlock(pos.above(), state.setValue(HALF, DoubleBlockHalf.UPPER), 3);
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos below = pos.below();
        BlockState b = level.getBlockState(below);
        return state.getValue(HALF) == DoubleBlockHalf.LOWER ? b.isFaceSturdy(level, below, Direction.UP) : b.is(this);
    }

    /** The halves follow each other: a half whose partner is gone turns to air, and the upper half copies the lower. */
    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState,
            LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        DoubleBlockHalf half = state.getValue(HALF);
        if (direction.getAxis() == Direction.Axis.Y && (half == DoubleBlockHalf.LOWER) == (direction == Direction.UP)) {
            return neighborState.is(this) && neighborState.getValue(HALF) != half
                ? neighborState.setValue(HALF, half) : Blocks.AIR.defaultBlockState();
        }
        if (half == DoubleBlockHalf.LOWER && direction == Direction.DOWN && !state.canSurvive(level, pos))
            return Blocks.AIR.defaultBlockState();
        return super.updateShape(state, direction, neighborState, level, pos, neighborPos);
    }

    /** Breaking the upper half in creative removes the lower one without drops. */
    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Minecraft also skips the drop when the player lacks the right tool; here only creative
        // mode does.
        if (!level.isClientSide && player.isCreative()) DoublePlantBlock.preventDropFromBottomPart(level, pos, state, player);
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!type.canOpenByHand()) return InteractionResult.PASS;
        state = state.cycle(OPEN);
        level.setBlock(pos, state, 10);
        BlockPos other = state.getValue(HALF) == DoubleBlockHalf.LOWER ? pos.above() : pos.below();
        BlockState o = level.getBlockState(other);
        if (o.is(this)) level.setBlock(other, o.setValue(OPEN, state.getValue(OPEN)), 10);
        // No open or close sound is played here, unlike Minecraft.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        return mirror == Mirror.NONE ? state
            : state.rotate(mirror.getRotation(state.getValue(FACING))).cycle(HINGE);
    }
}
