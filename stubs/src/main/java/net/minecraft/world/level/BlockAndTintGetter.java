// Stand-in for Minecraft's BlockAndTintGetter: a block reader that tint handlers get; no tint data of its own here.
package net.minecraft.world.level;

public interface BlockAndTintGetter extends BlockGetter {
}
