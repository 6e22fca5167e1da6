// Stand-in for Minecraft's Property: a named block state property with a fixed, ordered set of values.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Optional;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> clazz;
    private Integer hash;

    protected Property(String name, Class<T> clazz) {
        this.name = name;
        this.clazz = clazz;
    }

    public String getName() { return name; }

    public Class<T> getValueClass() { return clazz; }

    /** Every value in its fixed order; states are built from this order. */
    public abstract List<T> getPossibleValues();

    /** The value's name as it appears in NBT, JSON and state strings. */
    public abstract String getName(T value);

    /** Parses a value name; empty when the name is not one of this property's values. */
    public abstract Optional<T> getValue(String name);

    @Override
    public String toString() { return getClass().getSimpleName() + "{name=" + name + ", values=" + getPossibleValues() + "}"; }

    /** Two properties are equal when name, value class and values are equal, as two separately created "layers" 1..8 are. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        return o instanceof Property<?> p && name.equals(p.name) && clazz.equals(p.clazz)
            && getPossibleValues().equals(p.getPossibleValues());
    }

    @Override
    public int hashCode() {
        if (hash == null) hash = 31 * (31 * name.hashCode() + clazz.hashCode()) + getPossibleValues().hashCode();
        return hash;
    }
}
