// Stand-in for Minecraft's ChunkSerializer: writes a chunk (sections, biomes, block entities, structures) to the stand-in's own NBT layout and reads it back.
package net.minecraft.world.level.chunk.storage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.ByteArrayTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.PalettedContainer;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

/**
 * Layout: xPos, zPos, Status "minecraft:full", InhabitedTime; sections [{Y, block_states {palette
 * [state tags], data}, biomes {palette [ids], data}}] where data holds one palette index per cell
 * (bytes when the palette has at most 256 entries, ints otherwise; absent for a one-entry palette);
 * block_entities [full-metadata tags]; structures {starts {id: start}, References {id: long[]}}.
 */
public final class ChunkSerializer {
    private ChunkSerializer() {}

    public static CompoundTag write(ServerLevel level, ChunkAccess chunk) {
        CompoundTag tag = new CompoundTag();
        ChunkPos pos = chunk.getPos();
        tag.putInt("xPos", pos.x);
        tag.putInt("zPos", pos.z);
        // Status is always written as minecraft:full, whatever state the chunk is in, while
        // Minecraft writes the chunk's own status. Minecraft also saves heightmaps, light and a
        // data version, which this stub leaves out.
        tag.putString("Status", "minecraft:full");
        tag.putLong("InhabitedTime", chunk.getInhabitedTime());
        ListTag sections = new ListTag();
        LevelChunkSection[] all = chunk.getSections();
        for (int i = 0; i < all.length; i++) {
            CompoundTag s = new CompoundTag();
            s.putByte("Y", (byte) (chunk.getMinSection() + i));
            s.put("block_states", container(all[i].getStates(), NbtUtils::writeBlockState));
            s.put("biomes", container(all[i].getBiomes(),
                    h -> StringTag.valueOf(h.unwrapKey().map(k -> k.location().toString()).orElse("minecraft:plains"))));
            sections.add(s);
        }
        tag.put("sections", sections);
        ListTag bes = new ListTag();
        for (BlockEntity be : chunk.getBlockEntities().values()) {
            if (!be.isRemoved()) bes.add(be.saveWithFullMetadata(level.registryAccess()));
        }
        tag.put("block_entities", bes);
        tag.put("structures", structures(level, chunk));
        return tag;
    }

    private static <T> CompoundTag container(PalettedContainer<T> c, java.util.function.Function<T, Tag> write) {
        CompoundTag out = new CompoundTag();
        int[] indices = new int[4096];
        List<T> palette = c.compactPalette(indices);
        int size = palette.size();
        ListTag pal = new ListTag();
        for (T v : palette) pal.add(write.apply(v));
        out.put("palette", pal);
        // Data here holds one byte or one int per cell, while Minecraft packs palette indices into
        // a long array. A long-array data tag reaches neither branch in indices(), so every index
        // there reads as 0.
        if (size > 1) {
            int cells = cellCount(c);
            if (size <= 256) {
                byte[] b = new byte[cells];
                for (int i = 0; i < cells; i++) b[i] = (byte) indices[i];
                out.put("data", new ByteArrayTag(b));
            } else {
                out.put("data", new IntArrayTag(java.util.Arrays.copyOf(indices, cells)));
            }
        }
        return out;
    }

    /** 4096 cells for block states, 64 for biomes. */
    private static int cellCount(PalettedContainer<?> c) {
        int[] n = {0};
        c.count((v, k) -> n[0] += k);
        return n[0];
    }

    private static int[] indices(CompoundTag container, int cells) {
        int[] out = new int[cells];
        Tag data = container.get("data");
        if (data instanceof ByteArrayTag b) {
            byte[] bytes = b.getAsByteArray();
            for (int i = 0; i < cells && i < bytes.length; i++) out[i] = bytes[i] & 0xFF;
        } else if (data instanceof IntArrayTag a) {
            int[] ints = a.getAsIntArray();
            System.arraycopy(ints, 0, out, 0, Math.min(cells, ints.length));
        }
        return out;
    }

    private static CompoundTag structures(ServerLevel level, ChunkAccess chunk) {
        Registry<Structure> reg = level.registryAccess().registryOrThrow(Registries.STRUCTURE);
        StructurePieceSerializationContext ctx = new StructurePieceSerializationContext(level.registryAccess());
        CompoundTag starts = new CompoundTag();
        for (Map.Entry<Structure, StructureStart> e : chunk.getAllStarts().entrySet()) {
            ResourceLocation id = reg.getKey(e.getKey());
            if (id != null) starts.put(id.toString(), e.getValue().createTag(ctx, chunk.getPos()));
        }
        CompoundTag refs = new CompoundTag();
        for (var e : chunk.getAllReferences().entrySet()) {
            ResourceLocation id = reg.getKey(e.getKey());
            if (id != null) refs.put(id.toString(), new LongArrayTag(e.getValue().toLongArray()));
        }
        CompoundTag out = new CompoundTag();
        out.put("starts", starts);
        out.put("References", refs);
        return out;
    }

