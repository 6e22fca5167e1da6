/*
 * Declares the foil armour material, the tinfoil helmet, a foil sheet and the Signal Static
 * effect; materials and effects use this class's own deferred registers, while items go through
 * ModRegistry.ITEMS. onApplicable cancels Signal Static for any entity whose head slot holds the
 * hat. register() attaches only the two registers, so onApplicable has to be added to the game
 * event bus separately.
 */
package de.pelderix.tinfoil.registry;

import de.pelderix.tinfoil.Tinfoil;

import java.util.EnumMap;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.joml.Vector3f;

/**
 * <b>Tinfoil Hat</b> — a foil helmet. While the hat is worn, Signal Static can't be applied to the wearer.
 */
public final class HatRegistry {
    private HatRegistry() {
    }

    public static final DeferredRegister<ArmorMaterial> MATERIALS =
            DeferredRegister.create(Registries.ARMOR_MATERIAL, "tinfoil");

    public static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(Registries.MOB_EFFECT, "tinfoil");

    /**
     * Points at the shared c:nuggets/iron item tag; creating the key does not check that the tag
     * exists.
     */
    public static final TagKey<Item> IRON_NUGGETS =
            TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("c", "nuggets/iron"));

    /** Foil sheet; also the repair ingredient of the foil material. */
    public static final DeferredItem<Item> FOIL_SHEET = ModRegistry.ITEMS.register("foil_sheet",
            () -> new Item(new Item.Properties()));

    /** Helmet-only armour material: 1 defense, enchantability 18. */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> FOIL = MATERIALS.register("foil",
            () -> new ArmorMaterial(
                    new EnumMap<>(java.util.Map.of(ArmorItem.Type.HELMET, 1)),
                    18,
                    SoundEvents.ARMOR_EQUIP_CHAIN,
                    () -> Ingredient.of(FOIL_SHEET.get()),
                    List.of(new ArmorMaterial.Layer(Tinfoil.id("foil"))),
                    0.0f, 0.0f));

    /**
     * Durability is the helmet's base multiplier times 7, 11 × 7 = 77.
     */
    public static final DeferredItem<ArmorItem> TINFOIL_HAT = ModRegistry.ITEMS.register("tinfoil_hat",
            () -> new ArmorItem(FOIL, ArmorItem.Type.HELMET,
                    new Item.Properties()
                            .durability(ArmorItem.Type.HELMET.getDurability(7))));

    /**
     * <b>Signal Static</b> — harmful effect that plays sculk clicks and green dust particles around an affected player.
     */
    public static class SignalStatic extends MobEffect {
        public SignalStatic() {
            super(MobEffectCategory.HARMFUL, 0x3FB86A);
        }

        /**
         * Duration is the remaining ticks, so the effect fires at 600, 570, 540 and so on.
         */
        @Override
        public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
            // every 30 ticks
            return duration % 30 == 0;
        }

        @Override
        public boolean applyEffectTick(LivingEntity entity, int amplifier) {
            // Non-player entities and the client side do nothing, yet still return true, which
            // keeps the effect active.
            if (entity instanceof ServerPlayer p && p.level() instanceof ServerLevel level) {
                // Passing a null player lets everyone nearby hear it; pitch varies from 1.6 to
                // 1.9.
                level.playSound(null, p.blockPosition(), SoundEvents.SCULK_CLICKING,
                        SoundSource.AMBIENT, 0.35f, 1.6f + p.getRandom().nextFloat() * 0.3f);
                // This overload sends the 12 dust particles to the affected player only, at eye
                // height, spread 0.6, 0.4 and 0.6 with zero speed.
                level.sendParticles(p,
                        new DustParticleOptions(new Vector3f(0.25f, 0.72f, 0.42f), 0.6f),
                        true, p.getX(), p.getEyeY(), p.getZ(), 12, 0.6, 0.4, 0.6, 0.0);
            }
            return true;
        }
    }

    public static final DeferredHolder<MobEffect, SignalStatic> SIGNAL_STATIC =
            EFFECTS.register("signal_static", SignalStatic::new);

    public static boolean wearsHat(LivingEntity e) {
        // Compares only the item type, so a damaged hat still counts.
        return e.getItemBySlot(EquipmentSlot.HEAD).is(TINFOIL_HAT.get());
    }

    public static void onApplicable(MobEffectEvent.Applicable e) {
        // Other effects pass through untouched, and only the head slot is checked at the moment
        // the effect is applied.
        if (e.getEffectInstance().getEffect().is(SIGNAL_STATIC) && wearsHat(e.getEntity()))
            e.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
    }

    /**
     * Exposes the deferred holder under the plain Holder type that effect APIs take.
     */
    public static Holder<MobEffect> signalStatic() {
        return SIGNAL_STATIC;
    }

    /** Registers the armour materials and effects on the given bus. */
    public static void register(IEventBus bus) {
        MATERIALS.register(bus);
        EFFECTS.register(bus);
    }
}
