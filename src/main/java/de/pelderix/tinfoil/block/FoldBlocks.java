package de.pelderix.tinfoil.block;

import net.minecraft.world.level.block.GlowLichenBlock;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.state.BlockState;

/** Blocks the fold grows. */
public final class FoldBlocks {
    private FoldBlocks() {}

    /** Glowing moss that grows on faces as glow lichen does. */
    public static class SignalMossBlock extends GlowLichenBlock {
        public SignalMossBlock(Properties properties) {
            super(properties);
        }

        /** Light level 5 while any face is covered. */
        public static int light(BlockState state) {
            return MultifaceBlock.hasAnyFace(state) ? 5 : 0;
        }
    }
}
