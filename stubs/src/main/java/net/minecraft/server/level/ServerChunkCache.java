// Stand-in for Minecraft's ServerChunkCache: a server level's chunks, read from disk or generated (flat terrain plus structures) on first use and kept loaded.
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundSetChunkCacheCenterPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.chunk.status.ChunkType;
import net.minecraft.world.level.chunk.storage.ChunkSerializer;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkDataEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;

/**
 * A chunk asked for at FULL is read from its file or generated: structure starts, then references
 * to starts within 8 chunks, then the flat terrain and biomes, then every referenced start's pieces
 * post-processed into it. Asked for at STRUCTURE_STARTS or STRUCTURE_REFERENCES, a chunk that is
 * neither loaded nor saved is only made that far (no blocks). Loaded chunks are never unloaded.
 */
public class ServerChunkCache extends ChunkSource {
    private final ServerLevel level;
    public final ChunkMap chunkMap;
    private final Long2ObjectMap<LevelChunk> loaded = new Long2ObjectOpenHashMap<>();
    private final Long2ObjectMap<ProtoChunk> protos = new Long2ObjectOpenHashMap<>();
    private final Long2ObjectMap<ChunkStatus> protoStatus = new Long2ObjectOpenHashMap<>();
    private final RandomState randomState = new RandomState();
    private final StructureTemplateManager templates = new StructureTemplateManager();
    private ChunkGenerator generator;
    private ChunkGeneratorStructureState generatorState;

    ServerChunkCache(ServerLevel level, Path folder) {
        this.level = level;
        this.chunkMap = new ChunkMap(folder);
    }

    // ------------------------------------------------------------------ generator

    public ChunkGenerator getGenerator() {
        if (generator == null) {
            generator = new ChunkGenerator(new BiomeSource(defaultBiome()), level.dimension());
        }
        return generator;
    }

    public RandomState randomState() {
        return randomState;
    }

    /** The structure sets of the data packs that have a structure allowed in one of this level's biomes. */
    public ChunkGeneratorStructureState getGeneratorState() {
        if (generatorState == null) {
            var possible = getGenerator().getBiomeSource().possibleBiomes();
            List<Holder<StructureSet>> sets = new ArrayList<>();
            Optional<Registry<StructureSet>> reg = level.registryAccess().registry(Registries.STRUCTURE_SET);
            reg.ifPresent(r -> r.holders().forEach(h -> {
                for (StructureSet.StructureSelectionEntry e : h.value().structures()) {
                    Structure s = e.structure().value();
                    if (possible.stream().anyMatch(s.biomes()::contains)) {
                        sets.add(h);
                        break;
                    }
                }
            }));
            generatorState = new ChunkGeneratorStructureState(randomState, getGenerator().getBiomeSource(),
                    level.getSeed(), sets);
        }
        return generatorState;
    }

    private Holder<Biome> defaultBiome() {
        ResourceKey<Biome> key = level.dimension().equals(Level.NETHER) ? Biomes.NETHER_WASTES
                : level.dimension().equals(Level.END) ? Biomes.THE_END : Biomes.PLAINS;
        Optional<Registry<Biome>> reg = level.registryAccess().registry(Registries.BIOME);
        Optional<? extends Holder<Biome>> h = reg.flatMap(r -> r.getHolder(key));
        return h.isPresent() ? h.get() : Holder.Reference.createStandAlone(key, new Biome());
    }

    // ------------------------------------------------------------------ chunks

    @Override
    public LevelChunk getChunkNow(int x, int z) {
        return loaded.get(ChunkPos.asLong(x, z));
    }

