// Stand-in for Minecraft's DeltaTracker: the frame timing handed to GUI layers; here only a marker with one fixed value.
package net.minecraft.client;

public interface DeltaTracker {
    /** The tracker a launcher hands to layers it draws. */
    DeltaTracker ZERO = new DeltaTracker() {
    };
}
