package de.pelderix.tinfoil.fold;

import de.pelderix.tinfoil.Tinfoil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.LevelResource;

/**
 * The disk-backed undo log of a fold: for every chunk touched, the chunk's original blocks as a
 * palette plus (packed position, palette index) pairs, its original block entities and biomes.
 * Written to disk by {@link #save} and replayed by {@link #restore} to roll the changes back.
 */
public final class Undo {
    private final ServerLevel level;
    private final Path dir;
    /** chunk key -> (packed pos -> previous palette index), insertion ordered. */
    private final Map<Long, LinkedHashMap<Long, Integer>> byChunk = new HashMap<>();
    /** chunk key -> palette of previous block states referenced by {@link #byChunk}. */
    private final Map<Long, List<BlockState>> palettes = new HashMap<>();
    /** packed pos -> the block entity's previous NBT, only for positions where one existed. */
    private final Map<Long, CompoundTag> blockEntities = new HashMap<>();
    /** chunk key -> (packed quart position -> previous biome id); the first recorded original wins. */
    private final Map<Long, LinkedHashMap<Long, String>> biomes = new HashMap<>();
    /**
     * Chunks with entries recorded since the last save.
     */
    private final Set<Long> dirty = new HashSet<>();
    /**
     * Counts recorded block positions only; biome cells are not included.
     */
    private int size;

    Undo(ServerLevel level, String name) {
        this.level = level;
        this.dir = dir(level, name);
    }

    /** The dimension a saved undo log belongs to, or null if unknown. */
    public static ResourceLocation dimension(MinecraftServer server, String name) {
        Path f = server.getWorldPath(LevelResource.ROOT)
                .resolve("tinfoil").resolve("fold-undo").resolve(name).resolve(DIMENSION_FILE);
        try {
            // A missing or unreadable file, or malformed content, yields null.
            return Files.exists(f) ? ResourceLocation.tryParse(Files.readString(f).trim()) : null;
        } catch (IOException e) {
            return null;
        }
    }

    static final String DIMENSION_FILE = "dimension.txt";

    static Path dir(ServerLevel level, String name) {
        return level.getServer().getWorldPath(LevelResource.ROOT)
                .resolve("tinfoil").resolve("fold-undo").resolve(name);
    }

    /** Record the previous biome (an id) of one quart about to be replaced; first one wins. */
    void recordBiome(int qx, int qy, int qz, String biome) {
        // Quart coordinates are in units of 4 blocks, so >> 2 gives the chunk coordinate. The key
        // packs x into the high 32 bits and z into the low 32. The mask keeps a negative z from
        // sign-extending over x. Example: qx = -1, qz = 5 gives chunk (-1, 1).
        long chunk = (long) (qx >> 2) << 32 | (qz >> 2) & 0xFFFFFFFFL;
        if (biomes.computeIfAbsent(chunk, k -> new LinkedHashMap<>()).putIfAbsent(BlockPos.asLong(qx, qy, qz), biome)
                == null) {
            dirty.add(chunk);
        }
    }

    /** Record the previous state of one position about to be replaced; first caller per position wins,
     *  so positions already recorded are cheap no-ops. */
    void record(BlockPos p, BlockState old) {
        record(p, old, null);
    }

    void record(BlockPos p, BlockState old, CompoundTag blockEntity) {
        // Same chunk key as recordBiome, computed from block coordinates: x = -1, z = -17 gives
        // chunk (-1, -2).
        long chunk = (long) (p.getX() >> 4) << 32 | (p.getZ() >> 4) & 0xFFFFFFFFL;
        LinkedHashMap<Long, Integer> positions = byChunk.computeIfAbsent(chunk, k -> new LinkedHashMap<>());
        // Later changes to a position must not overwrite its first recorded state, or undo would
        // restore an intermediate state.
        if (positions.containsKey(p.asLong())) return; // original already recorded
        if (blockEntity != null) blockEntities.put(p.asLong(), blockEntity);
        dirty.add(chunk);
        List<BlockState> palette = palettes.computeIfAbsent(chunk, k -> new ArrayList<>());
        int idx = palette.indexOf(old);
        if (idx < 0) {
            palette.add(old);
            idx = palette.size() - 1;
        }
        positions.put(p.asLong(), idx);
        size++;
    }

