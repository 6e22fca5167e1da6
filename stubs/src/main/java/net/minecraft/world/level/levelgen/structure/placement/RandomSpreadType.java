// Stand-in for Minecraft's RandomSpreadType: how the start chunk is spread within its cell.
package net.minecraft.world.level.levelgen.structure.placement;

import net.minecraft.util.RandomSource;

public enum RandomSpreadType {
    /** Any offset is equally likely. */
    LINEAR,
    /** Offsets near the cell's middle are likelier (the mean of two draws). */
    TRIANGULAR;

    int evaluate(RandomSource random, int limit) {
        return this == LINEAR ? random.nextInt(limit) : (random.nextInt(limit) + random.nextInt(limit)) / 2;
    }
}
