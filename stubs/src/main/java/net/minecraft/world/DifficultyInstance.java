// Stand-in for Minecraft's DifficultyInstance: the local difficulty at a place (nothing scales with it here).
package net.minecraft.world;

public class DifficultyInstance {
    public DifficultyInstance(float effectiveDifficulty) {
    }
}
