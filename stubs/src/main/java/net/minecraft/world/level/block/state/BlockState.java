// Stand-in for Minecraft's BlockState: one state of a block; CODEC reads and writes {Name, Properties} as vanilla NBT and JSON do.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public class BlockState extends BlockBehaviour.BlockStateBase {
    /**
     * The block comes from the block registry by id (unknown ids give air); properties the block
     * does not have, or values it cannot parse, are skipped.
     */
    public static final Codec<BlockState> CODEC = RecordCodecBuilder.create(i -> i.group(
            ResourceLocation.CODEC.fieldOf("Name").forGetter(s -> BuiltInRegistries.BLOCK.getKey(s.getBlock())),
            Codec.unboundedMap(Codec.STRING, Codec.STRING).optionalFieldOf("Properties", Map.of()).forGetter(BlockState::propertyNames))
        .apply(i, BlockState::fromParts));

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        super(owner, values);
    }

    @Override
    protected BlockState asState() { return this; }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static Map<String, String> propertyNames(BlockState s) {
        Map<String, String> out = new LinkedHashMap<>();
        for (Map.Entry<Property<?>, Comparable<?>> e : s.getValues().entrySet())
            out.put(e.getKey().getName(), ((Property) e.getKey()).getName((Comparable) e.getValue()));
        return out;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static BlockState fromParts(ResourceLocation id, Map<String, String> props) {
        Block block = BuiltInRegistries.BLOCK.get(id);
        BlockState s = block.defaultBlockState();
        for (Map.Entry<String, String> e : props.entrySet()) {
            Property p = block.getStateDefinition().getProperty(e.getKey());
            if (p == null) continue;
            java.util.Optional v = p.getValue(e.getValue());
            if (v.isPresent()) s = s.setValue(p, (Comparable) v.get());
        }
        return s;
    }
}
