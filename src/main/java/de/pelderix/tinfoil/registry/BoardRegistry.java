/*
 * Registers the conspiracy board block, its plain block item and a block entity type bound to that
 * block. Everything happens in static initializers, so registration depends on the class being
 * loaded, which calling the empty init method forces.
 */
package de.pelderix.tinfoil.registry;

import de.pelderix.tinfoil.board.ConspiracyBoardBlock;
import de.pelderix.tinfoil.board.ConspiracyBoardBlockEntity;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

/** Conspiracy board block, its item and its block entity type. */
public final class BoardRegistry {
    private BoardRegistry() {}

    /**
     * Copies oak plank behaviour, then sets hardness and resistance both to 1 and turns off
     * occlusion so the block does not cull neighbouring faces.
     */
    public static final DeferredBlock<ConspiracyBoardBlock> BOARD = ModRegistry.BLOCKS.register("conspiracy_board",
            () -> new ConspiracyBoardBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_PLANKS)
                    .strength(1f).noOcclusion()));
    public static final DeferredItem<BlockItem> BOARD_ITEM = ModRegistry.ITEMS.registerSimpleBlockItem(BOARD);

    /**
     * BOARD.get() runs inside the supplier, so the block must already be registered when this type
     * is built. The type is valid only on that block, and build(null) attaches no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ConspiracyBoardBlockEntity>> BOARD_BE =
            ModRegistry.BLOCK_ENTITIES.register("conspiracy_board",
                    () -> BlockEntityType.Builder.of(ConspiracyBoardBlockEntity::new, BOARD.get()).build(null));

    /** Touch-to-init. */
    public static void init() {}
}
