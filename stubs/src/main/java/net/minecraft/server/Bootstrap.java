// Stand-in for Minecraft's Bootstrap: loads the classes whose constants register the vanilla content (blocks, items, fluids...) into the built-in registries, once.
package net.minecraft.server;

public final class Bootstrap {
    private static volatile boolean started;

    private Bootstrap() {}

    public static void bootStrap() {
        if (started) return;
        synchronized (Bootstrap.class) {
            if (started) return;
            started = true;
            for (String name : new String[] {
                    "net.minecraft.world.level.block.Blocks",
                    "net.minecraft.world.level.material.Fluids",
                    "net.minecraft.world.item.Items",
                    "net.minecraft.world.level.block.entity.BlockEntityType",
                    "net.minecraft.world.entity.EntityType",
                    "net.minecraft.core.component.DataComponents",
                    "net.minecraft.sounds.SoundEvents",
                    "net.minecraft.core.particles.ParticleTypes",
                    "net.minecraft.world.effect.MobEffects",
                    "net.minecraft.advancements.CriteriaTriggers",
                    "net.minecraft.world.level.levelgen.feature.Feature" }) {
                try {
                    Class.forName(name, true, Bootstrap.class.getClassLoader());
                } catch (ClassNotFoundException ignored) {
                    // that part of the game is not stood in
                }
            }
        }
    }
}
