package de.pelderix.tinfoil.logic.mystery;

/**
 * One condition of a mystery: a set of observable facts that must all be true
 * for the player. Loaded from JSON.
 */
public record MysteryStep(
        int order,
        String place,      // mural | block:<id> | dimension:<id> | waterfall | any
        int radius,        // used when place = mural
        String time,       // day | night | any
        String moon,       // full | any
        String weather,    // rain | thunder | clear | any
        String hat,        // yes | no | any
        String holding,    // item id the player holds | "" = don't care
        String sighting,
        String message) {

    /** Everything {@link #met} needs. */
    public record Context(double distanceToMural, boolean blockNearby,
                          String dimension, boolean night, boolean fullMoon,
                          boolean thunder, boolean rain, boolean wearsHat,
                          String heldItem) {}

    public boolean met(Context c) {
        // Switching on a null String throws, so every String field must be present in the JSON.
        boolean place_ok = switch (place) {
            case "any" -> true;
            // A negative distance never matches.
            case "mural" -> c.distanceToMural() >= 0 && c.distanceToMural() <= radius;
            // block: and waterfall both rely on the caller's blockNearby. A place of any other
            // form that is not dimension: never matches.
            default -> place.startsWith("block:") || place.equals("waterfall")
                    ? c.blockNearby()
                    : place.startsWith("dimension:")
                            && place.substring("dimension:".length()).equals(c.dimension());
        };
        // Any value other than day or night, including any, always matches.
        boolean time_ok = switch (time) {
            case "night" -> c.night();
            case "day" -> !c.night();
            default -> true;
        };
        // A full moon only counts at night.
        boolean moon_ok = !moon.equals("full") || (c.night() && c.fullMoon());
        boolean weather_ok = switch (weather) {
            case "thunder" -> c.thunder();
            case "rain" -> c.rain();
            // clear only requires no rain; thunder is not checked.
            case "clear" -> !c.rain();
            default -> true;
        };
        boolean hat_ok = switch (hat) {
            case "yes" -> c.wearsHat();
            case "no" -> !c.wearsHat();
            default -> true;
        };
        // An empty holding matches any item, even null. Otherwise the held item must equal it
        // exactly.
        boolean hold_ok = holding.isEmpty() || holding.equals(c.heldItem());
        return place_ok && time_ok && moon_ok && weather_ok && hat_ok && hold_ok;
    }

    /** The block to search for, when {@code place} names one. */
    public String blockId() {
        // Returns null when place is not a block: entry.
        return place.startsWith("block:") ? place.substring("block:".length()) : null;
    }
}
