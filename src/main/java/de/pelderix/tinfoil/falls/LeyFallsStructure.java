/*
 * Structure that accepts a chunk only when nine ocean-floor height samples around its centre form
 * a flat, high basin with headroom. If accepted, it places one LeyFallsPiece at the lowest
 * sample's height with a random radius and seed. When the Ley Falls config flag is off, it places
 * nothing.
 */
package de.pelderix.tinfoil.falls;

import com.mojang.serialization.MapCodec;

import de.pelderix.tinfoil.config.TinfoilConfig;
import de.pelderix.tinfoil.world.ModWorldgen;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

/** The Ley Falls structure: placed only where the ground around the chunk centre is a
 flat basin well above sea level with enough room above it. */
public class LeyFallsStructure extends Structure {

    public static final MapCodec<LeyFallsStructure> CODEC = simpleCodec(LeyFallsStructure::new);

    public LeyFallsStructure(StructureSettings settings) {
        super(settings);
    }

    @Override
    public Optional<GenerationStub> findGenerationPoint(GenerationContext ctx) {
        if (!TinfoilConfig.LEY_FALLS.get()) {
            return Optional.empty();
        }
        // Heights are sampled around the chunk's middle block, so the stub centre lies in this
        // chunk.
        int x = ctx.chunkPos().getMiddleBlockX(), z = ctx.chunkPos().getMiddleBlockZ();
        ChunkGenerator gen = ctx.chunkGenerator();
        int sea = gen.getSeaLevel();

        // Sample the ocean-floor height at nine points around the chunk centre.
        int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
        // Four axis offsets of 40 blocks and four diagonals of 28 blocks (about 40 blocks away)
        // form a rough ring around the centre.
        for (int[] d : new int[][] {
                {0, 0}, {40, 0}, {-40, 0}, {0, 40}, {0, -40}, {28, 28}, {-28, -28}, {28, -28}, {-28, 28}}) {
            // The OCEAN_FLOOR_WG heightmap ignores water, so the samples measure the solid ground.
            int y = gen.getFirstOccupiedHeight(x + d[0], z + d[1], Heightmap.Types.OCEAN_FLOOR_WG,
                    ctx.heightAccessor(), ctx.randomState());
            min = Math.min(min, y);
            max = Math.max(max, y);
        }
        // The site is rejected if the lowest point is below sea+10, if the spread exceeds 30, or
        // if there are fewer than 80 blocks above the highest point. For example, with sea 63, min
        // 80, max 100 and build height 320, all three checks pass.
        if (min < sea + 10 || max - min > 30 || max + 80 > ctx.heightAccessor().getMaxBuildHeight()) {
            return Optional.empty(); // no basin here
        }

        WorldgenRandom random = ctx.random();
        // The radius is uniform in 22..30 inclusive.
        int radius = 22 + random.nextInt(9);
        long seed = random.nextLong();
        // The centre sits at the lowest sampled height, the floor of the basin.
        BlockPos center = new BlockPos(x, min, z);
        return Optional.of(new GenerationStub(center,
                pieces -> pieces.addPiece(new LeyFallsPiece(center, radius, seed))));
    }

    @Override
    public StructureType<?> type() {
        return ModWorldgen.LEY_FALLS.get();
    }
}
