// Stand-in for Minecraft's BinomialDistributionGenerator: a loot number counting successes of n tries with chance p.
package net.minecraft.world.level.storage.loot.providers.number;

import net.minecraft.world.level.storage.loot.LootContext;

public record BinomialDistributionGenerator(NumberProvider n, NumberProvider p) implements NumberProvider {
    @Override
    public int getInt(LootContext context) {
        int tries = n.getInt(context);
        float chance = p.getFloat(context);
        int hits = 0;
        for (int i = 0; i < tries; i++) if (context.getRandom().nextFloat() < chance) hits++;
        return hits;
    }

    @Override
    public float getFloat(LootContext context) {
        return getInt(context);
    }
}
