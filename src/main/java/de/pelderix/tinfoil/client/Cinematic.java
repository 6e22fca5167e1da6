package de.pelderix.tinfoil.client;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.pelderix.tinfoil.Tinfoil;
import de.pelderix.tinfoil.logic.cinematic.Key;
import de.pelderix.tinfoil.logic.cinematic.Spline;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;

/**
 * Scripted camera path with frame-by-frame capture.
 *
 * A spline file is a list of keyframes {t, x, y, z, yaw, pitch}, t in seconds.
 * While running, the player's position and rotation are set from the spline
 * before every render frame, and after rendering the frame is grabbed from the
 * main render target and written as a PNG on a background thread. Frames are
 * stepped by frame count, not wall time, so the output is the same at any
 * frame rate.
 */
public final class Cinematic {
    private Cinematic() {
    }

    static Spline path;

    public static boolean running() {
        return running;
    }

    static int fps;
    static int settle;
    static int frame;
    static int settleLeft;
    static int totalFrames;
    static java.nio.file.Path out;
    static boolean running;
    static Runnable onDone;
    static java.util.concurrent.ExecutorService writer;

    public static void start(Path file, Runnable done) throws Exception {
        start(file, null, done);
    }

    public static void start(Path file, net.minecraft.core.BlockPos anchor, Runnable done) throws Exception {
        JsonObject o = new Gson().fromJson(Files.readString(file), JsonObject.class);
        // Defaults: 30 fps and 2 settle frames between captures.
        fps = o.has("fps") ? o.get("fps").getAsInt() : 30;
        settle = o.has("settle") ? o.get("settle").getAsInt() : 2;
        // The output directory sits next to the spline file; "frames" by default.
        out = file.resolveSibling(o.has("out") ? o.get("out").getAsString() : "frames");
        Files.createDirectories(out);

        List<Key> keys = new ArrayList<>();
        JsonArray ks = o.getAsJsonArray("keys");
        // relative paths are authored as offsets from the anchor block, so one
        // file works for every instance of a structure
        boolean rel = o.has("relative") && o.get("relative").getAsBoolean();
        if (rel && anchor == null) throw new IllegalStateException(file + " is relative but no anchor was located");
        // X and Z are centred on the anchor block; Y stays at its base.
        double ax = rel ? anchor.getX() + 0.5 : 0;
        double ay = rel ? anchor.getY() : 0;
        double az = rel ? anchor.getZ() + 0.5 : 0;
        for (JsonElement e : ks) {
            JsonObject k = e.getAsJsonObject();
            keys.add(new Key(k.get("t").getAsDouble(), ax + k.get("x").getAsDouble(),
                    ay + k.get("y").getAsDouble(), az + k.get("z").getAsDouble(),
                    k.get("yaw").getAsDouble(), k.get("pitch").getAsDouble()));
        }
        path = Spline.of(keys);
        // A 10 s path at 30 fps gives 300.
        totalFrames = (int) Math.round(path.end() * fps);
        frame = 0;
        // The first capture waits eight times longer (16 frames by default) while the area around
        // the start streams in.
        settleLeft = settle * 8;

        onDone = done;
        // Four writers can finish out of order; file names carry the frame number.
        writer = java.util.concurrent.Executors.newFixedThreadPool(4);
        running = true;
        // hide the HUD while recording; restored in finish()
        hudWasHidden = net.minecraft.client.Minecraft.getInstance().options.hideGui;
        net.minecraft.client.Minecraft.getInstance().options.hideGui = true;
        Tinfoil.LOGGER.info("Cinematic: {} frames at {} fps -> {}", totalFrames, fps, out);
    }

    static boolean hudWasHidden;

    public static void onFrameStart(RenderFrameEvent.Pre e) {
        if (!running) return;
        // current and previous position/rotation are all set to the sample, so
        // nothing interpolates between frames
        net.minecraft.client.player.LocalPlayer p = net.minecraft.client.Minecraft.getInstance().player;
        if (p == null) return;
        // Frame 45 at 30 fps samples 1.5 s.
        double[] s = path.sample((double) frame / fps);
        p.setPos(s[0], s[1], s[2]);
        p.xo = p.xOld = s[0];
        p.yo = p.yOld = s[1];
        p.zo = p.zOld = s[2];
        p.setYRot((float) s[3]);
        p.yRotO = (float) s[3];
        p.setYHeadRot((float) s[3]);
        p.yHeadRotO = (float) s[3];
        p.setXRot((float) s[4]);
        p.xRotO = (float) s[4];
        p.setDeltaMovement(0, 0, 0);
    }

    public static void onFrameEnd(RenderFrameEvent.Post e) {
        if (!running) return;
        var mc = net.minecraft.client.Minecraft.getInstance();
        // player gone (world left): stop recording
        if (mc.player == null) { finish(); return; }
        // With settle 2, each capture costs 3 rendered frames of the same pose.
        if (settleLeft-- > 0) return; // let the new area stream in
        // screenshot after rendering, write off-thread
        var img = net.minecraft.client.Screenshot.takeScreenshot(mc.getMainRenderTarget());
        // Five digits keep names sorting in order up to frame 99999.
        java.nio.file.Path f = out.resolve(String.format("frame_%05d.png", frame));
        writer.submit(() -> {
            try (img) {
                img.writeToFile(f);
            } catch (Exception ex) {
                Tinfoil.LOGGER.warn("Frame {} not written", f, ex);
            }
        });
        frame++;
        settleLeft = settle;
        if (frame % 100 == 0) Tinfoil.LOGGER.info("Cinematic: frame {}/{}", frame, totalFrames);
        // Captures frames 0 through totalFrames inclusive: 301 images for 300, the last at the
        // path's end.
        if (frame > totalFrames) finish();
    }

    static void finish() {
        running = false;
        net.minecraft.client.Minecraft.getInstance().options.hideGui = hudWasHidden;
        // Waits up to two minutes so frames are on disk before onDone runs.
        writer.shutdown();
        try {
            writer.awaitTermination(2, TimeUnit.MINUTES);
        } catch (InterruptedException ignored) {
        }
        Tinfoil.LOGGER.info("Cinematic: done, {} frames in {}", frame, out);
        if (onDone != null) onDone.run();
    }

    public static void onClientTick(ClientTickEvent.Post e) {
        // keep the player from drifting between frames while recording
        if (!running || net.minecraft.client.Minecraft.getInstance().player == null) return;
        net.minecraft.client.Minecraft.getInstance().player.setDeltaMovement(0, 0, 0);
    }
}