    @Override
    public ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean load) {
        long key = ChunkPos.asLong(x, z);
        LevelChunk chunk = loaded.get(key);
        if (chunk != null) return chunk;
        if (status != ChunkStatus.FULL) {
            ProtoChunk proto = protos.get(key);
            if (proto != null && protoStatus.get(key).isOrAfter(status)) return proto;
            if (!load) return null;
            if (chunkMap.exists(new ChunkPos(x, z))) return loadOrGenerate(x, z);
            return proto(x, z, status);
        }
        if (!load) return null;
        return loadOrGenerate(x, z);
    }

    /** A chunk made only up to its structure starts or references. */
    private ProtoChunk proto(int x, int z, ChunkStatus status) {
        long key = ChunkPos.asLong(x, z);
        ProtoChunk proto = protos.get(key);
        if (proto == null) {
            proto = new ProtoChunk(new ChunkPos(x, z), level, Blocks.AIR.defaultBlockState(), defaultBiome());
            getGenerator().createStructures(level.registryAccess(), getGeneratorState(), level.structureManager(),
                    proto, templates);
            protos.put(key, proto);
            protoStatus.put(key, ChunkStatus.STRUCTURE_STARTS);
        }
        if (status.isOrAfter(ChunkStatus.STRUCTURE_REFERENCES)
                && !protoStatus.get(key).isOrAfter(ChunkStatus.STRUCTURE_REFERENCES)) {
            protoStatus.put(key, ChunkStatus.STRUCTURE_REFERENCES);
            getGenerator().createReferences(level, level.structureManager(), proto);
        }
        return proto;
    }

    private LevelChunk loadOrGenerate(int x, int z) {
        long key = ChunkPos.asLong(x, z);
        ChunkPos pos = new ChunkPos(x, z);
        Optional<CompoundTag> saved = chunkMap.readNow(pos);
        LevelChunk chunk;
        if (saved.isPresent()) {
            ProtoChunk proto = ChunkSerializer.read(level, pos, saved.get(), defaultBiome());
            protos.remove(key);
            protoStatus.remove(key);
            chunk = new LevelChunk(level, proto);
            chunk.setUnsaved(false);
            loaded.put(key, chunk);
            NeoForge.EVENT_BUS.post(new ChunkDataEvent.Load(chunk, level, saved.get(), ChunkType.LEVELCHUNK));
            ChunkSerializer.loadBlockEntities(level, chunk, saved.get());
        } else {
            ProtoChunk proto = proto(x, z, ChunkStatus.STRUCTURE_REFERENCES);
            getGenerator().fillFromNoise(proto, randomState);
            protos.remove(key);
            protoStatus.remove(key);
            // The level chunk shares the proto chunk's sections and is in place before the pieces
            // are post-processed, so anything that reads this chunk meanwhile finds it.
            chunk = new LevelChunk(level, proto);
            loaded.put(key, chunk);
            WorldGenRegion region = new WorldGenRegion(level, proto);
            getGenerator().applyBiomeDecoration(region, proto, new StructureManager(region));
            for (var be : List.copyOf(proto.getBlockEntities().values())) chunk.setBlockEntity(be);
            chunk.setUnsaved(true);
            region.scheduleTicksInLevel();
        }
        NeoForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, level));
        return chunk;
    }

    /** Writes every chunk that changed since it was last saved or read. */
    public void save() {
        for (LevelChunk chunk : loaded.values()) {
            if (!chunk.isUnsaved()) continue;
            chunkMap.write(chunk.getPos(), ChunkSerializer.write(level, chunk));
            chunk.setUnsaved(false);
        }
    }

    // ------------------------------------------------------------------ players and tickets

    /** Re-centres the player's chunk view on the chunk it stands in and tells its client the new centre. */
    public void move(ServerPlayer player) {
        ChunkPos c = player.chunkPosition();
        int viewDistance = level.getServer().getPlayerList().getViewDistance();
        // The chunks in the player's view are loaded, as the game loads them around players.
        for (int x = -viewDistance; x <= viewDistance; x++)
            for (int z = -viewDistance; z <= viewDistance; z++) getChunk(c.x + x, c.z + z, ChunkStatus.FULL, true);
        player.setChunkTrackingView(net.minecraft.server.level.ChunkTrackingView.of(c, viewDistance));
        if (player.connection != null) player.connection.send(new ClientboundSetChunkCacheCenterPacket(c.x, c.z));
    }

    /** Chunks stay loaded once loaded, so a ticket changes nothing. */
    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value) {
    }
}
