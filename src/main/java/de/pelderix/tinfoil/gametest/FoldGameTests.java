package de.pelderix.tinfoil.gametest;

import de.pelderix.tinfoil.Tinfoil;
import de.pelderix.tinfoil.fold.FoldArea;
import de.pelderix.tinfoil.fold.FoldJob;
import de.pelderix.tinfoil.fold.FoldJobs;
import de.pelderix.tinfoil.fold.Undo;
import de.pelderix.tinfoil.intro.ArrivalSite;
import de.pelderix.tinfoil.registry.ModRegistry;

import java.io.IOException;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("tinfoil")
@PrefixGameTestTemplate(false)
public final class FoldGameTests {

    /**
     * The top() scan below starts at y=39, the last row of this 40-high room.
     */
    private static final String ROOM = "empty_32x40x32";
    // Template-local heights: a grass floor at y=4 over stone, and the raised base's grass top at y=18.
    static final int FLOOR = 4;
    /**
     * In scene(), stone fills y=1..3 and grass sits at y=4. The plateau is stone from 4 to 17,
     * with grass at 18.
     */
    static final int BASE = 18;

    /**
     * Fills the room with a stone floor and an 8x8 raised base in the middle, and returns a fold
     * area whose mask covers the base.
     */
    static FoldArea scene(GameTestHelper h) {
        for (int x = 0; x < 32; x++) {
            for (int z = 0; z < 32; z++) {
                for (int y = 1; y < FLOOR; y++) {
                    h.setBlock(x, y, z, Blocks.STONE);
                }
                h.setBlock(x, FLOOR, z, Blocks.GRASS_BLOCK);
                // Plateau over 12..19 x 12..19.
                if (x >= 12 && x < 20 && z >= 12 && z < 20) {
                    for (int y = FLOOR; y <= BASE; y++) {
                        h.setBlock(x, y, z, y == BASE ? Blocks.GRASS_BLOCK : Blocks.STONE);
                    }
                }
            }
        }
        // The area starts at local (4,4) and is 24x24, so it covers local x,z 4..27. The unused y
        // is 0.
        BlockPos o = h.absolutePos(new BlockPos(FLOOR, 0, FLOOR));
        int w = 24, d = 24;
        boolean[] mask = new boolean[w * d];
        for (int z = 8; z < 16; z++) { // the masked patch is the 8x8 inside the 24x24 area
            for (int x = 8; x < 16; x++) {
                // The mask is row-major, with index z * w + x. Area cells 8..15 are local 12..19,
                // exactly the plateau.
                mask[z * w + x] = true;
            }
        }
        return new FoldArea("test", o.getX(), o.getZ(), w, d, mask, FLOOR * 2);
    }

    /** Top solid block of a column in template-local coordinates. */
    static int top(GameTestHelper h, int x, int z) {
        // Fluids are skipped, waterlogged blocks included, so a pond surface never counts as
        // ground. It returns -1 for an empty column.
        for (int y = 39; y > 0; y--) {
            BlockState s = h.getBlockState(new BlockPos(x, y, z));
            if (!s.isAir() && s.getFluidState().isEmpty() && s.isSolid()) {
                return y;
            }
        }
        return -1;
    }

