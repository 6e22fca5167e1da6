// Stand-in for Minecraft's StatePropertiesPredicate: matches block or fluid states by property values, exact or in a range, written as {"name": "value"} or {"name": {"min": .., "max": ..}}.
package net.minecraft.advancements.critereon;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapLike;

import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.block.state.StateHolder;
import net.minecraft.world.level.block.state.properties.Property;

public record StatePropertiesPredicate(List<PropertyMatcher> properties) {
    private static final Codec<ValueMatcher> VALUE_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Pair<ValueMatcher, T>> decode(DynamicOps<T> ops, T input) {
            DataResult<MapLike<T>> map = ops.getMap(input);
            if (map.result().isPresent()) {
                Optional<String> min = text(ops, map.result().get().get("min"));
                Optional<String> max = text(ops, map.result().get().get("max"));
                return DataResult.success(Pair.of(new RangedMatcher(min, max), input));
            }
            Optional<String> exact = text(ops, input);
            return exact.<DataResult<Pair<ValueMatcher, T>>>map(v -> DataResult.success(Pair.of(new ExactMatcher(v), input)))
                    .orElseGet(() -> DataResult.error(() -> "Not a property value: " + input));
        }

        @Override
        public <T> DataResult<T> encode(ValueMatcher value, DynamicOps<T> ops, T prefix) {
            if (value instanceof ExactMatcher exact) return ops.mergeToPrimitive(prefix, ops.createString(exact.value()));
            RangedMatcher range = (RangedMatcher) value;
            Map<T, T> fields = new LinkedHashMap<>();
            range.min().ifPresent(v -> fields.put(ops.createString("min"), ops.createString(v)));
            range.max().ifPresent(v -> fields.put(ops.createString("max"), ops.createString(v)));
            return ops.mergeToMap(prefix, fields);
        }
    };

    public static final Codec<StatePropertiesPredicate> CODEC = Codec.unboundedMap(Codec.STRING, VALUE_CODEC).xmap(
            m -> {
                List<PropertyMatcher> out = new ArrayList<>();
                m.forEach((name, v) -> out.add(new PropertyMatcher(name, v)));
                return new StatePropertiesPredicate(out);
            },
            p -> {
                Map<String, ValueMatcher> out = new LinkedHashMap<>();
                for (PropertyMatcher m : p.properties()) out.put(m.name(), m.valueMatcher());
                return out;
            });

    /** A value as text: a string, a whole number or a boolean. */
    private static <T> Optional<String> text(DynamicOps<T> ops, T value) {
        if (value == null) return Optional.empty();
        Optional<String> s = ops.getStringValue(value).result();
        if (s.isPresent()) return s;
        Optional<Number> n = ops.getNumberValue(value).result();
        if (n.isPresent()) return Optional.of(String.valueOf(n.get().longValue()));
        return ops.getBooleanValue(value).result().map(String::valueOf);
    }

    public boolean matches(StateHolder<?, ?> state) {
        for (PropertyMatcher m : properties) if (!m.match(state)) return false;
        return true;
    }

    /** One property's condition. */
    public record PropertyMatcher(String name, ValueMatcher valueMatcher) {
        public boolean match(StateHolder<?, ?> state) {
            for (Property<?> p : state.getProperties()) {
                if (p.getName().equals(name)) return valueMatcher.match(state, p);
            }
            return false;
        }
    }

    /** A condition on one property's value. */
    public interface ValueMatcher {
        <T extends Comparable<T>> boolean match(StateHolder<?, ?> state, Property<T> property);
    }

    /** The value's name must equal the given text. */
    public record ExactMatcher(String value) implements ValueMatcher {
        @Override
        public <T extends Comparable<T>> boolean match(StateHolder<?, ?> state, Property<T> property) {
            // Compares the name of the state's value with the text. Minecraft's ExactMatcher
            // instead parses the text with property.getValue and compares the values, so a
            // spelling that parses to the same value matches there but not here.
            return property.getName(state.getValue(property)).equals(value);
        }
    }

    /** The value must lie between the given bounds (inclusive), each optional. */
    public record RangedMatcher(Optional<String> min, Optional<String> max) implements ValueMatcher {
        @Override
        public <T extends Comparable<T>> boolean match(StateHolder<?, ?> state, Property<T> property) {
            T v = state.getValue(property);
            if (min.isPresent()) {
                Optional<T> lo = property.getValue(min.get());
                if (lo.isEmpty() || v.compareTo(lo.get()) < 0) return false;
            }
            if (max.isPresent()) {
                Optional<T> hi = property.getValue(max.get());
                if (hi.isEmpty() || v.compareTo(hi.get()) > 0) return false;
            }
            return true;
        }
    }

    /** Collects property conditions. */
    public static class Builder {
        private final List<PropertyMatcher> matchers = new ArrayList<>();

        public static Builder properties() {
            return new Builder();
        }

        public Builder hasProperty(Property<?> property, String value) {
            matchers.add(new PropertyMatcher(property.getName(), new ExactMatcher(value)));
            return this;
        }

        public Builder hasProperty(Property<Integer> property, int value) {
            return hasProperty(property, Integer.toString(value));
        }

        public Builder hasProperty(Property<Boolean> property, boolean value) {
            return hasProperty(property, Boolean.toString(value));
        }

        public <T extends Comparable<T> & StringRepresentable> Builder hasProperty(Property<T> property, T value) {
            return hasProperty(property, value.getSerializedName());
        }

        /** Empty when no condition was added. */
        public Optional<StatePropertiesPredicate> build() {
            return matchers.isEmpty() ? Optional.empty() : Optional.of(new StatePropertiesPredicate(List.copyOf(matchers)));
        }
    }
}
