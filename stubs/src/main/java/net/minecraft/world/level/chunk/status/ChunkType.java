// Stand-in for Minecraft's ChunkType: whether saved chunk data is a full level chunk or a chunk still in generation.
package net.minecraft.world.level.chunk.status;

public enum ChunkType {
    PROTOCHUNK,
    LEVELCHUNK
}
