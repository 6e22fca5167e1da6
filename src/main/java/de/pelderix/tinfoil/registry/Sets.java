package de.pelderix.tinfoil.registry;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/** Index of the themed item sets in /tinfoil/sets.json: the groups, the sets and
 *  which set lists each item. Loaded lazily on first use. */
public final class Sets {
    public record Group(String id, String title) {}

    /** One set: its group, title, flavour and the item paths it lists. */
    public record Set(String id, String group, String title, String flavour, List<String> items) {}

    private Sets() {}

    /**
     * All three are assigned together at the end of load() and are read only through synchronized
     * load(), so readers see a complete index.
     */
    private static List<Group> groups;
    private static List<Set> sets;
    private static Map<String, Set> byItem; // item path → the set listing it

    /** Loads and indexes sets.json from the classpath on first use. */
    static synchronized void load() {
        // sets is the loaded marker; if a load throws, it stays null and the next call tries
        // again.
        if (sets != null) return;
        // The path is absolute from the classpath root, so the file must sit under /tinfoil in the
        // resources.
        try (InputStream in = Sets.class.getResourceAsStream("/tinfoil/sets.json")) {
            if (in == null)
                throw new IllegalStateException("sets.json missing (python3 -I tools/sets.py writes it)");
            var root = new com.google.gson.Gson().fromJson(
                    new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8),
                    com.google.gson.JsonObject.class);
            var gs = new java.util.ArrayList<Group>();
            // A missing groups, sets or items array, or a missing string field, throws here and
            // leaves the index unloaded.
            for (var g : root.getAsJsonArray("groups")) {
                var o = g.getAsJsonObject();
                gs.add(new Group(o.get("id").getAsString(), o.get("title").getAsString()));
            }
            var ss = new java.util.ArrayList<Set>();
            var by = new java.util.HashMap<String, Set>();
            for (var e : root.getAsJsonArray("sets")) {
                var o = e.getAsJsonObject();
                var items = new java.util.ArrayList<String>();
                o.getAsJsonArray("items").forEach(i -> items.add(i.getAsString()));
                var s = new Set(o.get("id").getAsString(), o.get("group").getAsString(),
                        o.get("title").getAsString(), o.get("flavour").getAsString(), List.copyOf(items));
                ss.add(s);
                // If an item path appears in several sets, the last set in the file wins in
                // byItem, while the creative tab lists it under the first set.
                for (String i : items) by.put(i, s);
            }
            // Immutable copies, so callers cannot change the shared index.
            groups = List.copyOf(gs);
            sets = List.copyOf(ss);
            byItem = Map.copyOf(by);
        } catch (IOException e) {
            throw new IllegalStateException("couldn't read sets.json", e);
        }
    }

    public static List<Group> groups() { load(); return groups; }
    public static List<Set> sets() { load(); return sets; }
    /** The sets belonging to one group. */
    public static List<Set> of(String group) {
        // Keeps file order; an unknown group gives an empty list.
        return sets().stream().filter(s -> s.group().equals(group)).toList();
    }
    /** The set listing the item path, or null. */
    public static Set setOf(String itemPath) { load(); return byItem.get(itemPath); }
    /** {@code tinfoil.set.<id>} — a set's display name. */
    public static String titleKey(Set s) { return "tinfoil.set." + s.id(); }
    /** {@code tinfoil.flavour.set.<id>} — a set's flavour line. */
    public static String flavourKey(Set s) { return "tinfoil.flavour.set." + s.id(); }
    /**
     * Must match the title key built in ModRegistry.tab() for the tab to show the same name.
     */
    public static String tabKey(Group g) { return "itemGroup.tinfoil." + g.id(); }
}
