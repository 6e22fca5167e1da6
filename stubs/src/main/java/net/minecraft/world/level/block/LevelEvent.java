// Stand-in for Minecraft's LevelEvent: numbered world events sent to clients (effects only; nothing is drawn here).
package net.minecraft.world.level.block;

public class LevelEvent {
    public static final int PARTICLES_DESTROY_BLOCK = 2001;
}
