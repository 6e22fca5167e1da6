package de.pelderix.tinfoil.board;

import de.pelderix.tinfoil.registry.BoardRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.Clearable;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * What hangs on a conspiracy board: one item in each of its four slots (2 x 2, slot = row * 2 +
 * column), and red strings from a pinned slot to a pinned slot on a board nearby. Saved with the
 * block and sent to the client, which draws it (BoardRenderer).
 */
public class ConspiracyBoardBlockEntity extends BlockEntity implements Clearable {
    /** How far a string reaches, in blocks; the renderer draws within this distance. */
    static final int REACH = 16;

    /** A string from one of this board's slots to a slot on the board at {@code to}. */
    public record Link(int fromSlot, BlockPos to, int toSlot) {}

    private final NonNullList<ItemStack> pins = NonNullList.withSize(4, ItemStack.EMPTY);
    private final List<Link> links = new ArrayList<>();

    public ConspiracyBoardBlockEntity(BlockPos pos, BlockState state) {
        super(BoardRegistry.BOARD_BE.get(), pos, state);
    }

    /** Pins one item of the stack into a free slot; the caller takes it from the stack.
     *  False if the stack is empty or the slot is taken. */
    public boolean pin(int slot, ItemStack stack) {
        if (stack.isEmpty() || !pins.get(slot).isEmpty()) return false;
        pins.set(slot, stack.copyWithCount(1));
        changed();
        return true;
    }

    /** The item in a slot, or EMPTY. */
    public ItemStack pinned(int slot) {
        return pins.get(slot);
    }

    /** Takes the item off a slot and cuts every string from it. Strings from other boards to this
     *  slot stay, but aren't drawn while the slot is empty. */
    public ItemStack unpin(int slot) {
        ItemStack item = pins.set(slot, ItemStack.EMPTY);
        links.removeIf(l -> l.fromSlot() == slot);
        changed();
        return item;
    }

    /** Strings a pinned slot here to a pinned slot on the board at {@code to}. False when either
     *  slot is empty, no board stands there, or it is {@value #REACH} blocks away or more. */
    public boolean link(int fromSlot, BlockPos to, int toSlot) {
        if (pins.get(fromSlot).isEmpty() || level == null || !to.closerThan(worldPosition, REACH)
                || !(level.getBlockEntity(to) instanceof ConspiracyBoardBlockEntity other)
                || other.pinned(toSlot).isEmpty()) return false;
        links.add(new Link(fromSlot, to.immutable(), toSlot));
        changed();
        return true;
    }

    /** Takes every item off and cuts every string, so the board drops nothing when it is replaced. */
    @Override
    public void clearContent() {
        Collections.fill(pins, ItemStack.EMPTY);
        links.clear();
        changed();
    }

    /** The strings from this board, read-only. */
    public List<Link> links() {
        return Collections.unmodifiableList(links);
    }

    /** Marks the board for saving and sends it to the clients that see it. */
    void changed() {
        setChanged();
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ContainerHelper.saveAllItems(tag, pins, registries);
        ListTag list = new ListTag();
        for (Link l : links) {
            CompoundTag t = new CompoundTag();
            t.putInt("From", l.fromSlot());
            t.putLong("To", l.to().asLong());
            t.putInt("ToSlot", l.toSlot());
            list.add(t);
        }
        tag.put("Links", list);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Cleared first: a client update carries only the slots that hold something.
        pins.clear();
        ContainerHelper.loadAllItems(tag, pins, registries);
        links.clear();
        for (Tag t : tag.getList("Links", Tag.TAG_COMPOUND)) {
            CompoundTag l = (CompoundTag) t;
            links.add(new Link(l.getInt("From"), BlockPos.of(l.getLong("To")), l.getInt("ToSlot")));
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveWithoutMetadata(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