    int size() {
        return size;
    }

    /** Write the chunks changed since the last save to disk, merged with what is already there. */
    void save() {
        try {
            Files.createDirectories(dir);
            // Remember which dimension this log belongs to.
            Path dim = dir.resolve(DIMENSION_FILE);
            // Written once; a later save never changes the dimension of an existing log.
            if (!Files.exists(dim)) Files.writeString(dim, level.dimension().location().toString());
            for (long chunk : dirty) {
                // The casts split the key back into its halves, so chunk (-1, -2) is written to
                // "-1_-2.nbt".
                Path file = dir.resolve((int) (chunk >> 32) + "_" + (int) chunk + ".nbt");
                // Preserve what was already logged for this chunk; those earlier entries win.
                LinkedHashMap<Long, BlockState> merged = new LinkedHashMap<>();
                CompoundTag bes = new CompoundTag();
                CompoundTag oldBiomes = new CompoundTag();
                if (Files.exists(file)) {
                    CompoundTag old = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
                    HolderLookup<Block> blocks = level.holderLookup(Registries.BLOCK);
                    ListTag pal = old.getList("palette", Tag.TAG_COMPOUND);
                    List<BlockState> paletteList = new ArrayList<>();
                    for (int i = 0; i < pal.size(); i++) paletteList.add(NbtUtils.readBlockState(blocks, pal.getCompound(i)));
                    long[] pos = old.getLongArray("pos");
                    int[] idx = old.getIntArray("idx");
                    // Entries already on disk go in first, so the containsKey check below keeps
                    // them over newer in-memory ones.
                    for (int i = 0; i < pos.length; i++) merged.put(pos[i], paletteList.get(idx[i]));
                    bes = old.getCompound("block_entities");
                    oldBiomes = old.getCompound("biomes");
                }
                List<BlockState> palette = palettes.get(chunk);
                // A chunk can be dirty from biome changes alone. Then it has no block entries and
                // its palette is null, but the loop never reads it.
                for (Map.Entry<Long, Integer> e : byChunk.getOrDefault(chunk, new LinkedHashMap<>()).entrySet()) {
                    if (merged.containsKey(e.getKey())) continue; // already logged on disk
                    merged.put(e.getKey(), palette.get(e.getValue()));
                    CompoundTag be = blockEntities.get(e.getKey());
                    // A block entity is added only for positions new to the file, so the one
                    // already on disk stays the original.
                    if (be != null) bes.put(Long.toString(e.getKey()), be);
                }
                // Entries from disk and from memory use different palettes, so a fresh compact
                // palette is built for the merged set.
                List<BlockState> outPalette = new ArrayList<>();
                long[] pos = new long[merged.size()];
                int[] idx = new int[merged.size()];
                int i = 0;
                for (Map.Entry<Long, BlockState> e : merged.entrySet()) {
                    int k = outPalette.indexOf(e.getValue());
                    if (k < 0) {
                        outPalette.add(e.getValue());
                        k = outPalette.size() - 1;
                    }
                    pos[i] = e.getKey();
                    idx[i++] = k;
                }
                CompoundTag tag = new CompoundTag();
                ListTag paletteTag = new ListTag();
                for (BlockState s : outPalette) paletteTag.add(NbtUtils.writeBlockState(s));
                tag.put("palette", paletteTag);
                tag.put("pos", new LongArrayTag(pos));
                tag.putIntArray("idx", idx);
                if (!bes.isEmpty()) tag.put("block_entities", bes);
                // Same merge+first-wins for biomes, keyed by packed quart position.
                for (Map.Entry<Long, String> e : biomes.getOrDefault(chunk, new LinkedHashMap<>()).entrySet()) {
                    if (!oldBiomes.contains(Long.toString(e.getKey()))) {
                        oldBiomes.putString(Long.toString(e.getKey()), e.getValue());
                    }
                }
                if (!oldBiomes.isEmpty()) tag.put("biomes", oldBiomes);
                NbtIo.writeCompressed(tag, file);
            }
            // Clearing happens only after every dirty chunk is written. After an IOException the
            // set is kept and the next save retries, and the first-wins merge makes rewriting a
            // chunk harmless.
            dirty.clear();
        } catch (IOException ex) {
            Tinfoil.LOGGER.error("Couldn't save fold undo data to {}", dir, ex);
        }
    }

