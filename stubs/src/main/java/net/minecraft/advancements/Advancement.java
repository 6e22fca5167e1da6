// Stand-in for Minecraft's Advancement: parent, display, criteria and requirements, read from and written to data-pack JSON, and built by the datagen's Builder.
package net.minecraft.advancements;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/**
 * Holds an advancement's parent, display, criteria and requirements, which the Builder assembles;
 * unlike Minecraft's record, it carries no rewards and no name component.
 */
public record Advancement(Optional<ResourceLocation> parent, Optional<DisplayInfo> display,
                          Map<String, Criterion<?>> criteria, AdvancementRequirements requirements,
                          boolean sendsTelemetryEvent) {
    private static final Codec<Map<String, Criterion<?>>> CRITERIA_CODEC =
            Codec.unboundedMap(Codec.STRING, Criterion.CODEC).validate(m -> m.isEmpty()
                    ? DataResult.error(() -> "Advancement criteria cannot be empty") : DataResult.success(m));

    /** Missing requirements mean every criterion is needed. */
    public static final Codec<Advancement> CODEC = RecordCodecBuilder.<Advancement>create(i -> i.group(
            ResourceLocation.CODEC.optionalFieldOf("parent").forGetter(Advancement::parent),
            DisplayInfo.CODEC.optionalFieldOf("display").forGetter(Advancement::display),
            CRITERIA_CODEC.fieldOf("criteria").forGetter(Advancement::criteria),
            AdvancementRequirements.CODEC.optionalFieldOf("requirements").forGetter(a -> Optional.of(a.requirements())),
            Codec.BOOL.optionalFieldOf("sends_telemetry_event", false).forGetter(Advancement::sendsTelemetryEvent)
    ).apply(i, (parent, display, criteria, requirements, telemetry) -> new Advancement(parent, display, criteria,
            requirements.orElseGet(() -> AdvancementRequirements.allOf(criteria.keySet())), telemetry)))
            .validate(Advancement::validate);

    public Advancement {
        criteria = java.util.Collections.unmodifiableMap(new LinkedHashMap<>(criteria));
    }

    /**
     * Checks only that each requirement names a known criterion, so a criterion left out of every
     * requirement still passes here; Minecraft rejects requirements that do not exactly match the
     * criteria.
     */
    private static DataResult<Advancement> validate(Advancement a) {
        for (String name : a.requirements().names()) {
            if (!a.criteria().containsKey(name)) {
                return DataResult.error(() -> "Advancement requirements name an unknown criterion: " + name);
            }
        }
        return DataResult.success(a);
    }

    /** Collects an advancement for the datagen; save hands the result to the output. */
    public static class Builder {
        private Optional<ResourceLocation> parent = Optional.empty();
        private Optional<DisplayInfo> display = Optional.empty();
        private final Map<String, Criterion<?>> criteria = new LinkedHashMap<>();
        private AdvancementRequirements requirements;
        private AdvancementRequirements.Strategy strategy = AdvancementRequirements.Strategy.AND;
        private boolean sendsTelemetryEvent;

        public static Builder advancement() {
            return new Builder().sendsTelemetryEvent();
        }

        public Builder parent(AdvancementHolder parent) {
            this.parent = Optional.of(parent.id());
            return this;
        }

        public Builder display(ItemStack icon, Component title, Component description, ResourceLocation background,
                               AdvancementType type, boolean showToast, boolean announceChat, boolean hidden) {
            return display(new DisplayInfo(icon, title, description, Optional.ofNullable(background), type,
                    showToast, announceChat, hidden));
        }

        public Builder display(ItemLike icon, Component title, Component description, ResourceLocation background,
                               AdvancementType type, boolean showToast, boolean announceChat, boolean hidden) {
            return display(new ItemStack(icon.asItem()), title, description, background, type, showToast, announceChat, hidden);
        }

        public Builder display(DisplayInfo display) {
            this.display = Optional.of(display);
            return this;
        }

        public Builder addCriterion(String name, Criterion<?> criterion) {
            if (criteria.containsKey(name)) throw new IllegalArgumentException("Duplicate criterion " + name);
            criteria.put(name, criterion);
            return this;
        }

        public Builder requirements(AdvancementRequirements.Strategy strategy) {
            this.strategy = strategy;
            return this;
        }

        public Builder sendsTelemetryEvent() {
            this.sendsTelemetryEvent = true;
            return this;
        }

        public AdvancementHolder build(ResourceLocation id) {
            if (criteria.isEmpty()) throw new IllegalStateException("Advancement " + id + " has no criteria");
            AdvancementRequirements req = requirements != null ? requirements : strategy.create(criteria.keySet());
            return new AdvancementHolder(id, new Advancement(parent, display, criteria, req, sendsTelemetryEvent));
        }

        public AdvancementHolder save(Consumer<AdvancementHolder> output, String id) {
            AdvancementHolder holder = build(ResourceLocation.parse(id));
            output.accept(holder);
            return holder;
        }
    }
}
