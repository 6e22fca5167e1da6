// Stand-in for Minecraft's Sheets: the texture atlases' materials; here only the list of wood types with sign materials.
package net.minecraft.client.renderer;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.world.level.block.state.properties.WoodType;

public class Sheets {
    private static final Set<WoodType> SIGN_WOOD_TYPES = new LinkedHashSet<>();

    private Sheets() {
    }

    /** Registers the sign and hanging-sign materials of a wood type. */
    public static void addWoodType(WoodType type) {
        SIGN_WOOD_TYPES.add(type);
    }
}
