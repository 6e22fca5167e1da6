// Stand-in for Minecraft's SoundManager: knows the sound ids listed in the classpath's assets/<namespace>/sounds.json; playing does nothing.
package net.minecraft.client.sounds;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;

public class SoundManager {
    /** Per namespace, the events its sounds.json lists (an empty map when it has none). */
    private final Map<String, Map<String, WeighedSoundEvents>> byNamespace = new HashMap<>();

    /** The sound event of that id, or null when no sounds.json lists it. */
    public synchronized WeighedSoundEvents getSoundEvent(ResourceLocation id) {
        return byNamespace.computeIfAbsent(id.getNamespace(), SoundManager::load).get(id.getPath());
    }

    /** Plays the sound; nothing is heard here. */
    public void play(SoundInstance sound) {
    }

    private static Map<String, WeighedSoundEvents> load(String namespace) {
        Map<String, WeighedSoundEvents> events = new HashMap<>();
        String path = "assets/" + namespace + "/sounds.json";
        try (InputStream in = SoundManager.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) return events;
            JsonObject o = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (String name : o.keySet())
                events.put(name, new WeighedSoundEvents(ResourceLocation.fromNamespaceAndPath(namespace, name)));
        } catch (IOException | RuntimeException e) {
            // An unreadable sounds.json lists nothing.
        }
        return events;
    }
}
