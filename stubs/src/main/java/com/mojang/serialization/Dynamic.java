// Stand-in for DataFixerUpper's Dynamic: a value together with the DynamicOps of its format.
package com.mojang.serialization;

import java.util.Objects;

public class Dynamic<T> {
    private final DynamicOps<T> ops;
    private final T value;

    public Dynamic(DynamicOps<T> ops, T value) {
        this.ops = ops;
        this.value = value == null ? ops.empty() : value;
    }

    public DynamicOps<T> getOps() { return ops; }

    public T getValue() { return value; }

    @Override
    public boolean equals(Object o) {
        return o instanceof Dynamic<?> d && d.ops == ops && Objects.equals(d.value, value);
    }

    @Override
    public int hashCode() { return Objects.hash(ops, value); }

    /**
     * Prints only the value, while DataFixerUpper's Dynamic also prints the ops.
     */
    @Override
    public String toString() { return "Dynamic[" + value + "]"; }
}
