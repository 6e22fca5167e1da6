/*
 * Defines the wire format and handlers for the intro exchange between server and client. The
 * server sends a Play payload whose ResolvedIntro is encoded by write and decoded by read, so the
 * two must walk the same fields in the same order. The client answers with Ready and then Done;
 * each handler defers its work through enqueueWork and passes the sending ServerPlayer to
 * IntroService. All three payloads are registered under VERSION.
 */
package de.pelderix.tinfoil.network;

import de.pelderix.tinfoil.Tinfoil;
import de.pelderix.tinfoil.client.intro.IntroClient;
import de.pelderix.tinfoil.intro.IntroService;
import de.pelderix.tinfoil.intro.ResolvedIntro;
import de.pelderix.tinfoil.logic.cinematic.Key;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Intro protocol.
 *
 * <ul>
 *   <li>{@code play}  S→C — the resolved intro for the client to play.</li>
 *   <li>{@code ready} C→S — the client is ready.</li>
 *   <li>{@code done}  C→S — the intro with the given id finished or was skipped.</li>
 * </ul>
 */
public final class IntroPayloads {

    /**
     * Version string the registrar is created with in register; every payload type here is
     * registered under it.
     */
    static final String VERSION = "1";

    private IntroPayloads() {}

    // Field order here must match read() exactly.
    static void write(FriendlyByteBuf buf, ResolvedIntro r) {
        // Layout: id, letterbox, fade, founder, end position, then a count-prefixed list of shots.
        buf.writeResourceLocation(r.id());
        buf.writeBoolean(r.letterbox());
        buf.writeDouble(r.fade());
        buf.writeBoolean(r.founder());
        // The end position goes out as three raw doubles, x then y then z; read rebuilds the Vec3
        // from them in that order.
        buf.writeDouble(r.end().x).writeDouble(r.end().y).writeDouble(r.end().z);
        // The shot count is written first so read knows how many shot blocks follow; for two
        // shots, the VarInt 2 comes before two key/caption/sound/events groups.
        buf.writeVarInt(r.shots().size());
        for (ResolvedIntro.Shot s : r.shots()) {
            buf.writeVarInt(s.keys().size());
            // Each key is four doubles plus two floats, so 40 bytes. Yaw and pitch are narrowed to
            // float, so the client gets them at float precision.
            for (Key k : s.keys())
                buf.writeDouble(k.t()).writeDouble(k.x()).writeDouble(k.y()).writeDouble(k.z())
                        .writeFloat((float) k.yaw()).writeFloat((float) k.pitch());
            // writeNullable puts a presence flag before the string, so a null caption or sound
            // decodes back to null.
            buf.writeNullable(s.caption(), FriendlyByteBuf::writeUtf);
            buf.writeNullable(s.sound(), FriendlyByteBuf::writeUtf);
            buf.writeCollection(s.events(), FriendlyByteBuf::writeUtf);
        }
    }

    /**
     * Must consume bytes in exactly write's order; any drift shifts every later field and corrupts
     * the rest of the payload.
     */
    static ResolvedIntro read(FriendlyByteBuf buf) {
        ResourceLocation id = buf.readResourceLocation();
        boolean letterbox = buf.readBoolean();
        double fade = buf.readDouble();
        boolean founder = buf.readBoolean();
        Vec3 end = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
        int n = buf.readVarInt();
        List<ResolvedIntro.Shot> shots = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            int kn = buf.readVarInt();
            List<Key> keys = new ArrayList<>(kn);
            // Java evaluates arguments left to right, so the six reads land as t, x, y, z, yaw,
            // pitch, matching write.
            for (int j = 0; j < kn; j++)
                keys.add(new Key(buf.readDouble(), buf.readDouble(), buf.readDouble(),
                        buf.readDouble(), buf.readFloat(), buf.readFloat()));
            String caption = buf.readNullable(FriendlyByteBuf::readUtf);
            String sound = buf.readNullable(FriendlyByteBuf::readUtf);
            List<String> events = buf.readList(FriendlyByteBuf::readUtf);
            shots.add(new ResolvedIntro.Shot(keys, caption, sound, events));
        }
        // The constructor takes shots before end and founder, unlike the wire order, so only the
        // locals keep the mapping right.
        return new ResolvedIntro(id, letterbox, fade, shots, end, founder);
    }

    public static void register(RegisterPayloadHandlersEvent e) {
        PayloadRegistrar r = e.registrar(VERSION);
        // Play is client-bound; enqueueWork runs IntroClient.onPlay later on the thread the
        // context schedules work on, not inside the packet callback.
        r.playToClient(Play.TYPE, Play.CODEC, (Play p, IPayloadContext ctx) -> ctx.enqueueWork(() -> IntroClient.onPlay(p.intro())));
        // These handlers are registered playToServer, which is why ctx.player() is cast to
        // ServerPlayer.
        r.playToServer(Ready.TYPE, Ready.CODEC, (Ready p, IPayloadContext ctx) -> ctx.enqueueWork(() -> IntroService.onReady((ServerPlayer) ctx.player())));
        r.playToServer(Done.TYPE, Done.CODEC, (Done p, IPayloadContext ctx) -> ctx.enqueueWork(() -> IntroService.onDone((ServerPlayer) ctx.player(), p.id(), p.skipped())));
    }

    public record Play(ResolvedIntro intro) implements CustomPacketPayload {
        public static final Type<Play> TYPE = new Type<>(Tinfoil.id("play_intro"));
        public static final StreamCodec<FriendlyByteBuf, Play> CODEC =
                StreamCodec.of((b, v) -> IntroPayloads.write(b, v.intro()), b -> new Play(IntroPayloads.read(b)));
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public record Ready() implements CustomPacketPayload {
        public static final Type<Ready> TYPE = new Type<>(Tinfoil.id("intro_ready"));
        /**
         * The unit codec writes no bytes and always decodes to this one instance.
         */
        public static final StreamCodec<ByteBuf, Ready> CODEC = StreamCodec.unit(new Ready());
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public record Done(ResourceLocation id, boolean skipped) implements CustomPacketPayload {
        public static final Type<Done> TYPE = new Type<>(Tinfoil.id("intro_done"));
        /**
         * Encodes the intro id followed by the skipped flag.
         */
        public static final StreamCodec<ByteBuf, Done> CODEC = StreamCodec.composite(
                ResourceLocation.STREAM_CODEC, Done::id, ByteBufCodecs.BOOL, Done::skipped, Done::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
}
