// Stand-in for Minecraft's AllOfCondition: passes when all of its conditions do.
package net.minecraft.world.level.storage.loot.predicates;

import java.util.List;

import net.minecraft.world.level.storage.loot.LootContext;

public record AllOfCondition(List<LootItemCondition> terms) implements LootItemCondition {
    @Override
    public boolean test(LootContext context) {
        for (LootItemCondition c : terms) if (!c.test(context)) return false;
        return true;
    }
}
