// Stand-in for Minecraft's Sheets: the texture atlases' materials; here only the sign materials of the wood types added.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.resources.model.Material;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.properties.WoodType;

public class Sheets {
    public static final ResourceLocation SIGN_SHEET = ResourceLocation.withDefaultNamespace("textures/atlas/signs.png");
    private static final Map<WoodType, Material> SIGN_MATERIALS = new HashMap<>();

    private Sheets() {
    }

    /** Registers the sign material of a wood type: entity/signs/<name> in the type's namespace. */
    public static void addWoodType(WoodType type) {
        SIGN_MATERIALS.put(type, new Material(SIGN_SHEET, ResourceLocation.parse(type.name()).withPrefix("entity/signs/")));
    }

    /** The sign material of a wood type, or null if it was never added. */
    public static Material getSignMaterial(WoodType type) {
        return SIGN_MATERIALS.get(type);
    }
}
