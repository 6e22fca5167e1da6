// Stand-in for Minecraft's ProtoChunk: a chunk being generated or read from disk, written without block callbacks.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ProtoChunk extends ChunkAccess {
    public ProtoChunk(ChunkPos pos, LevelHeightAccessor heights, BlockState air, Holder<Biome> biome) {
        super(pos, heights, air, biome);
    }

    @Override
    public BlockState setBlockState(BlockPos pos, BlockState state, boolean isMoving) {
        BlockState old = setRaw(pos, state);
        if (old != null && old.hasBlockEntity() && (!state.hasBlockEntity() || !state.is(old.getBlock()))) {
            removeBlockEntity(pos);
        }
        return old;
    }

    /** The block entity at pos, made from the block state if it needs one and has none yet. */
    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.get(pos);
        if (be == null) {
            BlockState state = getBlockState(pos);
            if (state.hasBlockEntity() && state.getBlock() instanceof EntityBlock eb) {
                be = eb.newBlockEntity(pos.immutable(), state);
                if (be != null) blockEntities.put(pos.immutable(), be);
            }
        }
        return be;
    }

    @Override
    public void setBlockEntity(BlockEntity be) {
        blockEntities.put(be.getBlockPos().immutable(), be);
    }

    @Override
    public void removeBlockEntity(BlockPos pos) {
        blockEntities.remove(pos);
    }

    /** Fills whole sections and columns fast: every block from y0 to y1 (inclusive) becomes state. */
    public void fillLayers(int y0, int y1, BlockState state) {
        for (int y = Math.max(y0, getMinBuildHeight()); y <= Math.min(y1, getMaxBuildHeight() - 1); ) {
            LevelChunkSection section = section(getSectionIndex(y));
            if ((y & 15) == 0 && y + 15 <= y1) {
                section.fill(state);
                y += 16;
            } else {
                for (int x = 0; x < 16; x++) {
                    for (int z = 0; z < 16; z++) section.setBlockState(x, y & 15, z, state);
                }
                y++;
            }
        }
    }

    /** Recomputes the heightmaps after bulk writes. */
    public void primeHeightmaps() {
        recomputeHeightmaps();
    }
}
