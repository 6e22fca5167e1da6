/*
 * Draws a conspiracy board's pinned items and the red strings between linked slots. render asks
 * slotLocal for each slot's block-local point, turns the item to match the board's facing and
 * draws it. It then draws one line per link, from this board's slot to the other board's slot,
 * shifted into this block's frame. getRenderBoundingBox widens the cull box by 16 blocks so
 * strings that reach far from the board stay drawn.
 */
package de.pelderix.tinfoil.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import de.pelderix.tinfoil.board.ConspiracyBoardBlock;
import de.pelderix.tinfoil.board.ConspiracyBoardBlockEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.phys.AABB;

/**
 * Pinned items drawn on the board's face, and red strings between linked
 * slots. slotLocal maps each slot into block-local space for the board's facing.
 */
public class BoardRenderer implements BlockEntityRenderer<ConspiracyBoardBlockEntity> {

    public BoardRenderer(BlockEntityRendererProvider.Context ctx) {
    }

    /**
     * Where a pinned item or string end sits in block-local space: on the board
     * face (z = 0.92 before rotating to the facing), centred on its slot.
     */
    public static net.minecraft.world.phys.Vec3 slotLocal(
            net.minecraft.world.level.block.state.BlockState state, int slot) {
        // Slots form a 2x2 grid: slot % 2 picks the column and slot / 2 the row. In north-facing
        // coordinates slot 0 sits at x 0.75, y 0.75 and slot 3 at x 0.25, y 0.25.
        double x = 1 - (0.25 + 0.5 * (slot % 2));
        double y = 0.75 - 0.5 * (slot / 2);
        double z = 0.92;
        net.minecraft.core.Direction f = state.getValue(ConspiracyBoardBlock.FACING);
        // Each named case rotates the north-facing point about the block centre; for EAST, slot 0
        // becomes (0.08, 0.75, 0.75). Any other facing keeps the point unchanged.
        return switch (f) {
            case SOUTH -> new net.minecraft.world.phys.Vec3(1 - x, y, 1 - z);
            case EAST -> new net.minecraft.world.phys.Vec3(1 - z, y, x);
            case WEST -> new net.minecraft.world.phys.Vec3(z, y, 1 - x);
            default -> new net.minecraft.world.phys.Vec3(x, y, z);
        };
    }

    @Override
    public void render(ConspiracyBoardBlockEntity be, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        net.minecraft.world.level.block.state.BlockState state = be.getBlockState();
        net.minecraft.core.Direction f = state.getValue(ConspiracyBoardBlock.FACING);
        for (int slot = 0; slot < 4; slot++) {
            net.minecraft.world.item.ItemStack s = be.pinned(slot);
            if (s.isEmpty()) continue;
            net.minecraft.world.phys.Vec3 c = slotLocal(state, slot);
            pose.pushPose();
            pose.translate(c.x, c.y, c.z);
            // Turns the item about the vertical axis so it follows the board's facing.
            pose.mulPose(com.mojang.math.Axis.YP.rotationDegrees(180.0f - f.toYRot()));
            pose.scale(0.4f, 0.4f, 0.4f);
            net.minecraft.client.Minecraft.getInstance().getItemRenderer().renderStatic(
                    s, net.minecraft.world.item.ItemDisplayContext.FIXED, light, overlay,
                    pose, buffers, be.getLevel(), 0);
            pose.popPose();
        }

        // red strings between pinned slots
        VertexConsumer lines = buffers.getBuffer(RenderType.lines());
        PoseStack.Pose p = pose.last();
        net.minecraft.core.BlockPos origin = be.getBlockPos();
        for (ConspiracyBoardBlockEntity.Link link : be.links()) {
            // Without a level no link target can be looked up, so no strings are drawn.
            if (be.getLevel() == null) break;
            net.minecraft.world.level.block.state.BlockState other =
                    be.getLevel().getBlockState(link.to());
            // Skips links whose target block is no longer a board.
            if (!(other.getBlock() instanceof ConspiracyBoardBlock)) continue;
            // A target board with an empty destination slot gets no string.
            if (be.getLevel().getBlockEntity(link.to()) instanceof ConspiracyBoardBlockEntity to
                    && to.pinned(link.toSlot()).isEmpty()) continue;
            net.minecraft.world.phys.Vec3 a = slotLocal(state, link.fromSlot());
            // The far end is found in the target block's own frame, then offset by the block
            // difference; a target one block east adds (1, 0, 0).
            net.minecraft.world.phys.Vec3 b = slotLocal(other, link.toSlot())
                    .add(net.minecraft.world.phys.Vec3.atLowerCornerOf(link.to().subtract(origin)));
            // Both vertices share the segment direction as their normal, which the lines render
            // type takes per vertex.
            net.minecraft.world.phys.Vec3 n = b.subtract(a).normalize();
            lines.addVertex(p, (float) a.x, (float) a.y, (float) a.z).setColor(179, 58, 46, 255)
                    .setNormal(p, (float) n.x, (float) n.y, (float) n.z);
            lines.addVertex(p, (float) b.x, (float) b.y, (float) b.z).setColor(179, 58, 46, 255)
                    .setNormal(p, (float) n.x, (float) n.y, (float) n.z);
        }
    }

    @Override
    public AABB getRenderBoundingBox(ConspiracyBoardBlockEntity be) {
        return new AABB(be.getBlockPos()).inflate(16.0);
    }
}
