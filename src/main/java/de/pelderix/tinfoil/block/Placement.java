package de.pelderix.tinfoil.block;

import com.google.gson.JsonElement;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

import net.minecraft.util.StringRepresentable;

/** Placement flags of a decor piece, read from its "placement" list in decor.json.
 *  Each flag adds its block state properties and behaviour to {@link DecorBlock}. */
public enum Placement {
    /** Hangs from the block above when placed under it, otherwise stands. */
    HANGING,
    /** Toggles open and shut on use. */
    OPEN,
    /** Two blocks high; the upper half follows the lower one. */
    HALF,
    /** Joins neighbours of the same kind and facing into a run. */
    HORIZONTAL,
    /** Shows a leg at each corner that no neighbour of the same kind covers. */
    LEGS,
    /** Mounted on the block's edges, one or more at a time. */
    SIDES,
    /** Carries a handrail on each side. */
    RAILS,
    /** Faces out of the wall it was placed against. */
    WALL;

    /** The flags named in a JSON array of lower-case names; an absent entry (null) has none.
     *  An unknown name throws. */
    public static Set<Placement> parse(JsonElement e) {
        Set<Placement> out = EnumSet.noneOf(Placement.class);
        if (e == null) return out;
        for (JsonElement name : e.getAsJsonArray())
            out.add(valueOf(name.getAsString().toUpperCase(Locale.ROOT)));
        return out;
    }

    /** Where a block sits in a run of its kind, seen from its front. */
    public enum Run implements StringRepresentable {
        SINGLE, LEFT, RIGHT, MIDDLE;

        /**
         * left and right say whether the neighbour on that side joins. Facing north, left is west,
         * so a block joined only from the west is the LEFT end of the run.
         */
        public static Run of(boolean left, boolean right) {
            if (left && right) return MIDDLE;
            if (left) return LEFT;
            return right ? RIGHT : SINGLE;
        }

        /** The state value and the model suffix, e.g. "left". */
        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
