// Stand-in for Minecraft's BlockPlaceContext: a use-on context that knows where the placed block goes.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos relativePos;
    protected boolean replaceClicked = true;

    public BlockPlaceContext(Player player, InteractionHand hand, ItemStack stack, BlockHitResult hitResult) {
        this(player.level(), player, hand, stack, hitResult);
    }

    public BlockPlaceContext(UseOnContext context) {
        this(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
    }

    public BlockPlaceContext(Level level, Player player, InteractionHand hand, ItemStack stack, BlockHitResult hitResult) {
        super(level, player, hand, stack, hitResult);
        this.relativePos = hitResult.getBlockPos().relative(hitResult.getDirection());
        this.replaceClicked = level.getBlockState(hitResult.getBlockPos()).canBeReplaced(this);
    }

    @Override
    public BlockPos getClickedPos() {
        return replaceClicked ? super.getClickedPos() : relativePos;
    }

    public boolean canPlace() {
        return replaceClicked || getLevel().getBlockState(getClickedPos()).canBeReplaced(this);
    }

    /** Whether the block goes into the clicked block's place (it can be replaced) rather than next to it. */
    public boolean replacingClickedOnBlock() {
        return replaceClicked;
    }

    /** The six directions, nearest to where the player looks first; down first without a player. */
    public Direction[] getNearestLookingDirections() {
        Player player = getPlayer();
        if (player == null) {
            return new Direction[] {Direction.DOWN, Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST, Direction.UP};
        }
        Vec3 look = player.getLookAngle();
        Direction[] all = Direction.values().clone();
        java.util.Arrays.sort(all, java.util.Comparator.comparingDouble(
                (Direction d) -> -(d.getStepX() * look.x + d.getStepY() * look.y + d.getStepZ() * look.z)));
        if (replaceClicked) return all;
        // When placing against a face, the face's opposite comes first.
        Direction face = getClickedFace();
        Direction[] out = new Direction[6];
        out[0] = face.getOpposite();
        int i = 1;
        for (Direction d : all) if (d != out[0]) out[i++] = d;
        return out;
    }

    public Direction getNearestLookingDirection() {
        return getNearestLookingDirections()[0];
    }
}
