/*
 * Draws the intro's screen layer each frame while IntroPlayer is active: mood effects picked by
 * the current shot's event strings, the timeline fade, a short static burst after each cut,
 * letterbox bars, a typed caption box and, after three seconds, the skip hint. IntroPlayer calls
 * shotStarted on every shot change, which sets the shared static shot, start time and noise seed.
 * render reads these along with IntroPlayer's clock, so effect timing counts from the shot's
 * start. reset clears the shot so no caption carries into a new run.
 */
package de.pelderix.tinfoil.client.intro;

import de.pelderix.tinfoil.config.TinfoilClientConfig;
import de.pelderix.tinfoil.intro.ResolvedIntro;
import de.pelderix.tinfoil.logic.cinematic.Timeline;

import java.util.List;
import java.util.Random;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

/**
 * Screen overlay for the intro: shot effects, letterbox bars, the typed radio
 * caption and the skip hint.
 */
public final class IntroOverlay {

    /** Caption palette: paper, ink, gold rule, redaction bars, beam green. */
    static final int PAPER = 0xFFF1E8CF;
    static final int INK = 0xFF22201A;
    static final int GOLD = 0xFFCFA64C;
    static final int REDACT = 0xFF0C0C0E;
    /**
     * Carries no alpha byte; beam ORs its own alpha in above these colour bits.
     */
    static final int SIGNAL = 0x8DFFAD;

    static ResolvedIntro.Shot shot;
    /**
     * Intro time in seconds at which the current shot began, as given by the timeline.
     */
    static double shotStart;
    static long seed;

    private IntroOverlay() {}

    static void reset() { shot = null; }

    /** Called by the player when a new shot begins; the shot's events are read from here. */
    static void shotStarted(ResolvedIntro.Shot s, double start) {
        shot = s;
        shotStart = start;
        // staticNoise rebuilds its Random from this seed every frame, so one cut shows a fixed
        // pattern that only fades, not a new pattern per frame.
        seed = System.nanoTime(); // new static burst per cut
    }

    public static void render(GuiGraphics g, DeltaTracker delta) {
        if (!IntroPlayer.active()) return;
        Timeline.At at = IntroPlayer.at();
        if (at == null) return;
        Minecraft mc = Minecraft.getInstance();
        int w = g.guiWidth(), h = g.guiHeight();
        double t = IntroPlayer.now();
        double local = t - shotStart;
        List<String> ev = shot == null ? List.of() : shot.events();
        // Shot length from its first to its last key time; 1 when there is no shot, so the flash
        // test still has a number.
        double len = shot == null ? 1 : shot.keys().getLast().t() - shot.keys().getFirst().t();

        // shot-level mood effects (drawn under the bars)
        if (ev.contains("black")) g.fill(0, 0, w, h, 0xFF000000);
        if (ev.contains("beam")) beam(g, w, h, local);
        if (ev.contains("wake")) {
            // Black cover fades from alpha 235 to 0 over four seconds; at local 2.0, a = 0.5 * 235
            // = 117.
            int a = (int) (Mth.clamp(1.0 - local / 4.0, 0, 1) * 235);
            g.fill(0, 0, w, h, a << 24);
            vignette(g, w, h, (int) (Mth.clamp(1.0 - local / 6.0, 0, 1) * 200));
        }
        // White builds over the shot's last 1.2 seconds; with 0.6 s left, a = 0.5 * 255 = 127.
        if (ev.contains("flash") && len - local < 1.2) {
            int a = (int) (Mth.clamp(1.0 - (len - local) / 1.2, 0, 1) * 255);
            g.fill(0, 0, w, h, (a << 24) | 0xFFFFFF); // the cut flinches into white
        }
        if (at.fade() > 0) g.fill(0, 0, w, h, (int) (at.fade() * 255) << 24);
        // shotStart > 0 leaves out the first shot; later cuts get 0.35 s of static, alpha falling
        // from 150 to 0.
        if (local < 0.35 && shotStart > 0) staticNoise(g, w, h, (int) (150 * (1 - local / 0.35)));

        // Each bar is a ninth of the height, e.g. 30 px at h = 270; the caption and hint are
        // placed from it.
        int bar = h / 9;
        if (IntroPlayer.intro == null || IntroPlayer.intro.letterbox()) {
            g.fill(0, 0, w, bar, 0xFF000000);
            g.fill(0, h - bar, w, h, 0xFF000000);
        }
        caption(g, mc.font, w, h, bar, local);

        if (t > 3) {
            Component hint = Component.translatable("intro.tinfoil.skip",
                mc.options.keyJump.getTranslatedKeyMessage());
            g.drawString(mc.font, hint, w - mc.font.width(hint) - 8, h - bar / 2 - 4,
                0xFF8A8577, false);
        }
    }

