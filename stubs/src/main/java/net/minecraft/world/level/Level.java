// Stand-in for Minecraft's Level: block storage in chunks with the host's update flags, heightmaps, biomes, entities and time.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;

/**
 * Blocks live in the chunks of {@link #getChunkSource()}. The update flags are the host's:
 * 1 neighbour updates, 2 send to clients, 16 skip neighbour shape updates, 32 no drops when a
 * shape update destroys a block, 64 moved by a piston. Dimension heights: the overworld spans
 * y -64..319 (sea level 63), the nether and the end y 0..255 (sea level 32 and 0).
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");

    /** The order in which the six neighbours get their shape updates. */
    private static final Direction[] UPDATE_SHAPE_ORDER = {
            Direction.WEST, Direction.EAST, Direction.NORTH, Direction.SOUTH, Direction.DOWN, Direction.UP};

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final int minBuildHeight;
    private final int height;
    private final int seaLevel;
    protected long gameTime;
    protected long dayTime;
    protected boolean raining;
    protected boolean thundering;
    protected BlockPos spawnPos;
    private final GameRules gameRules = new GameRules();
    protected final List<Entity> entities = new ArrayList<>();

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
        // Heights come from the dimension key here, and any key other than the nether or the end
        // gets the overworld's. Minecraft reads them from the level's dimension type.
        boolean overworld = dimension == OVERWORLD || !dimension.equals(NETHER) && !dimension.equals(END);
        this.minBuildHeight = overworld ? -64 : 0;
        this.height = overworld ? 384 : 256;
        this.seaLevel = overworld ? 63 : dimension.equals(NETHER) ? 32 : 0;
    }

    private static ResourceKey<Level> key(String path) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(path));
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    @Override
    public boolean isClientSide() {
        return isClientSide;
    }

    @Override
    public int getMinBuildHeight() {
        return minBuildHeight;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getSeaLevel() {
        return seaLevel;
    }

    @Override
    public RandomSource getRandom() {
        return random;
    }

    @Override
    public MinecraftServer getServer() {
        return null;
    }

    // ------------------------------------------------------------------ chunks

    public abstract ChunkSource getChunkSource();

    @Override
    public LevelChunk getChunk(int x, int z) {
        return (LevelChunk) getChunk(x, z, ChunkStatus.FULL, true);
    }

    @Override
    public ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean require) {
        return getChunkSource().getChunk(x, z, status, require);
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    /**
     * Minecraft's isLoaded also gives false for a y outside the build height; here only the chunk
     * is checked.
     */
    public boolean isLoaded(BlockPos pos) {
        return getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4) != null;
    }

    // ------------------------------------------------------------------ blocks

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Minecraft gives void air outside the build height; this stub gives plain air.
        if (isOutsideBuildHeight(pos)) return net.minecraft.world.level.block.Blocks.AIR.defaultBlockState();
        return getChunkAt(pos).getBlockState(pos);
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) return null;
        return getChunkAt(pos).getBlockEntity(pos);
    }

    public void setBlockEntity(BlockEntity be) {
        BlockPos pos = be.getBlockPos();
        if (!isOutsideBuildHeight(pos)) getChunkAt(pos).setBlockEntity(be);
    }

    /** A block entity's data changed: its chunk must be saved again. */
    public void blockEntityChanged(BlockPos pos) {
        LevelChunk chunk = getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
        if (chunk != null) chunk.setUnsaved(true);
    }

    /** Clients would get the block's new state; the stand-in has no network, so nothing is sent. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    public void removeBlockEntity(BlockPos pos) {
        if (!isOutsideBuildHeight(pos)) getChunkAt(pos).removeBlockEntity(pos);
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (isOutsideBuildHeight(pos)) return false;
        pos = pos.immutable();
        LevelChunk chunk = getChunkAt(pos);
        BlockState old = chunk.setBlockState(pos, state, (flags & 64) != 0);
        if (old == null) return false;
        BlockState now = getBlockState(pos);
        // Unlike Minecraft's setBlock, flag 2 never reaches sendBlockUpdated here, comparators are
        // not told, and no indirect neighbour shape updates run.
        if (now == state) {
            if ((flags & 1) != 0) blockUpdated(pos, now.getBlock());
            if ((flags & 16) == 0 && recursionLeft > 0) {
                updateNeighbourShapes(pos, now, flags & ~(1 | 32), recursionLeft - 1);
            }
        }
        return true;
    }

    /**
     * Asks each neighbour to update its shape against the state at pos; a neighbour whose new
     * shape is air is destroyed (dropping unless flag 32), any other new shape is set.
     */
    private void updateNeighbourShapes(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        for (Direction d : UPDATE_SHAPE_ORDER) {
            BlockPos np = pos.relative(d);
            BlockState ns = getBlockState(np);
            BlockState updated = ns.updateShape(d.getOpposite(), state, this, np, pos);
            if (updated == ns) continue;
            if (updated.isAir()) {
                if (!isClientSide) destroyBlock(np, (flags & 32) == 0, null, recursionLeft);
            } else {
                setBlock(np, updated, flags & ~32, recursionLeft);
            }
        }
    }

    @Override
    public void blockUpdated(BlockPos pos, Block block) {
        updateNeighborsAt(pos, block);
    }

    /** Calls neighborChanged on the six neighbours of pos. */
    public void updateNeighborsAt(BlockPos pos, Block block) {
        // Minecraft's neighbour updater goes west, east, down, up, north, south, and on the server
        // it queues the calls; here they follow the shape-update order and nest directly.
        for (Direction d : UPDATE_SHAPE_ORDER) neighborChanged(pos.relative(d), block, pos);
    }

    public void neighborChanged(BlockPos pos, Block block, BlockPos fromPos) {
        if (isOutsideBuildHeight(pos)) return;
        getBlockState(pos).handleNeighborChanged(this, pos, block, fromPos, false);
    }

    /** Comparators are not rebuilt; this only tells the horizontal neighbours. */
    public void updateNeighbourForOutputSignal(BlockPos pos, Block block) {
        for (Direction d : Direction.Plane.HORIZONTAL) neighborChanged(pos.relative(d), block, pos);
    }

    @Override
    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        FluidState fluid = getFluidState(pos);
        return setBlock(pos, fluid.createLegacyBlock(), 3 | (isMoving ? 64 : 0));
    }

    @Override
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity entity, int recursionLeft) {
        // Unlike Minecraft's destroyBlock, no break-effect level event or game event is raised.
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        FluidState fluid = getFluidState(pos);
        if (dropBlock && !isClientSide) {
            BlockEntity be = state.hasBlockEntity() ? getBlockEntity(pos) : null;
            Block.dropResources(state, this, pos, be, entity, ItemStack.EMPTY);
        }
        return setBlock(pos, fluid.createLegacyBlock(), 3, recursionLeft);
    }

    // ------------------------------------------------------------------ heights and biomes

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        if (x < -30000000 || z < -30000000 || x >= 30000000 || z >= 30000000) return getSeaLevel() + 1;
        // Minecraft gives the minimum build height for a chunk that is not loaded; here the chunk
        // is fetched with require set.
        return getChunk(x >> 4, z >> 4).getHeight(type, x & 15, z & 15) + 1;
    }

    @Override
    public Holder<Biome> getNoiseBiome(int qx, int qy, int qz) {
        // Minecraft uses the chunk only if it is already loaded, and otherwise computes the biome
        // from the generator; here the full chunk is required.
        return getChunk(qx >> 2, qz >> 2).getNoiseBiome(qx, qy, qz);
    }

    public BlockPos getSharedSpawnPos() {
        // Minecraft reads the spawn from the level data; here it is the top of column 0, 0, found
        // on the first call and kept.
        if (spawnPos == null) spawnPos = getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, BlockPos.ZERO);
        return spawnPos;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    // ------------------------------------------------------------------ time and weather

    public long getGameTime() {
        return gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    /** The phase of the moon, 0 (full) to 7, from the day count. */
    public int getMoonPhase() {
        return (int) Math.floorMod(Math.floorDiv(dayTime, 24000L), 8L);
    }

    public boolean isRaining() {
        // Weather is two plain flags here. Minecraft compares fading rain and thunder levels, and
        // it reports no thunder in a dimension without sky light or with a ceiling.
        return raining;
    }

    public boolean isThundering() {
        return raining && thundering;
    }

    // ------------------------------------------------------------------ entities

    @Override
    public boolean addFreshEntity(Entity entity) {
        return addEntity(entity, false);
    }

    /** Adds an entity unless the join event is cancelled. */
    protected boolean addEntity(Entity entity, boolean loadedFromDisk) {
        // Duplicates are found here by list membership, while Minecraft's server level rejects an
        // entity whose UUID it already holds.
        if (entities.contains(entity)) return false;
        var event = new net.neoforged.neoforge.event.entity.EntityJoinLevelEvent(entity, this, loadedFromDisk);
        if (net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(event).isCanceled()) return false;
        entity.setLevel(this);
        entities.add(entity);
        return true;
    }

    /** Every entity in the level that is not removed. */
    public Iterable<Entity> getAllEntities() {
        entities.removeIf(Entity::isRemoved);
        return List.copyOf(entities);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : getAllEntities()) {
            if (type.isInstance(e) && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) out.add(type.cast(e));
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public abstract List<? extends Player> players();

    /** The nearest player within distance (negative: any distance) that passes the filter. */
    public Player getNearestPlayer(double x, double y, double z, double distance, Predicate<Entity> filter) {
        Player best = null;
        double bestSq = Double.MAX_VALUE;
        for (Player p : players()) {
            // Minecraft lets a null filter pass every player and keeps removed players; here a
            // null filter throws and removed players are skipped.
            if (p.isRemoved() || !filter.test(p)) continue;
            double d = p.distanceToSqr(x, y, z);
            if ((distance < 0 || d < distance * distance) && d < bestSq) {
                best = p;
                bestSq = d;
            }
        }
        return best;
    }

    // ------------------------------------------------------------------ effects (not shown)

    @Override
    public void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    @Override
    public void levelEvent(Player player, int type, BlockPos pos, int data) {
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    // ------------------------------------------------------------------ ticks (the server level runs them)

    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
    }

    @Override
    public void scheduleTick(BlockPos pos, net.minecraft.world.level.material.Fluid fluid, int delay) {
    }
}
