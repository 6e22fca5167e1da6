// Stand-in for Minecraft's CommonLevelAccessor: a readable and writable level.
package net.minecraft.world.level;

public interface CommonLevelAccessor extends LevelReader, LevelWriter {
}
