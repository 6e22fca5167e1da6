// Stand-in for Minecraft's BonusLevelTableCondition: passes with the chance listed for the tool's enchantment level (0 here: enchantments are not modelled).
package net.minecraft.world.level.storage.loot.predicates;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootContext;

public record BonusLevelTableCondition(ResourceLocation enchantment, List<Float> values) implements LootItemCondition {
    @Override
    public boolean test(LootContext context) {
        return !values.isEmpty() && context.getRandom().nextFloat() < values.get(0);
    }
}
