/*
 * Registers a double-height plant block and its DoubleHighBlockItem, then on common setup makes
 * the block flammable and the item compostable. Both registrations happen when the class
 * initialises, which init() forces; register() only adds the setup listener.
 */
package de.pelderix.tinfoil.registry;

import net.minecraft.world.item.DoubleHighBlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ComposterBlock;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.FireBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * <b>Ficus Benjamina</b> — a double-height plant that burns and composts.
 */
public final class Ficus {
    private Ficus() {
    }

    /**
     * The plant blocks nothing, breaks instantly, is destroyed rather than pushed by pistons, and
     * does not occlude neighbours.
     */
    public static final DeferredBlock<DoublePlantBlock> FICUS = ModRegistry.BLOCKS.register(
            "ficus_benjamina",
            () -> new DoublePlantBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.PLANT)
                    .noCollission()
                    .instabreak()
                    .sound(SoundType.AZALEA_LEAVES)
                    .ignitedByLava()
                    .pushReaction(PushReaction.DESTROY)
                    .noOcclusion()));
    public static final DeferredItem<Item> ITEM = ModRegistry.ITEMS.register("ficus_benjamina",
            () -> new DoubleHighBlockItem(FICUS.get(),
                    new Item.Properties()));

    /** Triggers static init. */
    public static void init() {
    }

    /** On common setup: burns like dense foliage and composts. */
    public static void register(IEventBus modBus) {
        // Common setup may run in parallel across mods; enqueueWork moves the edits to the shared
        // fire and composter maps onto the main thread.
        modBus.addListener((FMLCommonSetupEvent e) -> e.enqueueWork(() -> {
            ((FireBlock) Blocks.FIRE).setFlammable(FICUS.get(), 60, 100);
            // Each composted ficus has a 0.65 chance to raise the composter level.
            ComposterBlock.COMPOSTABLES.put(ITEM.get(), 0.65f);
        }));
    }
}
