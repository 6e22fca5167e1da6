// Stand-in for Minecraft's ChunkSource: hands out a level's chunks, loading or making them on demand.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.chunk.status.ChunkStatus;

public abstract class ChunkSource {
    /** The chunk at chunk coordinates, made at least up to status; null if not loaded and load is false. */
    public abstract ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean load);

    /** The loaded full chunk, or null; never loads or generates. */
    public abstract LevelChunk getChunkNow(int x, int z);
}
