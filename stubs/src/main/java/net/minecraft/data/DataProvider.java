// Stand-in for Minecraft's DataProvider: one generator of a data run, and the helper that writes a JSON file with sorted keys.
package net.minecraft.data;

import com.google.common.hash.Hashing;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;

public interface DataProvider {
    CompletableFuture<?> run(CachedOutput output);

    /** Writes the JSON pretty-printed, object keys sorted, as UTF-8. */
    static CompletableFuture<?> saveStable(CachedOutput output, JsonElement json, Path path) {
        return CompletableFuture.runAsync(() -> {
            Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
            byte[] bytes = (gson.toJson(sorted(json)) + "\n").getBytes(StandardCharsets.UTF_8);
            try {
                output.writeIfNeeded(path, bytes, Hashing.sha1().hashBytes(bytes));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    private static JsonElement sorted(JsonElement json) {
        if (json.isJsonObject()) {
            // Keys sort here in plain string order only; Minecraft's saveStable instead puts
            // "type" and "parent" ahead of every other key and sorts the rest by name.
            Map<String, JsonElement> keys = new TreeMap<>();
            json.getAsJsonObject().entrySet().forEach(e -> keys.put(e.getKey(), sorted(e.getValue())));
            JsonObject o = new JsonObject();
            keys.forEach(o::add);
            return o;
        }
        if (json.isJsonArray()) {
            JsonArray a = new JsonArray();
            json.getAsJsonArray().forEach(e -> a.add(sorted(e)));
            return a;
        }
        return json;
    }
}
