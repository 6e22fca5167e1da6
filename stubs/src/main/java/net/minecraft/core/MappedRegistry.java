// Stand-in for Minecraft's MappedRegistry: the plain registry behind every built-in and data-pack registry (id/key/value maps, numeric ids, holders, tags, aliases, an optional default).
package net.minecraft.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultId;
    private final List<Holder.Reference<T>> byId = new ArrayList<>();
    private final Map<T, Integer> toId = new IdentityHashMap<>();
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<ResourceKey<T>, Holder.Reference<T>> byKey = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<ResourceLocation, ResourceLocation> aliases = new HashMap<>();
    private final Map<TagKey<T>, HolderSet.Named<T>> tags = new LinkedHashMap<>();
    private final Lookup lookup = new Lookup();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this(key, null);
    }

    /** A registry whose missing ids give the value registered under {@code defaultId}. */
    public MappedRegistry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public synchronized Holder.Reference<T> register(ResourceKey<T> k, T value) {
        // Unlike the game's registry, which rejects writes once it is frozen, this stub never
        // freezes, so registering works at any time.
        if (value == null) throw new NullPointerException("Null value for " + k);
        if (byKey.containsKey(k)) throw new IllegalStateException("Adding duplicate key '" + k + "' to registry " + key.location());
        if (byValue.containsKey(value)) throw new IllegalStateException("Adding duplicate value '" + value + "' to registry " + key.location());
        Holder.Reference<T> ref = Holder.Reference.createStandAlone(k, value);
        toId.put(value, byId.size());
        byId.add(ref);
        byLocation.put(k.location(), ref);
        byKey.put(k, ref);
        byValue.put(value, ref);
        return ref;
    }

    private Holder.Reference<T> bound(Holder.Reference<T> ref) {
        return ref != null && ref.isBound() ? ref : null;
    }

    private T defaultValue() {
        if (defaultId == null) return null;
        Holder.Reference<T> ref = bound(byLocation.get(defaultId));
        // The game's defaulted registry holds its default from registration and runs no bootstrap
        // on lookup; this stub looks the default up on each call and bootstraps when it is
        // missing.
        if (ref == null) {
            // The default is registered by the game's bootstrap; run it once if nobody has yet.
            net.minecraft.server.Bootstrap.bootStrap();
            ref = bound(byLocation.get(defaultId));
        }
        return ref == null ? null : ref.value();
    }

    @Override
    public ResourceLocation getKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref.key().location() : defaultId;
    }

    @Override
    public int size() {
        return byValue.size();
    }

    @Override
    public T get(ResourceLocation id) {
        if (id == null) return defaultValue();
        Holder.Reference<T> ref = bound(byLocation.get(resolve(id)));
        return ref != null ? ref.value() : defaultValue();
    }

    @Override
    public T get(ResourceKey<T> k) {
        return k == null ? defaultValue() : get(k.location());
    }

    @Override
    public Optional<T> getOptional(ResourceLocation id) {
        if (id == null) return Optional.empty();
        return Optional.ofNullable(bound(byLocation.get(resolve(id)))).map(Holder.Reference::value);
    }

    @Override
    public Optional<T> getOptional(ResourceKey<T> k) {
        return k == null ? Optional.empty() : getOptional(k.location());
    }

    @Override
    public boolean containsKey(ResourceLocation id) {
        return bound(byLocation.get(id)) != null;
    }

    @Override
    public boolean containsKey(ResourceKey<T> k) {
        return bound(byKey.get(k)) != null;
    }

    @Override
    public Set<ResourceLocation> keySet() {
        return holders().map(r -> r.key().location()).collect(Collectors.toCollection(java.util.LinkedHashSet::new));
    }

    @Override
    public Stream<T> stream() {
        return holders().map(Holder.Reference::value);
    }

    @Override
    public Iterator<T> iterator() {
        return stream().iterator();
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> k) {
        return k == null ? Optional.empty() : getHolder(k.location());
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
        return id == null ? Optional.empty() : Optional.ofNullable(bound(byLocation.get(resolve(id))));
    }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref : Holder.direct(value);
    }

    @Override
    public Stream<Holder.Reference<T>> holders() {
        return List.copyOf(byId).stream();
    }

    @Override
    public synchronized HolderSet.Named<T> getOrCreateTag(TagKey<T> tag) {
        return tags.computeIfAbsent(tag, HolderSet.Named::new);
    }

    @Override
    public Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag) {
        HolderSet.Named<T> set = tags.get(tag);
        return set == null ? List.of() : set;
    }

    @Override
    public synchronized void bindTags(Map<TagKey<T>, List<Holder<T>>> newTags) {
        Map<Holder.Reference<T>, java.util.Set<TagKey<T>>> perHolder = new IdentityHashMap<>();
        for (HolderSet.Named<T> set : tags.values()) set.bind(List.of());
        newTags.forEach((tag, members) -> {
            getOrCreateTag(tag).bind(members);
            for (Holder<T> h : members) {
                // The game throws for a direct holder or one from another registry in a tag; here
                // a direct holder is matched to this registry's entry by value, and a value not
                // registered here still joins the tag's members but gets no tag set.
                Holder.Reference<T> ref = h instanceof Holder.Reference<T> r ? r : byValue.get(h.value());
                if (ref != null) perHolder.computeIfAbsent(ref, r -> new java.util.HashSet<>()).add(tag);
            }
        });
        for (Holder.Reference<T> ref : byKey.values()) ref.bindTags(perHolder.getOrDefault(ref, Set.of()));
    }

    @Override
    public Codec<T> byNameCodec() {
        return ResourceLocation.CODEC.comapFlatMap(
                id -> {
                    Holder.Reference<T> ref = bound(byLocation.get(resolve(id)));
                    return ref != null ? DataResult.success(ref.value())
                            : DataResult.error(() -> "Unknown registry key in " + key.location() + ": " + id);
                },
                value -> {
                    Holder.Reference<T> ref = byValue.get(value);
                    // The game's codec gives an error result for an unregistered value; this stub
                    // throws instead.
                    if (ref == null) throw new IllegalStateException("Unregistered value in " + key.location() + ": " + value);
                    return ref.key().location();
                });
    }

    @Override
    public HolderLookup.RegistryLookup<T> asLookup() {
        return lookup;
    }

    @Override
    public synchronized ResourceLocation resolve(ResourceLocation id) {
        ResourceLocation at = id;
        for (int steps = 0; steps <= aliases.size(); steps++) {
            ResourceLocation next = aliases.get(at);
            if (next == null) return at;
            at = next;
        }
        return at;
    }

    @Override
    public synchronized void addAlias(ResourceLocation from, ResourceLocation to) {
        if (from.equals(to)) throw new IllegalArgumentException("Alias of " + from + " to itself in " + key.location());
        if (resolve(to).equals(from)) throw new IllegalArgumentException("Alias " + from + " -> " + to + " would make a cycle in " + key.location());
        aliases.put(from, to);
    }

    @Override
    public String toString() {
        return "Registry[" + key.location() + "]";
    }

    private final class Lookup implements HolderLookup.RegistryLookup<T> {
        @Override
        public ResourceKey<? extends Registry<? extends T>> key() {
            return key;
        }

        @Override
        public Optional<Holder.Reference<T>> get(ResourceKey<T> k) {
            return getHolder(k);
        }

        /** A tag named here is made if missing; its members are bound when data packs load. */
        @Override
        public Optional<HolderSet.Named<T>> get(TagKey<T> tag) {
            return Optional.of(getOrCreateTag(tag));
        }
    }
}
