// Stand-in for Minecraft's FunctionUserBuilder: a loot builder that item functions can be added to.
package net.minecraft.world.level.storage.loot.functions;

import java.util.function.Function;

public interface FunctionUserBuilder<T extends FunctionUserBuilder<T>> {
    T apply(LootItemFunction.Builder function);

    default <E> T apply(Iterable<E> values, Function<E, LootItemFunction.Builder> toFunction) {
        T result = unwrap();
        for (E e : values) result = result.apply(toFunction.apply(e));
        return result;
    }

    T unwrap();
}
