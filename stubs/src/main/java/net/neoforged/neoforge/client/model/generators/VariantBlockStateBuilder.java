// Stand-in for NeoForge's VariantBlockStateBuilder: a block state file of "variants", one entry per set of property values.
package net.neoforged.neoforge.client.model.generators;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.function.Function;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class VariantBlockStateBuilder implements IGeneratedBlockState {
    private final Block owner;
    private final Map<PartialBlockstate, ConfiguredModel[]> models = new LinkedHashMap<>();

    VariantBlockStateBuilder(Block owner) {
        this.owner = owner;
    }

    public PartialBlockstate partialState() {
        return new PartialBlockstate(this, new TreeMap<>());
    }

    public VariantBlockStateBuilder setModels(PartialBlockstate state, ConfiguredModel... model) {
        if (models.containsKey(state)) throw new IllegalArgumentException("Models already set for " + state);
        models.put(state, model);
        return this;
    }

    /** One entry per state: the models the function gives it. */
    public VariantBlockStateBuilder forAllStates(Function<BlockState, ConfiguredModel[]> mapper) {
        return forAllStatesExcept(mapper);
    }

    /** As forAllStates, but the listed properties are left out of the keys (their values share a model). */
    public VariantBlockStateBuilder forAllStatesExcept(Function<BlockState, ConfiguredModel[]> mapper,
                                                      Property<?>... ignored) {
        List<Property<?>> skip = Arrays.asList(ignored);
        for (BlockState state : owner.getStateDefinition().getPossibleStates()) {
            Map<String, String> values = new TreeMap<>();
            for (Property<?> p : owner.getStateDefinition().getProperties()) {
                if (!skip.contains(p)) values.put(p.getName(), valueName(state, p));
            }
            PartialBlockstate partial = new PartialBlockstate(this, values);
            if (!models.containsKey(partial)) models.put(partial, mapper.apply(state));
        }
        return this;
    }

    private static <T extends Comparable<T>> String valueName(BlockState state, Property<T> property) {
        return property.getName(state.getValue(property));
    }

    @Override
    public JsonObject toJson() {
        JsonObject variants = new JsonObject();
        models.forEach((state, m) -> variants.add(state.key(), ConfiguredModel.toJson(m)));
        JsonObject json = new JsonObject();
        json.add("variants", variants);
        return json;
    }

    /** Some property values of the owner's states; the states that have them share the models. */
    public static class PartialBlockstate {
        private final VariantBlockStateBuilder builder;
        private final Map<String, String> values;

        PartialBlockstate(VariantBlockStateBuilder builder, Map<String, String> values) {
            this.builder = builder;
            this.values = values;
        }

        public <T extends Comparable<T>> PartialBlockstate with(Property<T> property, T value) {
            Map<String, String> more = new TreeMap<>(values);
            more.put(property.getName(), property.getName(value));
            return new PartialBlockstate(builder, more);
        }

        public ConfiguredModel.Builder<PartialBlockstate> modelForState() {
            return new ConfiguredModel.Builder<>(models -> {
                builder.setModels(this, models);
                return this;
            });
        }

        public VariantBlockStateBuilder setModels(ConfiguredModel... models) {
            return builder.setModels(this, models);
        }

        /** A fresh partial state of the same block. */
        public PartialBlockstate partialState() {
            return builder.partialState();
        }

        String key() {
            StringBuilder sb = new StringBuilder();
            values.forEach((k, v) -> sb.append(sb.isEmpty() ? "" : ",").append(k).append('=').append(v));
            return sb.toString();
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof PartialBlockstate p && p.builder == builder && p.values.equals(values);
        }

        @Override
        public int hashCode() {
            return Objects.hash(System.identityHashCode(builder), values);
        }

        @Override
        public String toString() {
            return builder.owner + "[" + key() + "]";
        }
    }
}
