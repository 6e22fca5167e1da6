// Stand-in for Minecraft's Biome: an opaque registry value; the stand-in keeps no climate, colours or features.
package net.minecraft.world.level.biome;

public final class Biome {
    public Biome() {
    }
}
