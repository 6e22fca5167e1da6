/*
 * Decodes intro definitions from data with Mojang codecs, each built on the ones above it. KEY
 * reads one camera keyframe, and SHOT combines an anchor, a keyframe list, optional captions, a
 * sound, events and a fallback. CODEC at the bottom wraps a list of shots with letterbox, fade and
 * end settings. Anchor.CODEC accepts either a bare name or an object and encodes back to the same
 * shape, so written data round-trips. Optional fields that are left out take the defaults given in
 * each codec.
 */
package de.pelderix.tinfoil.intro;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import de.pelderix.tinfoil.logic.cinematic.Key;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * An intro as read from data: whether it is letterboxed, its fade time, its shots, and the
 * anchor where it ends.
 */
public record IntroDef(boolean letterbox, double fade, List<Shot> shots, Anchor end) {

    /**
     * The fields t, x, y and z are required, while yaw and pitch default to 0.0 when absent, so
     * {"t":0,"x":1,"y":64,"z":2} decodes to a level view with zero yaw.
     */
    static final Codec<Key> KEY = RecordCodecBuilder.create(i -> i.group(
            Codec.DOUBLE.fieldOf("t").forGetter(Key::t),
            Codec.DOUBLE.fieldOf("x").forGetter(Key::x),
            Codec.DOUBLE.fieldOf("y").forGetter(Key::y),
            Codec.DOUBLE.fieldOf("z").forGetter(Key::z),
            Codec.DOUBLE.optionalFieldOf("yaw", 0.0).forGetter(Key::yaw),
            Codec.DOUBLE.optionalFieldOf("pitch", 0.0).forGetter(Key::pitch)
    ).apply(i, Key::new));

    /** What a shot falls back to when its anchor can't be resolved. */
    public enum Fallback { SKIP, SPAWN }

    /**
     * Decoding accepts only the exact lowercase names, and encoding lowercases the enum name, so
     * SPAWN writes "spawn" and reads back unchanged. Any other string, including "SKIP", fails
     * with the error below.
     */
    static final Codec<Fallback> FALLBACK = Codec.STRING.comapFlatMap(
            name -> switch (name) {
                case "skip" -> DataResult.success(Fallback.SKIP);
                case "spawn" -> DataResult.success(Fallback.SPAWN);
                default -> DataResult.error(() -> "fallback must be skip or spawn, not " + name);
            },
            fallback -> fallback.name().toLowerCase(Locale.ROOT)
    );

    /**
     * The components are in the same order as the fields in SHOT, so Shot::new can be applied
     * directly; reordering one without the other breaks decoding.
     */
    public record Shot(Anchor anchor, List<Key> keys, Optional<String> caption, Optional<String> founderCaption,
                       Optional<String> anotherCaption, Optional<String> sound, List<String> events, Fallback fallback) {
    }

    /**
     * Only keys is required. A shot without an anchor is placed at spawn, and one without a
     * fallback is skipped when its anchor can't be resolved.
     */
    static final Codec<Shot> SHOT = RecordCodecBuilder.create(i -> i.group(
            Anchor.CODEC.optionalFieldOf("anchor", Anchor.SPAWN).forGetter(Shot::anchor),
            KEY.listOf().fieldOf("keys").forGetter(Shot::keys),
            Codec.STRING.optionalFieldOf("caption").forGetter(Shot::caption),
            Codec.STRING.optionalFieldOf("founder_caption").forGetter(Shot::founderCaption),
            Codec.STRING.optionalFieldOf("another_caption").forGetter(Shot::anotherCaption),
            Codec.STRING.optionalFieldOf("sound").forGetter(Shot::sound),
            Codec.STRING.listOf().optionalFieldOf("events", List.of()).forGetter(Shot::events),
            FALLBACK.optionalFieldOf("fallback", Fallback.SKIP).forGetter(Shot::fallback)
    ).apply(i, Shot::new));

    /**
     * Where a shot or the end of the intro is placed.
     *
     * <ul>
     *     <li>{@code spawn}, {@code world}, {@code crash_site}, {@code mural} - named places</li>
     *     <li>{@code {structure:id}} / {@code {mask:ns:name}} - a structure or a mask</li>
     * </ul>
     */
    public record Anchor(Kind kind, String value) {

        public enum Kind { SPAWN, WORLD, CRASH_SITE, MURAL, MASK, STRUCTURE }

        /**
         * A shared instance for spawn. The value is empty for every named kind and carries an id
         * only for MASK and STRUCTURE.
         */
        public static final Anchor SPAWN = new Anchor(Kind.SPAWN, "");

        /**
         * The object form of an anchor. Both fields are optional here, and CODEC checks that one
         * of them is present.
         */
        private record Obj(Optional<String> structure, Optional<String> mask) {
        }

        private static final Codec<Obj> OBJ = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.optionalFieldOf("structure").forGetter(Obj::structure),
                Codec.STRING.optionalFieldOf("mask").forGetter(Obj::mask)
        ).apply(i, Obj::new));

        /**
         * The string form is tried first, then the object form. In an object, structure wins over
         * mask when both are given, so {"structure":"a","mask":"b"} decodes as STRUCTURE "a"; an
         * object with neither field fails.
         */
        public static final Codec<Anchor> CODEC = Codec.either(Codec.STRING, OBJ).comapFlatMap(
                either -> either.map(
                        name -> switch (name) {
                            case "spawn" -> DataResult.<Anchor>success(SPAWN);
                            case "world" -> DataResult.<Anchor>success(new Anchor(Kind.WORLD, ""));
                            case "crash_site" -> DataResult.<Anchor>success(new Anchor(Kind.CRASH_SITE, ""));
                            case "mural" -> DataResult.<Anchor>success(new Anchor(Kind.MURAL, ""));
                            default -> DataResult.<Anchor>error(() -> "unknown anchor " + name + " (spawn, world, crash_site, mural or an object)");
                        },
                        obj -> obj.structure().<DataResult<Anchor>>map(id -> DataResult.success(new Anchor(Kind.STRUCTURE, id)))
                                .orElseGet(() -> obj.mask().<DataResult<Anchor>>map(id -> DataResult.success(new Anchor(Kind.MASK, id)))
                                        .orElseGet(() -> DataResult.error(() -> "anchor object needs \"structure\" or \"mask\"")))
                ),
                anchor -> switch (anchor.kind()) {
                    // Encoding produces the same shape that decoding reads: named kinds become
                    // strings, and MASK and STRUCTURE become an object with only their one field
                    // set.
                    case SPAWN -> Either.left("spawn");
                    case WORLD -> Either.left("world");
                    case CRASH_SITE -> Either.left("crash_site");
                    case MURAL -> Either.left("mural");
                    case MASK -> Either.right(new Obj(Optional.empty(), Optional.of(anchor.value())));
                    case STRUCTURE -> Either.right(new Obj(Optional.of(anchor.value()), Optional.empty()));
                }
        );
    }

    /**
     * An intro needs only shots. Without the other fields it is letterboxed, fades over 0.8 and
     * ends at the crash site.
     */
    public static final Codec<IntroDef> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.BOOL.optionalFieldOf("letterbox", true).forGetter(IntroDef::letterbox),
            Codec.DOUBLE.optionalFieldOf("fade", 0.8).forGetter(IntroDef::fade),
            SHOT.listOf().fieldOf("shots").forGetter(IntroDef::shots),
            Anchor.CODEC.optionalFieldOf("end", new Anchor(Anchor.Kind.CRASH_SITE, "")).forGetter(IntroDef::end)
    ).apply(i, IntroDef::new));
}
