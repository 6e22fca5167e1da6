package de.pelderix.tinfoil.client;

import de.pelderix.tinfoil.registry.FamilyTable;
import de.pelderix.tinfoil.registry.Sets;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/**
 * Adds a one-line flavour text under the name of the mod's items. The key is
 * looked up by the item's family first, then by its set.
 */
public final class Flavour {
    private Flavour() {}

    /** Item path to flavour family: the table's families, then the ids its table does not reach. */
    private static Map<String, String> familyOf;

    /**
     * Built once on first call and cached; synchronized so two first callers never build two maps.
     * Later puts overwrite earlier ones with the same id.
     */
    static synchronized Map<String, String> families() {
        if (familyOf == null) {
            Map<String, String> map = new HashMap<>();
            for (var row : FamilyTable.rows()) map.put(row.id(), row.family());
            // These entries come after the table rows, so they win when the table also lists the
            // id.
            map.put("relic_cache", "relic_cache");
            map.put("signal_moss", "signal_moss");
            map.put("tinfoil_hat", "tinfoil_hat");
            map.put("conspiracy_board", "conspiracy_board");
            map.put("visitor_probe", "visitor_probe");
            for (String w : new String[] {
                "ley_log", "ley_wood", "stripped_ley_log", "stripped_ley_wood", "ley_planks",
                "ley_sapling", "ley_leaves", "flowering_ley_leaves" }) {
                map.put(w, "ley_wood");
            }
            for (String c : new String[] {
                "ley_crystal_block", "ley_crystal_cluster", "large_ley_crystal_bud",
                "medium_ley_crystal_bud", "small_ley_crystal_bud" }) {
                map.put(c, "ley_crystal");
            }
            for (String l : new String[] { "lumen_jelly", "glow_anemone", "sea_sparkle" }) {
                map.put(l, "lumen");
            }
            map.put("ficus_benjamina", "ficus");
            familyOf = map;
        }
        return familyOf;
    }

    public static void onTooltip(ItemTooltipEvent event) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(event.getItemStack().getItem());
        // Only items in the "tinfoil" namespace get flavour text.
        if (!id.getNamespace().equals("tinfoil")) return;
        String family = families().get(id.getPath());
        String key = family == null ? null : "tinfoil.flavour." + family;
        // A family whose key has no translation also falls back. Example: "ley_planks" tries
        // "tinfoil.flavour.ley_wood" first, then the set key.
        if (key == null || !I18n.exists(key)) {
            // Fall back to the set's generic flavour key.
            Sets.Set set = Sets.setOf(id.getPath());
            key = set == null ? null : Sets.flavourKey(set);
        }
        // Inserting at index 1 needs the name line at index 0, so an empty tooltip is left alone.
        if (key == null || !I18n.exists(key) || event.getToolTip().size() < 1) return;
        // Right after the name: line 0 is the name.
        event.getToolTip().add(1, Component.translatable(key)
            .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
    }
}
