// Stand-in for Minecraft's BlockSetType: a named set of doors, trapdoors, buttons and plates, saying whether a hand opens them.
package net.minecraft.world.level.block.state.properties;

import java.util.LinkedHashMap;
import java.util.Map;

public record BlockSetType(String name, boolean canOpenByHand) {
    private static final Map<String, BlockSetType> TYPES = new LinkedHashMap<>();

    public static final BlockSetType IRON = register(new BlockSetType("iron", false));
    public static final BlockSetType STONE = register(new BlockSetType("stone"));
    public static final BlockSetType POLISHED_BLACKSTONE = register(new BlockSetType("polished_blackstone"));
    public static final BlockSetType OAK = register(new BlockSetType("oak"));

    /** A set that hands can open, as wooden ones are. */
    public BlockSetType(String name) { this(name, true); }

    public static BlockSetType register(BlockSetType type) {
        TYPES.put(type.name(), type);
        return type;
    }
}
