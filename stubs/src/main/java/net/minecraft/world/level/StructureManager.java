// Stand-in for Minecraft's StructureManager: finds structure starts that reach a position, through the chunks' references.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    private final LevelAccessor level;

    public StructureManager(LevelAccessor level) {
        this.level = level;
    }

    /** The start of the structure whose box holds pos, or INVALID_START. */
    public StructureStart getStructureAt(BlockPos pos, Structure structure) {
        ChunkAccess chunk = level.getChunk(pos.getX() >> 4, pos.getZ() >> 4, ChunkStatus.STRUCTURE_REFERENCES, true);
        for (long packed : chunk.getReferencesForStructure(structure).toLongArray()) {
            StructureStart start = level.getChunk(ChunkPos.getX(packed), ChunkPos.getZ(packed),
                    ChunkStatus.STRUCTURE_STARTS, true).getStartForStructure(structure);
            if (start != null && start.isValid() && start.getBoundingBox().isInside(pos)) return start;
        }
        return StructureStart.INVALID_START;
    }
}
