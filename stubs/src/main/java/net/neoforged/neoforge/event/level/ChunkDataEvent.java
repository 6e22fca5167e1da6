// Stand-in for NeoForge's ChunkDataEvent: Load is posted with a chunk's saved NBT as it is read from disk.
package net.neoforged.neoforge.event.level;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkType;

/**
 * Only Load is defined here, while NeoForge also has a Save event, posted as a chunk's data is
 * written.
 */
public abstract class ChunkDataEvent extends ChunkEvent {
    private final CompoundTag data;

    protected ChunkDataEvent(ChunkAccess chunk, LevelAccessor level, CompoundTag data) {
        super(chunk, level);
        this.data = data;
    }

    public CompoundTag getData() {
        return data;
    }

    public static class Load extends ChunkDataEvent {
        private final ChunkType type;

        public Load(ChunkAccess chunk, LevelAccessor level, CompoundTag data, ChunkType type) {
            super(chunk, level, data);
            this.type = type;
        }

        public ChunkType getType() {
            return type;
        }
    }
}
