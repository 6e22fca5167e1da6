// Stand-in for Minecraft's StructureStart: a generated structure at its start chunk with its pieces; saved in that chunk.
package net.minecraft.world.level.levelgen.structure;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

public final class StructureStart {
    public static final StructureStart INVALID_START = new StructureStart(null, new ChunkPos(0, 0), List.of());

    private final Structure structure;
    private final ChunkPos chunkPos;
    private final List<StructurePiece> pieces;
    private BoundingBox cachedBoundingBox;

    public StructureStart(Structure structure, ChunkPos chunkPos, List<StructurePiece> pieces) {
        this.structure = structure;
        this.chunkPos = chunkPos;
        this.pieces = List.copyOf(pieces);
    }

    public boolean isValid() {
        return !pieces.isEmpty();
    }

    public List<StructurePiece> getPieces() {
        return pieces;
    }

    public ChunkPos getChunkPos() {
        return chunkPos;
    }

    /** The box around every piece. */
    public BoundingBox getBoundingBox() {
        if (cachedBoundingBox == null) {
            BoundingBox box = null;
            for (StructurePiece p : pieces) box = box == null ? p.getBoundingBox() : box.encapsulate(p.getBoundingBox());
            // With no pieces this gives a one-block box at 0,0,0, where Minecraft throws an
            // IllegalStateException; nor is the box widened by the structure's terrain adaptation.
            cachedBoundingBox = box != null ? box : new BoundingBox(0, 0, 0, 0, 0, 0);
        }
        return cachedBoundingBox;
    }

    /** Post-processes every piece that reaches into chunkBox. */
    public void placeInChunk(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
                             RandomSource random, BoundingBox chunkBox, ChunkPos chunk) {
        if (pieces.isEmpty()) return;
        BlockPos pivot = pieces.get(0).getBoundingBox().getCenter();
        BlockPos base = new BlockPos(pivot.getX(), pieces.get(0).getBoundingBox().minY(), pivot.getZ());
        // Minecraft then calls the structure's afterPlace hook once this loop ends; this stub does
        // not.
        for (StructurePiece piece : pieces) {
            if (piece.getBoundingBox().intersects(chunkBox)) {
                piece.postProcess(level, structureManager, generator, random, chunkBox, chunk, base);
            }
        }
    }

    /** The start's tag: structure id, start chunk and piece tags ("INVALID" when empty). */
    public CompoundTag createTag(StructurePieceSerializationContext context, ChunkPos chunk) {
        CompoundTag tag = new CompoundTag();
        if (!isValid()) {
            tag.putString("id", "INVALID");
            return tag;
        }
        tag.putString("id", context.registryAccess().registryOrThrow(Registries.STRUCTURE).getKey(structure).toString());
        // Minecraft also saves a references count here; this stub writes none.
        tag.putInt("ChunkX", chunk.x);
        tag.putInt("ChunkZ", chunk.z);
        ListTag children = new ListTag();
        for (StructurePiece p : pieces) children.add(p.createTag(context));
        tag.put("Children", children);
        return tag;
    }

    /** Rebuilds a start from its tag; null when its structure or piece types are unknown. */
    public static StructureStart loadStaticStart(StructurePieceSerializationContext context, CompoundTag tag, long seed) {
        String id = tag.getString("id");
        if ("INVALID".equals(id)) return INVALID_START;
        ResourceLocation rl = ResourceLocation.tryParse(id);
        Structure structure = rl == null ? null
                : context.registryAccess().registryOrThrow(Registries.STRUCTURE).get(rl);
        if (structure == null) return null;
        ChunkPos chunk = new ChunkPos(tag.getInt("ChunkX"), tag.getInt("ChunkZ"));
        List<StructurePiece> pieces = new ArrayList<>();
        ListTag children = tag.getList("Children", Tag.TAG_COMPOUND);
        for (int i = 0; i < children.size(); i++) {
            CompoundTag child = children.getCompound(i);
            ResourceLocation typeId = ResourceLocation.tryParse(child.getString("id"));
            StructurePieceType type = typeId == null ? null : BuiltInRegistries.STRUCTURE_PIECE.get(typeId);
            if (type == null) return null;
            // An exception from a loader propagates here, where Minecraft catches it and returns
            // null for the whole start.
            pieces.add(type.load(context, child));
        }
        return new StructureStart(structure, chunk, pieces);
    }
}
