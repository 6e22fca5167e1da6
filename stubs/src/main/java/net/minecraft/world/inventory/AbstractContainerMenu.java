// Stand-in for Minecraft's AbstractContainerMenu: an open menu of some type and id; slots and clicks are not modelled.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;

public abstract class AbstractContainerMenu {
    private final MenuType<?> menuType;
    public final int containerId;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public void removed(Player player) {
    }
}
