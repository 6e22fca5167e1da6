package de.pelderix.tinfoil.intro;

import de.pelderix.tinfoil.logic.cinematic.Key;
import de.pelderix.tinfoil.logic.cinematic.Spline;
import de.pelderix.tinfoil.logic.cinematic.Timeline;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/**
 * A resolved intro: the shots, fade, letterbox flag, end position and founder flag that
 * the cinematic playback needs.
 */
public record ResolvedIntro(
        ResourceLocation id,
        boolean letterbox,
        double fade,
        List<Shot> shots,
        Vec3 end,
        boolean founder
) {
    /** An authored shot: camera keys, caption, sound and event names. */
    public record Shot(List<Key> keys, String caption, String sound, List<String> events) {}

    /** Builds the playable timeline from the shots. */
    public Timeline timeline() {
        // Shot order is kept. Each shot's keys become one spline, and caption, sound and events
        // pass through unchanged.
        return new Timeline(
                shots.stream().map(s -> new Timeline.Shot(Spline.of(s.keys()), s.caption(), s.sound(), s.events()))
                     .toList(),
                fade);
    }
}