    /** The radio lines, typed on at CAPTION_SPEED. */
    static void caption(GuiGraphics g, Font font, int w, int h, int bar, double local) {
        if (shot == null || shot.caption() == null) return;
        String full = Component.translatable(shot.caption()).getString();
        // Typing starts 0.4 s into the shot; at a speed of 30 chars per second and local 1.4,
        // shown = 30.
        int shown = (int) Math.min(full.length(),
            Math.max(0, local - 0.4) * TinfoilClientConfig.CAPTION_SPEED.get());
        int boxW = Math.min(w - 40, 360), pad = 8;
        List<FormattedCharSequence> lines = font.split(Component.literal(full), boxW - pad * 2);
        // The extra 10 px make room for the radio header drawn above the text lines.
        int boxH = lines.size() * (font.lineHeight + 2) + pad * 2 + 10;
        int x = (w - boxW) / 2, y = h - bar - boxH - 10;
        g.fill(x + 3, y + 3, x + boxW + 3, y + boxH + 3, 0x66000000);
        g.fill(x, y, x + boxW, y + boxH, PAPER);
        g.fill(x, y, x + boxW, y + 1, GOLD);  // gold rule along the top
        g.drawString(font, Component.translatable("intro.tinfoil.radio"), x + pad, y + pad - 2,
            0xFF7A5C1C, false);
        int ly = y + pad + 10, drawn = 0;
        for (FormattedCharSequence line : lines) {
            // FormattedCharSequence hides its text; collect it for the per-char reveal.
            StringBuilder sb = new StringBuilder();
            line.accept((i, style, cp) -> {
                sb.appendCodePoint(cp);
                return true;
            });
            String s = sb.toString();
            // drawn counts characters of earlier lines, so one count of shown characters runs
            // across all wrapped lines in order.
            int vis = Mth.clamp(shown - drawn, 0, s.length());
            g.drawString(font, s.substring(0, vis), x + pad, ly, INK, false);
            if (vis < s.length()) { // a redaction bar covers the rest of the line
                int rx = x + pad + font.width(s.substring(0, vis));
                g.fill(rx, ly - 1, x + pad + font.width(s) + 1, ly + font.lineHeight,
                    REDACT);
            }
            drawn += s.length();
            ly += font.lineHeight + 2;
        }
    }

    static void beam(GuiGraphics g, int w, int h, double local) {
        int cx = w / 2, half = (int) (w * 0.18);
        for (int i = 0; i < half; i += 2) {
            // Alpha falls from 70 at the centre to 0 at the edge and ramps in over the first 1.5 s
            // of the shot.
            int a = (int) (70 * (1.0 - (double) i / half) * Mth.clamp(local / 1.5, 0, 1));
            int c = (a << 24) | SIGNAL;
            g.fill(cx - i - 2, 0, cx - i, h, c);
            g.fill(cx + i, 0, cx + i + 2, h, c);
        }
    }

    static void vignette(GuiGraphics g, int w, int h, int alpha) {
        int steps = 12;
        for (int i = 0; i < steps; i++) {
            // Outer rings are darkest, a third of alpha at i = 0, thinning toward the middle.
            int a = alpha * (steps - i) / steps / 3;
            // The inset reaches 11/48 of the shorter side on the last step.
            int m = i * Math.min(w, h) / (steps * 4);
            g.fill(m, m, w - m, m + 4, a << 24); g.fill(m, h - m - 4, w - m, h - m, a << 24);
            g.fill(m, m, m + 4, h - m, a << 24); g.fill(w - m - 4, m, w - m, h - m, a << 24);
        }
    }

    static void staticNoise(GuiGraphics g, int w, int h, int alpha) {
        Random r = new Random(seed);
        for (int i = 0; i < 260; i++) {
            // Each speck is a grey streak s px tall and 6s px wide, with grey level from 120 to
            // 254.
            int x = r.nextInt(w), y = r.nextInt(h), s = 1 + r.nextInt(3);
            int v = 120 + r.nextInt(135);
            g.fill(x, y, x + s * 6, y + s, (alpha << 24) | (v << 16) | (v << 8) | v);
        }
    }
}
