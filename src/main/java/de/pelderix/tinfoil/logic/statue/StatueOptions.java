package de.pelderix.tinfoil.logic.statue;

/**
 * How a colossus is built.
 *
 * @param scale  blocks per skin pixel: 1 = 32 blocks tall, 2 = 64, 3 = 96
 * @param shades how many shade levels the visible surface is quantised into
 * @param seed   drives the ruined state's damage
 */
public record StatueOptions(State state, Pose pose, int scale, int shades, long seed) {
    /** Intact, or weathered and broken. */
    public enum State { PRISTINE, RUINED }

    /** The right arm: hanging, raised straight up, or pointing ahead. */
    public enum Pose { STANDING, RAISED, POINTING }
}
