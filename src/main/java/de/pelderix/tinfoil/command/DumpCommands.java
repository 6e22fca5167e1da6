/*
 * Builds the "dump registries" subcommand, which writes JSON snapshots of game registries into
 * tinfoil/registries under the world root. A single executor walks the block registry to map each
 * block id to its state properties and their value names. It writes sorted id arrays for items,
 * block-entity types and entity types through keys, takes biome keys from the server's dynamic
 * registry, and ends with a meta file of mod and block counts. Any exception stops the dump,
 * reports its message and returns 0, and files written before it stay on disk.
 */
package de.pelderix.tinfoil.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.fml.ModList;

/**
 * /tinfoil dump — one-shot registry dumps into &lt;world>/tinfoil/registries:
 * per-block state-property values, item ids, block-entity and entity type
 * ids, and the sorted biome key list.
 */
public final class DumpCommands {
    private DumpCommands() {
    }

    /**
     * The executor's result is the number of block entries written, so a successful dump returns a
     * count rather than 1.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> build() {
        return Commands.literal("dump")
                .then(Commands.literal("registries").executes(c -> {
                    CommandSourceStack src = c.getSource();
                    Path dir = src.getServer().getWorldPath(LevelResource.ROOT)
                            .resolve("tinfoil").resolve("registries");
                    try {
                        // Creates both tinfoil and registries if needed and does nothing when they
                        // already exist, so repeated dumps overwrite the same files.
                        Files.createDirectories(dir);
                        Gson gson = new GsonBuilder().setPrettyPrinting().create();

                        JsonObject blocks = new JsonObject();
                        for (Block b : BuiltInRegistries.BLOCK) {
                            JsonObject props = new JsonObject();
                            // Each property becomes an array of its possible values, rendered by
                            // the property's own getName, which is the same text used in
                            // block-state strings; a block with no properties still gets an empty
                            // object.
                            for (Property<?> p : b.getStateDefinition().getProperties()) {
                                JsonArray values = new JsonArray();
                                for (Object v : p.getPossibleValues()) {
                                    // getPossibleValues yields values of the wildcard type, and
                                    // cast rebinds them to the property's type parameter so
                                    // getName accepts them.
                                    values.add(p.getName(cast(v)));
                                }
                                props.add(p.getName(), values);
                            }
                            blocks.add(BuiltInRegistries.BLOCK.getKey(b).toString(), props);
                        }
                        Files.writeString(dir.resolve("blocks.json"), gson.toJson(blocks));
                        Files.writeString(dir.resolve("items.json"),
                                gson.toJson(keys(BuiltInRegistries.ITEM)));
                        Files.writeString(dir.resolve("block_entity_types.json"),
                                gson.toJson(keys(BuiltInRegistries.BLOCK_ENTITY_TYPE)));
                        Files.writeString(dir.resolve("entity_types.json"),
                                gson.toJson(keys(BuiltInRegistries.ENTITY_TYPE)));
                        // Biomes are read from the running server's registry access rather than
                        // the built-in registries; registryOrThrow throws when the registry is
                        // absent, which the catch below reports.
                        Registry<Biome> biomes = src.getServer().registryAccess()
                                .registryOrThrow(Registries.BIOME);
                        JsonArray b = new JsonArray();
                        // Same sorted string order as keys, built inline because this registry
                        // comes from registryAccess.
                        biomes.keySet().stream().map(Object::toString).sorted().forEach(b::add);
                        Files.writeString(dir.resolve("biomes.json"), gson.toJson(b));

                        JsonObject meta = new JsonObject();
                        meta.addProperty("mods", ModList.get().size());
                        meta.addProperty("blocks", blocks.size());
                        Files.writeString(dir.resolve("meta.json"), gson.toJson(meta));

                        // The reply is sent only to the caller (broadcast false) and repeats the
                        // counts written above.
                        src.sendSuccess(() -> Component.literal(
                                "Wrote " + blocks.size() + " blocks, "
                                        + BuiltInRegistries.ITEM.size() + " items, "
                                        + b.size() + " biomes to " + dir), false);
                        return blocks.size();
                    } catch (Exception e) {
                        // If the exception has no message, string concatenation prints "null"
                        // after the colon.
                        src.sendFailure(Component.literal("Dump failed: " + e.getMessage()));
                        return 0;
                    }
                }));
    }

    /**
     * The unchecked cast lets a wildcard Property accept its own values; erasure means nothing is
     * checked at runtime, so this never throws here.
     */
    @SuppressWarnings("unchecked")
    static <T extends Comparable<T>> T cast(Object o) {
        return (T) o;
    }

    /**
     * Turns every key of the registry into its string form and sorts the result, so the output
     * order does not depend on registration order.
     */
    static JsonArray keys(Registry<?> r) {
        JsonArray a = new JsonArray();
        r.keySet().stream().map(Object::toString).sorted().forEach(a::add);
        return a;
    }
}
