package de.pelderix.tinfoil.fold;

import de.pelderix.tinfoil.logic.fold.FoldPlanner;
import de.pelderix.tinfoil.logic.fold.Tuning;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** Tests für den Fold-Stil: kahle Wände, Standwerte, Regenwald, Prüfung und Setzen. */
@GameTestHolder("tinfoil")
@PrefixGameTestTemplate(false)
public final class FoldStyleGameTests {

    // -------------------------------------------------------------------------------------
    // Wände, Standwerte, Regenwald
    // -------------------------------------------------------------------------------------

    /** Eine hohe Wand wird bloßer Stein (unter y 0 Tiefenschiefer); ein Brett mitten in der
     *  Wand bleibt stehen. */
    @GameTest(template = "empty_3x3x3")
    public static void tallFacesAreBareStone(GameTestHelper h) {
        // eine Wand aus lauter Verschiedenem, vom Boden aufwärts
        BlockState[] wall = {
            Blocks.DIRT.defaultBlockState(), Blocks.GRANITE.defaultBlockState(),
            Blocks.IRON_ORE.defaultBlockState(), Blocks.MOSSY_COBBLESTONE.defaultBlockState(),
            Blocks.OAK_PLANKS.defaultBlockState(),
        };
        // The y < 3 cap keeps the column inside the 3×3×3 template, so only the first three states
        // are placed, at relative y 1 to 3. The rest of the array is never used.
        for (int y = 0; y < wall.length && y < 3; y++) h.setBlock(1, y + 1, 1, wall[y]);

        var o = h.absolutePos(BlockPos.ZERO);
        // The base mask holds one flag per column, 3 × 3 = 9, none of them set.
        FoldArea area = new FoldArea("test", o.getX(), o.getZ(), 3, 3, new boolean[9], 1);
        // The position in the name keeps each test placement's job apart. The callback ignores
        // what it gets.
        FoldJob job = new FoldJob(h.getLevel(), area, "gametest_face_" + o.asLong(), false, m -> {});
        var col = h.absolutePos(new BlockPos(1, 1, 1));

        // die ganze Wand wird Stein
        job.growth.bareFace(col.getX(), col.getZ(), col.getY(), col.getY() + 2);
        // The expected block depends on the absolute height the template was placed at, so it is
        // read from the column instead of being fixed.
        Block face = col.getY() < 0 ? Blocks.DEEPSLATE : Blocks.STONE;
        for (int y = 1; y <= 3; y++) h.assertBlockPresent(face, new BlockPos(1, y, 1));

        // ein Brett mitten in der Wand bleibt
        h.setBlock(1, 2, 1, Blocks.OAK_PLANKS);
        // Only the plank in the middle is asserted after this second pass.
        job.growth.bareFace(col.getX(), col.getZ(), col.getY(), col.getY() + 2);
        h.assertBlockPresent(Blocks.OAK_PLANKS, new BlockPos(1, 2, 1));
        h.succeed();
    }

    /** Die Standwerte: Stil 4, weite Ufer, flaches Wasser, kahle Wände, wenige Lichter und ein
     *  dichter Regenwald. */
    @GameTest(template = "empty_3x3x3")
    public static void calmDefaults(GameTestHelper h) {
        Tuning t = Tuning.DEFAULT;
        h.assertTrue(t.style() == 4, "style " + t.style());
        // das Ufer ist ein langer Übergang von der Basis bis ins Wasser
        h.assertTrue(t.shoreMin() >= 32 && t.shoreMax() >= 64,
            "a wide ramp from the base to the water: " + t);
        h.assertTrue(t.dropMin() + t.dropRange() <= 6, "the water lies a few below the land: " + t);
        h.assertTrue(t.bareCliff() <= 8 && t.slopeRun() >= 2.0, "bare stone faces, gentle slopes: " + t);
        // die Lichter stehen weit auseinander
        h.assertTrue(t.lightSpacing() >= 24, "the lights cluster in a few reefs: " + t);
        // der Regenwald: viele Riesen, geschlossenes Dach, Unterbusch
        h.assertTrue(t.giantRarity() <= 200 && t.canopyRarity() <= 50
                && t.jungleRarity() <= 60 && t.bushRarity() <= 20,
            "a dense rainforest: giants, a closed canopy, an understory: " + t);
        h.succeed();
    }

