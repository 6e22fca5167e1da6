// Stand-in for Minecraft's TagLoader: reads a registry's tag files (data/<ns>/tags/<registry>/**.json) from the packs, resolves nested tags and binds the members into the registry.
package net.minecraft.tags;

import java.io.Reader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * This stub is a static helper with load and loadAndBind, unlike Minecraft's TagLoader, which is
 * an instance built with an id lookup and a directory. Broken lists, missing references and tags
 * that include themselves are reported on System.err instead of Minecraft's logger.
 */
public final class TagLoader {
    private TagLoader() {}

    /** One listed entry: an element id or a tag id, and whether it must exist. */
    private record Entry(ResourceLocation id, boolean tag, boolean required) {}

    /** The folder of a registry's tags: tags/<registry path>, e.g. tags/block or tags/worldgen/biome. */
    public static String directory(ResourceKey<? extends Registry<?>> registryKey) {
        return "tags/" + registryKey.location().getPath();
    }

    /**
     * Reads the registry's tags from the packs and binds them (replacing the old ones). A tag
     * naming a missing element or tag without "required": false is left out and reported.
     */
    public static <T> Map<TagKey<T>, List<Holder<T>>> loadAndBind(Registry<T> registry, ResourceManager manager) {
        Map<TagKey<T>, List<Holder<T>>> tags = load(registry, manager);
        registry.bindTags(tags);
        return tags;
    }

    public static <T> Map<TagKey<T>, List<Holder<T>>> load(Registry<T> registry, ResourceManager manager) {
        String dir = directory(registry.key());
        String prefix = dir + "/";
        Map<ResourceLocation, List<Entry>> raw = new LinkedHashMap<>();
        for (ResourceLocation file : manager.listResources(dir, id -> id.getPath().endsWith(".json")).keySet()) {
            String path = file.getPath();
            ResourceLocation tagId = ResourceLocation.fromNamespaceAndPath(file.getNamespace(),
                    path.substring(prefix.length(), path.length() - ".json".length()));
            List<Entry> entries = raw.computeIfAbsent(tagId, k -> new ArrayList<>());
            for (Resource r : manager.getResourceStack(file)) {
                try (Reader reader = r.openAsReader()) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    if (json.has("replace") && json.get("replace").getAsBoolean()) entries.clear();
                    for (JsonElement v : json.getAsJsonArray("values")) entries.add(entry(v));
                } catch (Exception e) {
                    System.err.println("Couldn't read tag list " + tagId + " from " + file + " in pack " + r.sourcePackId() + ": " + e);
                }
            }
        }
        Map<ResourceLocation, Optional<Set<Holder<T>>>> resolved = new LinkedHashMap<>();
        Map<TagKey<T>, List<Holder<T>>> out = new LinkedHashMap<>();
        for (ResourceLocation id : raw.keySet()) {
            Optional<Set<Holder<T>>> members = resolve(registry, id, raw, resolved, new HashSet<>());
            if (members.isPresent()) out.put(TagKey.create(registry.key(), id), List.copyOf(members.get()));
        }
        return out;
    }

    private static Entry entry(JsonElement v) {
        String text;
        boolean required = true;
        if (v.isJsonObject()) {
            text = v.getAsJsonObject().get("id").getAsString();
            if (v.getAsJsonObject().has("required")) required = v.getAsJsonObject().get("required").getAsBoolean();
        } else {
            text = v.getAsString();
        }
        boolean tag = text.startsWith("#");
        return new Entry(ResourceLocation.parse(tag ? text.substring(1) : text), tag, required);
    }

    private static <T> Optional<Set<Holder<T>>> resolve(Registry<T> registry, ResourceLocation id,
                                                       Map<ResourceLocation, List<Entry>> raw,
                                                       Map<ResourceLocation, Optional<Set<Holder<T>>>> done,
                                                       Set<ResourceLocation> visiting) {
        if (done.containsKey(id)) return done.get(id);
        if (!visiting.add(id)) {
            System.err.println("Tag " + id + " in " + registry.key().location() + " includes itself");
            return Optional.empty();
        }
        Set<Holder<T>> members = new LinkedHashSet<>();
        List<String> missing = new ArrayList<>();
        for (Entry e : raw.get(id)) {
            if (e.tag()) {
                Optional<Set<Holder<T>>> sub = raw.containsKey(e.id())
                        ? resolve(registry, e.id(), raw, done, visiting) : Optional.empty();
                if (sub.isPresent()) members.addAll(sub.get());
                else if (e.required()) missing.add("#" + e.id());
            } else {
                Optional<Holder.Reference<T>> h = registry.getHolder(ResourceKey.create(registry.key(), e.id()));
                if (h.isPresent()) members.add(h.get());
                else if (e.required()) missing.add(e.id().toString());
            }
        }
        visiting.remove(id);
        Optional<Set<Holder<T>>> result = Optional.of(members);
        if (!missing.isEmpty()) {
            System.err.println("Couldn't load tag " + id + " in " + registry.key().location() + " as it is missing " + missing);
            result = Optional.empty();
        }
        done.put(id, result);
        return result;
    }
}
