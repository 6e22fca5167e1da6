// Stand-in for Minecraft's LevelAccessor: a level or generation region with ticks, randomness, sounds and events.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;

public interface LevelAccessor extends CommonLevelAccessor {
    /** Runs the block's tick after delay game ticks. */
    void scheduleTick(BlockPos pos, Block block, int delay);

    /** Runs the fluid's tick after delay game ticks. */
    void scheduleTick(BlockPos pos, Fluid fluid, int delay);

    RandomSource getRandom();

    MinecraftServer getServer();

    /** Sounds are not played by the stand-in. */
    void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch);

    /** Level events (particles, sounds) are not shown by the stand-in. */
    void levelEvent(Player player, int type, BlockPos pos, int data);

    /** Tells the six neighbours that the block at pos changed. */
    void blockUpdated(BlockPos pos, Block block);
}
