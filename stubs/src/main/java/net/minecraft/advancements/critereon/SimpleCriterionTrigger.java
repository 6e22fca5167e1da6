// Stand-in for Minecraft's SimpleCriterionTrigger: a trigger that, when fired for a player, awards every loaded criterion of its kind whose conditions pass.
package net.minecraft.advancements.critereon;

import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.advancements.Criterion;
import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.server.level.ServerPlayer;

public abstract class SimpleCriterionTrigger<T extends SimpleCriterionTrigger.SimpleInstance> implements CriterionTrigger<T> {
    @SuppressWarnings("unchecked")
    protected void trigger(ServerPlayer player, Predicate<T> test) {
        if (player.server == null) return;
        // Scans every loaded advancement on each call. Minecraft's trigger visits only the
        // listeners added through addPlayerListener, and it also checks each instance's player
        // condition before the test.
        for (AdvancementHolder holder : player.server.getAdvancements().getAllAdvancements()) {
            for (Map.Entry<String, Criterion<?>> e : holder.value().criteria().entrySet()) {
                if (e.getValue().trigger() != this) continue;
                AdvancementProgress progress = player.getAdvancements().getOrStartProgress(holder);
                if (progress.getCriterion(e.getKey()) == null || progress.getCriterion(e.getKey()).isDone()) continue;
                if (test.test((T) e.getValue().triggerInstance())) player.getAdvancements().award(holder, e.getKey());
            }
        }
    }

    /** The conditions of a simple trigger. */
    public interface SimpleInstance extends CriterionTriggerInstance {
    }
}
