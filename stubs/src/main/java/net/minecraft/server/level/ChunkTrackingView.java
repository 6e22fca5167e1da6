// Stand-in for Minecraft's ChunkTrackingView: the square of chunks a player's client keeps around a centre chunk.
package net.minecraft.server.level;

import java.util.function.Consumer;

import net.minecraft.world.level.ChunkPos;

public interface ChunkTrackingView {
    ChunkTrackingView EMPTY = new ChunkTrackingView() {
        @Override
        public boolean contains(int x, int z, boolean includeOuterChunks) {
            return false;
        }

        @Override
        public void forEach(Consumer<ChunkPos> action) {
        }
    };

    static ChunkTrackingView of(ChunkPos center, int viewDistance) {
        return new Positioned(center, viewDistance);
    }

    default boolean contains(int x, int z) {
        return contains(x, z, true);
    }

    boolean contains(int x, int z, boolean includeOuterChunks);

    void forEach(Consumer<ChunkPos> action);

    /** The chunks within viewDistance (square distance) of the centre. */
    record Positioned(ChunkPos center, int viewDistance) implements ChunkTrackingView {
        @Override
        public boolean contains(int x, int z, boolean includeOuterChunks) {
            int r = includeOuterChunks ? viewDistance + 1 : viewDistance;
            // This stub tests a square, unlike the game, whose view is round, so corner chunks the
            // game leaves out count as inside here.
            return Math.max(Math.abs(x - center.x), Math.abs(z - center.z)) <= r;
        }

        @Override
        public void forEach(Consumer<ChunkPos> action) {
            for (int x = center.x - viewDistance - 1; x <= center.x + viewDistance + 1; x++)
                for (int z = center.z - viewDistance - 1; z <= center.z + viewDistance + 1; z++)
                    if (contains(x, z)) action.accept(new ChunkPos(x, z));
        }
    }
}
