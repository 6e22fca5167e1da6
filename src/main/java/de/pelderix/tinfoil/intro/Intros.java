/*
 * Loads intro definitions from JSON files under tinfoil/intro on each data reload, decoding each
 * file with IntroDef.CODEC, and serves them by resource id; apply builds a fresh map and replaces
 * the previous one whole.
 */
package de.pelderix.tinfoil.intro;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.mojang.serialization.JsonOps;

import de.pelderix.tinfoil.Tinfoil;

import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

/** Reload-listener registry for data/<ns>/tinfoil/intro/<id>.json. */
public final class Intros extends SimpleJsonResourceReloadListener {

    public static final Intros INSTANCE = new Intros();

    /**
     * Volatile and replaced in one write, so get sees either the old or the new set; it stays
     * empty until the first reload.
     */
    private volatile Map<ResourceLocation, IntroDef> intros = Map.of();

    private Intros() {
        super(new Gson(), "tinfoil/intro");
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> json, ResourceManager manager, ProfilerFiller profiler) {
        Map<ResourceLocation, IntroDef> loaded = new TreeMap<>();
        // Decode errors are logged per id; a file that yields no result is left out instead of
        // failing the whole reload.
        json.forEach((id, el) -> IntroDef.CODEC.parse(JsonOps.INSTANCE, el)
                .resultOrPartial(err -> Tinfoil.LOGGER.error("intro {}: {}", id, err))
                .ifPresent(d -> loaded.put(id, d)));
        intros = Map.copyOf(loaded);
        Tinfoil.LOGGER.info("Loaded {} intros", intros.size());
    }

    public Optional<IntroDef> get(ResourceLocation id) {
        return Optional.ofNullable(intros.get(id));
    }
}
