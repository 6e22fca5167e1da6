// Stand-in for Minecraft's SetItemCountFunction: sets a rolled stack's count, or adds to it.
package net.minecraft.world.level.storage.loot.functions;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

public class SetItemCountFunction extends LootItemConditionalFunction {
    private final NumberProvider value;
    private final boolean add;

    public SetItemCountFunction(List<LootItemCondition> conditions, NumberProvider value, boolean add) {
        super(conditions);
        this.value = value;
        this.add = add;
    }

    public NumberProvider value() {
        return value;
    }

    public boolean add() {
        return add;
    }

    @Override
    protected ItemStack run(ItemStack stack, LootContext context) {
        int base = add ? stack.getCount() : 0;
        stack.setCount(base + value.getInt(context));
        return stack;
    }

    public static LootItemConditionalFunction.Builder<?> setCount(NumberProvider value) {
        return setCount(value, false);
    }

    public static LootItemConditionalFunction.Builder<?> setCount(NumberProvider value, boolean add) {
        return new Simple(conditions -> new SetItemCountFunction(conditions, value, add));
    }

    /** The builder of a function made from its conditions alone. */
    static final class Simple extends LootItemConditionalFunction.Builder<Simple> {
        private final java.util.function.Function<List<LootItemCondition>, LootItemFunction> factory;

        Simple(java.util.function.Function<List<LootItemCondition>, LootItemFunction> factory) {
            this.factory = factory;
        }

        @Override
        protected Simple getThis() {
            return this;
        }

        @Override
        public LootItemFunction build() {
            return factory.apply(getConditions());
        }
    }
}
