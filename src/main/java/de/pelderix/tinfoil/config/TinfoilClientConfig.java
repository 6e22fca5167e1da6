/*
 * Builds the client config spec. A static initializer creates one ModConfigSpec with two sections,
 * "intro" and "anomalies", and assigns each value handle as it is defined. SPEC is built last, so
 * the handles can only be read once SPEC is registered and loaded.
 */
package de.pelderix.tinfoil.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Client settings: how the intro plays and which anomalies this client shows. */
public final class TinfoilClientConfig {
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue PLAY_INTRO;
    public static final ModConfigSpec.BooleanValue BERMUDA_COMPASS;
    public static final ModConfigSpec.BooleanValue REDUCED_MOTION;
    public static final ModConfigSpec.IntValue CAPTION_SPEED;

    static {
        // Each define between a push and its matching pop lands in that TOML section, so the keys
        // are read as intro.play, intro.reducedMotion, intro.captionSpeed and
        // anomalies.bermudaCompass.
        var b = new ModConfigSpec.Builder();

        b.comment("The Arrival intro (concept §4.8)").push("intro");
        PLAY_INTRO = b.comment("Play the Arrival intro when a server starts one for you (off: it is skipped "
                        + "and you arrive at once;", "the server decides whether there is one, see "
                        + "tinfoil-common.toml [intro] enabled)").define("play", true);
        REDUCED_MOTION = b.comment("Still shots with a slow drift instead of flights")
                .define("reducedMotion", false);
        CAPTION_SPEED = b.comment("Caption typing speed in characters per second")
                .defineInRange("captionSpeed", 28, 8, 200);
        b.pop();

        b.comment("Anomalies you see (concept §4.6)").push("anomalies");
        BERMUDA_COMPASS = b.comment("Compasses spin near Bermuda stone").define("bermudaCompass", true);
        b.pop();

        SPEC = b.build();
    }

    private TinfoilClientConfig() {}
}
