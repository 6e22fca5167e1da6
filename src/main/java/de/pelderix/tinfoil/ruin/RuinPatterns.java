/*
 * Loads ruin planform patterns from JSON under tinfoil/patterns on each data reload and holds them
 * in one shared instance. apply decodes each file with Pattern.CODEC and logs any errors, keeping
 * a file only when the codec still yields a value. It then replaces the whole volatile map in one
 * write, so ofKind and all see either the previous set or the new one. A Pattern is a kind plus
 * either fixed rows or a named formation that grid draws from size and seed.
 */
package de.pelderix.tinfoil.ruin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import de.pelderix.tinfoil.Tinfoil;
import de.pelderix.tinfoil.logic.ruin.CropFormations;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

/// Data-driven planforms for the ruin builder - dropping a json into
/// `data/<namespace>/tinfoil/patterns/` adds one, no code touched
public final class RuinPatterns extends SimpleJsonResourceReloadListener {

    public static final RuinPatterns INSTANCE = new RuinPatterns();

    public record Pattern(String kind, List<String> rows, Optional<String> formation,
                          int size) {
        /**
         * "kind" is required. "size" must lie in 21 to 81 and defaults to 45. A formation must be
         * one of CropFormations.TYPES, and without one the rows must not be empty.
         */
        public static final Codec<Pattern> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.fieldOf("kind").forGetter(Pattern::kind),
                Codec.STRING.listOf().optionalFieldOf("rows", List.of()).forGetter(Pattern::rows),
                Codec.STRING.optionalFieldOf("formation").forGetter(Pattern::formation),
                Codec.intRange(21, 81).optionalFieldOf("size", 45).forGetter(Pattern::size)
        ).apply(i, Pattern::new)).validate(p -> p.formation()
                .map(f -> CropFormations.TYPES.contains(f)
                        ? DataResult.<Pattern>success(p)
                        : DataResult.<Pattern>error(() -> "unknown formation " + f))
                .orElseGet(() -> p.rows().isEmpty()
                        ? DataResult.<Pattern>error(() -> "rows or formation needed")
                        : DataResult.<Pattern>success(p)));

        /// the grid rows - a named formation is drawn from size and seed, otherwise the fixed rows
        public List<String> grid(long seed) {
            // When both are given the formation wins, and the rows are ignored.
            return formation.map(f -> CropFormations.draw(f, size, seed)).orElse(rows);
        }
    }

    /**
     * The map starts empty, so queries made before the first reload return nothing.
     */
    private volatile Map<ResourceLocation, Pattern> patterns = Map.of();

    private RuinPatterns() {
        super(new com.google.gson.Gson(), "tinfoil/patterns");
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> json, ResourceManager resources,
                         ProfilerFiller profiler) {
        // The TreeMap sorts by id, so ofKind returns patterns in id order.
        Map<ResourceLocation, Pattern> loaded = new java.util.TreeMap<>();
        json.forEach((id, el) -> Pattern.CODEC.parse(JsonOps.INSTANCE, el)
                .resultOrPartial(err -> Tinfoil.LOGGER.error("Pattern {}: {}", id, err))
                .ifPresent(p -> loaded.put(id, p)));
        patterns = java.util.Collections.unmodifiableMap(loaded);
    }

    public List<Pattern> ofKind(String kind) {
        return patterns.values().stream().filter(p -> p.kind().equals(kind)).toList();
    }

    public Map<ResourceLocation, Pattern> all() {
        // Returns the unmodifiable map itself, so callers can read it but not change it.
        return patterns;
    }
}
