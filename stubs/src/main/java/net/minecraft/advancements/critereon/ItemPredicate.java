// Stand-in for Minecraft's ItemPredicate: matches item stacks by item (a list of items or a tag).
package net.minecraft.advancements.critereon;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import com.mojang.serialization.Codec;

import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryCodecs;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/**
 * The game's predicate also has count, component and sub-predicate conditions; they are absent
 * here, and their JSON keys are skipped without error.
 */
public record ItemPredicate(Optional<HolderSet<Item>> items) implements Predicate<ItemStack> {
    public static final Codec<ItemPredicate> CODEC = RegistryCodecs.homogeneousList(Registries.ITEM)
            .optionalFieldOf("items").xmap(ItemPredicate::new, ItemPredicate::items).codec();

    @Override
    public boolean test(ItemStack stack) {
        return items.isEmpty() || !stack.isEmpty() && items.get().contains(BuiltInRegistries.ITEM.wrapAsHolder(stack.getItem()));
    }

    /** Collects an item predicate. */
    public static class Builder {
        private Optional<HolderSet<Item>> items = Optional.empty();

        public static Builder item() {
            return new Builder();
        }

        public Builder of(ItemLike... items) {
            List<net.minecraft.core.Holder<Item>> holders = new ArrayList<>();
            for (ItemLike i : items) holders.add(BuiltInRegistries.ITEM.wrapAsHolder(i.asItem()));
            this.items = Optional.of(HolderSet.direct(holders));
            return this;
        }

        public Builder of(TagKey<Item> tag) {
            this.items = Optional.of(BuiltInRegistries.ITEM.getOrCreateTag(tag));
            return this;
        }

        public ItemPredicate build() {
            return new ItemPredicate(items);
        }
    }
}
