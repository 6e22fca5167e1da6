// Stand-in for Minecraft's HangingSignItem: places a ceiling hanging sign, or the wall one on a wall face.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class HangingSignItem extends SignItem {
    public HangingSignItem(Block block, Block wallBlock, Properties properties) {
        super(properties, block, wallBlock);
    }
}
