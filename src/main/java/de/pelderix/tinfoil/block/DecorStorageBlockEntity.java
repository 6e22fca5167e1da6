package de.pelderix.tinfoil.block;

import de.pelderix.tinfoil.registry.ModRegistry;
import de.pelderix.tinfoil.relic.RelicContents;
import de.pelderix.tinfoil.relic.RelicOrigin;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.chat.Component;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The storage of a decor piece: 27 slots, opened as a chest menu. Contents ported from another
 * mod's container wait under {@link RelicOrigin#KEY} and are only opened into the slots by
 * {@link #unpack}, when the menu opens or the piece is broken.
 */
public class DecorStorageBlockEntity extends BaseContainerBlockEntity {
    private NonNullList<ItemStack> items = NonNullList.withSize(27, ItemStack.EMPTY);
    /** Ported contents not yet unpacked, or null. */
    private RelicOrigin origin;

    public DecorStorageBlockEntity(BlockPos pos, BlockState state) {
        super(ModRegistry.DECOR_STORAGE_BE.get(), pos, state);
    }

    /** Opens the ported contents into free slots; what doesn't fit drops at the block. */
    public void unpack(Level level) {
        if (origin == null) return;
        int slot = 0;
        for (ItemStack stack : RelicContents.stacks(origin, level.registryAccess())) {
            // The stacks come in their old slot order and fill the free slots from the first on.
            while (slot < items.size() && !items.get(slot).isEmpty()) slot++;
            if (slot < items.size()) items.set(slot, stack);
            else Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(), stack);
        }
        origin = null;
        setChanged();
    }

    /** Empties the slots and forgets the ported contents too, so nothing is left to spill. */
    @Override
    public void clearContent() {
        super.clearContent();
        origin = null;
    }

    @Override
    public int getContainerSize() {
        return items.size();
    }

    @Override
    protected NonNullList<ItemStack> getItems() {
        return items;
    }

    @Override
    protected void setItems(NonNullList<ItemStack> items) {
        this.items = items;
    }

    @Override
    protected Component getDefaultName() {
        return Component.translatable("container.tinfoil.decor_storage");
    }

    @Override
    protected AbstractContainerMenu createMenu(int id, Inventory inventory) {
        // The player sees the ported contents as soon as the piece is opened.
        unpack(level);
        return ChestMenu.threeRows(id, inventory, this);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        items = NonNullList.withSize(getContainerSize(), ItemStack.EMPTY);
        ContainerHelper.loadAllItems(tag, items, registries);
        // Loading only keeps the ported data; it is opened later with the level at hand.
        origin = tag.contains(RelicOrigin.KEY)
                ? RelicOrigin.CODEC.parse(NbtOps.INSTANCE, tag.get(RelicOrigin.KEY)).result().orElse(null)
                : null;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ContainerHelper.saveAllItems(tag, items, registries);
        if (origin != null) tag.put(RelicOrigin.KEY, RelicOrigin.CODEC.encodeStart(NbtOps.INSTANCE, origin).getOrThrow());
    }
}
