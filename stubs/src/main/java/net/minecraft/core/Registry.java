// Stand-in for Minecraft's Registry (with NeoForge's alias extension): ids, keys, values, holders and tags of one registry; MappedRegistry is the one implementation.
package net.minecraft.core;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import com.mojang.serialization.Codec;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    /** The id of a registered value, or null (the default id for a defaulted registry). */
    ResourceLocation getKey(T value);

    int size();

    /** The value under an id (aliases followed); the default value or null when missing. */
    T get(ResourceLocation id);

    T get(ResourceKey<T> key);

    Optional<T> getOptional(ResourceLocation id);

    Optional<T> getOptional(ResourceKey<T> key);

    default T getOrThrow(ResourceKey<T> key) {
        return getOptional(key).orElseThrow(() -> new IllegalStateException("Missing key in " + key() + ": " + key));
    }

    /** Whether the id itself is registered (aliases are not followed). */
    boolean containsKey(ResourceLocation id);

    boolean containsKey(ResourceKey<T> key);

    Set<ResourceLocation> keySet();

    Stream<T> stream();

    Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key);

    Optional<Holder.Reference<T>> getHolder(ResourceLocation id);

    default Holder.Reference<T> getHolderOrThrow(ResourceKey<T> key) {
        return getHolder(key).orElseThrow(() -> new IllegalStateException("Missing key in " + key() + ": " + key));
    }

    /** The registered holder of the value, or a direct holder if it is not registered. */
    Holder<T> wrapAsHolder(T value);

    Stream<Holder.Reference<T>> holders();

    HolderSet.Named<T> getOrCreateTag(TagKey<T> tag);

    Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag);

    /** Replaces every tag's members (the data-pack loader calls this). */
    void bindTags(Map<TagKey<T>, java.util.List<Holder<T>>> tags);

    /** Reads a value by its id (aliases followed) and writes its id. */
    Codec<T> byNameCodec();

    HolderLookup.RegistryLookup<T> asLookup();

    /** NeoForge: the id an alias points to (followed to its end), or the id itself. */
    ResourceLocation resolve(ResourceLocation id);

    /** NeoForge: makes {@code from} an alias of {@code to}; throws IllegalArgumentException for a cycle or self-alias. */
    void addAlias(ResourceLocation from, ResourceLocation to);

    Holder.Reference<T> register(ResourceKey<T> key, T value);

    static <V, T extends V> T register(Registry<V> registry, String id, T value) {
        return register(registry, ResourceLocation.parse(id), value);
    }

    static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        return register(registry, ResourceKey.create(registry.key(), id), value);
    }

    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        registry.register(key, value);
        return value;
    }

    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceLocation id, T value) {
        return registry.register(ResourceKey.create(registry.key(), id), value);
    }
}
