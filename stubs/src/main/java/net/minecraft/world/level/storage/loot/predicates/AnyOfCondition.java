// Stand-in for Minecraft's AnyOfCondition: passes when one of its conditions does.
package net.minecraft.world.level.storage.loot.predicates;

import java.util.List;

import net.minecraft.world.level.storage.loot.LootContext;

public record AnyOfCondition(List<LootItemCondition> terms) implements LootItemCondition {
    @Override
    public boolean test(LootContext context) {
        for (LootItemCondition c : terms) if (c.test(context)) return true;
        return false;
    }
}
