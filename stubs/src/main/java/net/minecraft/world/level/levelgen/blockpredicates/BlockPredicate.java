// Stand-in for Minecraft's BlockPredicate: a test on the block at an offset; only "minecraft:matching_blocks" (blocks, offset) is read.
package net.minecraft.world.level.levelgen.blockpredicates;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;

public class BlockPredicate {
    private static final Codec<List<Block>> BLOCKS = Codec.either(BuiltInRegistries.BLOCK.byNameCodec(),
            BuiltInRegistries.BLOCK.byNameCodec().listOf())
            .xmap(e -> e.map(List::of, l -> l), l -> com.mojang.datafixers.util.Either.right(l));
    private static final Codec<Vec3i> OFFSET = Codec.INT.listOf().xmap(
            l -> new Vec3i(l.get(0), l.get(1), l.get(2)), v -> List.of(v.getX(), v.getY(), v.getZ()));

    /**
     * Only matching_blocks is read, and every predicate is written with that type. Minecraft has
     * many other predicate types, such as all_of and not.
     */
    public static final Codec<BlockPredicate> CODEC = Codec.STRING.dispatch("type", p -> "minecraft:matching_blocks",
            type -> RecordCodecBuilder.mapCodec(i -> i.group(
                    BLOCKS.fieldOf("blocks").forGetter((BlockPredicate p) -> p.blocks),
                    OFFSET.optionalFieldOf("offset", Vec3i.ZERO).forGetter((BlockPredicate p) -> p.offset)
            ).apply(i, BlockPredicate::new)));

    private final List<Block> blocks;
    private final Vec3i offset;

    BlockPredicate(List<Block> blocks, Vec3i offset) {
        this.blocks = blocks;
        this.offset = offset;
    }

    public boolean test(WorldGenLevel level, BlockPos pos) {
        Block b = level.getBlockState(pos.offset(offset)).getBlock();
        return blocks.contains(b);
    }
}
