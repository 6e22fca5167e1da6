// Stand-in for Minecraft's ChunkGenerator: a flat generator per dimension that also places structure sets.
package net.minecraft.world.level.chunk;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/**
 * The stand-in's terrain is flat and the same in every column:
 * <ul>
 * <li>overworld (y -64..319): bedrock at -64, stone -63..59, dirt 60..62, grass block at 63
 *     (first free block 64); the sea level is 53, so the land stands ten above it, high enough
 *     for structures that want high ground;</li>
 * <li>nether (y 0..255): bedrock at 0, netherrack 1..63, air above;</li>
 * <li>end (y 0..255): end stone 0..59, air above.</li>
 * </ul>
 * Structure sets from the data packs are placed on top as chunks generate.
 */
public class ChunkGenerator {
    /** How far (in chunks) a start's pieces may reach into neighbouring chunks. */
    private static final int STRUCTURE_REACH = 8;

    private final BiomeSource biomeSource;
    private final int minY;
    private final BlockState[] layers;
    private final int seaLevel;

    /** The flat generator of one of the three dimensions (other keys get the overworld's layout). */
    public ChunkGenerator(BiomeSource biomeSource, ResourceKey<Level> dimension) {
        this.biomeSource = biomeSource;
        if (dimension.equals(Level.NETHER)) {
            this.minY = 0;
            this.seaLevel = 32;
            this.layers = column(0, new Object[][] {{0, 0, Blocks.BEDROCK}, {1, 63, Blocks.NETHERRACK}});
        } else if (dimension.equals(Level.END)) {
            this.minY = 0;
            this.seaLevel = 0;
            this.layers = column(0, new Object[][] {{0, 59, Blocks.END_STONE}});
        } else {
            this.minY = -64;
            this.seaLevel = 53;
            this.layers = column(-64, new Object[][] {{-64, -64, Blocks.BEDROCK}, {-63, 59, Blocks.STONE},
                    {60, 62, Blocks.DIRT}, {63, 63, Blocks.GRASS_BLOCK}});
        }
    }

    private static BlockState[] column(int minY, Object[][] spec) {
        int top = minY;
        for (Object[] s : spec) top = Math.max(top, (Integer) s[1] + 1);
        BlockState[] out = new BlockState[top - minY];
        for (Object[] s : spec) {
            BlockState state = ((net.minecraft.world.level.block.Block) s[2]).defaultBlockState();
            for (int y = (Integer) s[0]; y <= (Integer) s[1]; y++) out[y - minY] = state;
        }
        return out;
    }

    public BiomeSource getBiomeSource() {
        return biomeSource;
    }

    public int getSeaLevel() {
        return seaLevel;
    }

    /** The generated block at height y (the same in every column). */
    public BlockState getBaseState(int y) {
        int i = y - minY;
        return i >= 0 && i < layers.length && layers[i] != null ? layers[i] : Blocks.AIR.defaultBlockState();
    }

