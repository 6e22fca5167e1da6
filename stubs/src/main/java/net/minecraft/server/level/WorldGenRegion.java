// Stand-in for Minecraft's WorldGenRegion: what structure pieces write into while one chunk generates; writes land in that chunk only.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

/**
 * Reads outside the generating chunk come from loaded chunks, or else from the flat terrain the
 * generator would make there; writes outside it are dropped (pieces clip themselves to the chunk).
 * Block callbacks do not run while generating; scheduled ticks are handed to the level afterwards.
 */
public class WorldGenRegion implements WorldGenLevel {
    private final ServerLevel level;
    private final ProtoChunk center;
    private final ChunkPos centerPos;
    private final List<Runnable> ticks = new ArrayList<>();

    public WorldGenRegion(ServerLevel level, ProtoChunk center) {
        this.level = level;
        this.center = center;
        this.centerPos = center.getPos();
    }

    private boolean inCenter(BlockPos pos) {
        return pos.getX() >> 4 == centerPos.x && pos.getZ() >> 4 == centerPos.z;
    }

    private LevelChunk loaded(BlockPos pos) {
        return level.getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
    }

    @Override
    public ServerLevel getLevel() {
        return level;
    }

    @Override
    public long getSeed() {
        return level.getSeed();
    }

    @Override
    public MinecraftServer getServer() {
        return level.getServer();
    }

    @Override
    public RegistryAccess registryAccess() {
        return level.registryAccess();
    }

    @Override
    public RandomSource getRandom() {
        // This stub hands out the level's shared random; Minecraft's region has its own random,
        // seeded from the world seed and the chunk's position.
        return level.getRandom();
    }

    @Override
    public boolean isClientSide() {
        return false;
    }

    @Override
    public int getSeaLevel() {
        return level.getSeaLevel();
    }

    @Override
    public int getHeight() {
        return level.getHeight();
    }

    @Override
    public int getMinBuildHeight() {
        return level.getMinBuildHeight();
    }

    @Override
    public ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean require) {
        // This stub asks the level's chunk source for a chunk outside the region; Minecraft's
        // region throws when such a chunk is required.
        if (x == centerPos.x && z == centerPos.z) return center;
        LevelChunk chunk = level.getChunkSource().getChunkNow(x, z);
        if (chunk != null) return chunk;
        return level.getChunkSource().getChunk(x, z,
                status == ChunkStatus.FULL ? ChunkStatus.STRUCTURE_REFERENCES : status, require);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        if (inCenter(pos)) return center.getBlockState(pos);
        LevelChunk chunk = loaded(pos);
        return chunk != null ? chunk.getBlockState(pos) : level.getChunkSource().getGenerator().getBaseState(pos.getY());
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        if (inCenter(pos)) return center.getBlockEntity(pos);
        LevelChunk chunk = loaded(pos);
        return chunk != null ? chunk.getBlockEntity(pos) : null;
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (!inCenter(pos) || isOutsideBuildHeight(pos)) return false;
        center.setBlockState(pos, state, false);
        if (state.hasBlockEntity()) center.getBlockEntity(pos);
        return true;
    }

    @Override
    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), 3);
    }

    @Override
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity entity, int recursionLeft) {
        // This stub ignores dropBlock and drops nothing; Minecraft drops the block's resources
        // when it is true.
        if (getBlockState(pos).isAir()) return false;
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), 3, recursionLeft);
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        // This stub adds the entity to the level at once; Minecraft stores it in its chunk until
        // generation ends.
        return level.addFreshEntity(entity);
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        if (x >> 4 == centerPos.x && z >> 4 == centerPos.z) return center.getHeight(type, x & 15, z & 15) + 1;
        LevelChunk chunk = level.getChunkSource().getChunkNow(x >> 4, z >> 4);
        if (chunk != null) return chunk.getHeight(type, x & 15, z & 15) + 1;
        var gen = level.getChunkSource().getGenerator();
        return gen.getBaseHeight(x, z, type, this, level.getChunkSource().randomState());
    }

    @Override
    public Holder<Biome> getNoiseBiome(int qx, int qy, int qz) {
        if (qx >> 2 == centerPos.x && qz >> 2 == centerPos.z) return center.getNoiseBiome(qx, qy, qz);
        LevelChunk chunk = level.getChunkSource().getChunkNow(qx >> 2, qz >> 2);
        if (chunk != null) return chunk.getNoiseBiome(qx, qy, qz);
        return level.getChunkSource().getGenerator().getBiomeSource().getNoiseBiome(qx, qy, qz,
                level.getChunkSource().randomState().sampler());
    }

    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        BlockPos p = pos.immutable();
        ticks.add(() -> level.scheduleTick(p, block, delay));
    }

    @Override
    public void scheduleTick(BlockPos pos, Fluid fluid, int delay) {
        BlockPos p = pos.immutable();
        ticks.add(() -> level.scheduleTick(p, fluid, delay));
    }

    /** Hands the ticks scheduled during generation to the level. */
    void scheduleTicksInLevel() {
        ticks.forEach(Runnable::run);
        ticks.clear();
    }

    @Override
    public void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    @Override
    public void levelEvent(Player player, int type, BlockPos pos, int data) {
    }

    @Override
    public void blockUpdated(BlockPos pos, Block block) {
    }
}
