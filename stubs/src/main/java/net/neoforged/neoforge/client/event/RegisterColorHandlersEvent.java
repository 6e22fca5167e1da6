// Stand-in for NeoForge's RegisterColorHandlersEvent: the mod-bus events that collect block and item tint handlers; they are kept.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.color.block.BlockColor;
import net.minecraft.client.color.item.ItemColor;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class RegisterColorHandlersEvent extends Event implements IModBusEvent {
    protected RegisterColorHandlersEvent() {
    }

    /** Collects a tint handler per block. */
    public static class Block extends RegisterColorHandlersEvent {
        private final Map<net.minecraft.world.level.block.Block, BlockColor> colors = new LinkedHashMap<>();

        public Block() {
        }

        /**
         * Unlike NeoForge, which passes handlers to the game's BlockColors, this stub only records
         * them here.
         */
        public void register(BlockColor color, net.minecraft.world.level.block.Block... blocks) {
            for (var b : blocks) colors.put(b, color);
        }

        public Map<net.minecraft.world.level.block.Block, BlockColor> getColors() {
            return colors;
        }
    }

    /** Collects a tint handler per item. */
    public static class Item extends RegisterColorHandlersEvent {
        private final Map<net.minecraft.world.item.Item, ItemColor> colors = new LinkedHashMap<>();

        public Item() {
        }

        /**
         * Kept only here by asItem(), not passed to ItemColors.
         */
        public void register(ItemColor color, ItemLike... items) {
            for (var i : items) colors.put(i.asItem(), color);
        }

        public Map<net.minecraft.world.item.Item, ItemColor> getColors() {
            return colors;
        }
    }
}
