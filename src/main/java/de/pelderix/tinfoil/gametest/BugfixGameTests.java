/*
 * Regression tests for three block behaviours: rubble dropping one item per layer, boards coming
 * off when their supporting wall is destroyed, and lianas in planned bonsai hanging from wood.
 * Each test builds its setup in relative coordinates and passes absolute positions to world or mod
 * code. The bonsai test places nothing. It only inspects the position-to-state maps that
 * BonsaiFeature.plan returns for twelve seeds in every style.
 */
package de.pelderix.tinfoil.gametest;

import de.pelderix.tinfoil.board.ConspiracyBoardBlock;
import de.pelderix.tinfoil.logic.fold.Bonsai;
import de.pelderix.tinfoil.registry.BoardRegistry;
import de.pelderix.tinfoil.registry.LeyWood;
import de.pelderix.tinfoil.registry.ModRegistry;
import de.pelderix.tinfoil.world.BonsaiFeature;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** Rubble collects its layers, boards fall off bare walls, and bonsai lianas hang from their wood. */
@GameTestHolder("tinfoil")
@PrefixGameTestTemplate(false)
public final class BugfixGameTests {

    /**
     * Structure templates: a 32x40x32 room for the bonsai plans and a 3x3x3 box for single blocks.
     */
    private static final String ROOM = "empty_32x40x32";
    private static final String SMALL = "empty_3x3x3";

    @GameTest(template = SMALL)
    public static void rubbleDropsOnePerLayer(GameTestHelper h) {
        BlockPos at = new BlockPos(1, 1, 1);
        // Five layers go on the snow-layer property, so getDrops, called with no block entity,
        // must sum to exactly five rubble items.
        h.setBlock(at, ModRegistry.RUBBLE.get().defaultBlockState().setValue(SnowLayerBlock.LAYERS, 5));
        List<ItemStack> drops = Block.getDrops(h.getBlockState(at), h.getLevel(), h.absolutePos(at), null);
        int n = drops.stream().filter(s -> s.is(ModRegistry.RUBBLE_ITEM.get())).mapToInt(ItemStack::getCount).sum();
        h.assertTrue(n == 5, "five layers, five rubble: " + n);
        h.succeed();
    }

    @GameTest(template = SMALL)
    public static void boardComesOffWhenItsWallGoes(GameTestHelper h) {
        // The board faces south, which puts the wall on its north side at z-1.
        BlockPos wall = new BlockPos(1, 1, 0);
        BlockPos board = new BlockPos(1, 1, 1);
        h.setBlock(wall, Blocks.STONE);
        h.setBlock(board, BoardRegistry.BOARD.get().defaultBlockState().setValue(ConspiracyBoardBlock.FACING, Direction.SOUTH));
        h.assertBlockPresent(BoardRegistry.BOARD.get(), board);
        // The wall is destroyed with drops off, and the board is checked right afterwards, with no
        // ticks waited.
        h.getLevel().destroyBlock(h.absolutePos(wall), false);
        h.assertBlockNotPresent(BoardRegistry.BOARD.get(), board);
        h.succeed();
    }

    @GameTest(template = ROOM)
    public static void bonsaiLianasHangFromWood(GameTestHelper h) {
        BlockPos foot = new BlockPos(16, 10, 16);
        int strands = 0;
        int lianaBlocks = 0;
        // That makes 12 seeds times every style; the last plan argument cycles through 0 to 3 as
        // seed % 4, so seed 6 passes 2.
        for (long seed = 1; seed <= 12; seed++) {
            for (Bonsai.Style st : Bonsai.Style.values()) {
                Map<BlockPos, BlockState> plan = BonsaiFeature.plan(h.getLevel(), h.absolutePos(foot), seed, st,
                        (int) (seed % 4));
                // A null plan is skipped rather than failed, so a style that cannot grow at this
                // spot does not break the test.
                if (plan == null) continue;
                for (Map.Entry<BlockPos, BlockState> e : plan.entrySet()) {
                    BlockState s = e.getValue();
                    boolean vine = s.is(Blocks.CAVE_VINES) || s.is(Blocks.CAVE_VINES_PLANT);
                    if (!vine) continue;
                    lianaBlocks++;
                    // Only the plan is consulted for the block above; world blocks outside the
                    // plan are never read.
                    BlockState above = plan.get(e.getKey().above());
                    // Only the top of each strand has to meet wood
                    if (above != null && (above.is(Blocks.CAVE_VINES) || above.is(Blocks.CAVE_VINES_PLANT))) continue;
                    strands++;
                    // A strand top with nothing above it in the plan fails too, since above must
                    // be non-null and either ley wood or ley log.
                    h.assertTrue(above != null && (above.is(LeyWood.WOOD.get()) || above.is(LeyWood.LOG.get())),
                            st + " seed " + seed + ": a strand hangs from " + above);
                }
            }
        }
        // Across all seeds and styles at least ten strand tops must appear, so a change that stops
        // lianas from generating also fails.
        h.assertTrue(strands >= 10, "bonsai still grow lianas: " + strands + " strands, " + lianaBlocks + " blocks");
        h.succeed();
    }
}
