package de.pelderix.tinfoil.logic.fold;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.slf4j.LoggerFactory;

/**
 * The dials of the fold, read from a JSON file:
 *
 * <ul>
 *   <li>the water drop of the added ground ({@code dropMin}, {@code dropRange});</li>
 *   <li>the shoreline wobble ({@code shoreMin}–{@code shoreMax}) and its
 *       smoothing ({@code edgeSmooth});</li>
 *   <li>the slope of the shelf ({@code slopeRun});</li>
 *   <li>the island threshold ({@code islet}) and the bare cliff height
 *       ({@code bareCliff});</li>
 *   <li>and how rare the individual decorations are ("one in N"), plus the
 *       spacing of lights ({@code lightSpacing}).</li>
 * </ul>
 */
public record Tuning(
        /** Schema version; files carrying an older one are replaced by the defaults. */
        int style,
        double dropMin, double dropRange,
        int shoreMin, int shoreMax,
        double slopeRun,
        int edgeSmooth,
        double islet,
        int bareCliff,
        int giantRarity, int canopyRarity, int jungleRarity,
        int bushRarity, int bonsaiRarity, int boulderRarity,
        /** Minimum spacing between lights. */
        int lightSpacing) {

    /** The style this build writes. Files carrying an older style are renewed. */
    public static final int STYLE = 4;

    /**
     * Values are in component order: style, drops, shore range, slopeRun, edgeSmooth, islet,
     * bareCliff, the six rarities, lightSpacing.
     */
    public static final Tuning DEFAULT = new Tuning(
            STYLE, 2.0, 3.0, 40, 96, 3.0, 32, 0.64, 6,
            160, 38, 45, 14, 150, 140, 40);

    /** The values planning reads. */
    public static volatile Tuning current = DEFAULT;

    static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** Missing file or missing or older {@link #STYLE} → write and return the
     *  defaults (an existing old file is first saved as {@code tinfoil-fold.old.json});
     *  any read error → {@link #DEFAULT}. */
    public static Tuning load(Path file) {
        try {
            JsonObject given = Files.exists(file)
                    ? GSON.fromJson(Files.readString(file), JsonObject.class) : null;
            // Only an older style is renewed. A newer one is accepted, and checked() rewrites it
            // to STYLE.
            if (given == null || !given.has("style")
                    || given.get("style").getAsInt() < STYLE) {
                // The backup is taken only when the file held a JSON object, and it overwrites any
                // earlier backup.
                if (given != null)
                    Files.copy(file, file.resolveSibling("tinfoil-fold.old.json"),
                            StandardCopyOption.REPLACE_EXISTING);
                Files.createDirectories(file.getParent());
                // The written defaults carry STYLE, so the next load reads this file normally.
                Files.writeString(file, GSON.toJson(DEFAULT));
                return DEFAULT;
            }
            // Known keys given in the file override the defaults, missing ones keep them.
            JsonObject merged = GSON.toJsonTree(DEFAULT).getAsJsonObject();
            // Keys the record does not know are dropped. A value of the wrong type makes Gson
            // throw, and the catch then returns the defaults.
            given.entrySet().forEach(entry -> { if (merged.has(entry.getKey())) merged.add(entry.getKey(), entry.getValue()); });
            return GSON.fromJson(merged, Tuning.class).checked();
        } catch (IOException | RuntimeException e) {
            LoggerFactory.getLogger("tinfoil").warn("Couldn't read the fold tuning {}, using the defaults: {}", file, e.toString());
            return DEFAULT;
        }
    }

    /** Clamps a hand-edited tuning to sane ranges. */
    public Tuning checked() {
        // Keeps 4 <= shoreMin <= shoreMax. For example, 2 and 3 become 4 and 4.
        int sMin = Math.max(4, shoreMin);
        // The rarities are "one in N", so N is kept at least 1. islet passes through unclamped.
        return new Tuning(
                STYLE, Math.max(0.0, dropMin), Math.max(0.0, dropRange),
                sMin, Math.max(sMin, shoreMax),
                Math.max(0.5, slopeRun),
                Math.max(2, Math.min(64, edgeSmooth)),
                islet,
                Math.max(2, bareCliff),
                Math.max(1, giantRarity), Math.max(1, canopyRarity), Math.max(1, jungleRarity),
                Math.max(1, bushRarity), Math.max(1, bonsaiRarity), Math.max(1, boulderRarity),
                Math.max(9, lightSpacing));
    }
}
