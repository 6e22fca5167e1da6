// Stand-in for Minecraft's ParticleTypes: the vanilla particle kinds the mod names, registered under their ids.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

/**
 * Only these four particle kinds are registered here, unlike Minecraft's ParticleTypes, which
 * registers every vanilla particle kind.
 */
public final class ParticleTypes {
    private ParticleTypes() {}

    public static final ParticleType<DustParticleOptions> DUST = Registry.register(BuiltInRegistries.PARTICLE_TYPE, "dust",
            new ParticleType<DustParticleOptions>(false) {});
    public static final SimpleParticleType END_ROD = simple("end_rod");
    public static final SimpleParticleType GLOW = simple("glow");
    public static final SimpleParticleType SOUL_FIRE_FLAME = simple("soul_fire_flame");

    private static SimpleParticleType simple(String name) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, name, new SimpleParticleType(false));
    }
}
