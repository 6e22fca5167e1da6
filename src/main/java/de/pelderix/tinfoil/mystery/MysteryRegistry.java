/*
 * Registers the Saucer Glider item through the mod's deferred item register and defines how it
 * behaves. Using the item starts a hold that lasts until release. Each tick of that hold, while
 * the holder is airborne and out of water, the item slows horizontal drift, pushes along the look
 * direction, limits the descent and clears accumulated fall distance.
 */
package de.pelderix.tinfoil.mystery;

import de.pelderix.tinfoil.registry.ModRegistry;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.registries.DeferredItem;

public final class MysteryRegistry {
    private MysteryRegistry() {}

    /** The Saucer Glider, handed over on the mystery's final step. */
    public static final DeferredItem<SaucerGliderItem> SAUCER_GLIDER = ModRegistry.ITEMS.register(
            "saucer_glider", () -> new SaucerGliderItem(new Item.Properties().stacksTo(1)
                    .rarity(Rarity.EPIC)));

    /**
     * Calling this loads the class, which runs the static SAUCER_GLIDER registration.
     */
    public static void init() {
        // Loading the class registers the item.
    }

    /** Hold to glide: while airborne, caps the fall speed, steers along the look direction
     *  and cancels fall damage. */
    public static class SaucerGliderItem extends Item {
        public SaucerGliderItem(Properties props) {
            super(props);
        }

        @Override
        public UseAnim getUseAnimation(ItemStack stack) {
            return UseAnim.NONE;
        }

        @Override
        public int getUseDuration(ItemStack stack, LivingEntity entity) {
            // A very long duration keeps the item in use until the player lets go, so onUseTick
            // keeps firing.
            return 72000;
        }

        @Override
        public InteractionResultHolder<ItemStack> use(Level level, Player player,
                                                      InteractionHand hand) {
            player.startUsingItem(hand);
            return InteractionResultHolder.consume(player.getItemInHand(hand));
        }

        @Override
        public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int duration) {
            // Returning on ground or in water leaves normal movement untouched there.
            if (entity.onGround() || entity.isInWater()) {
                return;
            }
            Vec3 v = entity.getDeltaMovement();
            Vec3 look = entity.getLookAngle();
            // Damp horizontal speed, nudge it toward the look direction, cap the falling speed.
            double fall = Math.max(v.y, -0.08);
            entity.setDeltaMovement(v.x * 0.9 + look.x * 0.06, fall, v.z * 0.9 + look.z * 0.06);
            // Resetting this every tick means the landing after a glide deals no fall damage.
            entity.fallDistance = 0.0F;
            if (level.isClientSide() && entity.tickCount % 3 == 0) {
                level.addParticle(ParticleTypes.END_ROD,
                        entity.getX(), entity.getY() - 0.2, entity.getZ(), 0.0, -0.05, 0.0);
            }
        }
    }
}
