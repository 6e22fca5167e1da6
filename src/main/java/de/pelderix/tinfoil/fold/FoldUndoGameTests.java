/*
 * Tests that undo restores the contents of storage blocks a fold job overwrote, both a vanilla
 * chest and a decor piece with its own storage entity. Each test fills a container, has a FoldJob
 * replace it with stone, saves undo data under a name, then calls Undo.restore with that same
 * name. Restoring by name only works after saveUndo has run. The name includes the test's absolute
 * origin, so tests at different positions use different names.
 */
package de.pelderix.tinfoil.fold;

import de.pelderix.tinfoil.block.DecorStorageBlockEntity;
import de.pelderix.tinfoil.registry.DecorBlocks;

import java.io.IOException;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("tinfoil")
@PrefixGameTestTemplate(false)
public final class FoldUndoGameTests {

    /** Der Undo bringt eine überschriebene Kiste mitsamt ihrem Inhalt zurück. */
    @GameTest(template = "empty_3x3x3")
    public static void undoBringsAChestBackWithItsContents(GameTestHelper h) {
        BlockPos chest = new BlockPos(1, 1, 1);
        h.setBlock(chest, Blocks.CHEST);
        // The return is needed because the compiler does not know that fail throws, and without it
        // be would not be bound below.
        if (!(h.getBlockEntity(chest) instanceof ChestBlockEntity be)) { h.fail("no chest"); return; }
        be.setItem(0, new ItemStack(Items.DIAMOND, 7));

        var o = h.absolutePos(BlockPos.ZERO);
        String name = "gametest_undo_" + o.asLong();
        // The boolean array has one entry per column, 3 × 3 = 9, matching the width and depth
        // given before it.
        FoldArea area = new FoldArea("test", o.getX(), o.getZ(), 3, 3, new boolean[9], 1);
        FoldJob job = new FoldJob(h.getLevel(), area, name, false, m -> {});

        // der Zug überschreibt die Kiste mit Stein
        job.set(h.absolutePos(chest), Blocks.STONE.defaultBlockState());
        job.saveUndo();
        // dabei fällt nichts heraus
        h.assertBlockPresent(Blocks.STONE, chest);
        // Looks for any dropped item entity within 4 blocks, so overwriting the chest must not
        // spill its diamonds.
        h.assertTrue(h.getLevel().getEntitiesOfClass(ItemEntity.class,
            new AABB(h.absolutePos(chest)).inflate(4)).isEmpty(),
            "nothing spilled");

        // Any IOException from reading the saved undo data ends the test as a failure.
        try { Undo.restore(h.getLevel(), name); }
        catch (IOException e) { h.fail("undo: " + e); return; }

        h.assertBlockPresent(Blocks.CHEST, chest);
        if (!(h.getBlockEntity(chest) instanceof ChestBlockEntity back)) { h.fail("no chest after undo"); return; }
        h.assertTrue(back.getItem(0).is(Items.DIAMOND) && back.getItem(0).getCount() == 7,
            "contents back: " + back.getItem(0));
        h.succeed();
    }

    /** Eine Deko-Kiste im Loch: nach dem Undo ist ihr Inhalt wieder da. */
    @GameTest(template = "empty_3x3x3")
    public static void undoBringsBackAPiecesPortedContents(GameTestHelper h) {
        BlockPos at = new BlockPos(1, 1, 1);
        h.setBlock(at, DecorBlocks.block("capybara_plush").defaultBlockState());
        // The storage entity is built at the absolute position with the placed state, then
        // installed in the level so it holds the 3 books.
        DecorStorageBlockEntity box = new DecorStorageBlockEntity(h.absolutePos(at), h.getBlockState(at));
        box.setItem(0, new ItemStack(Items.BOOK, 3));
        h.getLevel().setBlockEntity(box);

        var o = h.absolutePos(BlockPos.ZERO);
        String name = "gametest_undo_piece_" + o.asLong();
        FoldJob job = new FoldJob(h.getLevel(), new FoldArea("test", o.getX(), o.getZ(), 3, 3, new boolean[9], 1),
            name, false, m -> {});
        job.set(h.absolutePos(at), Blocks.STONE.defaultBlockState());   // der Zug überschreibt die Kiste
        job.saveUndo();
        try { Undo.restore(h.getLevel(), name); }
        catch (IOException e) { h.fail("undo: " + e); return; }

        // Only the entity type and slot 0 are checked here, not the block state.
        if (!(h.getBlockEntity(at) instanceof DecorStorageBlockEntity back)) { h.fail("no contents after undo"); return; }
        h.assertTrue(back.getItem(0).is(Items.BOOK) && back.getItem(0).getCount() == 3,
            "the books are back: " + back.getItem(0));
        h.succeed();
    }

}
