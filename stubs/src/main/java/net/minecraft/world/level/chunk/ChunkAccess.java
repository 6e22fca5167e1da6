// Stand-in for Minecraft's ChunkAccess: a 16-wide column of sections with heightmaps, biomes, block entities and structure starts.
package net.minecraft.world.level.chunk;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.material.FluidState;

public abstract class ChunkAccess implements BlockGetter {
    protected final ChunkPos chunkPos;
    private final int minBuildHeight;
    private final int height;
    /** Sections are made on first use, so a chunk known only by its structure starts stays small. */
    protected final LevelChunkSection[] sections;
    private final BlockState air;
    private final Holder<Biome> defaultBiome;
    protected final Map<Heightmap.Types, Heightmap> heightmaps = new EnumMap<>(Heightmap.Types.class);
    protected final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final Map<Structure, StructureStart> structureStarts = new LinkedHashMap<>();
    private final Map<Structure, LongSet> structuresRefences = new LinkedHashMap<>();
    protected long inhabitedTime;
    protected volatile boolean unsaved;

    /** A chunk of air with one biome everywhere. */
    protected ChunkAccess(ChunkPos pos, LevelHeightAccessor heights, BlockState air, Holder<Biome> biome) {
        this.chunkPos = pos;
        this.minBuildHeight = heights.getMinBuildHeight();
        this.height = heights.getHeight();
        this.sections = new LevelChunkSection[heights.getSectionsCount()];
        this.air = air;
        this.defaultBiome = biome;
        for (Heightmap.Types t : Heightmap.Types.values()) heightmaps.put(t, new Heightmap(this, t));
    }

    /** A chunk taking over the storage of another (a proto chunk becoming a level chunk). */
    protected ChunkAccess(ChunkAccess from) {
        this.chunkPos = from.chunkPos;
        this.minBuildHeight = from.minBuildHeight;
        this.height = from.height;
        this.sections = from.sections;
        this.air = from.air;
        this.defaultBiome = from.defaultBiome;
        for (int i = 0; i < sections.length; i++) section(i);
        this.heightmaps.putAll(from.heightmaps);
        this.structureStarts.putAll(from.structureStarts);
        this.structuresRefences.putAll(from.structuresRefences);
        this.inhabitedTime = from.inhabitedTime;
        this.unsaved = from.unsaved;
    }

    public ChunkPos getPos() {
        return chunkPos;
    }

    @Override
    public int getMinBuildHeight() {
        return minBuildHeight;
    }

    @Override
    public int getHeight() {
        return height;
    }

    public LevelChunkSection[] getSections() {
        for (int i = 0; i < sections.length; i++) section(i);
        return sections;
    }

    public LevelChunkSection getSection(int index) {
        return section(index);
    }

    /** The section at index, made (all air, default biome) if it does not exist yet. */
    protected LevelChunkSection section(int index) {
        LevelChunkSection s = sections[index];
        if (s == null) sections[index] = s = new LevelChunkSection(air, defaultBiome);
        return s;
    }

    // ------------------------------------------------------------------ blocks

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return getBlockState(pos.getX() & 15, pos.getY(), pos.getZ() & 15);
    }

    /** The state at local x and z and absolute y. */
    public BlockState getBlockState(int lx, int y, int lz) {
        if (isOutsideBuildHeight(y)) return air;
        LevelChunkSection s = sections[getSectionIndex(y)];
        return s == null ? air : s.getBlockState(lx, y & 15, lz);
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    /** Sets a state and returns the old one, or null if nothing changed. */
    public abstract BlockState setBlockState(BlockPos pos, BlockState state, boolean isMoving);

    /** Writes the state into its section and keeps the heightmaps current; returns the old state. */
    protected BlockState setRaw(BlockPos pos, BlockState state) {
        int y = pos.getY();
        if (isOutsideBuildHeight(y)) return null;
        int lx = pos.getX() & 15, lz = pos.getZ() & 15;
        LevelChunkSection section = section(getSectionIndex(y));
        BlockState old = section.setBlockState(lx, y & 15, lz, state);
        if (old == state) return null;
        for (Heightmap h : heightmaps.values()) h.update(lx, y, lz, state);
        unsaved = true;
        return old;
    }

    public abstract void setBlockEntity(BlockEntity be);

    public abstract void removeBlockEntity(BlockPos pos);

    public Map<BlockPos, BlockEntity> getBlockEntities() {
        return blockEntities;
    }

    // ------------------------------------------------------------------ heightmaps

    /** The y of the highest block the heightmap type counts (one below the first free y). */
    public int getHeight(Heightmap.Types type, int lx, int lz) {
        return heightmaps.get(type).getFirstAvailable(lx & 15, lz & 15) - 1;
    }

    /** Recomputes every heightmap from the blocks. */
    protected void recomputeHeightmaps() {
        for (Heightmap h : heightmaps.values()) h.recompute();
    }

    // ------------------------------------------------------------------ biomes

    /** The biome of the 4x4x4 cell at absolute quart coordinates (y clamped into the chunk). */
    public Holder<Biome> getNoiseBiome(int qx, int qy, int qz) {
        int minQ = QuartPos.fromBlock(getMinBuildHeight());
        int maxQ = minQ + QuartPos.fromBlock(getHeight()) - 1;
        int q = Math.max(minQ, Math.min(maxQ, qy));
        LevelChunkSection s = sections[getSectionIndex(QuartPos.toBlock(q))];
        return s == null ? defaultBiome : s.getNoiseBiome(qx & 3, q & 3, qz & 3);
    }

    /** Asks the resolver for every 4x4x4 cell of the chunk (absolute quart coordinates) and stores its answers. */
    public void fillBiomesFromNoise(BiomeResolver resolver, Climate.Sampler sampler) {
        int qx0 = QuartPos.fromBlock(chunkPos.getMinBlockX());
        int qz0 = QuartPos.fromBlock(chunkPos.getMinBlockZ());
        for (int i = 0; i < sections.length; i++) {
            int qy0 = QuartPos.fromSection(getMinSection() + i);
            LevelChunkSection section = section(i);
            for (int x = 0; x < 4; x++) {
                for (int y = 0; y < 4; y++) {
                    for (int z = 0; z < 4; z++) {
                        section.setNoiseBiome(x, y, z, resolver.getNoiseBiome(qx0 + x, qy0 + y, qz0 + z, sampler));
                    }
                }
            }
        }
    }

    // ------------------------------------------------------------------ structures

    public StructureStart getStartForStructure(Structure structure) {
        return structureStarts.get(structure);
    }

    public void setStartForStructure(Structure structure, StructureStart start) {
        structureStarts.put(structure, start);
        unsaved = true;
    }

    public Map<Structure, StructureStart> getAllStarts() {
        return structureStarts;
    }

    public LongSet getReferencesForStructure(Structure structure) {
        return structuresRefences.getOrDefault(structure, new LongOpenHashSet());
    }

    public void addReferenceForStructure(Structure structure, long startChunk) {
        structuresRefences.computeIfAbsent(structure, s -> new LongOpenHashSet()).add(startChunk);
        unsaved = true;
    }

    public Map<Structure, LongSet> getAllReferences() {
        return structuresRefences;
    }

    // ------------------------------------------------------------------ bookkeeping

    public long getInhabitedTime() {
        return inhabitedTime;
    }

    public void setInhabitedTime(long time) {
        this.inhabitedTime = time;
    }

    public void setUnsaved(boolean unsaved) {
        this.unsaved = unsaved;
    }

    public boolean isUnsaved() {
        return unsaved;
    }
}
