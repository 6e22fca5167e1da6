/*
 * Adds a Ley boat type by enum extension, registers a plain and a chest boat item for it, and
 * gives both dispenser behaviour. The EnumProxy's suppliers resolve the planks and both items
 * lazily, so the constant can be built before those objects exist. setup() calls get() on both
 * items, so it must run after item registration.
 */
package de.pelderix.tinfoil.registry;

import java.util.function.Supplier;

import net.minecraft.core.dispenser.BoatDispenseItemBehavior;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.BoatItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DispenserBlock;
import net.neoforged.fml.common.asm.enumextension.EnumProxy;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * The <b>Ley boat and chest boat</b>, using a {@link Boat.Type} added
 * through runtime enum extension.
 */
public final class LeyBoats {
    private LeyBoats() {
    }

    /**
     * The arguments are planks, name, boat item, chest boat item, stick item and a raft flag, here
     * false.
     */
    public static final EnumProxy<Boat.Type>
            TYPE_PROXY = new EnumProxy<>(
            Boat.Type.class,
            (Supplier<Block>) () -> LeyWood.PLANKS.get(),
            "tinfoil:ley",
            (Supplier<Item>) () -> LeyBoats.BOAT.get(),
            (Supplier<Item>) () -> LeyBoats.CHEST_BOAT.get(),
            (Supplier<Item>) () -> Items.STICK,
            false);

    /**
     * Each call reads the proxy's extended constant rather than caching it.
     */
    public static Boat.Type type() {
        return TYPE_PROXY.getValue();
    }

    /**
     * type() is called inside the supplier, so the enum value is read only when the item is built.
     */
    public static final DeferredItem<BoatItem> BOAT = LeyWood.reg(ModRegistry.ITEMS.register("ley_boat",
            () -> new BoatItem(false, type(), new Item.Properties().stacksTo(1))));
    public static final DeferredItem<BoatItem> CHEST_BOAT = LeyWood.reg(ModRegistry.ITEMS.register("ley_chest_boat",
            () -> new BoatItem(true, type(), new Item.Properties().stacksTo(1))));

    /** Triggers static init. */
    static void init() {
    }

    /**
     * The second behaviour passes true to dispense a chest boat; both share the Ley type.
     */
    static void setup() {
        DispenserBlock.registerBehavior(BOAT.get(),
                new BoatDispenseItemBehavior(type()));
        DispenserBlock.registerBehavior(CHEST_BOAT.get(),
                new BoatDispenseItemBehavior(type(), true));
    }
}
