// Stand-in for FML's EnumProxy: names the enum class and constructor arguments of a constant added by runtime enum
// extension; the launcher makes the constant (META-INF/enumextensions.json) and hands it back with setValue.
package net.neoforged.fml.common.asm.enumextension;

import java.util.List;

public final class EnumProxy<T extends Enum<T>> {
    private final Class<T> enumClass;
    private final List<Object> parameters;
    private volatile T value;

    public EnumProxy(Class<T> enumClass, Object... parameters) {
        this.enumClass = enumClass;
        this.parameters = List.of(parameters);
    }

    /** The constructor arguments of the new constant, after the name and ordinal. */
    public List<Object> getParameters() {
        return parameters;
    }

    /** Records the constant made from this proxy (called by the launcher's enum extension). */
    public void setValue(T constant) {
        if (!enumClass.isInstance(constant)) throw new IllegalArgumentException(constant + " is not a " + enumClass.getName());
        this.value = constant;
    }

    /** The extended constant; throws when the enum has not been extended yet. */
    public T getValue() {
        T v = value;
        if (v == null) throw new IllegalStateException("Enum " + enumClass.getName() + " has not been extended with this proxy yet");
        return v;
    }
}
