// Stand-in for Minecraft's Connection: one end of a player's connection; sent packets go in process to a receiver and are kept, in order, as the outbound messages of an embedded netty channel.
package net.minecraft.network;

import io.netty.channel.Channel;
import io.netty.channel.embedded.EmbeddedChannel;
import net.minecraft.network.protocol.Packet;

import java.util.function.Consumer;

public class Connection {
    /** Older sent packets are dropped beyond this many, so a long session does not pile them up. */
    private static final int KEPT_PACKETS = 4096;

    private final EmbeddedChannel channel = new EmbeddedChannel();
    private final Consumer<Packet<?>> receiver;

    /** A connection whose packets only land in its channel. */
    public Connection() {
        this(p -> { });
    }

    /** A connection that also hands each sent packet to the receiver at once. */
    public Connection(Consumer<Packet<?>> receiver) {
        this.receiver = receiver;
    }

    public void send(Packet<?> packet) {
        channel.writeOutbound(packet);
        while (channel.outboundMessages().size() > KEPT_PACKETS) channel.outboundMessages().poll();
        receiver.accept(packet);
    }

    /** The channel whose outbound messages are the packets sent, oldest first. */
    public Channel channel() { return channel; }
}
