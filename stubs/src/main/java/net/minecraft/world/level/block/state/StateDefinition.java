// Stand-in for Minecraft's StateDefinition: builds every combination of an owner's property values once, so states compare with ==.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import com.google.common.collect.ImmutableList;

import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S extends StateHolder<O, S>> {
    private final O owner;
    /** Properties sorted by name, as states print them. */
    private final List<Property<?>> properties;
    private final Map<String, Property<?>> byName = new LinkedHashMap<>();
    /** Per property: value to index, and the index stride in the state list. */
    private final Map<Property<?>, Map<Object, Integer>> valueIndex = new HashMap<>();
    private final Map<Property<?>, Integer> stride = new HashMap<>();
    private final ImmutableList<S> states;

    protected StateDefinition(O owner, List<Property<?>> properties, Factory<O, S> factory) {
        this.owner = owner;
        this.properties = List.copyOf(properties);
        for (Property<?> p : this.properties) byName.put(p.getName(), p);
        // Mixed-radix numbering: the last property changes fastest.
        int step = 1;
        for (int i = this.properties.size() - 1; i >= 0; i--) {
            Property<?> p = this.properties.get(i);
            Map<Object, Integer> idx = new HashMap<>();
            List<?> vals = p.getPossibleValues();
            for (int k = 0; k < vals.size(); k++) idx.put(vals.get(k), k);
            valueIndex.put(p, idx);
            stride.put(p, step);
            step *= vals.size();
        }
        ImmutableList.Builder<S> out = ImmutableList.builder();
        for (int n = 0; n < step; n++) {
            Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
            for (Property<?> p : this.properties) {
                List<?> vals = p.getPossibleValues();
                values.put(p, (Comparable<?>) vals.get((n / stride.get(p)) % vals.size()));
            }
            S s = factory.create(owner, values);
            s.definition = this;
            s.index = n;
            out.add(s);
        }
        this.states = out.build();
    }

    /** The state that differs from state number {@code index} only in {@code property}. */
    S neighbour(int index, Property<?> property, Object value) {
        Map<Object, Integer> idx = valueIndex.get(property);
        Integer to = idx == null ? null : idx.get(value);
        if (to == null)
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner + ", it is not an allowed value");
        S from = states.get(index);
        int now = idx.get(from.getValues().get(property));
        return states.get(index + (to - now) * stride.get(property));
    }

    public ImmutableList<S> getPossibleStates() { return states; }

    public S any() { return states.get(0); }

    public Collection<Property<?>> getProperties() { return properties; }

    public Property<?> getProperty(String name) { return byName.get(name); }

    @Override
    public String toString() { return "StateDefinition{owner=" + owner + ", properties=" + properties + "}"; }

    /** Makes one state from its owner and its property values. */
    public interface Factory<O, S> {
        S create(O owner, Map<Property<?>, Comparable<?>> values);
    }

    public static class Builder<O, S extends StateHolder<O, S>> {
        private final O owner;
        private final Map<String, Property<?>> properties = new HashMap<>();

        public Builder(O owner) { this.owner = owner; }

        /**
         * Unlike vanilla, the names of a property's values are not checked against the name
         * pattern here; only the property's own name is.
         */
        public Builder<O, S> add(Property<?>... props) {
            for (Property<?> p : props) {
                if (!p.getName().matches("[a-z0-9_]+"))
                    throw new IllegalArgumentException(owner + " has invalidly named property: " + p.getName());
                if (p.getPossibleValues().size() <= 1)
                    throw new IllegalArgumentException(owner + " attempted use property " + p.getName() + " with <= 1 possible values");
                if (properties.containsKey(p.getName()))
                    throw new IllegalArgumentException(owner + " has duplicate property: " + p.getName());
                properties.put(p.getName(), p);
            }
            return this;
        }

        /**
         * The defaultState function is ignored here, so this definition builds no state codec;
         * vanilla uses that function to build a codec whose missing properties fall back to the
         * default state.
         */
        public StateDefinition<O, S> create(Function<O, S> defaultState, Factory<O, S> factory) {
            List<Property<?>> sorted = new ArrayList<>(properties.values());
            sorted.sort(Comparator.comparing(Property::getName));
            return new StateDefinition<>(owner, sorted, factory);
        }
    }
}
