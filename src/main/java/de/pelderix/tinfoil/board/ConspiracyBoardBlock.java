package de.pelderix.tinfoil.board;

import com.mojang.serialization.MapCodec;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A cork board hung on a wall. FACING is the way its face looks; the wall is behind it, and when
 * the wall goes the board comes off. Using an item on a slot pins it there, string ties a pinned
 * slot to another (first click starts, second click ends, on this board or one nearby), and an
 * empty hand takes the item back.
 */
public class ConspiracyBoardBlock extends HorizontalDirectionalBlock implements EntityBlock {
    public static final MapCodec<ConspiracyBoardBlock> CODEC = simpleCodec(ConspiracyBoardBlock::new);
    /** A 1 px plate against the wall, per facing. */
    static final VoxelShape NORTH = Block.box(0, 0, 15, 16, 16, 16);
    static final VoxelShape SOUTH = Block.box(0, 0, 0, 16, 16, 1);
    static final VoxelShape EAST = Block.box(0, 0, 0, 1, 16, 16);
    static final VoxelShape WEST = Block.box(15, 0, 0, 16, 16, 16);
    static final String MESSAGES = "block.tinfoil.conspiracy_board.";

    /** Where a player's string starts, until the second click ends it. */
    record Start(BlockPos pos, int slot) {}
    static final Map<UUID, Start> STRINGS = new HashMap<>();

    public ConspiracyBoardBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        b.add(FACING);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ConspiracyBoardBlockEntity(pos, state);
    }

    /**
     * The slot under a hit on the board's face. The inverse of BoardRenderer.slotLocal: across the
     * face, seen from the front, the left half is column 0 and the upper half is row 0.
     */
    public static int slotAt(BlockState state, BlockPos pos, Vec3 hit) {
        double x = hit.x - pos.getX(), y = hit.y - pos.getY(), z = hit.z - pos.getZ();
        // u is the renderer's x before it turns the layout to the facing.
        double u = switch (state.getValue(FACING)) {
            case SOUTH -> 1 - x;
            case EAST -> z;
            case WEST -> 1 - z;
            default -> x;
        };
        int col = u >= 0.5 ? 0 : 1;
        int row = y >= 0.5 ? 0 : 1;
        return row * 2 + col;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return switch (state.getValue(FACING)) {
            case SOUTH -> SOUTH;
            case EAST -> EAST;
            case WEST -> WEST;
            default -> NORTH;
        };
    }

    /** Hung on the clicked side of a wall, facing out of it. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        Direction face = ctx.getClickedFace();
        if (!face.getAxis().isHorizontal()) return null;
        BlockState s = defaultBlockState().setValue(FACING, face);
        return s.canSurvive(ctx.getLevel(), ctx.getClickedPos()) ? s : null;
    }

    /** The wall behind must have a full face toward the board. */
    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        Direction facing = state.getValue(FACING);
        BlockPos wall = pos.relative(facing.getOpposite());
        return level.getBlockState(wall).isFaceSturdy(level, wall, facing);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction dir, BlockState neighbor,
            LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Comes off in the same update that takes its wall away.
        if (dir == state.getValue(FACING).getOpposite() && !canSurvive(state, level, pos))
            return Blocks.AIR.defaultBlockState();
        return super.updateShape(state, dir, neighbor, level, pos, neighborPos);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        // An empty hand goes on to useWithoutItem, which takes the item back.
        if (stack.isEmpty() || !(level.getBlockEntity(pos) instanceof ConspiracyBoardBlockEntity board))
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        int slot = slotAt(state, pos, hit.getLocation());
        if (stack.is(Items.STRING)) {
            if (!level.isClientSide) string(board, slot, stack, player);
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        // A taken slot leaves the item to its own use.
        if (!board.pinned(slot).isEmpty()) return ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
        if (!level.isClientSide && board.pin(slot, stack)) stack.consume(1, player);
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    /** The first click with string starts at a pinned slot; the second ties it to the slot
     *  clicked then, using up one string. */
    static void string(ConspiracyBoardBlockEntity board, int slot, ItemStack stack, Player player) {
        Start start = STRINGS.remove(player.getUUID());
        String message;
        if (start == null) {
            if (board.pinned(slot).isEmpty()) message = "pin_first";
            else {
                STRINGS.put(player.getUUID(), new Start(board.getBlockPos(), slot));
                message = "string_start";
            }
        } else if (board.getLevel().getBlockEntity(start.pos()) instanceof ConspiracyBoardBlockEntity from
                && from.link(start.slot(), board.getBlockPos(), slot)) {
            stack.consume(1, player);
            message = "string_done";
        } else message = "string_failed";
        player.displayClientMessage(Component.translatable(MESSAGES + message), true);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof ConspiracyBoardBlockEntity board)) return InteractionResult.PASS;
        int slot = slotAt(state, pos, hit.getLocation());
        if (board.pinned(slot).isEmpty()) return InteractionResult.PASS;
        if (!level.isClientSide) player.getInventory().placeItemBackInInventory(board.unpin(slot));
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /** The pinned items fall off with the board. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof ConspiracyBoardBlockEntity board)
            for (int slot = 0; slot < 4; slot++)
                Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), board.pinned(slot));
        super.onRemove(state, level, pos, newState, moved);
    }
}
