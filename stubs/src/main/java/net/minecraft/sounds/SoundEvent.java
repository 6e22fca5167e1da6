// Stand-in for Minecraft's SoundEvent: a sound's id (and fixed range if any); playing it is a no-op elsewhere.
package net.minecraft.sounds;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvent {
    private final ResourceLocation location;
    private final Optional<Float> fixedRange;

    private SoundEvent(ResourceLocation location, Optional<Float> fixedRange) {
        this.location = location;
        this.fixedRange = fixedRange;
    }

    public static SoundEvent createVariableRangeEvent(ResourceLocation location) {
        return new SoundEvent(location, Optional.empty());
    }

    public static SoundEvent createFixedRangeEvent(ResourceLocation location, float range) {
        return new SoundEvent(location, Optional.of(range));
    }

    public ResourceLocation getLocation() {
        return location;
    }

    /** How far the sound carries: its fixed range, or 16 blocks scaled by the volume. */
    public float getRange(float volume) {
        return fixedRange.orElse(volume > 1.0f ? 16.0f * volume : 16.0f);
    }

    @Override
    public String toString() {
        return "SoundEvent[" + location + "]";
    }
}
