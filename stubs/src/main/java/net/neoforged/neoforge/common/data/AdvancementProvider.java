// Stand-in for NeoForge's AdvancementProvider: runs advancement generators and writes data/<ns>/advancement/<path>.json.
package net.neoforged.neoforge.common.data;

import com.mojang.serialization.JsonOps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;

/**
 * Implements DataProvider directly, while NeoForge's AdvancementProvider extends the vanilla
 * advancement provider, so it cannot stand where that vanilla type is expected.
 */
public class AdvancementProvider implements DataProvider {
    private final PackOutput.PathProvider pathProvider;
    private final CompletableFuture<HolderLookup.Provider> registries;
    private final ExistingFileHelper existingFileHelper;
    private final List<AdvancementGenerator> subProviders;

    public AdvancementProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries,
                               ExistingFileHelper existingFileHelper, List<AdvancementGenerator> subProviders) {
        this.pathProvider = output.createPathProvider(PackOutput.Target.DATA_PACK, "advancement");
        this.registries = registries;
        this.existingFileHelper = existingFileHelper;
        this.subProviders = List.copyOf(subProviders);
    }

    /** Collects every generator's advancements (an id made twice is an error) and writes each. */
    @Override
    public CompletableFuture<?> run(CachedOutput output) {
        return registries.thenCompose(lookup -> {
            Map<ResourceLocation, AdvancementHolder> made = new LinkedHashMap<>();
            Consumer<AdvancementHolder> sink = holder -> {
                if (made.put(holder.id(), holder) != null) {
                    throw new IllegalStateException("Duplicate advancement " + holder.id());
                }
            };
            for (AdvancementGenerator g : subProviders) g.generate(lookup, sink, existingFileHelper);
            List<CompletableFuture<?>> writes = new ArrayList<>();
            made.forEach((id, holder) -> writes.add(DataProvider.saveStable(output,
                    Advancement.CODEC.encodeStart(JsonOps.INSTANCE, holder.value()).getOrThrow(),
                    pathProvider.json(id))));
            return CompletableFuture.allOf(writes.toArray(CompletableFuture[]::new));
        });
    }

    /** Makes a set of advancements and hands each to the consumer. */
    public interface AdvancementGenerator {
        void generate(HolderLookup.Provider registries, Consumer<AdvancementHolder> saver,
                      ExistingFileHelper existingFileHelper);
    }
}
