// Stand-in for Minecraft's Heightmap: per chunk and type, the first free y above the highest block the type counts.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;

import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

public class Heightmap {
    private final ChunkAccess chunk;
    private final Types type;
    private final int[] data = new int[256];

    public Heightmap(ChunkAccess chunk, Types type) {
        this.chunk = chunk;
        this.type = type;
        java.util.Arrays.fill(data, chunk.getMinBuildHeight());
    }

    /** Recomputes every column of the chunk by scanning down from the top. */
    public void recompute() {
        for (int lx = 0; lx < 16; lx++) {
            for (int lz = 0; lz < 16; lz++) {
                data[lx + lz * 16] = scanDown(lx, chunk.getMaxBuildHeight() - 1, lz);
            }
        }
    }

    private int scanDown(int lx, int fromY, int lz) {
        for (int y = fromY; y >= chunk.getMinBuildHeight(); y--) {
            if (type.counts(chunk.getBlockState(lx, y, lz))) return y + 1;
        }
        return chunk.getMinBuildHeight();
    }

    /** Keeps the column current after the block at (lx, y, lz) became state. */
    public void update(int lx, int y, int lz, BlockState state) {
        int i = lx + lz * 16;
        int h = data[i];
        if (y + 1 >= h) {
            if (type.counts(state)) {
                data[i] = y + 1;
            } else if (y + 1 == h) {
                data[i] = scanDown(lx, y - 1, lz);
            }
        }
    }

    /** The first free y of the column. */
    public int getFirstAvailable(int lx, int lz) {
        return data[lx + lz * 16];
    }

    public enum Types {
        WORLD_SURFACE_WG(s -> !s.isAir()),
        WORLD_SURFACE(s -> !s.isAir()),
        OCEAN_FLOOR_WG(BlockState::blocksMotion),
        OCEAN_FLOOR(BlockState::blocksMotion),
        MOTION_BLOCKING(s -> s.blocksMotion() || !s.getFluidState().isEmpty()),
        MOTION_BLOCKING_NO_LEAVES(s -> (s.blocksMotion() || !s.getFluidState().isEmpty())
                && !(s.getBlock() instanceof LeavesBlock));

        private final Predicate<BlockState> counts;

        Types(Predicate<BlockState> counts) {
            this.counts = counts;
        }

        /** Whether a block of this state raises the heightmap. */
        public boolean counts(BlockState state) {
            return counts.test(state);
        }
    }
}
