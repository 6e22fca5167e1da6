// Stand-in for Minecraft's ServerLevel: a server dimension with its chunk cache, saved data, players, scheduled ticks and time, kept in the world folder.
package net.minecraft.server.level;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Files in the dimension's folder (the world folder for the overworld, DIM-1 for the nether, DIM1
 * for the end): chunks/c.X.Z.dat (one compressed NBT file per chunk), data/NAME.dat (saved data)
 * and level_state.dat (game time, day time, spawn, weather). {@link #save()} writes them all.
 */
public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final long seed;
    private final Path folder;
    private final ServerChunkCache chunkSource;
    private final StructureManager structureManager;
    private final StructureTemplateManager templateManager = new StructureTemplateManager();
    private final DimensionDataStorage dataStorage;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final PriorityQueue<ScheduledTick> ticks = new PriorityQueue<>();
    private final Set<ScheduledTick> pendingTicks = new HashSet<>();
    private long tickSeq;

    /**
     * A level of the server for the dimension, kept under the server's world folder. Make it after
     * the data packs' worldgen entries (WorldgenData.load) and tags are in the server's registries:
     * the structure sets a level places are chosen when its first chunk generates.
     */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed) {
        super(dimension, false);
        this.server = server;
        this.seed = seed;
        this.folder = folder(server.getWorldPath(LevelResource.ROOT), dimension);
        this.dataStorage = new DimensionDataStorage(folder.resolve("data"), server.registryAccess());
        this.chunkSource = new ServerChunkCache(this, folder.resolve("chunks"));
        this.structureManager = new StructureManager(this);
        loadState();
    }

    private static Path folder(Path root, ResourceKey<Level> dimension) {
        if (dimension.equals(OVERWORLD)) return root;
        if (dimension.equals(NETHER)) return root.resolve("DIM-1");
        if (dimension.equals(END)) return root.resolve("DIM1");
        return root.resolve("dimensions").resolve(dimension.location().getNamespace())
                .resolve(dimension.location().getPath());
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    @Override
    public long getSeed() {
        return seed;
    }

    @Override
    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    @Override
    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public StructureManager structureManager() {
        return structureManager;
    }

    public StructureTemplateManager getStructureManager() {
        return templateManager;
    }

    public net.minecraft.world.item.crafting.RecipeManager getRecipeManager() {
        return server.getRecipeManager();
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public void setDayTime(long time) {
        this.dayTime = time;
    }

    /** Sets the weather, as /weather does; the durations are ignored (the weather doesn't cycle here). */
    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        this.raining = raining;
        this.thundering = thundering;
    }

    /** The local difficulty; the stand-in uses normal difficulty everywhere. */
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        return new DifficultyInstance(2.0F);
    }

    // ------------------------------------------------------------------ players

    @Override
    public List<ServerPlayer> players() {
        players.removeIf(Entity::isRemoved);
        return players;
    }

    /** Puts a player that logged in into this level. */
    public void addNewPlayer(ServerPlayer player) {
        addPlayer(player);
    }

    /** Puts a player that changed dimension into this level. */
    public void addDuringTeleport(Entity entity) {
        if (entity instanceof ServerPlayer p) {
            addPlayer(p);
        } else {
            addFreshEntity(entity);
        }
    }

    private void addPlayer(ServerPlayer player) {
        if (players.contains(player)) return;
        if (addEntity(player, false)) {
            players.add(player);
            chunkSource.move(player);
        }
    }

    public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) {
        players.remove(player);
        entities.remove(player);
        player.remove(reason);
    }

    // ------------------------------------------------------------------ particles (not shown)

    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        return 0;
    }

    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T type, boolean longDistance,
                                                             double x, double y, double z, int count,
                                                             double dx, double dy, double dz, double speed) {
        return false;
    }

    // ------------------------------------------------------------------ ticks

    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        schedule(pos, block, delay);
    }

    @Override
    public void scheduleTick(BlockPos pos, Fluid fluid, int delay) {
        schedule(pos, fluid, delay);
    }

    private void schedule(BlockPos pos, Object type, int delay) {
        ScheduledTick t = new ScheduledTick(pos.immutable(), type, gameTime + Math.max(1, delay), tickSeq++);
        if (pendingTicks.add(t)) ticks.add(t);
    }

    /**
     * One game tick: time advances, due block and fluid ticks run, then every entity that is not a
     * player ticks (players tick with their connection), and players' chunks gain inhabited time
     * and get their random ticks.
     */
    public void tick(BooleanSupplier hasTimeLeft) {
        gameTime++;
        dayTime++;
        while (!ticks.isEmpty() && ticks.peek().due() <= gameTime) {
            ScheduledTick t = ticks.poll();
            pendingTicks.remove(t);
            if (t.type() instanceof Block block) {
                BlockState state = getBlockState(t.pos());
                if (state.is(block)) state.tick(this, t.pos(), random);
            } else if (t.type() instanceof Fluid fluid) {
                FluidState state = getFluidState(t.pos());
                if (state.is(fluid)) state.tick(this, t.pos());
            }
        }
        for (Entity e : getAllEntities()) {
            if (!(e instanceof ServerPlayer) && !e.isRemoved()) e.tick();
        }
        entities.removeIf(Entity::isRemoved);
        for (ServerPlayer p : players()) {
            ChunkPos c = p.chunkPosition();
            // A player who left the centre of their view moves it along.
            if (!(p.getChunkTrackingView() instanceof ChunkTrackingView.Positioned v) || !v.center().equals(c))
                chunkSource.move(p);
            for (int dx = -8; dx <= 8; dx++) {
                for (int dz = -8; dz <= 8; dz++) {
                    LevelChunk chunk = chunkSource.getChunkNow(c.x + dx, c.z + dz);
                    if (chunk != null) {
                        chunk.setInhabitedTime(chunk.getInhabitedTime() + 1);
                        randomTicks(chunk);
                    }
                }
            }
        }
    }

    /** Random ticks, as near players in the game: three random blocks of each section that holds any (saplings grow). */
    private void randomTicks(LevelChunk chunk) {
        for (int i = 0; i < chunk.getSections().length; i++) {
            if (chunk.getSections()[i].hasOnlyAir()) continue;
            for (int n = 0; n < 3; n++) {
                BlockPos pos = new BlockPos(chunk.getPos().getMinBlockX() + random.nextInt(16),
                        (getMinSection() + i) * 16 + random.nextInt(16), chunk.getPos().getMinBlockZ() + random.nextInt(16));
                BlockState state = getBlockState(pos);
                if (state.isRandomlyTicking()) state.randomTick(this, pos, random);
            }
        }
    }

    /** A pending tick; two are the same when they are for the same position and block or fluid. */
    private record ScheduledTick(BlockPos pos, Object type, long due, long seq) implements Comparable<ScheduledTick> {
        @Override
        public int compareTo(ScheduledTick o) {
            return due != o.due ? Long.compare(due, o.due) : Long.compare(seq, o.seq);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof ScheduledTick t && t.pos.equals(pos) && t.type == type;
        }

        @Override
        public int hashCode() {
            return pos.hashCode() * 31 + System.identityHashCode(type);
        }
    }

    // ------------------------------------------------------------------ saving

    private Path stateFile() {
        return folder.resolve("level_state.dat");
    }

    private void loadState() {
        Path f = stateFile();
        if (!Files.isRegularFile(f)) return;
        try {
            CompoundTag tag = NbtIo.readCompressed(f, NbtAccounter.unlimitedHeap());
            gameTime = tag.getLong("GameTime");
            dayTime = tag.getLong("DayTime");
            raining = tag.getBoolean("Raining");
            thundering = tag.getBoolean("Thundering");
            if (tag.contains("SpawnX")) {
                spawnPos = new BlockPos(tag.getInt("SpawnX"), tag.getInt("SpawnY"), tag.getInt("SpawnZ"));
            }
        } catch (IOException e) {
            throw new UncheckedIOException("could not read " + f, e);
        }
    }

    /** Writes the changed chunks, the dirty saved data and the level state (time, spawn, weather). */
    public void save() {
        chunkSource.save();
        dataStorage.save();
        CompoundTag tag = new CompoundTag();
        tag.putLong("GameTime", gameTime);
        tag.putLong("DayTime", dayTime);
        tag.putBoolean("Raining", raining);
        tag.putBoolean("Thundering", thundering);
        BlockPos spawn = getSharedSpawnPos();
        tag.putInt("SpawnX", spawn.getX());
        tag.putInt("SpawnY", spawn.getY());
        tag.putInt("SpawnZ", spawn.getZ());
        try {
            Files.createDirectories(folder);
            NbtIo.writeCompressed(tag, stateFile());
        } catch (IOException e) {
            throw new UncheckedIOException("could not write " + stateFile(), e);
        }
    }

    @Override
    public String toString() {
        return "ServerLevel[" + dimension().location() + "]";
    }
}
