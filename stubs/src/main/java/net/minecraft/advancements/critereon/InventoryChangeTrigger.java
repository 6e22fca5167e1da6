// Stand-in for Minecraft's InventoryChangeTrigger: fired when a player's inventory changes; its criteria need items matching each predicate.
package net.minecraft.advancements.critereon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.mojang.serialization.Codec;

import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.advancements.Criterion;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class InventoryChangeTrigger extends SimpleCriterionTrigger<InventoryChangeTrigger.TriggerInstance> {
    @Override
    public Codec<TriggerInstance> codec() {
        return TriggerInstance.CODEC;
    }

    /**
     * The changed stack is ignored here, whereas the game's trigger uses it and also counts full,
     * empty and occupied slots.
     */
    public void trigger(ServerPlayer player, Inventory inventory, ItemStack changed) {
        trigger(player, t -> t.matches(inventory));
    }

    /** Each item predicate must be met by some stack of the inventory. */
    public record TriggerInstance(List<ItemPredicate> items) implements SimpleCriterionTrigger.SimpleInstance {
        /**
         * The game's "player" and "slots" keys are not read and are skipped without error.
         */
        public static final Codec<TriggerInstance> CODEC = ItemPredicate.CODEC.listOf().optionalFieldOf("items", List.of())
                .xmap(TriggerInstance::new, TriggerInstance::items).codec();

        public static Criterion<TriggerInstance> hasItems(ItemPredicate... items) {
            return CriteriaTriggers.INVENTORY_CHANGED.createCriterion(new TriggerInstance(List.of(items)));
        }

        public static Criterion<TriggerInstance> hasItems(ItemPredicate.Builder... items) {
            return hasItems(Arrays.stream(items).map(ItemPredicate.Builder::build).toArray(ItemPredicate[]::new));
        }

        public static Criterion<TriggerInstance> hasItems(ItemLike... items) {
            List<ItemPredicate> out = new ArrayList<>();
            for (ItemLike item : items) out.add(ItemPredicate.Builder.item().of(item).build());
            return hasItems(out.toArray(ItemPredicate[]::new));
        }

        public boolean matches(Inventory inventory) {
            for (ItemPredicate p : items) {
                boolean found = false;
                for (int i = 0; i < inventory.getContainerSize() && !found; i++) found = p.test(inventory.getItem(i));
                if (!found) return false;
            }
            return true;
        }
    }
}
