// Stand-in for Minecraft's RandomSpreadStructurePlacement: one start chunk per cell of spacing x spacing chunks, at a seeded offset.
package net.minecraft.world.level.levelgen.structure.placement;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.WorldgenRandom;

public class RandomSpreadStructurePlacement extends StructurePlacement {
    private final int spacing;
    private final int separation;
    private final RandomSpreadType spreadType;

    public RandomSpreadStructurePlacement(int spacing, int separation, RandomSpreadType spreadType, int salt) {
        super(salt);
        if (separation >= spacing) throw new IllegalArgumentException("spacing must be greater than separation");
        this.spacing = spacing;
        this.separation = separation;
        this.spreadType = spreadType;
    }

    public int spacing() {
        return spacing;
    }

    /** The start chunk of cell (regionX, regionZ): offset at most spacing - separation - 1 from its corner. */
    public ChunkPos getPotentialStructureChunk(long seed, int regionX, int regionZ) {
        // This takes cell coordinates, while Minecraft's method takes chunk coordinates and
        // divides them by spacing itself, so passing a chunk position here picks the wrong cell.
        WorldgenRandom random = new WorldgenRandom(RandomSource.create(0L));
        random.setLargeFeatureWithSalt(seed, regionX, regionZ, salt());
        int limit = spacing - separation;
        int x = spreadType.evaluate(random, limit);
        int z = spreadType.evaluate(random, limit);
        return new ChunkPos(regionX * spacing + x, regionZ * spacing + z);
    }

    @Override
    protected boolean isPlacementChunk(ChunkGeneratorStructureState state, int x, int z) {
        ChunkPos p = getPotentialStructureChunk(state.getLevelSeed(), Math.floorDiv(x, spacing), Math.floorDiv(z, spacing));
        return p.x == x && p.z == z;
    }
}