    @GameTest(template = ROOM, timeoutTicks = 400)
    public static void raisedBaseGetsAPlateauAndUndoRestoresIt(GameTestHelper h) {
        FoldArea area = scene(h);
        // The name is keyed to this test's world position, so undo records from tests run side by
        // side never share a name.
        String name = "gametest_" + h.absolutePos(BlockPos.ZERO).asLong();

        // The checks below read the world straight after this call, so the job must be done by the
        // time it returns.
        FoldJob job = FoldJobs.runNow(h.getLevel(), area, name, msg -> { });

        // The masked base stays put ...
        for (int x = 12; x < 20; x++) {
            for (int z = 12; z < 20; z++) {
                h.assertTrue(top(h, x, z) == BASE, "mask changed at " + x + "," + z);
            }
        }
        // ... the lip right next to the base rises almost to its height ...
        h.assertTrue(top(h, 11, 16) >= BASE - 1,
                "lip next to the base: " + top(h, 11, 16)
                        + " plan " + job.describe(7, 12) + " / base " + job.describe(8, 12));
        // ... and further out the cliff steps down again.
        h.assertTrue(top(h, 5, 16) < BASE, "cliff steps down: " + top(h, 5, 16));
        // The band was raised above the floor.
        h.assertTrue(top(h, 11, 16) > FLOOR, "the band was raised");

        // The band is painted with the Ley Seam biome in the world itself.
        ResourceKey<Biome> ley = ResourceKey.create(Registries.BIOME, Tinfoil.id("ley_seam"));
        BlockPos bandAt = h.absolutePos(new BlockPos(8, top(h, 8, 16), 16));
        BlockPos baseAt = h.absolutePos(new BlockPos(16, BASE, 16));
        // getNoiseBiome works in quart cells of 4x4x4 blocks. QuartPos.fromBlock turns block
        // coordinates into them, so 16 becomes 4.
        Function<BlockPos, Holder<Biome>> cell = p -> h.getLevel().getNoiseBiome(
                QuartPos.fromBlock(p.getX()), QuartPos.fromBlock(p.getY()), QuartPos.fromBlock(p.getZ()));
        // The base's biome is read before the undo, to prove the painting stopped at the mask.
        Holder<Biome> before = cell.apply(baseAt);
        h.assertTrue(cell.apply(bandAt).is(ley), "the band is the Ley Seam: " + cell.apply(bandAt).unwrapKey()
                + " (" + job.paintedCells() + " cells painted, at " + bandAt + ")");
        // The base keeps its biome.
        h.assertTrue(!before.is(ley), "the base keeps its biome");

        // Undo: everything back, floor and base, terrain and biome.
        try {
            // Undo looks the record up by the same name the fold was run under.
            int restored = Undo.restore(h.getLevel(), name);
            h.assertTrue(restored > 0, "restored " + restored);
        } catch (IOException e) {
            h.fail("undo: " + e);
        }
        h.assertTrue(top(h, 11, 16) == FLOOR, "after undo the floor is back: " + top(h, 11, 16));
        h.assertTrue(!cell.apply(bandAt).is(ley), "after undo the band has its old biome");
        h.assertTrue(top(h, 15, 15) == BASE, "base still there after undo");
        h.succeed();
    }

    @GameTest(template = ROOM)
    public static void foldBlocksExist(GameTestHelper h) {
        // The old mist id resolves to air, and signal moss glows.
        h.setBlock(2, 1, 1, Blocks.STONE);
        h.setBlock(1, 1, 2, ModRegistry.SIGNAL_MOSS.get().defaultBlockState()
                .setValue(MultifaceBlock.getFaceProperty(Direction.SOUTH), true));
        h.assertTrue(BuiltInRegistries.BLOCK.get(Tinfoil.id("fall_mist")) == Blocks.AIR, "old mist loads as air");
        h.assertTrue(h.getBlockState(new BlockPos(1, 1, 2)).getLightEmission() == 5, "signal moss glows");
        h.succeed();
    }

