// Stand-in for NeoForge's LanguageProvider: collects translation keys and texts and writes assets/<mod>/lang/<locale>.json.
package net.neoforged.neoforge.common.data;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public abstract class LanguageProvider implements DataProvider {
    private final Map<String, String> data = new LinkedHashMap<>();
    private final PackOutput output;
    private final String modid;
    private final String locale;

    public LanguageProvider(PackOutput output, String modid, String locale) {
        this.output = output;
        this.modid = modid;
        this.locale = locale;
    }

    protected abstract void addTranslations();

    /** Adds a key; a key added twice is an error. */
    public void add(String key, String value) {
        if (data.put(key, value) != null) throw new IllegalStateException("Duplicate translation key " + key);
    }

    public void add(Block block, String name) {
        add(block.getDescriptionId(), name);
    }

    public void add(Item item, String name) {
        add(item.getDescriptionId(), name);
    }

    public void add(MobEffect effect, String name) {
        add(effect.getDescriptionId(), name);
    }

    @Override
    public CompletableFuture<?> run(CachedOutput cache) {
        // Clearing first lets a provider run twice without a duplicate-key error, which NeoForge's
        // LanguageProvider does not do.
        data.clear();
        addTranslations();
        JsonObject json = new JsonObject();
        data.forEach(json::addProperty);
        // The file is written even when no translation was added, whereas NeoForge writes nothing
        // for an empty map.
        return DataProvider.saveStable(cache, json, output.getOutputFolder(PackOutput.Target.RESOURCE_PACK)
                .resolve(modid).resolve("lang").resolve(locale + ".json"));
    }
}