    /** Die Tropenbäume: ein Riese wächst ganz mit Stamm, Krone und Brettwurzeln, und ein
     *  mittlerer Baum steht auch im seichten Wasser. */
    @GameTest(template = "empty_32x40x32", timeoutTicks = 200)
    public static void rainforestTreesGrowWhole(GameTestHelper h) {
        // Stone at y 1 and grass at y 2 give flat ground whose first free layer is y 3, where the
        // trees are planted.
        for (int x = 0; x < 32; x++) for (int z = 0; z < 32; z++) {
            h.setBlock(x, 1, z, Blocks.STONE);
            h.setBlock(x, 2, z, Blocks.GRASS_BLOCK);
        }
        // eine seichte Lagune in der Ecke: Schlamm statt Gras, zwei Blöcke Wasser darüber
        for (int x = 24; x < 30; x++) for (int z = 4; z < 10; z++) {
            h.setBlock(x, 2, z, Blocks.MUD);
            h.setBlock(x, 3, z, Blocks.WATER);
            h.setBlock(x, 4, z, Blocks.WATER);
        }
        var o = h.absolutePos(BlockPos.ZERO);
        // 32 × 32 = 1024 columns in the mask, none in the base.
        FoldArea area = new FoldArea("test", o.getX(), o.getZ(), 32, 32, new boolean[1024], 8);
        FoldJob job = new FoldJob(h.getLevel(), area, "gametest_forest_" + o.asLong(), false, m -> {});

        // ein Riese auf offenem Grund: der Stamm 2×2, mindestens 16 hoch
        h.assertTrue(job.growth.giant(h.absolutePos(new BlockPos(10, 3, 10)), 12345L),
            "the giant fits on open ground");
        // y 3 to 18 is sixteen layers. The trunk occupies x and z 10 and 11.
        for (int y = 3; y < 19; y++) for (int dx = 0; dx <= 1; dx++) for (int dz = 0; dz <= 1; dz++)
            h.assertBlockPresent(Blocks.JUNGLE_LOG, new BlockPos(10 + dx, y, 10 + dz));
        int leaves = 0;
        // das Laub von Krone und Ästen im Umkreis des Stamms
        for (int x = 2; x < 20; x++) for (int z = 2; z < 20; z++) for (int y = 14; y < 39; y++)
            if (h.getBlockState(new BlockPos(x, y, z)).is(Blocks.JUNGLE_LEAVES)) leaves++;
        h.assertTrue(leaves > 60, "a broad crown and branch clouds: " + leaves + " leaves");
        // Brettwurzeln am Fuß: mindestens ein Stammblock neben dem Stamm auf Grundhöhe
        int roots = 0;
        // This is a 6 × 6 square at ground level around the trunk, minus the trunk's own 2 × 2.
        // Any log there counts as a root.
        for (int x = 8; x <= 13; x++) for (int z = 8; z <= 13; z++)
            if (!((x == 10 || x == 11) && (z == 10 || z == 11))
                    && h.getBlockState(new BlockPos(x, 3, z)).is(Blocks.JUNGLE_LOG)) roots++;
        h.assertTrue(roots > 0, "buttress roots at the foot");

        // ein mittlerer Baum in der Lagune: der Stamm steht im Wasser, daneben bleibt Wasser
        h.assertTrue(job.growth.canopyTree(h.absolutePos(new BlockPos(26, 3, 6)), 777L, true),
            "a tree stands in the shallows");
        // The trunk takes the place of the water in both lagoon layers.
        h.assertBlockPresent(Blocks.JUNGLE_LOG, new BlockPos(26, 3, 6));
        h.assertBlockPresent(Blocks.JUNGLE_LOG, new BlockPos(26, 4, 6));
        // The block beside the trunk must still be water, so planting does not clear the lagoon
        // around it.
        h.assertBlockPresent(Blocks.WATER, new BlockPos(27, 3, 6));
        h.succeed();
    }

    // -------------------------------------------------------------------------------------
    // Die Fold-Prüfung: schwebende Blöcke, Nadeln, Kronen in der Luft
    // -------------------------------------------------------------------------------------