    /**
     * A fold must leave the crash site alone: the wreck stays standing and the band round the
     * site is not reshaped.
     */
    @GameTest(template = ROOM, timeoutTicks = 400)
    public static void aFoldLeavesTheCrashSiteAlone(GameTestHelper h) {
        FoldArea area = scene(h);
        // Point the arrival site at a wreck inside the room for the duration of the fold.
        ArrivalSite site = ArrivalSite.get(h.getLevel().getServer());
        // The arrival site is server-wide. It is put back in the finally below, so a failed fold
        // does not leave it pointing into this room for later tests.
        BlockPos wasPos = site.pos(), wasWake = site.wake();
        BlockPos wreck = new BlockPos(6, FLOOR + 1, 6);
        for (int y = FLOOR + 1; y <= FLOOR + 3; y++) {
            h.setBlock(new BlockPos(6, y, 6), Blocks.IRON_BLOCK); // a small iron wreck on the floor
        }
        // The wreck column is local (6,5..7,6). The second position is set ten blocks south and
        // one east of it. Both are converted to absolute.
        site.set(h.absolutePos(wreck), h.absolutePos(wreck.offset(1, 0, 10)));
        try {
            FoldJobs.runNow(h.getLevel(), area, "gametest_crash_" + h.absolutePos(BlockPos.ZERO).asLong(), msg -> { });
        } finally {
            site.set(wasPos, wasWake);
        }
        // The wreck is still standing, untouched all the way up.
        for (int y = FLOOR + 1; y <= FLOOR + 3; y++) {
            h.assertBlockPresent(Blocks.IRON_BLOCK, new BlockPos(6, y, 6));
        }
        // And the lip next to the plateau stayed down.
        h.assertTrue(top(h, 11, 16) == FLOOR, "the band round the site wasn't reshaped: " + top(h, 11, 16));
        h.assertTrue(top(h, 15, 15) == BASE, "the base is still there");
        h.succeed();
    }

    /**
     * A pool of water standing on the floor outside the base: after the fold no still water may
     * stand with a side or its bottom open to air.
     */
    @GameTest(template = ROOM, timeoutTicks = 400)
    public static void perchedWaterIsDrained(GameTestHelper h) {
        FoldArea area = scene(h);
        // A 3x3 pool, four blocks deep.
        for (int x = 5; x <= 7; x++) {
            for (int z = 24; z <= 26; z++) {
                for (int y = 5; y <= 8; y++) {
                    h.setBlock(x, y, z, Blocks.WATER);
                }
            }
        }
        // Sea level at the room's floor for this run.
        FoldJob.testSeaLevel = h.absolutePos(new BlockPos(0, FLOOR, 0)).getY();
        try {
            FoldJobs.runNow(h.getLevel(), area, "gametest_perched_" + h.absolutePos(BlockPos.ZERO).asLong(), msg -> { });
        } finally {
            FoldJob.testSeaLevel = Integer.MIN_VALUE;
        }
        // No water source may be left with an open side or an open bottom.
        for (int x = 4; x <= 8; x++) {
            for (int z = 23; z <= 27; z++) {
                for (int y = 5; y <= 10; y++) {
                    BlockPos p = new BlockPos(x, y, z);
                    BlockState st = h.getBlockState(p);
                    if (st.is(Blocks.WATER) && st.getFluidState().isSource()) {
                        // UP is left out on purpose: a surface open to the sky is allowed.
                        for (Direction d : new Direction[]{Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST,
                                Direction.DOWN}) {
                            h.assertTrue(!h.getBlockState(p.relative(d)).isAir(),
                                    "still water stands open at " + p + " (" + d + ")");
                        }
                    }
                }
            }
        }
        h.succeed();
    }

