// Stand-in helper (no host counterpart by this name): reads the data packs' worldgen JSON (biomes, structures, structure sets, configured features) into a server's registries.
package net.minecraft.world.level.levelgen;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadType;

public final class WorldgenData {
    private WorldgenData() {}

    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger("worldgen");

    /** The biome registry that "biomes" fields resolve against while load() runs. */
    private static final ThreadLocal<Registry<Biome>> BIOMES = new ThreadLocal<>();

    /**
     * A structure's "biomes": "#namespace:tag", one biome id or a list of ids, resolved against the
     * biome registry being loaded. Tags stay bound to the registry, so later tag loads fill them.
     */
    public static final Codec<HolderSet<Biome>> BIOME_SET_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Pair<HolderSet<Biome>, T>> decode(DynamicOps<T> ops, T input) {
            Registry<Biome> reg = BIOMES.get();
            if (reg == null) return DataResult.error(() -> "biomes can only be read while worldgen data loads");
            var str = ops.getStringValue(input);
            if (str.result().isPresent()) {
                String s = str.result().get();
                if (s.startsWith("#")) {
                    ResourceLocation id = ResourceLocation.tryParse(s.substring(1));
                    if (id == null) return DataResult.error(() -> "bad tag " + s);
                    return DataResult.success(Pair.of(reg.getOrCreateTag(TagKey.create(Registries.BIOME, id)), input));
                }
                Holder<Biome> h = biome(reg, s);
                return h == null ? DataResult.error(() -> "unknown biome " + s)
                        : DataResult.success(Pair.of(HolderSet.direct(h), input));
            }
            var list = ops.getStream(input);
            if (list.result().isEmpty()) return DataResult.error(() -> "biomes must be a tag, an id or a list");
            List<Holder<Biome>> out = new ArrayList<>();
            for (T e : list.result().get().toList()) {
                String s = ops.getStringValue(e).result().orElse("");
                Holder<Biome> h = biome(reg, s);
                if (h == null) return DataResult.error(() -> "unknown biome " + s);
                out.add(h);
            }
            return DataResult.success(Pair.of(HolderSet.direct(out), input));
        }

