// Stand-in for Minecraft's SoundInstance: one sound to play, reduced to its id.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

public interface SoundInstance {
    ResourceLocation getLocation();
}
