// Stand-in for Minecraft's Language: translation lookup from the en_us.json language files on the classpath, if any.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class Language {
    private static final Language INSTANCE = new Language();

    private final Map<String, String> entries = new ConcurrentHashMap<>();
    private final Set<String> loadedNamespaces = ConcurrentHashMap.newKeySet();

    private Language() {
    }

    public static Language getInstance() { return INSTANCE; }

    public boolean has(String key) { return lookup(key) != null; }

    public String getOrDefault(String key, String fallback) {
        String v = lookup(key);
        return v != null ? v : fallback;
    }

    /** Loads assets/NS/lang/en_us.json for every dot-separated part of the key (and minecraft) on first use. */
    private String lookup(String key) {
        // The real default language reads only the minecraft file, once; this stub loads each
        // namespace named by a dot-separated key part when first seen, so block.mymod.thing tries
        // block, mymod, thing and minecraft.
        Set<String> namespaces = new HashSet<>(java.util.List.of(key.split("\\.")));
        namespaces.add("minecraft");
        for (String ns : namespaces) {
            if (!ns.isEmpty() && loadedNamespaces.add(ns)) load(ns);
        }
        return entries.get(key);
    }

    private void load(String namespace) {
        String path = "assets/" + namespace + "/lang/en_us.json";
        try {
            Enumeration<URL> urls = Language.class.getClassLoader().getResources(path);
            while (urls.hasMoreElements()) {
                try (InputStream in = urls.nextElement().openStream()) {
                    JsonElement root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                    if (root instanceof JsonObject o) {
                        o.entrySet().forEach(e -> {
                            if (e.getValue().isJsonPrimitive()) entries.putIfAbsent(e.getKey(), e.getValue().getAsString());
                        });
                    }
                }
            }
        } catch (Exception e) {
            // A missing or broken language file leaves keys untranslated.
        }
    }
}
