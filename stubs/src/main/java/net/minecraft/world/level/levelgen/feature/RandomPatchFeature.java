// Stand-in for Minecraft's RandomPatchFeature: tries its placed feature at random spots spread around the origin.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.feature.configurations.RandomPatchConfiguration;

public class RandomPatchFeature extends Feature<RandomPatchConfiguration> {
    public RandomPatchFeature(Codec<RandomPatchConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<RandomPatchConfiguration> ctx) {
        RandomPatchConfiguration c = ctx.config();
        RandomSource r = ctx.random();
        int xz = c.xzSpread() + 1, y = c.ySpread() + 1;
        int placed = 0;
        for (int i = 0; i < c.tries(); i++) {
            // Each try here gets a new position from offset, whereas Minecraft moves one mutable
            // position for every try.
            BlockPos p = ctx.origin().offset(r.nextInt(xz) - r.nextInt(xz), r.nextInt(y) - r.nextInt(y),
                    r.nextInt(xz) - r.nextInt(xz));
            if (c.feature().value().place(ctx.level(), ctx.chunkGenerator(), r, p)) placed++;
        }
        return placed > 0;
    }
}
