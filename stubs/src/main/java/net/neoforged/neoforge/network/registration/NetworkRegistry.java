// Stand-in for NeoForge's NetworkRegistry: the in-process payload table. Sent payloads are written with their
// codec, read back and queued; the launcher delivers the queues to the registered handlers on each side's tick.
package net.neoforged.neoforge.network.registration;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class NetworkRegistry {
    private static final Logger LOGGER = LoggerFactory.getLogger("NetworkRegistry");

    private NetworkRegistry() {}

    enum Direction { TO_CLIENT, TO_SERVER }

    private record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler, Direction direction, String version) {}

    private record Delivery(Registration<?> registration, CustomPacketPayload payload) {}

    private static final Map<CustomPacketPayload.Type<?>, Registration<?>> TABLE = new ConcurrentHashMap<>();
    private static final Deque<Delivery> TO_CLIENT = new ArrayDeque<>();
    private static final Deque<Delivery> TO_SERVER = new ArrayDeque<>();

    /** The server-side player of the local connection, and the client's own player; set by the launcher. */
    private static volatile Supplier<? extends Player> serverPlayer = () -> null;
    private static volatile Supplier<? extends Player> clientPlayer = () -> null;

    static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler, Direction direction, String version) {
        if (TABLE.putIfAbsent(type, new Registration<>(type, codec, handler, direction, version)) != null)
            throw new IllegalStateException("Payload " + type.id() + " registered twice");
    }

    /** Joins the local client to the server: its server-side player and its client-side player. */
    public static void connect(Supplier<? extends Player> serverSide, Supplier<? extends Player> clientSide) {
        serverPlayer = serverSide;
        clientPlayer = clientSide;
    }

    /** Ends the local connection and drops what is still queued. */
    public static void disconnect() {
        serverPlayer = () -> null;
        clientPlayer = () -> null;
        synchronized (NetworkRegistry.class) {
            TO_CLIENT.clear();
            TO_SERVER.clear();
        }
    }

    /** Whether the given server-side player is the one the local client is connected as. */
    public static boolean isConnected(Player serverSide) {
        Player p = serverPlayer.get();
        return p != null && serverSide != null && p.getUUID().equals(serverSide.getUUID());
    }

    /** Queues a payload for the client of the given player (dropped when that player has no client here). */
    public static void sendToClient(Player serverSide, CustomPacketPayload payload) {
        Delivery d = transmit(payload, Direction.TO_CLIENT);
        if (!isConnected(serverSide) || clientPlayer.get() == null) return;
        synchronized (NetworkRegistry.class) {
            TO_CLIENT.add(d);
        }
    }

    /** Queues a payload from the local client to the server (dropped when no client is connected). */
    public static void sendToServer(CustomPacketPayload payload) {
        Delivery d = transmit(payload, Direction.TO_SERVER);
        if (serverPlayer.get() == null) return;
        synchronized (NetworkRegistry.class) {
            TO_SERVER.add(d);
        }
    }

    /** Hands every queued clientbound payload to its handler (the launcher calls this on the client tick). */
    public static void deliverToClient() {
        deliver(TO_CLIENT, clientPlayer);
    }

    /** Hands every queued serverbound payload to its handler (the launcher calls this on the server tick). */
    public static void deliverToServer() {
        deliver(TO_SERVER, serverPlayer);
    }

    /** Writes the payload with its codec and reads it back, as the wire would. */
    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> Delivery transmit(CustomPacketPayload payload, Direction direction) {
        Registration<T> reg = (Registration<T>) TABLE.get(payload.type());
        if (reg == null) throw new IllegalStateException("Unknown payload " + payload.type().id());
        if (reg.direction() != direction)
            throw new IllegalStateException("Payload " + payload.type().id() + " may not be sent " + direction);
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        try {
            reg.codec().encode(buf, (T) payload);
            T read = reg.codec().decode(buf);
            if (buf.readableBytes() > 0)
                throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes() + " bytes unread");
            return new Delivery(reg, read);
        } finally {
            buf.release();
        }
    }

    private static void deliver(Deque<Delivery> queue, Supplier<? extends Player> receiver) {
        while (true) {
            Delivery d;
            synchronized (NetworkRegistry.class) {
                d = queue.poll();
            }
            if (d == null) return;
            Player player = receiver.get();
            if (player == null) continue;
            handle(d.registration(), d.payload(), player);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void handle(Registration<T> reg, CustomPacketPayload payload, Player player) {
        IPayloadContext ctx = new IPayloadContext() {
            @Override
            public Player player() {
                return player;
            }

            @Override
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                try {
                    task.run();
                    return CompletableFuture.completedFuture(null);
                } catch (RuntimeException e) {
                    LOGGER.error("Payload {} work failed", reg.type().id(), e);
                    return CompletableFuture.failedFuture(e);
                }
            }
        };
        reg.handler().handle((T) payload, ctx);
    }
}
