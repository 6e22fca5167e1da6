// Stand-in for Minecraft's LivingEntity: health, equipment slots, active effects ticked down each tick, and item use; no AI or physics.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

public abstract class LivingEntity extends Entity {
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private LivingEntity lastHurtByMob;
    private float yHeadRot;
    private ItemStack useItem = ItemStack.EMPTY;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    private int useItemRemaining;

    public int hurtTime;
    public float yHeadRotO;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.health = getMaxHealth();
    }

    // ---- health ----

    public float getMaxHealth() {
        // Fixed at 20 in this stub. The game reads the entity's max-health attribute, so there it
        // differs between entity kinds and changes with modifiers.
        return 20.0F;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(health, getMaxHealth()));
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && health > 0.0F;
    }

    public LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    @Override
    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    /** Whether using items costs nothing (creative players). */
    public boolean hasInfiniteMaterials() {
        return false;
    }

    // ---- equipment ----

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    // ---- effects ----

    /** Adds an effect unless a listener of MobEffectEvent.Applicable refuses it; merges with one already active. */
    public boolean addEffect(MobEffectInstance instance) {
        return addEffect(instance, null);
    }

    public boolean addEffect(MobEffectInstance instance, Entity source) {
        if (level() != null && level().isClientSide()) return false;
        MobEffectEvent.Applicable event = new MobEffectEvent.Applicable(this, instance);
        NeoForge.EVENT_BUS.post(event);
        if (!event.getApplicationResult(canBeAffected(instance))) return false;
        MobEffectInstance existing = activeEffects.get(instance.getEffect());
        if (existing == null) {
            activeEffects.put(instance.getEffect(), instance);
            instance.getEffect().value().onEffectStarted(this, instance.getAmplifier());
            return true;
        }
        return existing.update(instance);
    }

    /**
     * This stub accepts every effect. The game refuses some effects for some entity types, for
     * example poison and regeneration on the types tagged to ignore them.
     */
    public boolean canBeAffected(MobEffectInstance instance) {
        return true;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(key(effect));
    }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(key(effect));
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        // This stub removes only the map entry. In NeoForge the game first posts
        // MobEffectEvent.Remove, which can cancel the removal, and runs the effect's removal
        // handling when an effect does go.
        return activeEffects.remove(key(effect)) != null;
    }

    /** The map key for a holder: holders of the same effect (deferred or registry ones) count as one. */
    private Holder<MobEffect> key(Holder<MobEffect> effect) {
        for (Holder<MobEffect> h : activeEffects.keySet())
            if (h == effect || h.value() == effect.value()) return h;
        return effect;
    }

    protected void tickEffects() {
        for (Holder<MobEffect> effect : new ArrayList<>(activeEffects.keySet())) {
            MobEffectInstance instance = activeEffects.get(effect);
            // An effect that runs out is dropped silently here, with a no-op update callback. The
            // game also runs removal handling for expired effects and posts NeoForge's expiry
            // event.
            if (instance != null && !instance.tick(this, () -> {})) activeEffects.remove(effect);
        }
    }

    // ---- item use ----

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        useItem = stack;
        usedHand = hand;
        useItemRemaining = stack.getItem().getUseDuration(stack, this);
    }

    public boolean isUsingItem() {
        return !useItem.isEmpty();
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
    }

    protected void updatingUsingItem() {
        if (useItem.isEmpty()) return;
        // The use stops here when the hand holds a different stack object, even one of the same
        // item. The game compares by item and keeps the use going when the item matches.
        if (getItemInHand(usedHand) != useItem) {
            stopUsingItem();
            return;
        }
        useItem.getItem().onUseTick(level(), this, useItem, useItemRemaining);
        if (--useItemRemaining <= 0) {
            ItemStack result = useItem.getItem().finishUsingItem(useItem, level(), this);
            if (result != useItem) setItemInHand(usedHand, result);
            stopUsingItem();
        }
    }

    // ---- ticking and saving ----

    @Override
    public void tick() {
        super.tick();
        if (hurtTime > 0) hurtTime--;
        yHeadRotO = yHeadRot;
        if (level() != null && !level().isClientSide()) tickEffects();
        updatingUsingItem();
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Only health is saved in this stub. The game also saves active effects, attributes and
        // much other living-entity state, so effects are lost across a save and load here.
        tag.putFloat("Health", health);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("Health")) health = tag.getFloat("Health");
    }
}
