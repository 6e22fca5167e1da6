// Stand-in for Minecraft's ServerAdvancementManager: loads data/<ns>/advancement/**.json when data packs load and finds advancements by id.
package net.minecraft.server;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.core.HolderLookup;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

public class ServerAdvancementManager extends SimpleJsonResourceReloadListener {
    private final HolderLookup.Provider registries;
    private volatile Map<ResourceLocation, AdvancementHolder> advancements = Map.of();

    public ServerAdvancementManager(HolderLookup.Provider registries) {
        super(new Gson(), "advancement");
        this.registries = registries;
    }

    /** Reads each file with the registries in reach; a file that does not parse is reported and left out. */
    @Override
    protected void apply(Map<ResourceLocation, JsonElement> json, ResourceManager manager, ProfilerFiller profiler) {
        CriteriaTriggers.IMPOSSIBLE.getClass(); // the trigger ids must be registered before criteria are read
        RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, registries);
        Map<ResourceLocation, AdvancementHolder> out = new LinkedHashMap<>();
        json.entrySet().stream().sorted(Map.Entry.comparingByKey()).forEach(e -> {
            DataResult<Advancement> read = Advancement.CODEC.parse(ops, e.getValue());
            if (read.result().isPresent()) {
                out.put(e.getKey(), new AdvancementHolder(e.getKey(), read.result().get()));
            } else {
                System.err.println("Parsing error loading custom advancement " + e.getKey() + ": "
                        + read.error().get().message());
            }
        });
        // Children whose parent is missing are dropped, as the game does.
        boolean removed = true;
        while (removed) {
            removed = out.values().removeIf(h -> h.value().parent().isPresent() && !out.containsKey(h.value().parent().get()));
            if (removed) System.err.println("Some advancements were dropped: their parent is missing");
        }
        advancements = Map.copyOf(out);
    }

    public AdvancementHolder get(ResourceLocation id) {
        return advancements.get(id);
    }

    public Collection<AdvancementHolder> getAllAdvancements() {
        return advancements.values();
    }
}
