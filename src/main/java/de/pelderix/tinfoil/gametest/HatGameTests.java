/*
 * Checks in a live level that a zombie wearing the tinfoil hat does not keep the signal-static
 * effect, while a bare zombie at the same spot does; both receive the same effect, so the helmet
 * is the only difference between them.
 */
package de.pelderix.tinfoil.gametest;

import de.pelderix.tinfoil.registry.HatRegistry;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Hat effects in the world: the effect itself is applied and checked
 * on a real mob, with and without a tinfoil hat.
 */
@GameTestHolder("tinfoil")
@PrefixGameTestTemplate(false)
public final class HatGameTests {

    @GameTest(template = "empty_3x3x3")
    public static void hatBlocksSignalStatic(GameTestHelper h) {
        Zombie bare = h.spawn(EntityType.ZOMBIE, 1, 1, 1);
        Zombie hatted = h.spawn(EntityType.ZOMBIE, 1, 1, 1);
        hatted.setItemSlot(EquipmentSlot.HEAD,
                new ItemStack(HatRegistry.TINFOIL_HAT.get()));

        // The 200-tick duration cannot run out before the checks below, which run straight after
        // in the same call.
        bare.addEffect(new MobEffectInstance(HatRegistry.SIGNAL_STATIC, 200));
        hatted.addEffect(new MobEffectInstance(HatRegistry.SIGNAL_STATIC, 200));

        h.assertTrue(bare.hasEffect(HatRegistry.SIGNAL_STATIC),
                "no hat: static applies");
        // The hatted zombie must report no effect at all, not a shorter one.
        h.assertTrue(!hatted.hasEffect(HatRegistry.SIGNAL_STATIC),
                "hat: static blocked");
        // Both zombies are removed before succeeding, so neither remains in the level once the
        // test passes.
        bare.discard();
        hatted.discard();
        h.succeed();
    }
}
