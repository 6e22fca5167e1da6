// Stand-in for Minecraft's CriterionTriggerInstance: the conditions of one criterion for its trigger.
package net.minecraft.advancements;

public interface CriterionTriggerInstance {
}
