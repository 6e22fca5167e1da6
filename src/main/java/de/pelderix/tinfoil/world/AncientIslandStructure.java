/*
 * Decides for each candidate chunk whether an island spawns, and sets its height, radius, seed,
 * founder, damage and stone scheme. The choices come from the world's generation random and are
 * handed to a single AncientIslandPiece, which builds it. Values are drawn from r in a fixed
 * order, so reordering the draws changes every island.
 */
package de.pelderix.tinfoil.world;

import com.mojang.serialization.MapCodec;

import de.pelderix.tinfoil.config.TinfoilConfig;
import de.pelderix.tinfoil.statue.SkinCache;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

public class AncientIslandStructure extends Structure {

    public static final MapCodec<AncientIslandStructure> CODEC = simpleCodec(AncientIslandStructure::new);

    public AncientIslandStructure(StructureSettings settings) {
        super(settings);
    }

    static final String[] SCHEMES = {
            "tinfoil:atlantean_marble",
            "tinfoil:bermuda_stone",
            "tinfoil:megalith_limestone"
    };

    @Override
    public Optional<GenerationStub> findGenerationPoint(GenerationContext ctx) {
        if (!TinfoilConfig.ISLANDS.get()) return Optional.empty();

        List<? extends String> configured = TinfoilConfig.FOUNDERS.get();
        // An empty founder list falls back to one default name, so the index below never divides
        // by zero.
        List<? extends String> founders = configured.isEmpty() ? List.of("Founder") : configured;

        int x = ctx.chunkPos().getMiddleBlockX();
        int z = ctx.chunkPos().getMiddleBlockZ();
        int ground = ctx.chunkGenerator().getFirstOccupiedHeight(x, z,
                Heightmap.Types.OCEAN_FLOOR_WG, ctx.heightAccessor(), ctx.randomState());
        int sea = ctx.chunkGenerator().getSeaLevel();

        WorldgenRandom r = ctx.random();
        // The plateau is at least SKIRT above the higher of ground and sea, plus 0 to 11 blocks:
        // ground 40 and sea 63 give a height of 77 to 88.
        int top = Math.max(ground, sea) + AncientIslandPiece.SKIRT + r.nextInt(12);
        // Matches the piece's box top of 48 above the plateau, so the box never passes the build
        // limit.
        if (top + 48 > ctx.heightAccessor().getMaxBuildHeight()) return Optional.empty();

        int radius = 18 + r.nextInt(8);
        long seed = r.nextLong();
        // The founder is taken from seed bits 5 upward, so the same seed always names the same
        // founder.
        String founder = founders.get(Math.floorMod((int) (seed >>> 5), founders.size()));
        boolean ruined = r.nextDouble() < TinfoilConfig.RUINED_CHANCE.get();
        String scheme = SCHEMES[r.nextInt(SCHEMES.length)];
        BlockPos center = new BlockPos(x, top, z);
        return Optional.of(new GenerationStub(center, builder -> builder.addPiece(
                new AncientIslandPiece(center, top, radius, seed, founder, SkinCache.get(founder), ruined, scheme))));
    }

    @Override
    public StructureType<?> type() {
        return ModWorldgen.ISLAND.get();
    }
}
