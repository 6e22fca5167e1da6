// Stand-in for Minecraft's MatchTool: passes when the roll's tool matches an item predicate.
package net.minecraft.world.level.storage.loot.predicates;

import java.util.Optional;

import net.minecraft.advancements.critereon.ItemPredicate;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

public record MatchTool(Optional<ItemPredicate> predicate) implements LootItemCondition {
    @Override
    public boolean test(LootContext context) {
        // With no predicate this stub passes even without a tool; Minecraft's MatchTool still
        // needs a tool.
        if (predicate.isEmpty()) return true;
        ItemStack tool = context.getParamOrNull(LootContextParams.TOOL);
        return tool != null && predicate.get().test(tool);
    }

    public static LootItemCondition.Builder toolMatches(ItemPredicate.Builder predicate) {
        ItemPredicate built = predicate.build();
        return () -> new MatchTool(Optional.of(built));
    }
}
