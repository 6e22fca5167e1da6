// Stand-in for Minecraft's CopyBlockState: copies chosen state properties of the broken block into the item's minecraft:block_state.
package net.minecraft.world.level.storage.loot.functions;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public class CopyBlockState extends LootItemConditionalFunction {
    private final Block block;
    private final Set<Property<?>> properties;

    public CopyBlockState(List<LootItemCondition> conditions, Block block, Set<Property<?>> properties) {
        super(conditions);
        this.block = block;
        // Set.copyOf keeps no iteration order, so properties() may not list the properties in the
        // order the builder's copy calls gave them, whereas Minecraft's builder hands over an
        // ordered ImmutableSet that its constructor keeps as it is.
        this.properties = Set.copyOf(properties);
    }

    public Block block() {
        return block;
    }

    public Set<Property<?>> properties() {
        return properties;
    }

    @Override
    protected ItemStack run(ItemStack stack, LootContext context) {
        BlockState state = context.getParamOrNull(LootContextParams.BLOCK_STATE);
        if (state == null) return stack;
        BlockItemStateProperties carried = stack.getOrDefault(DataComponents.BLOCK_STATE, BlockItemStateProperties.EMPTY);
        for (Property<?> p : properties) {
            if (state.hasProperty(p)) carried = copy(carried, p, state);
        }
        stack.set(DataComponents.BLOCK_STATE, carried);
        return stack;
    }

    private static <T extends Comparable<T>> BlockItemStateProperties copy(BlockItemStateProperties carried,
                                                                           Property<T> p, BlockState state) {
        return carried.with(p, state);
    }

    public static Builder copyState(Block block) {
        return new Builder(block);
    }

    public static class Builder extends LootItemConditionalFunction.Builder<Builder> {
        private final Block block;
        private final List<Property<?>> properties = new ArrayList<>();

        Builder(Block block) {
            this.block = block;
        }

        public Builder copy(Property<?> property) {
            if (!block.getStateDefinition().getProperties().contains(property))
                throw new IllegalStateException("Property " + property + " is not present on block " + block);
            properties.add(property);
            return this;
        }

        @Override
        protected Builder getThis() {
            return this;
        }

        @Override
        public LootItemFunction build() {
            return new CopyBlockState(getConditions(), block, new LinkedHashSet<>(properties));
        }
    }
}
