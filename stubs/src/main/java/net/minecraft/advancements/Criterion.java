// Stand-in for Minecraft's Criterion: a trigger with its conditions, read and written as {"trigger": id, "conditions": {...}}.
package net.minecraft.advancements;

import java.util.Map;

import com.google.common.collect.ImmutableMap;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapLike;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Reads a criterion by looking up its "trigger" id in the trigger registry and parsing
 * "conditions", or an empty map when that is absent, with that trigger's codec; writing reverses
 * this.
 */
public record Criterion<T extends CriterionTriggerInstance>(CriterionTrigger<T> trigger, T triggerInstance) {
    public static final Codec<Criterion<?>> CODEC = new Codec<>() {
        @Override
        public <O> DataResult<Pair<Criterion<?>, O>> decode(DynamicOps<O> ops, O input) {
            DataResult<MapLike<O>> map = ops.getMap(input);
            if (map.result().isEmpty()) return DataResult.error(() -> "Criterion is not an object: " + input);
            O triggerValue = map.result().get().get("trigger");
            if (triggerValue == null) return DataResult.error(() -> "Criterion has no trigger: " + input);
            String triggerText = ops.getStringValue(triggerValue).result().orElse(null);
            ResourceLocation id = triggerText == null ? null : ResourceLocation.tryParse(triggerText);
            CriterionTrigger<?> trigger = id == null ? null : BuiltInRegistries.TRIGGER_TYPES.get(id);
            if (trigger == null) return DataResult.error(() -> "No trigger called " + triggerText);
            O conditions = map.result().get().get("conditions");
            return decodeWith(trigger, ops, conditions == null ? ops.emptyMap() : conditions)
                    .map(c -> Pair.of(c, input));
        }

        private <I extends CriterionTriggerInstance, O> DataResult<Criterion<?>> decodeWith(
                CriterionTrigger<I> trigger, DynamicOps<O> ops, O conditions) {
            return trigger.codec().parse(ops, conditions).map(i -> new Criterion<>(trigger, i));
        }

        @Override
        public <O> DataResult<O> encode(Criterion<?> criterion, DynamicOps<O> ops, O prefix) {
            return encodeWith(criterion, ops, prefix);
        }

        private <I extends CriterionTriggerInstance, O> DataResult<O> encodeWith(Criterion<I> criterion, DynamicOps<O> ops, O prefix) {
            ResourceLocation id = BuiltInRegistries.TRIGGER_TYPES.getKey(criterion.trigger());
            if (id == null) return DataResult.error(() -> "Unregistered trigger " + criterion.trigger());
            return criterion.trigger().codec().encodeStart(ops, criterion.triggerInstance()).flatMap(conditions -> {
                Map<O, O> fields = ImmutableMap.of(ops.createString("trigger"), ops.createString(id.toString()),
                        ops.createString("conditions"), conditions);
                return ops.mergeToMap(prefix, fields);
            });
        }
    };
}
