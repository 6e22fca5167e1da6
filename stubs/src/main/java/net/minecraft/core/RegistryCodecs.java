// Stand-in for Minecraft's RegistryCodecs: the codec of a set of registry entries, written as one id, a list of ids, or "#tag".
package net.minecraft.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public final class RegistryCodecs {
    private RegistryCodecs() {}

    public static <E> Codec<HolderSet<E>> homogeneousList(ResourceKey<? extends Registry<E>> registryKey) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<HolderSet<E>, T>> decode(DynamicOps<T> ops, T input) {
                Optional<HolderGetter<E>> getter = getter(ops, registryKey);
                if (getter.isEmpty()) return DataResult.error(() -> "Unknown registry " + registryKey.location());
                HolderGetter<E> lookup = getter.get();
                DataResult<String> single = ops.getStringValue(input);
                if (single.result().isPresent()) {
                    String text = single.result().get();
                    if (text.startsWith("#")) {
                        ResourceLocation tag = ResourceLocation.tryParse(text.substring(1));
                        if (tag == null) return DataResult.error(() -> "Not a valid tag id: " + text);
                        return lookup.get(TagKey.create(registryKey, tag))
                                .<DataResult<Pair<HolderSet<E>, T>>>map(set -> DataResult.success(Pair.of(set, input)))
                                .orElseGet(() -> DataResult.error(() -> "Missing tag " + text));
                    }
                    return element(lookup, registryKey, text).map(h -> Pair.of(HolderSet.direct(h), input));
                }
                DataResult<List<T>> list = ops.getList(input);
                if (list.result().isEmpty()) return DataResult.error(() -> "Not an id, a tag or a list of ids: " + input);
                List<Holder<E>> out = new ArrayList<>();
                for (T t : list.result().get()) {
                    DataResult<String> id = ops.getStringValue(t);
                    if (id.result().isEmpty()) return DataResult.error(() -> "Not an id: " + t);
                    DataResult<Holder<E>> h = element(lookup, registryKey, id.result().get());
                    if (h.result().isEmpty()) return DataResult.error(() -> h.error().get().message());
                    out.add(h.result().get());
                }
                return DataResult.success(Pair.of(HolderSet.direct(out), input));
            }

            @Override
            public <T> DataResult<T> encode(HolderSet<E> set, DynamicOps<T> ops, T prefix) {
                Optional<TagKey<E>> tag = set.unwrapKey();
                if (tag.isPresent()) return ops.mergeToPrimitive(prefix, ops.createString("#" + tag.get().location()));
                List<T> ids = new ArrayList<>();
                for (Holder<E> h : set) {
                    Optional<ResourceKey<E>> key = h.unwrapKey();
                    if (key.isEmpty()) return DataResult.error(() -> "Unregistered entry in a set: " + h);
                    ids.add(ops.createString(key.get().location().toString()));
                }
                if (ids.size() == 1) return ops.mergeToPrimitive(prefix, ids.getFirst());
                return ops.mergeToPrimitive(prefix, ops.createList(ids.stream()));
            }

            @Override
            public String toString() {
                return "HolderSet[" + registryKey.location() + "]";
            }
        };
    }

    private static <E> DataResult<Holder<E>> element(HolderGetter<E> lookup, ResourceKey<? extends Registry<E>> registryKey,
                                                     String text) {
        ResourceLocation id = ResourceLocation.tryParse(text);
        if (id == null) return DataResult.error(() -> "Not a valid id: " + text);
        return lookup.get(ResourceKey.create(registryKey, id)).<DataResult<Holder<E>>>map(DataResult::success)
                .orElseGet(() -> DataResult.error(() -> "Unknown element " + id));
    }

    /** The registry's lookup: from the registry ops' provider when there is one, else the built-in registry. */
    @SuppressWarnings("unchecked")
    static <E> Optional<HolderGetter<E>> getter(DynamicOps<?> ops, ResourceKey<? extends Registry<E>> key) {
        if (ops instanceof RegistryOps<?> registryOps) {
            Optional<HolderGetter<E>> fromOps = registryOps.getter(key);
            if (fromOps.isPresent()) return fromOps;
        }
        // Unlike Minecraft, where this codec fails with an error when the ops are not RegistryOps,
        // this stub falls back to the built-in registry with the same id. Only the registries that
        // BuiltInRegistries registers under REGISTRY can be found this way, so data-pack
        // registries such as biomes still need RegistryOps.
        Registry<E> builtIn = (Registry<E>) BuiltInRegistries.REGISTRY.get(key.location());
        return builtIn == null ? Optional.empty() : Optional.of(builtIn.asLookup());
    }
}
