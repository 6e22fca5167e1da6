// Stand-in for Minecraft's SimpleWaterloggedBlock: marks a block that holds water through its WATERLOGGED property.
package net.minecraft.world.level.block;

public interface SimpleWaterloggedBlock {
}
