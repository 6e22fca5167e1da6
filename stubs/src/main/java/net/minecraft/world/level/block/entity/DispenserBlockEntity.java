// Stand-in for Minecraft's DispenserBlockEntity: a dispenser's 9 slots, with an optional loot table, saved as an "Items" list.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class DispenserBlockEntity extends RandomizableContainerBlockEntity {
    private NonNullList<ItemStack> items = NonNullList.withSize(9, ItemStack.EMPTY);

    public DispenserBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.DISPENSER, pos, state);
    }

    @Override
    public int getContainerSize() { return 9; }

    @Override
    protected NonNullList<ItemStack> getItems() { return items; }

    @Override
    protected void setItems(NonNullList<ItemStack> items) { this.items = items; }

    @Override
    protected Component getDefaultName() { return Component.translatable("container.dispenser"); }

    @Override
    protected AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        return null; // the dispenser screen is not rebuilt
    }

    /** A random filled slot, or -1 when all are empty. */
    public int getRandomSlot(RandomSource random) {
        unpackLootTable(null);
        int found = -1, seen = 0;
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isEmpty() && random.nextInt(++seen) == 0) found = i;
        }
        return found;
    }
}
