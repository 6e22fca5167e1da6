// Stand-in for NeoForge's ItemTooltipEvent: posted with the mutable tooltip lines of an item stack.
package net.neoforged.neoforge.event.entity.player;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.living.LivingEvent;

public class ItemTooltipEvent extends LivingEvent {
    private final ItemStack itemStack;
    private final List<Component> toolTip;
    private final Player player;

    /** The player may be null (tooltips built without one). */
    public ItemTooltipEvent(ItemStack itemStack, Player player, List<Component> toolTip) {
        super(player);
        this.itemStack = itemStack;
        this.player = player;
        this.toolTip = toolTip;
    }

    public ItemStack getItemStack() {
        return itemStack;
    }

    public List<Component> getToolTip() {
        return toolTip;
    }

    @Override
    public Player getEntity() {
        return player;
    }
}
