// Stand-in for Minecraft's PlayerTrigger: fired for a player (by location checks or each tick); its criteria may require the player to be somewhere.
package net.minecraft.advancements.critereon;

import java.util.List;
import java.util.Optional;

import com.mojang.serialization.Codec;

import net.minecraft.advancements.Criterion;
import net.minecraft.server.level.ServerPlayer;

public class PlayerTrigger extends SimpleCriterionTrigger<PlayerTrigger.TriggerInstance> {
    @Override
    public Codec<TriggerInstance> codec() {
        return TriggerInstance.CODEC;
    }

    public void trigger(ServerPlayer player) {
        trigger(player, t -> t.matches(player));
    }

    /** The player condition, read as an entity predicate or as the game's list of entity_properties conditions. */
    public record TriggerInstance(Optional<EntityPredicate> player) implements SimpleCriterionTrigger.SimpleInstance {
        private static final Codec<EntityPredicate> CONDITION = EntityPredicate.CODEC.fieldOf("predicate").codec();
        private static final Codec<EntityPredicate> PLAYER = Codec.withAlternative(EntityPredicate.CODEC,
                CONDITION.listOf().xmap(l -> l.isEmpty() ? new EntityPredicate(Optional.empty()) : l.getFirst(), List::of));
        public static final Codec<TriggerInstance> CODEC = PLAYER.optionalFieldOf("player")
                .xmap(TriggerInstance::new, TriggerInstance::player).codec();

        public static Criterion<TriggerInstance> located(LocationPredicate.Builder location) {
            return criterion(new TriggerInstance(Optional.of(new EntityPredicate(Optional.of(location.build())))));
        }

        private static Criterion<TriggerInstance> criterion(TriggerInstance instance) {
            return net.minecraft.advancements.CriteriaTriggers.LOCATION.createCriterion(instance);
        }

        public boolean matches(ServerPlayer p) {
            return player.isEmpty() || player.get().matches(p.serverLevel(), p);
        }
    }
}
