/*
 * Structure piece that only stores a Ley Falls site's centre, radius and seed, and round-trips
 * them through NBT. Its bounding box covers the single chunk that contains the centre, and
 * postProcess leaves the world untouched.
 */
package de.pelderix.tinfoil.falls;

import de.pelderix.tinfoil.world.ModWorldgen;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

/** Marker for a Ley Falls site. It only records centre, radius and seed; the actual
 building is started later by LeyFallsSites from the server tick, so generation places
 no blocks here. */
public class LeyFallsPiece extends StructurePiece {

    /**
     * The key fields the site queue reads when it finds this piece in a loaded chunk.
     */
    final BlockPos center;
    final int radius;
    final long seed;

    public LeyFallsPiece(BlockPos center, int radius, long seed) {
        // Generation depth is 0 and the box comes from box(center).
        super(ModWorldgen.LEY_FALLS_PIECE.get(), 0, box(center));
        this.center = center;
        this.radius = radius;
        this.seed = seed;
    }

    /**
     * Restores a saved piece; the tag keys must match those written by addAdditionalSaveData.
     */
    public LeyFallsPiece(CompoundTag tag) {
        super(ModWorldgen.LEY_FALLS_PIECE.get(), tag);
        this.center = BlockPos.of(tag.getLong("center"));
        this.radius = tag.getInt("radius");
        this.seed = tag.getLong("seed");
    }

    /**
     * Spans the full 16x16 chunk around the centre and two blocks in height. For a centre of
     * (100,64,-20) the box is x 96..111, y 64..65, z -32..-17.
     */
    static BoundingBox box(BlockPos center) {
        var chunk = new ChunkPos(center);
        return new BoundingBox(chunk.getMinBlockX(), center.getY(), chunk.getMinBlockZ(),
                chunk.getMaxBlockX(), center.getY() + 1, chunk.getMaxBlockZ());
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext ctx, CompoundTag tag) {
        tag.putLong("center", center.asLong());
        tag.putInt("radius", radius);
        tag.putLong("seed", seed);
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager structures, ChunkGenerator gen,
                            RandomSource rand, BoundingBox box, ChunkPos chunk, BlockPos pos) {
        // deliberately nothing (see class doc)
    }
}
