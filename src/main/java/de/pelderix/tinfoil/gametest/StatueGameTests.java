/*
 * Game tests for the statue pipeline. They check that the shipped schemes load, build and place a
 * pristine standing statue to check its plinth and height, and plan a one-cell model under each
 * facing to check the rotation. Planning takes absolute positions from absolutePos, while the
 * helper's assertions take positions relative to the test structure.
 */
package de.pelderix.tinfoil.gametest;

import de.pelderix.tinfoil.Tinfoil;
import de.pelderix.tinfoil.logic.statue.StatueBuilder;
import de.pelderix.tinfoil.logic.statue.StatueOptions;
import de.pelderix.tinfoil.logic.statue.VoxelModel;
import de.pelderix.tinfoil.registry.FamilyBlocks;
import de.pelderix.tinfoil.statue.SkinSource;
import de.pelderix.tinfoil.statue.StatuePlacer;
import de.pelderix.tinfoil.statue.StatueScheme;
import de.pelderix.tinfoil.statue.StatueSchemes;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * The colossus stands where you meant it to stand.
 */
@GameTestHolder("tinfoil")
@PrefixGameTestTemplate(false)
public final class StatueGameTests {
    /**
     * Template name shared by every test here.
     */
    private static final String ROOM = "empty_32x40x32";

    @GameTest(template = ROOM)
    public static void shippedSchemesLoad(GameTestHelper h) {
        // Each missing scheme fails the test with its own path.
        for (String path : List.of("atlantean_marble", "bermuda_stone", "megalith_limestone")) {
            if (StatueSchemes.INSTANCE.get(Tinfoil.id(path)).isEmpty())
                h.fail("Statue scheme missing: " + path);
        }
        h.succeed();
    }

    @GameTest(template = ROOM)
    public static void pristineColossusStandsOnItsPlinth(GameTestHelper h) {
        // orElseThrow errors out here if the scheme is missing; shippedSchemesLoad reports that
        // case by name.
        StatueScheme scheme = StatueSchemes.INSTANCE.get(Tinfoil.id("atlantean_marble")).orElseThrow();
        StatueOptions opt = new StatueOptions(StatueOptions.State.PRISTINE, StatueOptions.Pose.STANDING, 1,
                scheme.shades().size(), 1L);

        VoxelModel model = StatueBuilder.build(SkinSource.defaultSkin("test").skin(), opt);
        // Relative to the test structure; it is converted with absolutePos for planning, and the
        // offsets below stay relative because the helper's assertions expect that.
        BlockPos origin = new BlockPos(16, 0, 16);
        // Planning and placing are separate steps, so blocks appear only after placeNow.
        var placements = StatuePlacer.plan(model, scheme, h.absolutePos(origin), Direction.SOUTH);
        StatuePlacer.placeNow(h.getLevel(), placements);

        // The plinth at the model's low corner, the head's top at y 33
        int[] b = model.bounds();
        // The bricks sit on the plinth layer at y 0, and the chiseled block stands directly above
        // at y 1.
        h.assertBlockPresent(FamilyBlocks.BLOCKS.get("atlantean_marble_bricks").get(),
                origin.offset(b[0], 0, b[2]));
        h.assertBlockPresent(FamilyBlocks.BLOCKS.get("chiseled_atlantean_marble").get(),
                origin.offset(b[0], 1, b[2]));
        h.assertTrue(b[4] == 34, "expected the statue to reach y = 34, got " + b[4]);
        // Checks the column straight above the origin at x 0, z 0.
        h.assertTrue(!h.getBlockState(origin.offset(0, 33, 0)).isAir(),
                "the head's top should be solid");
        h.succeed();
    }

    @GameTest(template = ROOM)
    public static void facingRotatesTheFront(GameTestHelper h) {
        // The single cell lies three blocks along +z in model space.
        VoxelModel one = new VoxelModel();
        one.put(0, 0, 3, VoxelModel.Cell.CORE); // three in front of the origin

        StatueScheme scheme = StatueSchemes.INSTANCE.get(Tinfoil.id("atlantean_marble")).orElseThrow();
        BlockPos o = h.absolutePos(new BlockPos(16, 1, 16));

        // South is +z, so with SOUTH the model's +z maps straight onto the world, and each other
        // facing must turn that same cell to three blocks its way. The model has one cell, so the
        // first planned placement is read.
        h.assertTrue(StatuePlacer.plan(one, scheme, o, Direction.SOUTH).getFirst().pos().equals(o.south(3)), "south");
        h.assertTrue(StatuePlacer.plan(one, scheme, o, Direction.NORTH).getFirst().pos().equals(o.north(3)), "north");
        h.assertTrue(StatuePlacer.plan(one, scheme, o, Direction.EAST).getFirst().pos().equals(o.east(3)), "east");
        h.assertTrue(StatuePlacer.plan(one, scheme, o, Direction.WEST).getFirst().pos().equals(o.west(3)), "west");
        h.succeed();
    }
}
