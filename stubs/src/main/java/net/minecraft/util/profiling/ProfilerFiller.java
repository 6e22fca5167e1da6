// Stand-in for Minecraft's ProfilerFiller: named sections of timed work; nothing is measured here.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
}
