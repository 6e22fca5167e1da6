// Stand-in for Minecraft's FallingBlock: sand-like blocks (falling itself is physics and is not rebuilt; the class marks them).
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

public class FallingBlock extends Block {
    public static final MapCodec<FallingBlock> CODEC = simpleCodec(FallingBlock::new);

    public FallingBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends FallingBlock> codec() { return CODEC; }
}
