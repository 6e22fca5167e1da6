// Stand-in for Minecraft's SharedConstants: the version of the game stood in (1.21.1, data version 3955).
package net.minecraft;

import net.minecraft.world.level.storage.DataVersion;

public final class SharedConstants {
    private static final WorldVersion CURRENT = new WorldVersion() {
        private final DataVersion dataVersion = new DataVersion(3955, "main");

        @Override
        public String getName() { return "1.21.1"; }

        @Override
        public DataVersion getDataVersion() { return dataVersion; }
    };

    private SharedConstants() {
    }

    public static WorldVersion getCurrentVersion() { return CURRENT; }
}
