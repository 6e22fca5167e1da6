// Stand-in for Minecraft's AdvancementType: an advancement's frame (task, challenge, goal).
package net.minecraft.advancements;

import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;

/**
 * The frames an advancement can have, serialized by lowercase name; it lacks the chat colour and
 * display name of Minecraft's enum.
 */
public enum AdvancementType implements StringRepresentable {
    TASK("task"),
    CHALLENGE("challenge"),
    GOAL("goal");

    public static final Codec<AdvancementType> CODEC = StringRepresentable.fromEnum(AdvancementType::values);

    private final String name;

    AdvancementType(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }
}