    /** Rebuilds the blocks, biomes, heightmaps and structures; block entities come later (loadBlockEntities). */
    public static ProtoChunk read(ServerLevel level, ChunkPos pos, CompoundTag tag, Holder<Biome> defaultBiome) {
        // This always builds a ProtoChunk, while Minecraft returns a proto chunk wrapping a
        // LevelChunk when the chunk was saved as a full level chunk.
        ProtoChunk chunk = new ProtoChunk(pos, level, Blocks.AIR.defaultBlockState(), defaultBiome);
        chunk.setInhabitedTime(tag.getLong("InhabitedTime"));
        HolderGetter<Block> blocks = level.holderLookup(Registries.BLOCK);
        Registry<Biome> biomes = level.registryAccess().registryOrThrow(Registries.BIOME);
        ListTag sections = tag.getList("sections", Tag.TAG_COMPOUND);
        for (int i = 0; i < sections.size(); i++) {
            CompoundTag s = sections.getCompound(i);
            int index = s.getByte("Y") - chunk.getMinSection();
            if (index < 0 || index >= chunk.getSectionsCount()) continue;
            LevelChunkSection section = chunk.getSection(index);
            CompoundTag states = s.getCompound("block_states");
            List<BlockState> palette = new ArrayList<>();
            ListTag pal = states.getList("palette", Tag.TAG_COMPOUND);
            for (int k = 0; k < pal.size(); k++) palette.add(NbtUtils.readBlockState(blocks, pal.getCompound(k)));
            if (!palette.isEmpty()) section.getStates().load(palette, indices(states, 4096));
            section.recount();
            CompoundTag bio = s.getCompound("biomes");
            List<Holder<Biome>> bpal = new ArrayList<>();
            ListTag bl = bio.getList("palette", Tag.TAG_STRING);
            for (int k = 0; k < bl.size(); k++) {
                ResourceLocation id = ResourceLocation.tryParse(bl.getString(k));
                Holder<Biome> h = id == null ? null
                        : biomes.getHolder(ResourceKey.create(Registries.BIOME, id)).orElse(null);
                bpal.add(h != null ? h : defaultBiome);
            }
            if (!bpal.isEmpty()) section.getBiomes().load(bpal, indices(bio, 64));
        }
        // Heightmaps are recomputed from the loaded blocks, while Minecraft reads the saved
        // heightmaps and primes only the missing ones.
        chunk.primeHeightmaps();
        readStructures(level, chunk, tag.getCompound("structures"));
        return chunk;
    }

    private static void readStructures(ServerLevel level, ChunkAccess chunk, CompoundTag tag) {
        Registry<Structure> reg = level.registryAccess().registryOrThrow(Registries.STRUCTURE);
        StructurePieceSerializationContext ctx = new StructurePieceSerializationContext(level.registryAccess());
        CompoundTag starts = tag.getCompound("starts");
        for (String key : starts.getAllKeys()) {
            ResourceLocation id = ResourceLocation.tryParse(key);
            Structure s = id == null ? null : reg.get(id);
            if (s == null) continue;
            StructureStart start = StructureStart.loadStaticStart(ctx, starts.getCompound(key), level.getSeed());
            if (start != null) chunk.setStartForStructure(s, start);
        }
        CompoundTag refs = tag.getCompound("References");
        for (String key : refs.getAllKeys()) {
            ResourceLocation id = ResourceLocation.tryParse(key);
            Structure s = id == null ? null : reg.get(id);
            if (s == null) continue;
            for (long l : refs.getLongArray(key)) chunk.addReferenceForStructure(s, l);
        }
    }

    /** Makes the block entities listed under block_entities and puts them into the chunk. */
    public static void loadBlockEntities(ServerLevel level, LevelChunk chunk, CompoundTag tag) {
        // Minecraft's read keeps block entity tags in the proto chunk it returns. Here they are
        // made only by this separate call on a LevelChunk.
        ListTag bes = tag.getList("block_entities", Tag.TAG_COMPOUND);
        for (int i = 0; i < bes.size(); i++) {
            CompoundTag be = bes.getCompound(i);
            BlockPos pos = new BlockPos(be.getInt("x"), be.getInt("y"), be.getInt("z"));
            BlockEntity made = BlockEntity.loadStatic(pos, chunk.getBlockState(pos), be, level.registryAccess());
            if (made != null) chunk.setBlockEntity(made);
        }
    }
}
