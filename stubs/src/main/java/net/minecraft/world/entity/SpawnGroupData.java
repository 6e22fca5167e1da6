// Stand-in for Minecraft's SpawnGroupData: what mobs spawned together share (a marker here).
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