    /** Die Prüfung findet einen schwebenden Haufen, eine Steinnadel und eine Krone ohne Stamm;
     *  ein Baum auf festem Grund zählt nicht. */
    @GameTest(template = "empty_32x40x32", timeoutTicks = 200)
    public static void foldCheckFindsFloatingBlocksAndPillars(GameTestHelper h) {
        for (int x = 0; x < 32; x++) for (int z = 0; z < 32; z++) {
            h.setBlock(x, 1, z, Blocks.STONE);
            h.setBlock(x, 2, z, Blocks.GRASS_BLOCK);
        }
        // ein Becken: Schlamm, eine Schicht Wasser darüber
        for (int x = 6; x < 26; x++) for (int z = 6; z < 26; z++) {
            h.setBlock(x, 2, z, Blocks.MUD);
            h.setBlock(x, 3, z, Blocks.WATER);
        }
        // eine Steinnadel aus dem Boden: zehn Blöcke senkrecht
        for (int y = 2; y < 12; y++) h.setBlock(10, y, 10, Blocks.STONE);
        // ein schwebender Haufen: sechs Erdblöcke ohne Halt
        for (int x = 18; x < 21; x++) for (int z = 18; z < 20; z++) h.setBlock(x, 9, z, Blocks.DIRT);
        // eine Krone in der Luft
        crown(h, 12, 14, 22);
        // ein Baum steht auf festem Grund
        for (int y = 3; y <= 7; y++) h.setBlock(28, y, 28, Blocks.OAK_LOG);
        // The grounded tree stands outside the basin at x and z 28, on grass.
        h.setBlock(28, 8, 28, Blocks.OAK_LEAVES);

        var o = h.absolutePos(BlockPos.ZERO);
        FoldArea area = new FoldArea("test", o.getX(), o.getZ(), 32, 32, new boolean[1024], 8);
        // FoldCheck.testFloor is static and shared, so it is set to the stone layer's absolute y
        // only for this run.
        FoldCheck.testFloor = h.absolutePos(new BlockPos(0, 1, 0)).getY();
        // The finally restores Integer.MIN_VALUE even when an assertion throws.
        try {
            FoldCheck.Result r = FoldCheck.run(h.getLevel(), area);
            h.assertTrue(r.floatingGroups() == 1 && r.floatingBlocks() == 6, "the hanging blob: " + r);
            h.assertTrue(r.pillars() == 1, "the stick of rock: " + r);
            // Only the crown over the sideways log counts. The tree at (28, 28) rests on the
            // ground.
            h.assertTrue(r.floatingTrees() == 1, "the crown in the air, not the whole tree: " + r);
        } finally { FoldCheck.testFloor = Integer.MIN_VALUE; }
        h.succeed();
    }

    // -------------------------------------------------------------------------------------
    // Das Setzen: was schwebt, wird abgeräumt
    // -------------------------------------------------------------------------------------

