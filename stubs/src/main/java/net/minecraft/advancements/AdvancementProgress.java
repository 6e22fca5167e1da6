// Stand-in for Minecraft's AdvancementProgress: one player's met criteria of one advancement, done when the requirements are met.
package net.minecraft.advancements;

import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdvancementProgress {
    private final Map<String, CriterionProgress> criteria = new LinkedHashMap<>();
    private AdvancementRequirements requirements = AdvancementRequirements.EMPTY;

    public AdvancementProgress() {}

    /** Takes the advancement's requirements; criteria no longer named are dropped, new ones start unmet. */
    public void update(AdvancementRequirements requirements) {
        this.requirements = requirements;
        criteria.keySet().retainAll(requirements.names());
        for (String name : requirements.names()) criteria.computeIfAbsent(name, n -> new CriterionProgress());
    }

    public boolean isDone() {
        return requirements.test(this::isCriterionDone);
    }

    private boolean isCriterionDone(String name) {
        CriterionProgress c = criteria.get(name);
        return c != null && c.isDone();
    }

    /** Meets a criterion; false if it is unknown or was met already. */
    public boolean grantProgress(String name) {
        CriterionProgress c = criteria.get(name);
        if (c == null || c.isDone()) return false;
        c.grant();
        return true;
    }

    public CriterionProgress getCriterion(String name) {
        return criteria.get(name);
    }

    public Iterable<String> getRemainingCriteria() {
        List<String> out = new ArrayList<>();
        criteria.forEach((name, c) -> {
            if (!c.isDone()) out.add(name);
        });
        return out;
    }

    /** The met criteria with their times, for saving. */
    public Map<String, Instant> obtainedCriteria() {
        Map<String, Instant> out = new LinkedHashMap<>();
        criteria.forEach((name, c) -> {
            if (c.isDone()) out.put(name, c.getObtained());
        });
        return out;
    }

    /** Restores a saved criterion time (before update, or for a name update keeps). */
    public void restore(String name, Instant obtained) {
        criteria.put(name, new CriterionProgress(obtained));
    }
}