    /**
     * A sunken base inside a hill with a pond on top: after the fold carves the hill, no still
     * water may stand with a face open to air, except where the job pours.
     */
    @GameTest(template = ROOM, timeoutTicks = 400)
    public static void aCarvedHillLeavesNoWaterTower(GameTestHelper h) {
        // The hill stands above the plateau height of the other tests (20 against 18). The base
        // sits 14 blocks below it.
        final int base = 6, hill = 20;
        // A low base surrounded by a hill, all stone with grass on top.
        for (int x = 0; x < 32; x++) {
            for (int z = 0; z < 32; z++) {
                boolean in = x >= 12 && x < 20 && z >= 12 && z < 20;
                int top = in ? base : hill;
                for (int y = 1; y <= top; y++) {
                    h.setBlock(x, y, z, y == top ? Blocks.GRASS_BLOCK : Blocks.STONE);
                }
            }
        }
        // A pond on the hill next to the base.
        for (int x = 10; x <= 11; x++) {
            for (int z = 13; z <= 17; z++) {
                // The pond replaces the hill's grass top at y=20, right beside the base edge at
                // x=12.
                h.setBlock(x, hill, z, Blocks.WATER);
            }
        }
        BlockPos o = h.absolutePos(new BlockPos(FLOOR, 0, FLOOR));
        int w = 24, d = 24;
        boolean[] mask = new boolean[w * d];
        for (int z = 8; z < 16; z++) {
            for (int x = 8; x < 16; x++) {
                mask[z * w + x] = true;
            }
        }
        FoldArea area = new FoldArea("test", o.getX(), o.getZ(), w, d, mask, FLOOR * 2);

        // Sea level at y=4 for this run.
        FoldJob.testSeaLevel = h.absolutePos(new BlockPos(0, FLOOR, 0)).getY();
        FoldJob job;
        try {
            job = FoldJobs.runNow(h.getLevel(), area, "gametest_hill_" + h.absolutePos(BlockPos.ZERO).asLong(), msg -> { });
        } finally {
            FoldJob.testSeaLevel = Integer.MIN_VALUE;
        }

        // No still water may stand with an open face, except at the job's pour points.
        int still = 0;
        StringBuilder at = new StringBuilder();
        for (int x = 0; x < 32; x++) {
            for (int z = 0; z < 32; z++) {
                for (int y = FLOOR + 1; y < 39; y++) {
                    BlockPos p = new BlockPos(x, y, z);
                    BlockState st = h.getBlockState(p);
                    // Pour points are compared in absolute coordinates, and only those are exempt.
                    if (st.is(Blocks.WATER) && st.getFluidState().isSource() && !job.pours(h.absolutePos(p))) {
                        for (Direction dir : new Direction[]{Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST,
                                Direction.DOWN}) {
                            if (h.getBlockState(p.relative(dir)).isAir()) {
                                still++;
                                // Only the message is capped, at about 300 characters. The count
                                // keeps going.
                                if (at.length() < 300) {
                                    at.append(p.toShortString()).append(' ').append(dir).append("; ");
                                }
                                // A block open on several sides is counted once.
                                break;
                            }
                        }
                    }
                }
            }
        }
        Tinfoil.LOGGER.info("hill test: {} drained, pond now {}", job.drained(), h.getBlockState(new BlockPos(10, 20, 15)));
        h.assertTrue(still == 0, still + " still water blocks stand open (" + job.drained() + " drained): " + at);
        h.succeed();
    }

