// Stand-in for Minecraft's ClientboundBlockEntityDataPacket: a block entity's update tag for the client.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public record ClientboundBlockEntityDataPacket(BlockPos pos, BlockEntityType<?> type, CompoundTag tag)
        implements Packet<ClientGamePacketListener> {

    /** The packet carrying the block entity's update tag, made now. */
    public static ClientboundBlockEntityDataPacket create(BlockEntity be) {
        CompoundTag tag = be.getUpdateTag(be.getLevel() == null ? null : be.getLevel().registryAccess());
        return new ClientboundBlockEntityDataPacket(be.getBlockPos(), be.getType(), tag);
    }
}
