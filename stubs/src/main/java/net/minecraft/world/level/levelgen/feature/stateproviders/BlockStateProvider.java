// Stand-in for Minecraft's BlockStateProvider: the state a feature places; only "minecraft:simple_state_provider" (one fixed state) is read.
package net.minecraft.world.level.levelgen.feature.stateproviders;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public class BlockStateProvider {
    /**
     * Any other type decodes to an error result naming that type, unlike Minecraft, which reads
     * every registered provider type.
     */
    public static final Codec<BlockStateProvider> CODEC = Codec.STRING.dispatch("type",
            p -> "minecraft:simple_state_provider",
            type -> type.equals("minecraft:simple_state_provider") || type.equals("simple_state_provider")
                    ? BlockState.CODEC.fieldOf("state").xmap(BlockStateProvider::new, p -> p.state)
                    : com.mojang.serialization.MapCodec.<BlockStateProvider>unit((BlockStateProvider) null).flatXmap(
                            p -> DataResult.<BlockStateProvider>error(() -> "unsupported block state provider " + type),
                            p -> DataResult.<BlockStateProvider>error(() -> "unsupported block state provider " + type)));

    private final BlockState state;

    protected BlockStateProvider(BlockState state) {
        this.state = state;
    }

    public BlockState getState(RandomSource random, BlockPos pos) {
        return state;
    }
}
