// Stand-in for Minecraft's Packet: a message to the other side; here packets are handed over in process, never encoded.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
}
