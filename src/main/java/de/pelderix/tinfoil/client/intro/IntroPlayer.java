package de.pelderix.tinfoil.client.intro;

import com.mojang.blaze3d.platform.NativeImage;

import de.pelderix.tinfoil.Tinfoil;
import de.pelderix.tinfoil.config.TinfoilClientConfig;
import de.pelderix.tinfoil.intro.ResolvedIntro;
import de.pelderix.tinfoil.logic.cinematic.Spline;
import de.pelderix.tinfoil.logic.cinematic.Timeline;
import de.pelderix.tinfoil.network.IntroPayloads;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;

/**
 * Plays the intro cinematic on the client: hides the HUD, moves the player
 * along each shot's spline, plays shot sounds, handles hold-to-skip and
 * reports the end to the server. Optionally captures one screenshot per second.
 */
public final class IntroPlayer {
	private IntroPlayer() {}

	static ResolvedIntro intro;
	static Timeline timeline;
	static long startNanos;

	public static boolean active() { return intro != null; }

	static double now() { return (System.nanoTime() - startNanos) / 1e9; }

	public static void start(ResolvedIntro resolved) {
		Minecraft mc = Minecraft.getInstance();
		intro = resolved;
		timeline = resolved.timeline();
		// lastNanos starts with the intro so the first skip dt is not huge.
		startNanos = lastNanos = System.nanoTime();
		lastShot = -1;
		holdSkip = 0;
		// Remembered so stop can restore the player's own HUD setting.
		hudWasHidden = mc.options.hideGui;
		mc.options.hideGui = true; // no HUD over the cinematic
		mc.getToasts().clear();
		IntroOverlay.reset();
		captured = -1;
		playSound(mc, Tinfoil.id("intro.radio"));
		Tinfoil.LOGGER.info("Intro {}: {} shots, {} s", resolved.id(), resolved.shots().size(),
			Math.round(timeline.total()));
	}

	/** Clean end (or skip): stops locally and sends the Done to the server. */
	static void finish(boolean skipped) {
		if (intro == null) return;
		// Read before stop clears intro.
		ResourceLocation id = intro.id();
		stop(true);
		PacketDistributor.sendToServer(new IntroPayloads.Done(id, skipped));
	}

	/** Local teardown only: optionally restores the HUD, leaves the server untouched. */
	public static void stop(boolean restoreHud) {
		if (intro == null) return;
		intro = null;
		timeline = null;
		// With restoreHud false, hideGui stays true.
		if (restoreHud) Minecraft.getInstance().options.hideGui = hudWasHidden;
	}

	static int lastShot = -1;
	static double holdSkip;
	static long lastNanos;
	static boolean hudWasHidden;

	static void tick() {
		if (intro == null) return;
		Minecraft mc = Minecraft.getInstance();
		// Player gone: local teardown without a Done.
		if (mc.player == null) { stop(true); return; }
		double t = now();
		Timeline.At at = timeline.at(t);
		if (at.done()) { finish(false); return; }

		// lastShot starts at -1, so shot 0 also triggers the overlay cut and its sound, once per
		// shot.
		if (at.shot() != lastShot) {
			lastShot = at.shot();
			ResolvedIntro.Shot s = intro.shots().get(lastShot);
			IntroOverlay.shotStarted(s, timeline.startOf(lastShot));
			// tryParse may give null; playSound ignores null and unregistered ids.
			if (s.sound() != null) playSound(mc, ResourceLocation.tryParse(s.sound()));
		}
		// Hold jump to skip: deliberate, not a stray finger at the title card.
		long n = System.nanoTime();
		double dt = (n - lastNanos) / 1e9;
		lastNanos = n;
		// Resets on release or before 3 s; skip needs 1 s of continuous hold.
		holdSkip = t > 3 && mc.options.keyJump.isDown() ? holdSkip + dt : 0;
		if (holdSkip >= 1.0) { finish(true); return; }

		// Saucer lights as client-side particles.
		if (intro.shots().get(at.shot()).events().contains("saucer_hover")) {
			saucerLights(mc);
		}
	}

