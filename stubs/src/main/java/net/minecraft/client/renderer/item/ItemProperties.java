// Stand-in for Minecraft's ItemProperties: the table of item model properties per item, filled by register calls; the game's own compass angle is the one property it starts with.
package net.minecraft.client.renderer.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class ItemProperties {
    private static final Map<Item, Map<ResourceLocation, ItemPropertyFunction>> PROPERTIES = new HashMap<>();

    static {
        // The compass needle: the part of a turn from where its holder faces to the world spawn
        // (0 straight ahead); 0 without a level or holder.
        register(Items.COMPASS, ResourceLocation.withDefaultNamespace("angle"), (stack, level, entity, seed) -> {
            if (level == null || entity == null) return 0.0f;
            BlockPos spawn = level.getSharedSpawnPos();
            double toSpawn = Math.toDegrees(Math.atan2(-(spawn.getX() + 0.5 - entity.getX()), spawn.getZ() + 0.5 - entity.getZ()));
            double turn = ((toSpawn - entity.getYRot()) / 360.0) % 1.0;
            return (float) (turn < 0 ? turn + 1.0 : turn);
        });
    }

    private ItemProperties() {
    }

    /** Adds or replaces a property of the item. */
    public static void register(Item item, ResourceLocation name, ClampedItemPropertyFunction property) {
        PROPERTIES.computeIfAbsent(item, k -> new HashMap<>()).put(name, property);
    }

    /** The item's property of that name, or null. */
    public static ItemPropertyFunction getProperty(ItemStack stack, ResourceLocation name) {
        Map<ResourceLocation, ItemPropertyFunction> forItem = PROPERTIES.get(stack.getItem());
        return forItem == null ? null : forItem.get(name);
    }
}
