// Stand-in for Minecraft's FeatureFlagRegistry: the known feature flags; all of them make one set.
package net.minecraft.world.flag;

public class FeatureFlagRegistry {
    public FeatureFlagSet allFlags() {
        return FeatureFlagSet.ALL;
    }
}
