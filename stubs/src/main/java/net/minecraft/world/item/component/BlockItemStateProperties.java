// Stand-in for Minecraft's BlockItemStateProperties: block state property values carried by an item (minecraft:block_state), applied when placed.
package net.minecraft.world.item.component;

import java.util.HashMap;
import java.util.Map;

import com.mojang.serialization.Codec;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public record BlockItemStateProperties(Map<String, String> properties) {
    public static final BlockItemStateProperties EMPTY = new BlockItemStateProperties(Map.of());
    public static final Codec<BlockItemStateProperties> CODEC =
            Codec.unboundedMap(Codec.STRING, Codec.STRING).xmap(BlockItemStateProperties::new, BlockItemStateProperties::properties);

    public <T extends Comparable<T>> BlockItemStateProperties with(Property<T> property, T value) {
        Map<String, String> copy = new HashMap<>(properties);
        copy.put(property.getName(), property.getName(value));
        return new BlockItemStateProperties(Map.copyOf(copy));
    }

    public <T extends Comparable<T>> BlockItemStateProperties with(Property<T> property, BlockState state) {
        return with(property, state.getValue(property));
    }

    /** The stored value of the property, or null when absent or not one of its values. */
    public <T extends Comparable<T>> T get(Property<T> property) {
        String raw = properties.get(property.getName());
        return raw == null ? null : property.getValue(raw).orElse(null);
    }

    /** The state with every stored property the block has set to its stored value. */
    public BlockState apply(BlockState state) {
        for (Property<?> property : state.getProperties()) state = applyOne(state, property);
        return state;
    }

    private <T extends Comparable<T>> BlockState applyOne(BlockState state, Property<T> property) {
        T value = get(property);
        return value == null ? state : state.setValue(property, value);
    }
}
