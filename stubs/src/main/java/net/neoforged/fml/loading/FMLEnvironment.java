// Stand-in for FML's FMLEnvironment: the physical side, set by the launcher (client by default).
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    private FMLEnvironment() {}

    /** The side this process runs as; the launcher may set it before building the mod. */
    public static Dist dist = Dist.CLIENT;
}
