// Stand-in for Minecraft's LootContext: one loot roll's parameters and the random source it draws from.
package net.minecraft.world.level.storage.loot;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;

public class LootContext {
    private final LootParams params;
    private final RandomSource random;

    LootContext(LootParams params, RandomSource random) {
        this.params = params;
        this.random = random;
    }

    public <T> T getParamOrNull(LootContextParam<T> param) {
        return params.getParamOrNull(param);
    }

    public RandomSource getRandom() {
        return random;
    }

    public float getLuck() {
        return params.getLuck();
    }

    public static class Builder {
        private final LootParams params;
        private RandomSource random;

        public Builder(LootParams params) {
            this.params = params;
        }

        /** A seeded random source; seed 0 means the level's own random. */
        public Builder withOptionalRandomSeed(long seed) {
            if (seed != 0L) this.random = RandomSource.create(seed);
            return this;
        }

        /**
         * Unseeded, this stub never uses the level's random sequences, unlike Minecraft, and makes
         * a fresh source when there is no level.
         */
        public LootContext create() {
            RandomSource r = random != null ? random
                    : params.getLevel() != null ? params.getLevel().getRandom() : RandomSource.create();
            return new LootContext(params, r);
        }
    }
}
