/*
 * Defines the common config spec and one load-time migration for fold settings. The static
 * initializer builds a single ModConfigSpec in sections for statues, folds, islands, leyFalls,
 * anomalies, mystery and intro. It assigns each final value handle as it is defined and builds
 * SPEC only after the last one. validName is the element check for the statue player list.
 * migrateFoldStyle runs on a config Loading event; it rewrites fold values only when they match
 * fixed value sets exactly, then saves SPEC so the new values reach the file.
 */
package de.pelderix.tinfoil.config;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.slf4j.LoggerFactory;

/**
 * Common settings: statues, folds, Ancient Islands, Ley Falls, anomalies, the mystery and the intro.
 */
public final class TinfoilConfig {
    private TinfoilConfig() {}

    /** Empty by default: the statues then show the neutral {@link #NEUTRAL_FOUNDER}. */
    public static final List<String> DEFAULT_FOUNDERS = List.of();

    /** Name of the neutral Founder, used when no player names are configured. */
    public static final String NEUTRAL_FOUNDER = "Founder";

    /**
     * Assigned once at the end of the static block. Every value handle below belongs to it and is
     * read only after it has been loaded.
     */
    public static final ModConfigSpec SPEC;

    // --- statues ------------------------------------------------------------
    public static final ModConfigSpec.ConfigValue<List<? extends String>> FOUNDERS;
    public static final ModConfigSpec.IntValue STATUE_SCALE;
    public static final ModConfigSpec.DoubleValue RUINED_CHANCE;
    public static final ModConfigSpec.ConfigValue<String> DEFAULT_SCHEME;
    public static final ModConfigSpec.BooleanValue FETCH_SKINS;
    public static final ModConfigSpec.IntValue BLOCKS_PER_TICK;

    // --- folds --------------------------------------------------------------
    public static final ModConfigSpec.IntValue FOLD_BAND;
    public static final ModConfigSpec.IntValue FISSURE_DEPTH;
    public static final ModConfigSpec.IntValue LAGOON_WIDTH;
    public static final ModConfigSpec.IntValue SEAM_BELT;
    public static final ModConfigSpec.BooleanValue FOLD_BIOME;
    public static final ModConfigSpec.DoubleValue FALLS_PER_100;
    public static final ModConfigSpec.DoubleValue OVERGROWTH;
    public static final ModConfigSpec.IntValue RUIN_SPACING;
    public static final ModConfigSpec.IntValue FOLD_CHUNKS_PER_TICK;

    // --- islands ------------------------------------------------------------
    public static final ModConfigSpec.BooleanValue ISLANDS;

    // --- the very rare site: Ley Falls ---------------------------------------
    public static final ModConfigSpec.BooleanValue LEY_FALLS;

    // --- anomalies ----------------------------------------------------------
    public static final ModConfigSpec.BooleanValue FLYBYS;
    public static final ModConfigSpec.DoubleValue FLYBY_CHANCE;
    public static final ModConfigSpec.BooleanValue CROP_CIRCLES;
    public static final ModConfigSpec.DoubleValue CROP_CIRCLE_CHANCE;
    public static final ModConfigSpec.BooleanValue CROP_CIRCLES_IN_FARMS;

    // --- mystery ------------------------------------------------------------
    public static final ModConfigSpec.BooleanValue MYSTERY;

    // --- the intro ----------------------------------------------------------
    public static final ModConfigSpec.BooleanValue INTRO;
    public static final ModConfigSpec.ConfigValue<String> INTRO_ID;
    public static final ModConfigSpec.BooleanValue CRASH_SITE;
    public static final ModConfigSpec.ConfigValue<String> CRASH_SITE_BIOME;
    public static final ModConfigSpec.IntValue INTRO_TIMEOUT;
    public static final ModConfigSpec.BooleanValue INTRO_REPLAY;

    // --- starter items every player gets after the first join ---------------
    public static final ModConfigSpec.ConfigValue<List<? extends String>> STARTER_ITEMS;

