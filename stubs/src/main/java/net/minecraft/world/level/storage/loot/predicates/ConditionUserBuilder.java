// Stand-in for Minecraft's ConditionUserBuilder: a loot builder that conditions can be added to.
package net.minecraft.world.level.storage.loot.predicates;

import java.util.function.Function;

public interface ConditionUserBuilder<T extends ConditionUserBuilder<T>> {
    T when(LootItemCondition.Builder condition);

    default <E> T when(Iterable<E> values, Function<E, LootItemCondition.Builder> toCondition) {
        T result = unwrap();
        for (E e : values) result = result.when(toCondition.apply(e));
        return result;
    }

    T unwrap();
}
