// Stand-in for Minecraft's ClientboundSetChunkCacheCenterPacket: tells the client the chunk its view is centred on.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundSetChunkCacheCenterPacket(int x, int z) implements Packet<ClientGamePacketListener> {
}