    /** Das Setzen räumt ab, was keinen Halt hat: Kronen ohne Stamm, lose Erde und Stein im
     *  Wasser. Was trägt oder getragen wird, bleibt stehen. */
    @GameTest(template = "empty_32x40x32", timeoutTicks = 200)
    public static void settleTakesWhatFloats(GameTestHelper h) {
        // Stein y1, Gras y2; ein Becken: Schlamm y2, Wasser y3-5
        for (int x = 0; x < 32; x++) for (int z = 0; z < 32; z++) {
            h.setBlock(x, 1, z, Blocks.STONE);
            h.setBlock(x, 2, z, Blocks.GRASS_BLOCK);
        }
        // The basin covers x and z 4 to 27, with water at y 3 to 5 above the mud.
        for (int x = 4; x < 28; x++) for (int z = 4; z < 28; z++) {
            h.setBlock(x, 2, z, Blocks.MUD);
            for (int y = 3; y <= 5; y++) h.setBlock(x, y, z, Blocks.WATER);
        }
        // ein Steinblock 3×3 mitten im Wasser
        for (int x = 6; x < 9; x++) for (int z = 6; z < 9; z++) h.setBlock(x, 4, z, Blocks.STONE);
        // ein Baum im Wasser: Erde y3, Stamm y4-6, Laub y7
        for (int y = 3; y <= 6; y++) h.setBlock(20, y, 20, y == 3 ? Blocks.DIRT : Blocks.JUNGLE_LOG);
        // Persistent leaves are exempt from vanilla leaf decay, so whether they stay depends only
        // on the settle code.
        h.setBlock(20, 7, 20, Blocks.JUNGLE_LEAVES.defaultBlockState()
            .setValue(LeavesBlock.PERSISTENT, true));
        h.setBlock(21, 7, 20, Blocks.JUNGLE_LEAVES.defaultBlockState()
            .setValue(LeavesBlock.PERSISTENT, true));
        h.setBlock(22, 7, 20, Blocks.DIRT);    // Erde, die nur am Laub hängt
        h.setBlock(23, 7, 20, Blocks.DIRT);
        // eine Steinnadel y3-8 im Wasser mit einem Überhang auf y8
        for (int y = 3; y <= 8; y++) h.setBlock(12, y, 20, Blocks.STONE);
        // The overhang juts sideways from the needle's top, out over the water.
        h.setBlock(13, 8, 20, Blocks.STONE);

        var o = h.absolutePos(BlockPos.ZERO);
        int n = 1024;
        // floor is the absolute y of relative y 2, the mud and grass layer. lv = floor + 3 is
        // relative y 5, the top water layer.
        int floor = h.absolutePos(new BlockPos(0, 2, 0)).getY();
        int lv = floor + 3;
        boolean[] base = new boolean[n];
        // die Spalten x 2 und 3 gehören zur Basis
        for (int k = 0; k < n; k++) base[k] = (k % 32 == 2) || (k % 32 == 3);
        FoldArea area = new FoldArea("test", o.getX(), o.getZ(), 32, 32, base, 8);
        FoldJob job = new FoldJob(h.getLevel(), area, "gametest_settle_" + o.asLong(), false, m -> {});

        // ein Plan von Hand: im Becken Wasser mit Spiegel lv, sonst keine Zone; nirgends ein Ziel
        var zone = new FoldPlanner.Zone[n];
        // Integer.MIN_VALUE marks no target height anywhere and, outside the basin, no water
        // level.
        int[] target = new int[n], water = new int[n];
        for (int i = 0; i < n; i++) {
            // i = z * 32 + x. For example, i = 100 is x 4, z 3, just outside the basin.
            int x = i % 32, z = i / 32;
            boolean in = x >= 4 && z >= 4 && x < 28 && z < 28;
            zone[i] = in ? FoldPlanner.Zone.WATER : FoldPlanner.Zone.NONE;
            target[i] = Integer.MIN_VALUE; water[i] = in ? lv : Integer.MIN_VALUE;
            job.heights[i] = floor;
        }
        // clone gives surveyed its own array, so later writes to heights leave it unchanged.
        job.surveyed = job.heights.clone();
        job.plan = new FoldPlanner.Plan(32, 32, target, water, zone, new float[n], new float[n]);

        // zwei Kronen in der Luft, loses Laub daneben und festes Laub am Rand
        crown(h, 8, 14, 14);
        // This crown's leaves span x 4 to 6, so the oak leaf at x 3 touches them and the
        // persistent leaf at x 2 lies in the base strip.
        crown(h, 5, 14, 20);
        // This oak leaf is not persistent and goes with the crown. The persistent jungle leaf
        // beside it stays.
        h.setBlock(3, 15, 20, Blocks.OAK_LEAVES);
        h.setBlock(2, 15, 20, Blocks.JUNGLE_LEAVES.defaultBlockState()
            .setValue(LeavesBlock.PERSISTENT, true));

        // Every chunk is settled before any crown pass starts. The counters checked below add up
        // over all chunks.
        for (var c : job.chunks) job.tidy.settleChunk(c);
        for (var c : job.chunks) job.tidy.crownsChunk(c);

        // beide Kronen sind fort
        h.assertBlockPresent(Blocks.AIR, new BlockPos(8, 14, 14));
        h.assertBlockPresent(Blocks.AIR, new BlockPos(9, 15, 14));
        h.assertBlockPresent(Blocks.AIR, new BlockPos(5, 14, 20));
        h.assertBlockPresent(Blocks.AIR, new BlockPos(3, 15, 20));
        h.assertBlockPresent(Blocks.JUNGLE_LEAVES, new BlockPos(2, 15, 20));   // festes Laub bleibt
        // The loose oak leaf goes with the second crown without raising the count.
        h.assertTrue(job.tidy.crowns == 2, "two floating crowns cleared: " + job.tidy.crowns);
        // das Laub auf dem Stamm bleibt
        h.assertBlockPresent(Blocks.JUNGLE_LEAVES, new BlockPos(20, 7, 20));
        // der Stein im Wasser wird Wasser
        for (int x = 6; x < 9; x++) for (int z = 6; z < 9; z++)
            h.assertBlockPresent(Blocks.WATER, new BlockPos(x, 4, z));
        // die lose Erde ist fort, Stamm und Überhang der Nadel bleiben
        h.assertBlockPresent(Blocks.AIR, new BlockPos(22, 7, 20));
        h.assertBlockPresent(Blocks.AIR, new BlockPos(23, 7, 20));
        h.assertBlockPresent(Blocks.JUNGLE_LOG, new BlockPos(20, 6, 20));
        h.assertBlockPresent(Blocks.STONE, new BlockPos(13, 8, 20));
        // Besides the crowns, two groups change: the 3 × 3 slab turned to water and the two dirt
        // blocks hanging from the leaves.
        h.assertTrue(job.tidy.settledGroups == 2, "two groups settled: " + job.tidy.settledGroups);
        h.succeed();
    }

    /**
     * A log lying along X with a 3 × 3 leaf layer centred one above it. The callers place it high
     * over open space, so nothing holds it up.
     */
    static void crown(GameTestHelper h, int x, int y, int z) {
        h.setBlock(x, y, z, Blocks.OAK_LOG.defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.X));
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++)
            h.setBlock(x + dx, y + 1, z + dz, Blocks.OAK_LEAVES);
    }

}