    /**
     * Loose blocks high in the air are cleared by a fold, a grounded tree stays, and nothing is
     * left floating alone.
     */
    @GameTest(template = ROOM, timeoutTicks = 400)
    public static void foldLeavesNothingFloating(GameTestHelper h) {
        FoldArea area = scene(h);
        // A loose cobblestone and a persistent leaf high up in the air.
        h.setBlock(new BlockPos(10, 32, 15), Blocks.COBBLESTONE);
        // The two loose blocks touch each other, so the "floats alone" check below would pass
        // them. They need the explicit check above it. PERSISTENT stops the leaf from decaying, so
        // only the fold can remove it.
        h.setBlock(new BlockPos(10, 32, 16), Blocks.OAK_LEAVES.defaultBlockState()
                .setValue(LeavesBlock.PERSISTENT, true));
        // A small tree standing on the floor.
        for (int y = FLOOR + 1; y <= FLOOR + 3; y++) {
            h.setBlock(new BlockPos(26, y, 26), Blocks.OAK_LOG);
        }

        String name = "gametest_loose_" + h.absolutePos(BlockPos.ZERO).asLong();
        FoldJob job = FoldJobs.runNow(h.getLevel(), area, name, msg -> { });

        // Both loose blocks are gone.
        if (!h.getBlockState(new BlockPos(10, 32, 15)).isAir() || !h.getBlockState(new BlockPos(10, 32, 16)).isAir()) {
            StringBuilder around = new StringBuilder();
            for (Direction d : Direction.values()) {
                around.append(d).append('=').append(h.getBlockState(new BlockPos(10, 32, 15).relative(d)).getBlock()).append(' ');
                around.append(d).append("'=").append(h.getBlockState(new BlockPos(10, 32, 16).relative(d)).getBlock()).append(' ');
            }
            // Local (10,15) and (10,16) are area columns (6,11) and (6,12).
            h.fail("floating junk cleared: still " + h.getBlockState(new BlockPos(10, 32, 15))
                    + " / " + h.getBlockState(new BlockPos(10, 32, 16))
                    + "; around " + around
                    + " plan " + job.describe(6, 11) + " / " + job.describe(6, 12));
        }
        // The grounded tree is still somewhere in its column.
        boolean tree = false;
        // The whole column is searched because the fold may have moved the tree up or down.
        for (int y = 1; y < 40; y++) {
            tree |= h.getBlockState(new BlockPos(26, y, 26)).is(Blocks.OAK_LOG);
        }
        h.assertTrue(tree, "the grounded tree is still there");
        // And nothing else is left alone in the air: every solid block touches something.
        for (int x = 0; x < 32; x++) {
            for (int z = 0; z < 32; z++) {
                for (int y = FLOOR + 1; y < 39; y++) {
                    BlockPos p = new BlockPos(x, y, z);
                    BlockState st = h.getBlockState(p);
                    // Lily pads rest only on water, and water is not counted as support in the
                    // neighbour check below.
                    if (st.isAir() || !st.getFluidState().isEmpty() || st.is(Blocks.LILY_PAD)) {
                        continue;
                    }
                    boolean touches = false;
                    for (Direction d : Direction.values()) {
                        BlockState n = h.getBlockState(p.relative(d));
                        touches |= !n.isAir() && n.getFluidState().isEmpty();
                    }
                    h.assertTrue(touches, "a block floats alone at " + p + ": " + st);
                }
            }
        }
        h.succeed();
    }

    /**
     * A 2x2 dark oak trunk next to the base: if any of its columns is reshaped, the whole tree
     * goes; otherwise it stays whole.
     */
    @GameTest(template = ROOM, timeoutTicks = 400)
    public static void treesOnReshapedGroundAreFelledWhole(GameTestHelper h) {
        FoldArea area = scene(h);
        // The trunk is 2x2 over nine rows, 5..13, giving 36 logs. Its columns, local x 9..10 and z
        // 15..16, are area (5..6, 11..12).
        for (int y = 5; y <= 13; y++) {
            for (int dx = 0; dx < 2; dx++) {
                for (int dz = 0; dz < 2; dz++) {
                    h.setBlock(new BlockPos(9 + dx, y, 15 + dz), Blocks.DARK_OAK_LOG);
                }
            }
        }

        String name = "gametest_trees_" + h.absolutePos(BlockPos.ZERO).asLong();
        FoldJob job = FoldJobs.runNow(h.getLevel(), area, name, msg -> { });

        int logs = 0;
        for (int x = 0; x < 32; x++) {
            for (int z = 0; z < 32; z++) {
                for (int y = 1; y < 39; y++) {
                    if (h.getBlockState(new BlockPos(x, y, z)).is(Blocks.DARK_OAK_LOG)) {
                        logs++;
                    }
                }
            }
        }
        // A column with no target in the plan was left as it was.
        boolean reshaped = false;
        for (int dx = 0; dx < 2; dx++) {
            for (int dz = 0; dz < 2; dz++) {
                // -2147483648 is Integer.MIN_VALUE as printed. A column shows it when the plan
                // gives it no target, so any other target means the column was reshaped.
                reshaped |= !job.describe(5 + dx, 11 + dz).contains("target=-2147483648");
            }
        }
        h.assertTrue(reshaped ? logs == 0 : logs == 36,
                "the tree went whole or stayed whole, never half: " + logs + " logs left, reshaped " + reshaped);
        h.succeed();
    }

