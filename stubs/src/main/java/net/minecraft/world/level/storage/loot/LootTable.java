// Stand-in for Minecraft's LootTable: pools rolled with a level's random (or a seed) into stacks, read from and written to loot table JSON.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import com.mojang.serialization.Codec;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.functions.FunctionUserBuilder;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;

public class LootTable {
    public static final LootContextParamSet DEFAULT_PARAM_SET = LootContextParamSets.ALL_PARAMS;
    public static final LootTable EMPTY = new LootTable(LootContextParamSets.EMPTY, Optional.empty(), List.of(), List.of());
    /** The table as its JSON object: {"type", "pools", "functions", "random_sequence"}. */
    public static final Codec<LootTable> DIRECT_CODEC = LootJson.codec(LootJson::writeTable, LootJson::readTable);

    final LootContextParamSet paramSet;
    final Optional<ResourceLocation> randomSequence;
    final List<LootPool> pools;
    final List<LootItemFunction> functions;

    public LootTable(LootContextParamSet paramSet, Optional<ResourceLocation> randomSequence, List<LootPool> pools,
                     List<LootItemFunction> functions) {
        this.paramSet = paramSet;
        this.randomSequence = randomSequence;
        this.pools = List.copyOf(pools);
        this.functions = List.copyOf(functions);
    }

    public static Builder lootTable() {
        return new Builder();
    }

    /** Rolls every pool; each stack passes the table's functions. Counts above the stack limit are split up. */
    public void getRandomItemsRaw(LootContext context, Consumer<ItemStack> output) {
        // Minecraft guards this method against a table that rolls itself again, and logs an
        // infinite loop instead of recursing; this stub has no such guard.
        Consumer<ItemStack> decorated = stack -> {
            for (LootItemFunction f : functions) stack = f.apply(stack, context);
            output.accept(stack);
        };
        for (LootPool pool : pools) pool.addRandomItems(decorated, context);
    }

    public void getRandomItems(LootParams params, long seed, Consumer<ItemStack> output) {
        getRandomItems(new LootContext.Builder(params).withOptionalRandomSeed(seed).create(), output);
    }

    public void getRandomItems(LootParams params, Consumer<ItemStack> output) {
        getRandomItems(new LootContext.Builder(params).create(), output);
    }

    public void getRandomItems(LootContext context, Consumer<ItemStack> output) {
        getRandomItemsRaw(context, stack -> {
            // Only empty stacks are dropped here; Minecraft also drops stacks whose item is not
            // enabled in the level's features.
            if (stack.isEmpty()) return;
            int max = stack.getMaxStackSize();
            while (stack.getCount() > max) output.accept(stack.split(max));
            output.accept(stack);
        });
    }

    public ObjectArrayList<ItemStack> getRandomItems(LootParams params, long seed) {
        ObjectArrayList<ItemStack> out = new ObjectArrayList<>();
        getRandomItems(params, seed, out::add);
        return out;
    }

    public ObjectArrayList<ItemStack> getRandomItems(LootParams params) {
        ObjectArrayList<ItemStack> out = new ObjectArrayList<>();
        getRandomItems(params, out::add);
        return out;
    }

    /** Rolls the table with the seed and puts the stacks into random empty slots of the container. */
    public void fill(Container container, LootParams params, long seed) {
        LootContext context = new LootContext.Builder(params).withOptionalRandomSeed(seed).create();
        ObjectArrayList<ItemStack> items = new ObjectArrayList<>();
        getRandomItems(context, items::add);
        RandomSource random = context.getRandom();
        List<Integer> slots = new ArrayList<>();
        for (int i = 0; i < container.getContainerSize(); i++) if (container.getItem(i).isEmpty()) slots.add(i);
        Collections.shuffle(slots, new java.util.Random(random.nextLong()));
        // Minecraft shuffles the stacks and splits some of them to spread over more empty slots,
        // and warns when the container is over-filled; this stub puts each stack whole into a
        // shuffled slot and stops silently when the slots run out.
        for (ItemStack stack : items) {
            if (slots.isEmpty()) break;
            container.setItem(slots.remove(slots.size() - 1), stack);
        }
    }

    public static class Builder implements FunctionUserBuilder<Builder> {
        private final List<LootPool> pools = new ArrayList<>();
        private final List<LootItemFunction> functions = new ArrayList<>();
        private LootContextParamSet paramSet = DEFAULT_PARAM_SET;
        /**
         * The stub's builder has no setRandomSequence, so this stays empty, while Minecraft's
         * builder can set it.
         */
        private Optional<ResourceLocation> randomSequence = Optional.empty();

        public Builder withPool(LootPool.Builder pool) {
            pools.add(pool.build());
            return this;
        }

        public Builder setParamSet(LootContextParamSet paramSet) {
            this.paramSet = paramSet;
            return this;
        }

        @Override
        public Builder apply(LootItemFunction.Builder function) {
            functions.add(function.build());
            return this;
        }

        @Override
        public Builder unwrap() {
            return this;
        }

        public LootTable build() {
            return new LootTable(paramSet, randomSequence, pools, functions);
        }
    }
}
