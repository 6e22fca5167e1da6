// Stand-in for Minecraft's LevelChunkSection: one 16x16x16 cube of a chunk, its block states and its 4x4x4 biomes.
package net.minecraft.world.level.chunk;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private final PalettedContainer<BlockState> states;
    private final PalettedContainer<Holder<Biome>> biomes;
    private int nonEmptyBlockCount;

    LevelChunkSection(BlockState fill, Holder<Biome> biome) {
        this.states = new PalettedContainer<>(4, fill);
        this.biomes = new PalettedContainer<>(2, biome);
        this.nonEmptyBlockCount = fill.isAir() ? 0 : 4096;
    }

    public BlockState getBlockState(int x, int y, int z) {
        return states.get(x, y, z);
    }

    /** Sets a block state at local coordinates and returns the old one. */
    public BlockState setBlockState(int x, int y, int z, BlockState state) {
        BlockState old = states.getAndSet(x, y, z, state);
        if (!old.isAir()) nonEmptyBlockCount--;
        if (!state.isAir()) nonEmptyBlockCount++;
        return old;
    }

    public boolean hasOnlyAir() {
        return nonEmptyBlockCount == 0;
    }

    public PalettedContainer<BlockState> getStates() {
        return states;
    }

    public Holder<Biome> getNoiseBiome(int x, int y, int z) {
        return biomes.get(x, y, z);
    }

    void setNoiseBiome(int x, int y, int z, Holder<Biome> biome) {
        biomes.getAndSet(x, y, z, biome);
    }

    public PalettedContainer<Holder<Biome>> getBiomes() {
        return biomes;
    }

    /** Fills every block of the section with one state. */
    void fill(BlockState state) {
        states.fill(state);
        nonEmptyBlockCount = state.isAir() ? 0 : 4096;
    }

    /** Recounts the non-air blocks after the states were replaced wholesale. */
    public void recount() {
        int[] n = {0};
        states.count((s, c) -> {
            if (!s.isAir()) n[0] += c;
        });
        nonEmptyBlockCount = n[0];
    }
}
