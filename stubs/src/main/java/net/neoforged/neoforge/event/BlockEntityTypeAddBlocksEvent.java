// Stand-in for NeoForge's BlockEntityTypeAddBlocksEvent: mod-bus event letting mods add blocks to an existing block entity type.
package net.neoforged.neoforge.event;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class BlockEntityTypeAddBlocksEvent extends Event implements IModBusEvent {
    /** Makes the type accept the given blocks as well. */
    public void modify(BlockEntityType<?> blockEntityType, Block... blocksToAdd) {
        blockEntityType.addSupportedBlocks(blocksToAdd);
    }
}
