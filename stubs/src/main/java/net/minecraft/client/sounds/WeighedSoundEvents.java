// Stand-in for Minecraft's WeighedSoundEvents: a sound event listed in a sounds.json, reduced to its id.
package net.minecraft.client.sounds;

import net.minecraft.resources.ResourceLocation;

public class WeighedSoundEvents {
    private final ResourceLocation location;

    public WeighedSoundEvents(ResourceLocation location) {
        this.location = location;
    }
}
