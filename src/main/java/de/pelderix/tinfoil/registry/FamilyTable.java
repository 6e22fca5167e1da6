package de.pelderix.tinfoil.registry;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The block table in /tinfoil/families.json: one row per family block and per decor piece,
 *  in table order. Loaded lazily on first use. */
public final class FamilyTable {
    /**
     * One block. shape is one of the shapes FamilyBlocks builds (decor rows have none); base is
     * the full block a derived shape comes from, the row itself when absent; material and from
     * are "" when unset, from being a block id such as "minecraft:sand".
     */
    public record Row(String id, String family, String shape, String base, String material, String from,
            boolean decor) {
        /** Full blocks, registered before the shapes derived from them. */
        public boolean isBaseShape() {
            return shape.equals("cube") || shape.equals("pillar");
        }
    }

    private FamilyTable() {}

    /** Both are assigned together at the end of load(). */
    private static List<Row> rows;
    private static Map<String, Row> byId;

    static synchronized void load() {
        if (rows != null) return;
        try (InputStream in = FamilyTable.class.getResourceAsStream("/tinfoil/families.json")) {
            if (in == null) throw new IllegalStateException("families.json missing");
            var root = new com.google.gson.Gson().fromJson(
                    new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8),
                    com.google.gson.JsonObject.class);
            List<Row> rs = new ArrayList<>();
            Map<String, Row> by = new HashMap<>();
            // id and family are required; the other fields have the defaults above.
            for (var e : root.getAsJsonArray("rows")) {
                var o = e.getAsJsonObject();
                String id = o.get("id").getAsString();
                Row r = new Row(id, o.get("family").getAsString(),
                        o.has("shape") ? o.get("shape").getAsString() : "",
                        o.has("base") ? o.get("base").getAsString() : id,
                        o.has("material") ? o.get("material").getAsString() : "",
                        o.has("from") ? o.get("from").getAsString() : "",
                        o.has("decor") && o.get("decor").getAsBoolean());
                rs.add(r);
                by.put(id, r);
            }
            rows = List.copyOf(rs);
            byId = Map.copyOf(by);
        } catch (IOException e) {
            throw new IllegalStateException("couldn't read families.json", e);
        }
    }

    /** Every row, decor included, in table order. */
    public static List<Row> rows() { load(); return rows; }

    /** Rows by id. */
    public static Map<String, Row> byId() { load(); return byId; }
}
