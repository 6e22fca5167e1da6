// Stand-in for Minecraft's ApplyExplosionDecay: in an explosion each item of the stack survives with chance 1/radius.
package net.minecraft.world.level.storage.loot.functions;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public class ApplyExplosionDecay extends LootItemConditionalFunction {
    public ApplyExplosionDecay(List<LootItemCondition> conditions) {
        super(conditions);
    }

    @Override
    protected ItemStack run(ItemStack stack, LootContext context) {
        Float radius = context.getParamOrNull(LootContextParams.EXPLOSION_RADIUS);
        if (radius == null) return stack;
        float chance = 1.0F / radius;
        int kept = 0;
        for (int i = 0; i < stack.getCount(); i++) if (context.getRandom().nextFloat() <= chance) kept++;
        stack.setCount(kept);
        return stack;
    }
}
