package de.pelderix.tinfoil.fold;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Die Bodensuche: die oberste Höhe, die als Grund zählt. Laub, Stämme, Pflanzen, Schnee und
 * ähnliches werden übersprungen.
 */
public final class Ground {
    private Ground() {}

    /**
     * Returns the highest y in the column that counts as ground. If none does, the search stops at
     * the minimum build height and returns that.
     */
    public static int at(LevelReader level, int x, int z) {
        // in einer laufenden Welt die lebende Höhenkarte, sonst die der Weltgenerierung
        boolean live = level instanceof ServerLevel;
        // The heightmap gives the first free y, so subtracting 1 gives the top block it counts.
        int y = level.getHeight(live ? Heightmap.Types.OCEAN_FLOOR : Heightmap.Types.OCEAN_FLOOR_WG,
            x, z) - 1;
        BlockState s = level.getBlockState(new BlockPos(x, y, z));
        while (y > level.getMinBuildHeight() && notGround(s)) { y--; s = level.getBlockState(new BlockPos(x, y, z)); }
        return y;
    }

    /**
     * Logs and leaves are not ground, so trees are stepped through down to the soil.
     */
    public static boolean notGround(BlockState s) {
        return s.isAir() || s.is(BlockTags.LEAVES) || s.is(BlockTags.LOGS) || s.is(Blocks.BARRIER)
            || s.canBeReplaced() || s.is(BlockTags.FLOWERS) || s.is(Blocks.SNOW)
            || s.is(Blocks.BAMBOO) || s.is(Blocks.CACTUS)
            || s.is(Blocks.MUSHROOM_STEM) || s.is(Blocks.BROWN_MUSHROOM_BLOCK) || s.is(Blocks.RED_MUSHROOM_BLOCK);
    }
}
