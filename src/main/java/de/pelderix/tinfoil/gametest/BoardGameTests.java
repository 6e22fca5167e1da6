/*
 * Exercises the conspiracy board block entity: pinning items into numbered slots, stringing links
 * between boards, and mapping a cursor position on the face to a slot. Two north-facing boards
 * stand side by side at relative (1,1,1) and (0,1,1), with stone behind each. The calls on the
 * first board depend on their order: a link needs a pinned source slot, and unpin is expected to
 * cut the links it had.
 */
package de.pelderix.tinfoil.gametest;

import de.pelderix.tinfoil.board.ConspiracyBoardBlock;
import de.pelderix.tinfoil.board.ConspiracyBoardBlockEntity;
import de.pelderix.tinfoil.registry.BoardRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** Pinning, cutting strings, and the grid under the cursor. */
@GameTestHolder("tinfoil")
@PrefixGameTestTemplate(false)
public final class BoardGameTests {

    @GameTest(template = "empty_3x3x3")
    public static void pinUnpinAndString(GameTestHelper h) {
        // Stone at z=2 sits behind each board before the board states are set.
        h.setBlock(new BlockPos(1, 1, 2), Blocks.STONE);
        h.setBlock(new BlockPos(0, 1, 2), Blocks.STONE);
        BlockState board = BoardRegistry.BOARD.get().defaultBlockState().setValue(ConspiracyBoardBlock.FACING, Direction.NORTH);
        h.setBlock(new BlockPos(1, 1, 1), board);
        h.setBlock(new BlockPos(0, 1, 1), board);
        ConspiracyBoardBlockEntity a = h.getBlockEntity(new BlockPos(1, 1, 1));
        ConspiracyBoardBlockEntity b = h.getBlockEntity(new BlockPos(0, 1, 1));

        // Pinning a stack of three maps succeeds, yet the slot must then hold a count of exactly
        // one.
        h.assertTrue(a.pin(0, new ItemStack(Items.MAP, 3)), "pin");
        h.assertTrue(a.pinned(0).getCount() == 1, "pins exactly one");
        h.assertTrue(!a.pin(0, new ItemStack(Items.PAPER)), "slot taken");
        // The second board's slot 3 gets a compass, so the link from slot 0 points at a filled
        // slot.
        b.pin(3, new ItemStack(Items.COMPASS));
        h.assertTrue(a.link(0, h.absolutePos(new BlockPos(0, 1, 1)), 3), "string to the other board");
        // Slot 1 was never pinned, so linking from it must be refused.
        h.assertTrue(!a.link(1, h.absolutePos(new BlockPos(0, 1, 1)), 3), "no string from an empty slot");
        h.assertTrue(a.unpin(0).is(Items.MAP) && a.links().isEmpty(), "unpin cuts its strings");

        // corners: where on the face does the cursor land
        BlockPos pos = h.absolutePos(new BlockPos(1, 1, 1));
        // Both hits sit at z 0.94 from the lower corner; x 0.80, y 0.8 must give slot 0 and x
        // 0.20, y 0.2 slot 3, so on a north-facing board higher x reads as left and higher y as
        // top.
        h.assertTrue(ConspiracyBoardBlock.slotAt(board, pos, Vec3.atLowerCornerOf(pos).add(0.80, 0.8, 0.94)) == 0, "top left");
        h.assertTrue(ConspiracyBoardBlock.slotAt(board, pos, Vec3.atLowerCornerOf(pos).add(0.20, 0.2, 0.94)) == 3, "bottom right");
        h.succeed();
    }
}
