// Stand-in for NeoForge's MultiPartBlockStateBuilder: a block state file of "multipart" parts, each shown when its conditions hold.
package net.neoforged.neoforge.client.model.generators;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public class MultiPartBlockStateBuilder implements IGeneratedBlockState {
    private final Block owner;
    private final List<PartBuilder> parts = new ArrayList<>();

    MultiPartBlockStateBuilder(Block owner) {
        this.owner = owner;
    }

    /** Starts a part: give its model, then {@code addModel()}, its conditions and {@code end()}. */
    public ConfiguredModel.Builder<PartBuilder> part() {
        return new ConfiguredModel.Builder<>(models -> new PartBuilder(this, models));
    }

    @Override
    public JsonObject toJson() {
        JsonArray multipart = new JsonArray();
        for (PartBuilder p : parts) multipart.add(p.toJson());
        JsonObject json = new JsonObject();
        json.add("multipart", multipart);
        return json;
    }

    public class PartBuilder {
        private final MultiPartBlockStateBuilder builder;
        private final ConfiguredModel[] models;
        private final Map<String, List<String>> conditions = new LinkedHashMap<>();

        PartBuilder(MultiPartBlockStateBuilder builder, ConfiguredModel[] models) {
            this.builder = builder;
            this.models = models;
        }

        /** The part shows only when the property has one of these values. */
        @SafeVarargs
        public final <T extends Comparable<T>> PartBuilder condition(Property<T> property, T... values) {
            if (!owner.getStateDefinition().getProperties().contains(property)) {
                throw new IllegalArgumentException(owner + " has no property " + property.getName());
            }
            List<String> names = conditions.computeIfAbsent(property.getName(), k -> new ArrayList<>());
            for (T v : values) names.add(property.getName(v));
            return this;
        }

        public MultiPartBlockStateBuilder end() {
            builder.parts.add(this);
            return builder;
        }

        JsonObject toJson() {
            JsonObject json = new JsonObject();
            if (!conditions.isEmpty()) {
                JsonObject when = new JsonObject();
                conditions.forEach((k, v) -> {
                    StringJoiner j = new StringJoiner("|");
                    v.forEach(j::add);
                    when.addProperty(k, j.toString());
                });
                json.add("when", when);
            }
            json.add("apply", ConfiguredModel.toJson(models));
            return json;
        }
    }
}
