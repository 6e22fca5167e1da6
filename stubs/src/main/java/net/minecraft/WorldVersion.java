// Stand-in for Minecraft's WorldVersion: the running game's version name and data version.
package net.minecraft;

import net.minecraft.world.level.storage.DataVersion;

public interface WorldVersion {
    String getName();

    DataVersion getDataVersion();
}