    static {
        // Sections nest by push and pop, so the same key "enabled" can appear under islands,
        // leyFalls, mystery and intro without clashing. Each pop must match the preceding push, or
        // the following values land in the wrong section.
        var b = new ModConfigSpec.Builder();

        b.comment("Founders' colossi: giant statues of the server's players on the Ancient Islands (concept §4.7)").push("statues");
        // Each list element must pass validName, and the list may be empty. With the empty
        // default, statues fall back to NEUTRAL_FOUNDER.
        FOUNDERS = b.comment("Player names the statues are made of (their skins). Empty: the neutral Founder.")
                .defineListAllowEmpty("players", DEFAULT_FOUNDERS,
                        () -> "", TinfoilConfig::validName);
        STATUE_SCALE = b.comment("Blocks per skin pixel: 1 = 32 blocks tall, 2 = 64, 3 = 96")
                .defineInRange("scale", 1, 1, 3);
        RUINED_CHANCE = b.comment("Chance that a generated statue is ruined instead of pristine")
                .defineInRange("ruinedChance", 0.5, 0.0, 1.0);
        DEFAULT_SCHEME = b.comment("Material scheme when none is given (data/<ns>/tinfoil/statue_schemes/<name>.json)")
                .define("defaultScheme", "tinfoil:atlantean_marble");
        FETCH_SKINS = b.comment("Look skins up online (cached in <world>/tinfoil/skins). Off: cached or the default Founder skin only.")
                .define("fetchSkins", true);
        // Allowed range is 64 to 65536 placements per tick. Values outside it are rejected by the
        // spec's range check rather than used.
        BLOCKS_PER_TICK = b.comment("How many statue blocks are placed per server tick")
                .defineInRange("blocksPerTick", 4096, 64, 65536);
        b.pop();

        b.comment("Folds: the landforms around imported bases, waterfalls and overgrowth (concept §3.4, /tinfoil fold)").push("folds");
        // Band width is limited to 16 to 256 blocks. The lagoon (up to 120) and the seam belt (up
        // to 128) are separate settings with their own ranges.
        FOLD_BAND = b.comment("Band width in blocks around a mask that the fold may reshape "
                        + "(the ramp from the base, the lagoon and the slope out to the new land)")
                .defineInRange("bandWidth", 192, 16, 256);
        FALLS_PER_100 = b.comment("Waterfalls per 100 blocks of natural cliff edge in the band "
                        + "(none pour off the base itself)")
                .defineInRange("fallsPer100Blocks", 0.4, 0.0, 10.0);
        OVERGROWTH = b.comment("Overgrowth density (vines, moss, signal moss, plants); 0 = none")
                .defineInRange("overgrowth", 1.0, 0.0, 3.0);
        LAGOON_WIDTH = b.comment("Widest the lagoon around a base gets, in blocks (it varies along the seam, "
                        + "60-100 % of this: a broad river); 0 = a plain fold")
                .defineInRange("lagoonWidth", 72, 0, 120);
        FISSURE_DEPTH = b.comment("Deepest the lagoon gets, along its middle (shallow at the shores; at most 8)")
                .defineInRange("fissureDepth", 6, 0, 48);
        SEAM_BELT = b.comment("How far from the water the rainforest stands at its densest, in blocks "
                        + "(it thins out from there to the band's edge); 0 = no forest")
                .defineInRange("seamBelt", 48, 0, 128);
        FOLD_BIOME = b.comment("The seam takes its own biome, Ley Seam (murky green water, warm greens) round every base")
                .define("seamBiome", true);
        RUIN_SPACING = b.comment("Average distance in blocks between ruin pieces in the band; 0 = no ruins")
                .defineInRange("ruinSpacing", 48, 0, 512);
        FOLD_CHUNKS_PER_TICK = b.comment("How many chunks a fold job processes per server tick")
                .defineInRange("chunksPerTick", 2, 1, 64);
        b.pop();

        b.comment("Ancient Islands: rare plateaus with waterfalls and a Founder's colossus in new chunks (concept §4.7)").push("islands");
        // Ancient Islands default to off, while Ley Falls below default to on. Each only affects
        // chunks generated after the setting is read.
        ISLANDS = b.comment("Generate Ancient Islands in newly generated overworld chunks "
                        + "(off for general installs, on for our server)")
                .define("enabled", false);
        b.pop();

        b.comment("Ley Falls: a very rare site in new chunks where the fold's waterfall garden grows around "
                + "a ruined citadel (concept §4.9)").push("leyFalls");
        LEY_FALLS = b.comment("Generate Ley Falls in newly generated overworld chunks "
                        + "(their rarity: the structure set tinfoil:ley_falls)")
                .define("enabled", true);
        b.pop();

        b.comment("Anomalies & sightings (concept §4.6). All cosmetic.").push("anomalies");
        FLYBYS = b.comment("Saucer flybys: lights crossing the night sky above a player")
                .define("flybys", true);
        // Flyby and crop circle chances are probabilities from 0.0 to 1.0. For example, 0.01 is
        // one chance in a hundred per check.
        FLYBY_CHANCE = b.comment("Chance per player per 10 s at night").defineInRange("flybyChance", 0.01, 0.0, 1.0);
        CROP_CIRCLES = b.comment("Crop circles pressed into grass near players at dawn")
                .define("cropCircles", true);
        CROP_CIRCLE_CHANCE = b.comment("Chance per player per dawn").defineInRange("cropCircleChance", 0.15, 0.0, 1.0);
        CROP_CIRCLES_IN_FARMS = b.comment("Allow crop circles to flatten farmland and crops "
                        + "(off: they leave farms alone)")
                .define("cropCirclesInFarms", false);
        b.pop();

        b.comment("The mountain mystery (concept §4.5): steps in data/<ns>/tinfoil/mystery/*.json").push("mystery");
        MYSTERY = b.comment("Check players' progress through the mystery").define("enabled", true);
        b.pop();

        b.comment("The Arrival (concept §4.8): the intro every player sees on their first join").push("intro");
        INTRO = b.comment("Play the intro on a player's first join (off for general installs, on for our server)")
                .define("enabled", false);
        INTRO_ID = b.comment("Which intro: data/<ns>/tinfoil/intro/<name>.json as <ns>:<name>")
                .define("id", "tinfoil:case01", o -> o instanceof String s && ResourceLocation.tryParse(s) != null);
        CRASH_SITE = b.comment("Place the crash site near spawn, where arrivals wake up")
                .define("crashSite", true);
        CRASH_SITE_BIOME = b.comment("Where the crash site goes: the closest flat ground to spawn in this biome "
                        + "(an id, or #tag for a biome tag);",
                        "empty: the closest flat dry ground of any kind. Nothing of it within 6144 blocks: "
                        + "near spawn after all")
                .define("crashSiteBiome", "#c:is_desert", o -> o instanceof String s
                        && (s.isEmpty() || ResourceLocation.tryParse(s.startsWith("#") ? s.substring(1) : s) != null));
        INTRO_REPLAY = b.comment("Everyone may watch the intro again with /tinfoil intro replay "
                        + "(off: operators only)")
                .define("replayForEveryone", true);
        INTRO_TIMEOUT = b.comment("Seconds after which a player still in the intro is put back "
                        + "(lost connection, stuck client)")
                .defineInRange("timeoutSeconds", 120, 30, 600);
        // Each entry must parse as a ResourceLocation. The list may be empty, and an empty list is
        // the default.
        STARTER_ITEMS = b.comment("Items every player should own after their first join (works with the intro off too):",
                        "given 10 s after it to players who have none, e.g. the modpack's own starter items for "
                                + "players whose",
                        "inventory came from another world. If their inventory is full they are held until there is room.")
                .defineListAllowEmpty("starterItems", List.of(), () -> "",
                        o -> o instanceof String s && ResourceLocation.tryParse(s) != null);
        b.pop();

        // Built only after every define, so all sections and values above are part of the finished
        // spec.
        SPEC = b.build();
    }