	static void playSound(Minecraft mc, ResourceLocation id) {
		if (id == null || mc.getSoundManager().getSoundEvent(id) == null) return;
		mc.getSoundManager().play(SimpleSoundInstance.forUI(
			SoundEvent.createVariableRangeEvent(id), 1.0f, 0.8f));
	}

	static void saucerLights(Minecraft mc) {
		// Every other game tick: 8 lights 45° apart on a radius-9 ring 26 blocks above the player,
		// turning 0.08 rad per tick.
		if (mc.level == null || mc.level.getGameTime() % 2 != 0) return;
		LocalPlayer p = mc.player;
		double a = mc.level.getGameTime() * 0.08;
		for (int i = 0; i < 8; i++) {
			double ang = a + i * Math.PI / 4;
			mc.level.addParticle(new DustParticleOptions(new Vector3f(0.55f, 1.0f, 0.68f), 2.5f),
				p.getX() + Math.cos(ang) * 9, p.getY() + 26, p.getZ() + Math.sin(ang) * 9, 0, 0, 0);
		}
	}

	// --- camera ---------------------------------------------------------

	/**
	 * Drive the player from the spline. Runs per rendered frame (frame start);
	 * the previous-frame position and rotation are snapped to the new ones so
	 * the interpolation between them is the spline's, not the player's.
	 */
	public static void onFrameStart(RenderFrameEvent.Pre event) {
		if (intro == null) return;
		LocalPlayer p = Minecraft.getInstance().player;
		if (p == null) return;
		Timeline.At at = timeline.at(now());
		Spline path = timeline.shots().get(at.shot()).path();
		// Reduced motion: creep slowly from 45 % to 55 % of the path instead of the full move.
		double local = TinfoilClientConfig.REDUCED_MOTION.get()
			? path.start() + (path.end() - path.start()) * (0.45
				+ 0.10 * (at.local() - path.start()) / Math.max(0.5, path.end() - path.start()))
			: at.local();
		double[] s = path.sample(local);
		p.setPos(s[0], s[1], s[2]);
		// Both previous-position fields are snapped so no frame blends from the old spot.
		p.xo = p.xOld = s[0]; p.yo = p.yOld = s[1]; p.zo = p.zOld = s[2];
		p.setYRot((float) s[3]); p.yRotO = (float) s[3];
		p.setYHeadRot((float) s[3]); p.yHeadRotO = (float) s[3];
		p.setXRot((float) s[4]); p.xRotO = (float) s[4];
		// Zero velocity keeps client movement from drifting the player between frames.
		p.setDeltaMovement(0, 0, 0);
	}

	// --- capture mode -----------------------------------------------------

	/**
	 * {@code -Dtinfoil.intro.capture=<dir>} (or a file {@code tinfoil/intro_capture}
	 * in the game directory holding the directory) writes one PNG per second of
	 * intro time. The JVM property wins over the file.
	 */
	static final String CAPTURE = captureDir();

	static String captureDir() {
		String prop = System.getProperty("tinfoil.intro.capture");
		if (prop != null) return prop;
		Path marker = FMLPaths.GAMEDIR.get().resolve("tinfoil/intro_capture");
		try {
			// Any read error means no capture.
			return Files.isRegularFile(marker) ? Files.readString(marker).strip() : null;
		} catch (Exception e) {
			return null;
		}
	}

	static int captured = -1;

	public static void onFrameEnd(RenderFrameEvent.Post event) {
		if (intro == null || CAPTURE == null) return;
		// Only the first frame of each whole intro second is saved, e.g. intro_007.png for second
		// 7.
		int second = (int) now();
		if (second == captured) return;
		captured = second;
		NativeImage img = Screenshot.takeScreenshot(Minecraft.getInstance().getMainRenderTarget());
		Path f = Path.of(CAPTURE).resolve(String.format("intro_%03d.png", second));
		// Written off the render thread; the image is closed after the write or on failure.
		CompletableFuture.runAsync(() -> {
			try (img) {
				Files.createDirectories(f.getParent());
				img.writeToFile(f);
			} catch (Exception ex) {
				Tinfoil.LOGGER.warn("intro capture {}", f, ex);
			}
		});
	}

	/** Current timeline position, for the overlay. */
	static Timeline.At at() { return intro == null ? null : timeline.at(now()); }
}
