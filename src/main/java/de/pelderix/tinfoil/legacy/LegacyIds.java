package de.pelderix.tinfoil.legacy;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.pelderix.tinfoil.Tinfoil;
import de.pelderix.tinfoil.relic.RelicContents;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.registries.IdMappingEvent;

/**
 * Installs registry aliases for old ids, read from the tables in
 * /tinfoil/legacy_ids.json, and aliases retired ids to air.
 */
public final class LegacyIds {

    private LegacyIds() {}

    private static final String RESOURCE = "/tinfoil/legacy_ids.json";

    /** registry id -> JSON table name. */
    private static final Map<String, String> TABLE_FOR_REGISTRY = Map.of(
            Registries.BLOCK.location().toString(), "blocks",
            Registries.ITEM.location().toString(), "items",
            Registries.BLOCK_ENTITY_TYPE.location().toString(), "block_entity_types",
            Registries.ENTITY_TYPE.location().toString(), "entity_types");

    private static JsonObject data;
    /** Table name -> number of aliases installed; for status(). */
    private static final Map<String, Integer> REGISTERED = new LinkedHashMap<>();
    /** Kill switch: -Dtinfoil.legacyRemap.disabled=true. */
    private static volatile boolean enabled = !Boolean.getBoolean("tinfoil.legacyRemap.disabled");

    /**
     * Loads the JSON once and caches it. A missing resource or a read error leaves an empty
     * object, so every table reads as empty. Later calls never retry.
     */
    static synchronized JsonObject data() {
        if (data == null) {
            try (InputStream in = LegacyIds.class.getResourceAsStream(RESOURCE)) {
                data = in == null ? new JsonObject() : new Gson().fromJson(
                        new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
            } catch (Exception e) {
                Tinfoil.LOGGER.error("Can't read {}; legacy ids won't be remapped", RESOURCE, e);
                data = new JsonObject();
            }
        }
        return data;
    }

    /** The named JSON table as old id -> new id; empty if the table is missing. */
    public static Map<String, String> table(String name) {
        Map<String, String> out = new LinkedHashMap<>();
        JsonObject t = data().getAsJsonObject(name);
        // Each value is read with getAsString, so table values must be JSON strings. The file's
        // key order is kept.
        if (t != null) t.entrySet().forEach(e -> out.put(e.getKey(), e.getValue().getAsString()));
        return out;
    }

    /** Queues the alias installation as setup work. */
    public static void onCommonSetup(FMLCommonSetupEvent event) {
        // enqueueWork defers registerAll to the main thread instead of running it during parallel
        // setup.
        event.enqueueWork(LegacyIds::registerAll);
    }

    /** Installs the aliases again whenever ids are mapped. */
    public static void onIdMapping(IdMappingEvent event) {
        registerAll();
    }

    /** Ids that no longer exist; they get aliased to air. */
    static final String[] REMOVED = { "tinfoil:fall_mist" };

    static void registerAll() {
        // Retired ids are aliased to air before the kill-switch check, so this happens even when
        // remapping is disabled.
        removed(BuiltInRegistries.BLOCK, "minecraft:air");
        removed(BuiltInRegistries.ITEM, "minecraft:air");
        if (!enabled) return;
        add(BuiltInRegistries.BLOCK, "blocks");
        add(BuiltInRegistries.ITEM, "items");
        add(BuiltInRegistries.BLOCK_ENTITY_TYPE, "block_entity_types");
        add(BuiltInRegistries.ENTITY_TYPE, "entity_types");
        Map<String, String> items = table("items");
        // Item ids missing from the table pass through unchanged. This hook is only set when
        // remapping is enabled.
        RelicContents.itemIdRemap = id -> items.getOrDefault(id, id);
    }

    /** Alias each retired id to {@code to}, unless it is registered or already aliased. */
    static void removed(Registry<?> registry, String to) {
        for (String id : REMOVED) {
            ResourceLocation from = ResourceLocation.parse(id);
            // resolve(from) equal to from means no alias exists yet. A registered id is left
            // alone.
            if (!registry.containsKey(from) && registry.resolve(from).equals(from)) {
                try {
                    registry.addAlias(from, ResourceLocation.parse(to));
                } catch (IllegalArgumentException ignored) {}
            }
        }
    }

    /** Point a registry's old ids at their current entries. Ids that are registered
     *  or already aliased are skipped, as are unparsable entries. */
    static void add(Registry<?> registry, String table) {
        int n = 0;
        int skipped = 0;
        for (Map.Entry<String, String> e : table(table).entrySet()) {
            ResourceLocation from = ResourceLocation.tryParse(e.getKey());
            ResourceLocation to = ResourceLocation.tryParse(e.getValue());
            // Unparsable entries are dropped silently and are not counted in skipped.
            if (from == null || to == null) continue;
            // On a second IdMappingEvent, aliases installed earlier count as already aliased, so
            // they land in skipped.
            if (registry.containsKey(from) || !registry.resolve(from).equals(from)) {
                // already registered under that id, or already aliased
                skipped++;
                continue;
            }
            try {
                registry.addAlias(from, to);
                n++;
            } catch (IllegalArgumentException ignored) {
                skipped++;
            }
        }
        // Overwritten on every run, so status() reports only the latest run's counts.
        REGISTERED.put(table, n);
        Tinfoil.LOGGER.info("Legacy remap: {} {} aliases ({} left to their own mods)", n, table, skipped);
    }

    public static String status() {
        return enabled ? "on, aliases " + REGISTERED : "off (-Dtinfoil.legacyRemap.disabled=true)";
    }

    /** True if {@code name} is not registered itself but resolves to another id through an alias. */
    public static <T> boolean isAliased(ResourceKey<? extends Registry<T>> registryKey, Registry<T> registry,
                                        ResourceLocation name) {
        return !registry.containsKey(name) && !registry.resolve(name).equals(name);
    }
}