    /** Write original biome ids back per quart (looked up from the registry), mark the chunk
     *  unsaved and resend its biomes to players. */
    static void restoreBiomes(ServerLevel level, CompoundTag cells) {
        Registry<Biome> reg = level.registryAccess().registryOrThrow(Registries.BIOME);
        Map<Long, Holder<Biome>> back = new HashMap<>();
        // Holds the chunk of the last cell that resolved; it is used only when at least one cell
        // did.
        int cx = 0, cz = 0;
        for (String k : cells.getAllKeys()) {
            long q = Long.parseLong(k);
            ResourceLocation id = ResourceLocation.tryParse(cells.getString(k));
            var h = id == null ? Optional.<Holder.Reference<Biome>>empty()
                    : reg.getHolder(ResourceKey.create(Registries.BIOME, id));
            if (h.isEmpty()) continue; // biome missing from the registry — leave that cell
            back.put(q, h.get());
            cx = BlockPos.getX(q) >> 2;
            cz = BlockPos.getZ(q) >> 2;
        }
        if (back.isEmpty()) return;
        // Each undo file covers one chunk, so all cells lie in the chunk of the last one read.
        LevelChunk chunk = level.getChunk(cx, cz);
        // Cells not in the log return their current biome, so only recorded quarts change.
        chunk.fillBiomesFromNoise((qx, qy, qz, sampler) -> {
            Holder<Biome> h = back.get(BlockPos.asLong(qx, qy, qz));
            return h != null ? h : chunk.getNoiseBiome(qx, qy, qz);
        }, level.getChunkSource().randomState().sampler());
        chunk.setUnsaved(true);
        level.getChunkSource().chunkMap.resendBiomesForChunks(List.of(chunk));
    }

    /** Replay a saved log onto the level, delete it and return the number of restored blocks. */
    public static int restore(ServerLevel level, String name) throws IOException {
        Path d = dir(level, name);
        if (!Files.isDirectory(d)) return 0;
        int n = 0;
        HolderLookup<Block> blocks = level.holderLookup(Registries.BLOCK);
        List<Path> files;
        try (Stream<Path> s = Files.list(d)) {
            // Only chunk files are replayed; dimension.txt is skipped.
            files = s.filter(path -> path.toString().endsWith(".nbt")).toList();
        }
        for (Path f : files) {
            CompoundTag tag = NbtIo.readCompressed(f, NbtAccounter.unlimitedHeap());
            ListTag pal = tag.getList("palette", Tag.TAG_COMPOUND);
            List<BlockState> palette = new ArrayList<>();
            for (int i = 0; i < pal.size(); i++) palette.add(NbtUtils.readBlockState(blocks, pal.getCompound(i)));
            long[] pos = tag.getLongArray("pos");
            int[] idx = tag.getIntArray("idx");
            CompoundTag bes = tag.getCompound("block_entities");
            for (int i = 0; i < pos.length; i++) {
                BlockPos p = BlockPos.of(pos[i]);
                // UPDATE_CLIENTS alone sends the change to players without notifying neighbouring
                // blocks.
                level.setBlock(p, palette.get(idx[i]), Block.UPDATE_CLIENTS);
                String k = Long.toString(pos[i]);
                if (bes.contains(k)) {
                    // setBlock may already have created a block entity for the restored state.
                    // Load into that one, otherwise create it from the saved NBT.
                    BlockEntity be = level.getBlockEntity(p);
                    if (be != null) {
                        be.loadWithComponents(bes.getCompound(k), level.registryAccess());
                        be.setChanged();
                    } else {
                        BlockEntity made = BlockEntity.loadStatic(p, palette.get(idx[i]), bes.getCompound(k),
                                level.registryAccess());
                        if (made != null) level.setBlockEntity(made);
                    }
                }
                n++;
            }
            CompoundTag bio = tag.getCompound("biomes");
            if (!bio.isEmpty()) restoreBiomes(level, bio);
            // Each file is deleted only after it has been replayed. If a later file fails, the
            // finished files are not replayed again on retry.
            Files.delete(f);
        }
        // The directory must be empty before it can be deleted, so the dimension file goes first.
        Files.deleteIfExists(d.resolve(DIMENSION_FILE));
        Files.deleteIfExists(d);
        return n;
    }
}
