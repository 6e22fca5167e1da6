package de.pelderix.tinfoil.logic.cinematic;

/** One waypoint: a position at a time, plus the direction it looks that way (degrees). */
public record Key(double t, double x, double y, double z, double yaw, double pitch) {

    /** This key moved by the given offset. */
    public Key offset(double dx, double dy, double dz) {
        // Time, yaw and pitch stay unchanged; only the position moves.
        return new Key(t, x + dx, y + dy, z + dz, yaw, pitch);
    }
}
