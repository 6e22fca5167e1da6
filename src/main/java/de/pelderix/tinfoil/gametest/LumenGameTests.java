package de.pelderix.tinfoil.gametest;

import de.pelderix.tinfoil.block.LumenBlock;
import de.pelderix.tinfoil.registry.Lumen;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.registries.DeferredBlock;

/**
 * The lumen lights, as the game loads them: they glow, hold water, can be swum through,
 * and need their floor.
 */
@GameTestHolder("tinfoil")
@PrefixGameTestTemplate(false)
public final class LumenGameTests {
    /** Waterlogged lights glow, still swim like water, and the anemone breaks without its floor. */
    @GameTest(template = "empty_3x3x3")
    public static void lightsGlowUnderWater(GameTestHelper h) {
        BlockPos floor = new BlockPos(1, 0, 1);
        BlockPos anemone = floor.above(), jelly = anemone.above();
        h.setBlock(floor, Blocks.SAND);
        // Waterlogged, so the anemone holds water as it would when placed under the sea.
        h.setBlock(anemone, Lumen.ANEMONE.get().defaultBlockState()
                .setValue(LumenBlock.WATERLOGGED, true));
        h.setBlock(jelly, Lumen.JELLY.get().defaultBlockState()
                .setValue(LumenBlock.WATERLOGGED, true));

        // The anemone on the floor glows; the jelly drifting above it glows harder.
        h.assertTrue(h.getBlockState(anemone).getLightEmission(h.getLevel(), h.absolutePos(anemone)) >= 8,
                "the anemone glows");
        // Lower bounds: at least 8 for the anemone and 10 for the jelly.
        h.assertTrue(h.getBlockState(jelly).getLightEmission(h.getLevel(), h.absolutePos(jelly)) >= 10,
                "the jelly glows");

        // Underwater means swimmable: glowing yet holding water, shape empty.
        h.assertTrue(!h.getBlockState(jelly).getFluidState().isEmpty(), "the jelly is in water");
        h.assertTrue(h.getBlockState(jelly).getCollisionShape(h.getLevel(), h.absolutePos(jelly)).isEmpty(),
                "you swim through a jelly");

        // Pull the floor and the anemone breaks, leaving its water behind.
        h.setBlock(floor, Blocks.AIR);
        // The floor update is delivered by hand, both as a neighbour change and as a shape update
        // from below. This lets the anemone react at once, not on a later tick.
        h.getLevel().neighborChanged(h.absolutePos(anemone), Blocks.AIR, h.absolutePos(floor));
        h.getLevel().setBlock(h.absolutePos(anemone),
                h.getBlockState(anemone).updateShape(Direction.DOWN, Blocks.AIR.defaultBlockState(),
                        h.getLevel(), h.absolutePos(anemone), h.absolutePos(floor)), Block.UPDATE_ALL);
        // The anemone is gone and its waterlogged state leaves a water source in its place.
        h.assertBlockPresent(Blocks.WATER, anemone);
        h.succeed();
    }

    /** Every colour variant is here, glows like its base, and is swimmable. */
    @GameTest(template = "empty_3x3x3")
    public static void everyColourGlows(GameTestHelper h) {
        // Every variant is placed on sand at the same spot, so each one stands on a floor.
        BlockPos floor = new BlockPos(1, 0, 1), at = floor.above();
        h.setBlock(floor, Blocks.SAND);
        for (Map.Entry<String, List<DeferredBlock<LumenBlock>>> e : Lumen.COLOURS.entrySet()) {
            // Each family holds index 0 plus one entry per hue.
            h.assertTrue(e.getValue().size() == Lumen.HUES.size() + 1,
                    e.getKey() + ": " + e.getValue().size() + " colours");
            // The reference light comes from the default, unwaterlogged state of entry 0.
            // Waterlogging must therefore leave light unchanged.
            int light = e.getValue().get(0).get().defaultBlockState()
                    .getLightEmission(h.getLevel(), h.absolutePos(at));
            for (DeferredBlock<LumenBlock> v : e.getValue()) {
                // Each variant overwrites the last at the same position, so only one is present at
                // a time.
                h.setBlock(at, v.get().defaultBlockState().setValue(LumenBlock.WATERLOGGED, true));
                h.assertTrue(h.getBlockState(at).getLightEmission(h.getLevel(), h.absolutePos(at)) == light,
                        v.getId() + " glows like its base");
                h.assertTrue(!h.getBlockState(at).getFluidState().isEmpty(),
                        v.getId() + " stays in the water");
                h.assertTrue(h.getBlockState(at).getCollisionShape(h.getLevel(), h.absolutePos(at)).isEmpty(),
                        v.getId() + " is swum through");
            }
        }
        h.succeed();
    }
}