    /** The first free y above the generated blocks the heightmap type counts. */
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        for (int i = layers.length - 1; i >= 0; i--) {
            if (layers[i] != null && type.counts(layers[i])) return minY + i + 1;
        }
        return level.getMinBuildHeight();
    }

    /** The y of the highest generated block the heightmap type counts. */
    public int getFirstOccupiedHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        return getBaseHeight(x, z, type, level, random) - 1;
    }

    /** Lays the flat layers and the biomes into a new chunk. */
    public void fillFromNoise(ProtoChunk chunk, RandomState random) {
        BlockState prev = null;
        int from = 0;
        for (int i = 0; i <= layers.length; i++) {
            BlockState s = i < layers.length ? layers[i] : null;
            if (i == layers.length || s != prev) {
                if (prev != null) chunk.fillLayers(minY + from, minY + i - 1, prev);
                prev = s;
                from = i;
            }
        }
        chunk.fillBiomesFromNoise(biomeSource, random.sampler());
        chunk.primeHeightmaps();
    }

    /** Finds which structures start in this chunk and stores their starts in it. */
    public void createStructures(RegistryAccess access, ChunkGeneratorStructureState state, StructureManager structures,
                                 ChunkAccess chunk, StructureTemplateManager templates) {
        ChunkPos pos = chunk.getPos();
        for (Holder<StructureSet> setHolder : state.possibleStructureSets()) {
            StructureSet set = setHolder.value();
            if (!set.placement().isStructureChunk(state, pos.x, pos.z)) continue;
            for (StructureSet.StructureSelectionEntry entry : weightedOrder(set, state.getLevelSeed(), pos)) {
                Structure s = entry.structure().value();
                StructureStart start = s.generate(access, this, biomeSource, state.randomState(), templates,
                        state.getLevelSeed(), pos, chunk, s.biomes()::contains);
                if (start.isValid()) {
                    chunk.setStartForStructure(s, start);
                    break;
                }
            }
        }
    }

    /** The set's structures in a seeded order where heavier entries tend to come first. */
    private static List<StructureSet.StructureSelectionEntry> weightedOrder(StructureSet set, long seed, ChunkPos pos) {
        List<StructureSet.StructureSelectionEntry> left = new ArrayList<>(set.structures());
        if (left.size() <= 1) return left;
        WorldgenRandom random = new WorldgenRandom(RandomSource.create(0L));
        random.setLargeFeatureSeed(seed, pos.x, pos.z);
        List<StructureSet.StructureSelectionEntry> out = new ArrayList<>();
        while (!left.isEmpty()) {
            int total = 0;
            for (var e : left) total += Math.max(1, e.weight());
            int pick = random.nextInt(total);
            for (int i = 0; i < left.size(); i++) {
                pick -= Math.max(1, left.get(i).weight());
                if (pick < 0) {
                    out.add(left.remove(i));
                    break;
                }
            }
        }
        return out;
    }

    /** Records in the chunk every start of a nearby chunk whose box reaches into it. */
    public void createReferences(WorldGenLevel level, StructureManager structures, ChunkAccess chunk) {
        ChunkPos pos = chunk.getPos();
        for (int dx = -STRUCTURE_REACH; dx <= STRUCTURE_REACH; dx++) {
            for (int dz = -STRUCTURE_REACH; dz <= STRUCTURE_REACH; dz++) {
                ChunkAccess other = level.getChunk(pos.x + dx, pos.z + dz, ChunkStatus.STRUCTURE_STARTS, true);
                for (Map.Entry<Structure, StructureStart> e : other.getAllStarts().entrySet()) {
                    if (e.getValue().isValid() && e.getValue().getBoundingBox().intersects(
                            pos.getMinBlockX(), pos.getMinBlockZ(), pos.getMaxBlockX(), pos.getMaxBlockZ())) {
                        chunk.addReferenceForStructure(e.getKey(), other.getPos().toLong());
                    }
                }
            }
        }
    }

    /** Post-processes, into this chunk, the pieces of every start the chunk references. */
    public void applyBiomeDecoration(WorldGenLevel level, ChunkAccess chunk, StructureManager structures) {
        ChunkPos pos = chunk.getPos();
        BoundingBox box = new BoundingBox(pos.getMinBlockX(), level.getMinBuildHeight(), pos.getMinBlockZ(),
                pos.getMaxBlockX(), level.getMaxBuildHeight() - 1, pos.getMaxBlockZ());
        WorldgenRandom random = new WorldgenRandom(RandomSource.create(0L));
        for (var ref : List.copyOf(chunk.getAllReferences().entrySet())) {
            for (long packed : ref.getValue().toLongArray()) {
                ChunkAccess startChunk = packed == pos.toLong() ? chunk
                        : level.getChunk(ChunkPos.getX(packed), ChunkPos.getZ(packed), ChunkStatus.STRUCTURE_STARTS, true);
                StructureStart start = startChunk.getStartForStructure(ref.getKey());
                if (start == null || !start.isValid()) continue;
                random.setLargeFeatureSeed(level.getSeed(), pos.x, pos.z);
                start.placeInChunk(level, structures, this, random, box, pos);
            }
        }
    }

    /**
     * The nearest start of one of the structures, searching the random-spread cells ring by ring
     * out to radius cells; null if none. The position is the start chunk's corner at y 0.
     */
    public Pair<BlockPos, Holder<Structure>> findNearestMapStructure(ServerLevel level, HolderSet<Structure> structures,
                                                                     BlockPos from, int radius, boolean skipKnown) {
        ChunkGeneratorStructureState state = level.getChunkSource().getGeneratorState();
        Pair<BlockPos, Holder<Structure>> best = null;
        double bestDist = Double.MAX_VALUE;
        for (Holder<Structure> holder : structures) {
            for (StructurePlacement placement : state.getPlacementsForStructure(holder)) {
                if (!(placement instanceof RandomSpreadStructurePlacement rs)) continue;
                int sp = rs.spacing();
                int cx = Math.floorDiv(from.getX() >> 4, sp), cz = Math.floorDiv(from.getZ() >> 4, sp);
                for (int r = 0; r <= radius; r++) {
                    boolean found = false;
                    for (int gx = -r; gx <= r; gx++) {
                        for (int gz = -r; gz <= r; gz++) {
                            if (Math.max(Math.abs(gx), Math.abs(gz)) != r) continue;
                            ChunkPos c = rs.getPotentialStructureChunk(state.getLevelSeed(), cx + gx, cz + gz);
                            StructureStart start = level.getChunk(c.x, c.z, ChunkStatus.STRUCTURE_STARTS, true)
                                    .getStartForStructure(holder.value());
                            if (start == null || !start.isValid()) continue;
                            BlockPos p = new BlockPos(c.getMinBlockX(), 0, c.getMinBlockZ());
                            double d = p.distSqr(new BlockPos(from.getX(), 0, from.getZ()));
                            if (d < bestDist) {
                                bestDist = d;
                                best = Pair.of(p, holder);
                            }
                            found = true;
                        }
                    }
                    if (found) break;
                }
            }
        }
        return best;
    }
}