        @Override
        public <T> DataResult<T> encode(HolderSet<Biome> input, DynamicOps<T> ops, T prefix) {
            if (input.unwrapKey().isPresent()) {
                return DataResult.success(ops.createString("#" + input.unwrapKey().get().location()));
            }
            List<T> ids = new ArrayList<>();
            for (Holder<Biome> h : input) {
                if (h.unwrapKey().isEmpty()) return DataResult.error(() -> "unregistered biome");
                ids.add(ops.createString(h.unwrapKey().get().location().toString()));
            }
            return DataResult.success(ops.createList(ids.stream()));
        }
    };

    private static Holder<Biome> biome(Registry<Biome> reg, String id) {
        ResourceLocation rl = ResourceLocation.tryParse(id);
        return rl == null ? null : reg.getHolder(ResourceKey.create(Registries.BIOME, rl)).orElse(null);
    }

    /**
     * Registers the vanilla biomes the stand-in's dimensions use, then every biome, structure,
     * structure set and configured feature the data packs hold (data/NS/worldgen/KIND/ID.json).
     * The server calls this once, after the packs are found and before its levels are made.
     * Entries that do not parse are logged and skipped.
     */
    public static void load(RegistryAccess access, ResourceManager manager) {
        Function<String, Map<ResourceLocation, JsonElement>> files = dir -> json(manager, dir);
        Registry<Biome> biomes = access.registryOrThrow(Registries.BIOME);
        for (ResourceKey<Biome> k : List.of(Biomes.PLAINS, Biomes.NETHER_WASTES, Biomes.THE_END)) {
            if (!biomes.containsKey(k)) biomes.register(k, new Biome());
        }
        // Biome files supply only their ids: each gets an empty Biome, as do the three vanilla
        // keys above. Minecraft parses climate, effects and generation settings from these files.
        files.apply("worldgen/biome").forEach((id, json) -> {
            ResourceKey<Biome> k = ResourceKey.create(Registries.BIOME, id);
            if (!biomes.containsKey(k)) biomes.register(k, new Biome());
        });

        Registry<Structure> structures = access.registryOrThrow(Registries.STRUCTURE);
        BIOMES.set(biomes);
        try {
            files.apply("worldgen/structure").forEach((id, json) -> Structure.DIRECT_CODEC.parse(JsonOps.INSTANCE, json)
                    .resultOrPartial(err -> LOGGER.error("Structure {}: {}", id, err))
                    .ifPresent(s -> structures.register(ResourceKey.create(Registries.STRUCTURE, id), s)));
        } finally {
            BIOMES.remove();
        }

        Registry<StructureSet> sets = access.registryOrThrow(Registries.STRUCTURE_SET);
        files.apply("worldgen/structure_set").forEach((id, json) -> {
            StructureSet set = structureSet(structures, id, json);
            if (set != null) sets.register(ResourceKey.create(Registries.STRUCTURE_SET, id), set);
        });

        Registry<ConfiguredFeature<?, ?>> features = access.registryOrThrow(Registries.CONFIGURED_FEATURE);
        files.apply("worldgen/configured_feature").forEach((id, json) -> ConfiguredFeature.DIRECT_CODEC
                .parse(JsonOps.INSTANCE, json)
                .resultOrPartial(err -> LOGGER.error("Configured feature {}: {}", id, err))
                .ifPresent(f -> features.register(ResourceKey.create(Registries.CONFIGURED_FEATURE, id), f)));
    }

    private static Map<ResourceLocation, JsonElement> json(ResourceManager manager, String dir) {
        Map<ResourceLocation, JsonElement> out = new java.util.TreeMap<>();
        manager.listResources(dir, id -> id.getPath().endsWith(".json")).forEach((file, resource) -> {
            String path = file.getPath();
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(file.getNamespace(),
                    path.substring(dir.length() + 1, path.length() - ".json".length()));
            try (java.io.Reader reader = resource.openAsReader()) {
                out.put(id, com.google.gson.JsonParser.parseReader(reader));
            } catch (Exception e) {
                LOGGER.error("Couldn't read {}: {}", file, e.toString());
            }
        });
        return out;
    }

    /** A structure set: {"structures": [{"structure": id, "weight": n}], "placement": {random spread}}. */
    private static StructureSet structureSet(Registry<Structure> structures, ResourceLocation id, JsonElement json) {
        try {
            JsonObject o = json.getAsJsonObject();
            List<StructureSet.StructureSelectionEntry> entries = new ArrayList<>();
            for (JsonElement e : o.getAsJsonArray("structures")) {
                JsonObject eo = e.getAsJsonObject();
                ResourceLocation sid = ResourceLocation.parse(eo.get("structure").getAsString());
                var holder = structures.getHolder(ResourceKey.create(Registries.STRUCTURE, sid));
                if (holder.isEmpty()) {
                    LOGGER.error("Structure set {}: unknown structure {}", id, sid);
                    return null;
                }
                entries.add(new StructureSet.StructureSelectionEntry(holder.get(),
                        eo.has("weight") ? eo.get("weight").getAsInt() : 1));
            }
            JsonObject p = o.getAsJsonObject("placement");
            String type = ResourceLocation.parse(p.get("type").getAsString()).toString();
            if (!type.equals("minecraft:random_spread")) {
                LOGGER.error("Structure set {}: placement {} is not supported by the stand-in", id, type);
                return null;
            }
            RandomSpreadType spread = p.has("spread_type")
                    && p.get("spread_type").getAsString().equals("triangular") ? RandomSpreadType.TRIANGULAR
                    : RandomSpreadType.LINEAR;
            // Only spacing, separation, spread_type and salt are read. Minecraft's random spread
            // placement also takes frequency, frequency reduction method, exclusion zone and
            // locate offset, and these are ignored here.
            var placement = new RandomSpreadStructurePlacement(p.get("spacing").getAsInt(),
                    p.get("separation").getAsInt(), spread, p.get("salt").getAsInt());
            return new StructureSet(entries, placement);
        } catch (RuntimeException ex) {
            LOGGER.error("Structure set {}: {}", id, ex.toString());
            return null;
        }
    }
}
