// Stand-in for Minecraft's WorldGenLevel: what structure pieces and features write into while generating.
package net.minecraft.world.level;

public interface WorldGenLevel extends ServerLevelAccessor {
    long getSeed();
}