    /**
     * Accepts only a String of 1 to 16 characters drawn from ASCII letters, digits and underscore,
     * for example "Steve_01". A non-String, an empty string, a 17-character name or a name
     * containing "-" or a space is rejected.
     */
    public static boolean validName(Object o) {
        // String.matches requires the whole string to fit the pattern, so a valid name followed by
        // a space still fails.
        return o instanceof String s && s.matches("[A-Za-z0-9_]{1,16}");
    }

    /**
     * Schreibt die Fold-Werte auf neuere Stile um (v2: ruhiges Seeband, danach Regenwald-Saum),
     * aber nur, wenn sie noch genau den alten Voreinstellungen entsprechen. Wer eigene Werte
     * gesetzt hat, behaelt sie.
     */
    public static void migrateFoldStyle(ModConfigEvent.Loading e) {
        // Loading events fire for every config of the mod, including the client spec, so only this
        // spec's event goes on. The check compares references.
        if (e.getConfig().getSpec() != SPEC) return;
        // All four values must equal these numbers exactly. If any one differs, for instance
        // lagoonWidth 60, none of them are changed.
        if (LAGOON_WIDTH.get() == 56 && FISSURE_DEPTH.get() == 20
                && FALLS_PER_100.get() == 1.5 && RUIN_SPACING.get() == 40) {
            // Setting 44 here lets the rainforest check below match in the same load. For example,
            // 160/56/20/1.5/40/16 becomes 192/72/6/0.4/48/48 in one pass. Swapping the two blocks
            // would need a second load for that.
            LAGOON_WIDTH.set(44);
            FISSURE_DEPTH.set(6);
            FALLS_PER_100.set(0.4);
            RUIN_SPACING.set(48);
            // Writes the changed values back to the config file, so the next load sees the new
            // numbers and this block no longer matches.
            SPEC.save();
            LoggerFactory.getLogger("tinfoil").info("Fold settings moved to fold style v2 "
                    + "(calm seam): lagoonWidth 44, fissureDepth 6, fallsPer100Blocks 0.4, ruinSpacing 48");
        }
        // Regenwald-Stil: Band, Lagune und Waldguertel werden breiter
        if (FOLD_BAND.get() == 160 && LAGOON_WIDTH.get() == 44 && SEAM_BELT.get() == 16) {
            // Runs only when bandWidth, lagoonWidth and seamBelt are exactly 160, 44 and 16. It
            // widens all three and saves again.
            FOLD_BAND.set(192);
            LAGOON_WIDTH.set(72);
            SEAM_BELT.set(48);
            SPEC.save();
            LoggerFactory.getLogger("tinfoil").info("Fold settings moved to the rainforest: "
                    + "bandWidth 192, lagoonWidth 72, seamBelt 48");
        }
    }
}
