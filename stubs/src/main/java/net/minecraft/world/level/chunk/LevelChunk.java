// Stand-in for Minecraft's LevelChunk: a loaded chunk of a level; block writes call onRemove/onPlace and keep block entities.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk extends ChunkAccess {
    private final Level level;

    /** Takes over the blocks, biomes, heightmaps, structures and block entities of a proto chunk. */
    public LevelChunk(Level level, ProtoChunk proto) {
        super(proto);
        this.level = level;
        for (BlockEntity be : proto.getBlockEntities().values()) setBlockEntity(be);
    }

    /**
     * Sets the state: the old block's onRemove runs, its block entity goes when the block no longer
     * has one, the new block's entity is made, then the new state's onPlace runs.
     */
    @Override
    public BlockState setBlockState(BlockPos pos, BlockState state, boolean isMoving) {
        BlockState old = setRaw(pos, state);
        if (old == null) return null;
        boolean sameBlock = old.is(state.getBlock());
        if (!level.isClientSide) {
            old.onRemove(level, pos, state, isMoving);
        }
        if (old.hasBlockEntity() && (!sameBlock || !state.hasBlockEntity())) removeBlockEntity(pos);
        if (getBlockState(pos) != state) return null;
        if (state.hasBlockEntity()) {
            BlockEntity be = blockEntities.get(pos);
            if (be == null || !be.getType().isValid(state)) {
                if (state.getBlock() instanceof EntityBlock eb) {
                    BlockEntity made = eb.newBlockEntity(pos.immutable(), state);
                    if (made != null) setBlockEntity(made);
                }
            } else {
                be.setBlockState(state);
            }
        }
        if (!level.isClientSide) {
            state.onPlace(level, pos, old, isMoving);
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
                if (be != null) setBlockEntity(be);
            }
        } else if (be.isRemoved()) {
            blockEntities.remove(pos);
            return null;
        }
        return be;
    }

    /** Puts the block entity in place if the block there has one, replacing (and removing) any old one. */
    @Override
    public void setBlockEntity(BlockEntity be) {
        BlockPos pos = be.getBlockPos().immutable();
        if (!getBlockState(pos).hasBlockEntity()) return;
        be.setLevel(level);
        be.clearRemoved();
        BlockEntity old = blockEntities.put(pos, be);
        if (old != null && old != be) old.setRemoved();
        unsaved = true;
    }

    @Override
    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        if (be != null) {
            be.setRemoved();
            unsaved = true;
        }
    }
}
