// Stand-in for Minecraft's AdvancementRequirements: which criteria complete an advancement, as an AND of ORs of criterion names.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import com.mojang.serialization.Codec;

public record AdvancementRequirements(List<List<String>> requirements) {
    public static final Codec<AdvancementRequirements> CODEC =
            Codec.STRING.listOf().listOf().xmap(AdvancementRequirements::new, AdvancementRequirements::requirements);
    public static final AdvancementRequirements EMPTY = new AdvancementRequirements(List.of());

    public AdvancementRequirements {
        List<List<String>> copy = new ArrayList<>();
        for (List<String> any : requirements) copy.add(List.copyOf(any));
        requirements = List.copyOf(copy);
    }

    /** Every criterion is needed. */
    public static AdvancementRequirements allOf(Collection<String> criteria) {
        return new AdvancementRequirements(criteria.stream().map(List::of).toList());
    }

    /** Any one criterion is enough. */
    public static AdvancementRequirements anyOf(Collection<String> criteria) {
        return new AdvancementRequirements(List.of(List.copyOf(criteria)));
    }

    /** Whether each group has at least one criterion the test accepts. */
    public boolean test(Predicate<String> done) {
        if (requirements.isEmpty()) return false;
        for (List<String> any : requirements) {
            if (any.stream().noneMatch(done)) return false;
        }
        return true;
    }

    public Set<String> names() {
        Set<String> out = new LinkedHashSet<>();
        for (List<String> any : requirements) out.addAll(any);
        return out;
    }

    /** Turns the builder's criterion names into requirements. */
    @FunctionalInterface
    public interface Strategy {
        Strategy AND = AdvancementRequirements::allOf;
        Strategy OR = AdvancementRequirements::anyOf;

        AdvancementRequirements create(Collection<String> criteria);
    }
}
