// Stand-in for Minecraft's PlayerAdvancements: one player's advancement progress; awarding criteria, announcing completions, and saving to advancements/<uuid>.json in the world folder.
package net.minecraft.server;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;

public class PlayerAdvancements {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final ServerPlayer player;
    /** Progress by advancement id. */
    private final Map<String, AdvancementProgress> progress = new HashMap<>();
    /** Saved criteria read from the file, by advancement id, applied when each progress starts. */
    private Map<String, Map<String, Instant>> saved;

    public PlayerAdvancements(ServerPlayer player) {
        this.player = player;
    }

    private Path file() {
        if (player.server == null) return null;
        return player.server.getWorldPath(LevelResource.PLAYER_ADVANCEMENTS_DIR).resolve(player.getUUID() + ".json");
    }

    private Map<String, Map<String, Instant>> saved() {
        if (saved != null) return saved;
        saved = new HashMap<>();
        Path file = file();
        if (file != null && Files.isRegularFile(file)) {
            try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                JsonObject root = GSON.fromJson(r, JsonObject.class);
                if (root != null) {
                    for (Map.Entry<String, JsonElement> adv : root.entrySet()) {
                        if (!adv.getValue().isJsonObject()) continue;
                        JsonObject criteria = adv.getValue().getAsJsonObject().getAsJsonObject("criteria");
                        if (criteria == null) continue;
                        Map<String, Instant> done = new HashMap<>();
                        criteria.entrySet().forEach(c -> done.put(c.getKey(), Instant.parse(c.getValue().getAsString())));
                        saved.put(adv.getKey(), done);
                    }
                }
            } catch (IOException | RuntimeException e) {
                System.err.println("Couldn't read player advancements from " + file + ": " + e);
            }
        }
        return saved;
    }

    /** The player's progress of the advancement, started empty the first time. */
    public AdvancementProgress getOrStartProgress(AdvancementHolder advancement) {
        return progress.computeIfAbsent(advancement.id().toString(), id -> {
            AdvancementProgress p = new AdvancementProgress();
            Map<String, Instant> done = saved().get(id);
            if (done != null) done.forEach(p::restore);
            p.update(advancement.value().requirements());
            return p;
        });
    }

    /** Meets one criterion; true if it was not met before. Completing the advancement announces it in chat. */
    public boolean award(AdvancementHolder advancement, String criterion) {
        AdvancementProgress p = getOrStartProgress(advancement);
        boolean wasDone = p.isDone();
        if (!p.grantProgress(criterion)) return false;
        // Completing the advancement grants no rewards here, unlike the game, which grants the
        // advancement's rewards to the player when its last requirement is met.
        if (!wasDone && p.isDone()) announce(advancement);
        return true;
    }

    private void announce(AdvancementHolder advancement) {
        DisplayInfo display = advancement.value().display().orElse(null);
        // The announce-advancements game rule is not checked here, unlike the game, which
        // announces in chat only while that rule is on.
        if (display == null || !display.shouldAnnounceChat() || player.server == null) return;
        Component line = Component.translatable("chat.type.advancement." + display.getType().getSerializedName(),
                player.getDisplayName(), display.getTitle());
        player.server.getPlayerList().broadcastSystemMessage(line, false);
    }

    /** Writes the met criteria of every advancement to the player's file. */
    public void save() {
        Path file = file();
        if (file == null) return;
        Map<String, Map<String, Instant>> all = new HashMap<>(saved());
        progress.forEach((id, p) -> all.put(id, p.obtainedCriteria()));
        // No DataVersion entry and no per-advancement done flag are written, unlike the game's
        // advancements file, which holds both.
        JsonObject root = new JsonObject();
        all.entrySet().stream().sorted(Map.Entry.comparingByKey()).forEach(e -> {
            if (e.getValue().isEmpty()) return;
            JsonObject criteria = new JsonObject();
            e.getValue().forEach((name, at) -> criteria.addProperty(name, at.toString()));
            JsonObject adv = new JsonObject();
            adv.add("criteria", criteria);
            root.add(e.getKey(), adv);
        });
        try {
            Files.createDirectories(file.getParent());
            try (Writer w = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                GSON.toJson(root, w);
            }
        } catch (IOException e) {
            System.err.println("Couldn't save player advancements to " + file + ": " + e);
        }
    }
}
