/*
 * Loads statue schemes and ruin schemes from two data folders on resource reload, decoding each
 * JSON file with StatueScheme.CODEC. Each reload builds a new map and swaps it in whole, so get
 * and ids always read one complete snapshot, never a partly filled map.
 */
package de.pelderix.tinfoil.statue;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.mojang.serialization.JsonOps;

import de.pelderix.tinfoil.Tinfoil;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * Data-driven statue and ruin schemes, loaded from their data folders
 * on resource reload; invalid entries are logged and skipped.
 */
public final class StatueSchemes extends SimpleJsonResourceReloadListener {
    /**
     * The label only appears in log messages.
     */
    public static final StatueSchemes INSTANCE = new StatueSchemes("tinfoil/statue_schemes", "statue");
    public static final StatueSchemes RUINS = new StatueSchemes("tinfoil/ruin_schemes", "ruin");

    /**
     * Volatile so that lookups on other threads see the map swapped in by the latest reload; the
     * map is replaced, never mutated.
     */
    private volatile Map<ResourceLocation, StatueScheme> schemes = Map.of();
    private final String label;

    private StatueSchemes(String directory, String label) {
        super(new Gson(), directory);
        this.label = label;
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> json, ResourceManager manager,
                         ProfilerFiller profiler) {
        Map<ResourceLocation, StatueScheme> loaded = new TreeMap<>();
        // A failed decode logs its error with the label and id, and only a present result is
        // stored.
        json.forEach((id, element) -> StatueScheme.CODEC.parse(JsonOps.INSTANCE, element)
                .resultOrPartial(err -> Tinfoil.LOGGER.error("{} scheme {}: {}", label, id, err))
                .ifPresent(s -> loaded.put(id, s)));
        // Until this assignment, readers keep seeing the previous reload's schemes.
        schemes = Map.copyOf(loaded);
        Tinfoil.LOGGER.info("Loaded {} {} schemes", schemes.size(), label);
    }

    /**
     * An unknown id gives an empty Optional instead of null.
     */
    public Optional<StatueScheme> get(ResourceLocation id) {
        return Optional.ofNullable(schemes.get(id));
    }

    /**
     * The key set belongs to an immutable map, so callers can't change it, and it keeps showing
     * the snapshot taken at the call.
     */
    public Set<ResourceLocation> ids() { return schemes.keySet(); }
}
