// Stand-in for NeoForge's MobEffectEvent: events about effects on a living entity; Applicable lets listeners refuse an effect.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

public abstract class MobEffectEvent extends LivingEvent {
    protected final MobEffectInstance effectInstance;

    protected MobEffectEvent(LivingEntity living, MobEffectInstance effectInstance) {
        super(living);
        this.effectInstance = effectInstance;
    }

    public MobEffectInstance getEffectInstance() {
        return effectInstance;
    }

    /** Posted before an effect is added; the result decides whether it is. */
    public static class Applicable extends MobEffectEvent {
        public enum Result {
            APPLY,
            DO_NOT_APPLY,
            DEFAULT
        }

        private Result result = Result.DEFAULT;

        public Applicable(LivingEntity living, MobEffectInstance effectInstance) {
            super(living, effectInstance);
        }

        public void setResult(Result result) {
            this.result = result;
        }

        /** Whether the effect goes on: APPLY always, DO_NOT_APPLY never, DEFAULT when the entity allows it. */
        public boolean getApplicationResult(boolean vanillaAllows) {
            return result == Result.APPLY || (result == Result.DEFAULT && vanillaAllows);
        }
    }
}
