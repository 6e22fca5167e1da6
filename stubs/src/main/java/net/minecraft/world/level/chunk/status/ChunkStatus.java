// Stand-in for Minecraft's ChunkStatus: how far a chunk is generated; the stand-in knows starts, references and full.
package net.minecraft.world.level.chunk.status;

public final class ChunkStatus {
    /** Structure starts are known. */
    public static final ChunkStatus STRUCTURE_STARTS = new ChunkStatus("structure_starts", 0);
    /** References to starts in neighbouring chunks are known as well. */
    public static final ChunkStatus STRUCTURE_REFERENCES = new ChunkStatus("structure_references", 1);
    /** Blocks, biomes and structure pieces are in place and the chunk is loaded in its level. */
    public static final ChunkStatus FULL = new ChunkStatus("full", 2);

    private final String name;
    private final int index;

    private ChunkStatus(String name, int index) {
        this.name = name;
        this.index = index;
    }

    public boolean isOrAfter(ChunkStatus other) {
        return index >= other.index;
    }

    @Override
    public String toString() {
        return name;
    }
}