    /** A huge red mushroom next to the base goes whole or stays whole, stem and cap together. */
    @GameTest(template = ROOM, timeoutTicks = 400)
    public static void hugeMushroomsGoWhole(GameTestHelper h) {
        FoldArea area = scene(h);
        // The stem is 6 blocks, y 5..10. The cap is a 5x5 layer at y=11, so 25 blocks, matching
        // the 6 and 25 checked below.
        for (int y = 5; y <= 10; y++) {
            h.setBlock(new BlockPos(9, y, 15), Blocks.MUSHROOM_STEM);
        }
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                h.setBlock(new BlockPos(9 + dx, 11, 15 + dz), Blocks.RED_MUSHROOM_BLOCK);
            }
        }

        String name = "gametest_shroom_" + h.absolutePos(BlockPos.ZERO).asLong();
        FoldJob job = FoldJobs.runNow(h.getLevel(), area, name, msg -> { });

        int stem = 0, cap = 0;
        for (int x = 0; x < 32; x++) {
            for (int z = 0; z < 32; z++) {
                for (int y = 1; y < 39; y++) {
                    BlockState st = h.getBlockState(new BlockPos(x, y, z));
                    if (st.is(Blocks.MUSHROOM_STEM)) {
                        stem++;
                    }
                    if (st.is(Blocks.RED_MUSHROOM_BLOCK)) {
                        cap++;
                    }
                }
            }
        }
        // Only the stem column is looked at. The result only goes into the failure message.
        boolean reshaped = !job.describe(5, 11).contains("target=-2147483648");
        h.assertTrue(stem == 0 && cap == 0 || stem == 6 && cap == 25,
                "the mushroom went whole or stayed whole: " + stem + " stem, " + cap
                        + " cap left, its stem column reshaped " + reshaped);
        h.succeed();
    }

    /**
     * Two spruce trunks joined by a horizontal log at the top, one standing on the base and one
     * on the lip: the tree on the base stays whole, the one on the lip goes or stays whole.
     */
    @GameTest(template = ROOM, timeoutTicks = 400)
    public static void joinedTreesAreDecidedPerTrunk(GameTestHelper h) {
        FoldArea area = scene(h);
        int top = 26;
        // The trunk on the base runs from just above its grass, y 19..26: 26 - 18 = 8 logs.
        for (int y = 19; y <= top; y++) {
            h.setBlock(new BlockPos(14, y, 15), Blocks.SPRUCE_LOG);
        }
        for (int y = 5; y <= top; y++) {
            // The trunk on the lip starts just above the floor, y 5..26: 26 - 4 = 22 logs. Its
            // column, local (9,15), is area (5,11).
            h.setBlock(new BlockPos(9, y, 15), Blocks.SPRUCE_LOG);
        }
        // The bridge between the two trunks.
        for (int x = 10; x <= 13; x++) {
            h.setBlock(new BlockPos(x, top, 15), Blocks.SPRUCE_LOG.defaultBlockState()
                    .setValue(RotatedPillarBlock.AXIS, Direction.Axis.X));
        }

        String name = "gametest_joined_" + h.absolutePos(BlockPos.ZERO).asLong();
        FoldJob job = FoldJobs.runNow(h.getLevel(), area, name, msg -> { });

        int inBase = 0, onLip = 0;
        // Only the two trunk columns are counted. The bridge logs at x 10..13 are left out either
        // way.
        for (int y = 1; y < 39; y++) {
            if (h.getBlockState(new BlockPos(14, y, 15)).is(Blocks.SPRUCE_LOG)) {
                inBase++;
            }
            if (h.getBlockState(new BlockPos(9, y, 15)).is(Blocks.SPRUCE_LOG)) {
                onLip++;
            }
        }
        boolean reshaped = !job.describe(5, 11).contains("target=-2147483648");
        h.assertTrue(inBase == top - BASE, "the tree in the base stays whole: " + inBase);
        h.assertTrue(reshaped ? onLip == 0 : onLip == top - FLOOR,
                "the tree on the lip went whole or stayed whole: " + onLip + ", reshaped " + reshaped);
        h.succeed();
    }
}
