/*
 * Game tests for how decor blocks place, join, break and store items. Each test takes the blocks
 * with one placement kind from `with`, sets states in an empty template and triggers neighbor
 * updates, use, rotation, mirroring or destruction, then checks block properties, shapes or
 * dropped item counts. Loops reset their positions to air after each block so one block's
 * leftovers don't affect the next. Drop counts gather item entities in a box around the piece and
 * discard them all afterwards, so a later iteration never counts earlier drops.
 */
package de.pelderix.tinfoil.gametest;

import de.pelderix.tinfoil.relic.RelicOrigin;
import de.pelderix.tinfoil.block.DecorBlock;
import de.pelderix.tinfoil.block.Placement;
import de.pelderix.tinfoil.registry.DecorBlocks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** Behavior of the single-block placement machinery. */
@GameTestHolder("tinfoil")
@PrefixGameTestTemplate(false)
public final class PlacementGameTests {

    /**
     * Template every test here uses; with template prefixing turned off on the holder, this name
     * is looked up exactly as written.
     */
    private static final String EMPTY = "empty_3x3x3";

    /**
     * Resolves each registered decor block's supplier and keeps those whose `has(p)` is true, in
     * the map's iteration order. An empty result makes a loop test pass without checking anything,
     * which is why some callers assert the list is non-empty or call orElseThrow.
     */
    static List<DecorBlock> with(Placement p) {
        List<DecorBlock> out = new ArrayList<>();
        for (var b : DecorBlocks.BLOCKS.values()) if (b.get().has(p)) out.add(b.get());
        return out;
    }

    @GameTest(template = EMPTY)
    public static void lanternsHangAndFallWithTheirSupport(GameTestHelper h) {
        List<DecorBlock> lanterns = with(Placement.HANGING);
        // Without this check, a registry with no hanging pieces would let the loop run zero times
        // and the test pass without checking anything.
        h.assertTrue(!lanterns.isEmpty(), "pieces that hang");
        BlockPos ceiling = new BlockPos(1, 3, 1);
        BlockPos lamp = ceiling.below();
        for (DecorBlock b : lanterns) {
            // Stone is placed again on every pass because the previous pass replaced the ceiling
            // with air.
            h.setBlock(ceiling, Blocks.STONE);
            BlockState s = b.defaultBlockState().setValue(DecorBlock.HANGING, true);
            // Checks survival before placing, so a failure points at the survival rule rather than
            // at the removal step below.
            h.assertTrue(s.canSurvive(h.getLevel(), h.absolutePos(lamp)), b + " hangs under stone");
            h.setBlock(lamp, s);
            // Removing the ceiling sends a neighbor update to the lamp below, and that update is
            // expected to break the lamp.
            h.setBlock(ceiling, Blocks.AIR);
            h.assertBlockNotPresent(b, lamp);
            // standing on air: the standing variant has nothing to stand on
            BlockState standing = b.defaultBlockState().setValue(DecorBlock.HANGING, false);
            // The standing variant is only checked with canSurvive and never placed, so it can't
            // leave a block behind for the next pass.
            h.assertTrue(!standing.canSurvive(h.getLevel(), h.absolutePos(lamp)),
                    b + " doesn't stand on air");
        }
        h.succeed();
    }

    @GameTest(template = EMPTY)
    public static void runsJoinLeftToRight(GameTestHelper h) {
        // Three blocks in a west-to-east row, all facing north, must take RIGHT, MIDDLE and LEFT
        // from west to east.
        for (DecorBlock b : with(Placement.HORIZONTAL)) {
            BlockPos w = new BlockPos(0, 1, 1);
            BlockPos m = new BlockPos(1, 1, 1);
            BlockPos e = new BlockPos(2, 1, 1);
            BlockState s = b.defaultBlockState().setValue(DecorBlock.FACING, Direction.NORTH);
            for (BlockPos p : List.of(w, m, e)) h.setBlock(p, s);
            // After all three exist, each block recomputes its shape against its east neighbor,
            // working west to east, so none of them recomputes while a neighbor position is still
            // empty.
            for (BlockPos p : List.of(w, m, e)) {
                h.setBlock(p, h.getBlockState(p).updateShape(Direction.EAST,
                        h.getBlockState(p.east()), h.getLevel(), h.absolutePos(p), h.absolutePos(p.east())));
            }
            h.assertBlockProperty(m, DecorBlock.HORIZONTAL, Placement.Run.MIDDLE);
            h.assertBlockProperty(e, DecorBlock.HORIZONTAL, Placement.Run.LEFT);
            h.assertBlockProperty(w, DecorBlock.HORIZONTAL, Placement.Run.RIGHT);
            // Clears the row so the next block type starts beside air instead of joining the last
            // one.
            for (BlockPos p : List.of(w, m, e)) h.setBlock(p, Blocks.AIR);
        }
        h.succeed();
    }

    @GameTest(template = EMPTY)
    public static void tablesGrowLegsAtFreeCorners(GameTestHelper h) {
        for (DecorBlock b : with(Placement.LEGS)) {
            BlockPos a = new BlockPos(1, 1, 1);
            BlockPos east = a.east();
            h.setBlock(a, b.defaultBlockState());
            h.setBlock(east, b.defaultBlockState());
            // Only the west table is updated against its east neighbor. The test expects LEGS
            // entries 0 and 1 to turn false on the joined side, while entries 2 and 3 stay true at
            // the free corners.
            h.setBlock(a, h.getBlockState(a).updateShape(Direction.EAST,
                    h.getBlockState(east), h.getLevel(), h.absolutePos(a), h.absolutePos(east)));
            h.assertBlockProperty(a, DecorBlock.LEGS[0], false);
            h.assertBlockProperty(a, DecorBlock.LEGS[1], false);
            h.assertBlockProperty(a, DecorBlock.LEGS[2], true);
            h.assertBlockProperty(a, DecorBlock.LEGS[3], true);
            h.setBlock(a, Blocks.AIR);
            h.setBlock(east, Blocks.AIR);
        }
        h.succeed();
    }

    @GameTest(template = EMPTY)
    public static void twoBlockPiecesBreakAsOne(GameTestHelper h) {
        // For each two-block piece, removing the lower half must also remove the upper one.
        // Breaking either half must then drop exactly one item.
        for (DecorBlock b : with(Placement.HALF)) {
            BlockPos low = new BlockPos(1, 1, 1);
            // The lower half uses the default state, and only the upper half sets HALF explicitly.
            h.setBlock(low, b.defaultBlockState());
            h.setBlock(low.above(),
                    b.defaultBlockState().setValue(DecorBlock.HALF, net.minecraft.world.level.block.state.properties.DoubleBlockHalf.UPPER));
            h.setBlock(low, Blocks.AIR);
            h.assertBlockNotPresent(b, low.above());
            // breaking either half drops one piece
            for (BlockPos broken : List.of(low, low.above())) {
                // Both halves are rebuilt on every pass because the earlier removal or the last
                // destroyBlock cleared them.
                h.setBlock(low, b.defaultBlockState());
                h.setBlock(low.above(),
                        b.defaultBlockState().setValue(DecorBlock.HALF,
                                net.minecraft.world.level.block.state.properties.DoubleBlockHalf.UPPER));
                // The true argument asks for drops, and the count below sums stack sizes. A single
                // stack of two therefore fails just as two stacks of one would.
                h.getLevel().destroyBlock(h.absolutePos(broken), true);
                net.minecraft.world.phys.AABB box =
                        new net.minecraft.world.phys.AABB(h.absolutePos(low)).inflate(3);
                java.util.List<net.minecraft.world.entity.item.ItemEntity> drops = h.getLevel()
                        .getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, box);
                int n = drops.stream().filter(e -> e.getItem().is(b.asItem()))
                        .mapToInt(e -> e.getItem().getCount()).sum();
                // Discards every item entity in the box, not only the matching ones, so the next
                // pass starts with no items on the ground.
                drops.forEach(net.minecraft.world.entity.Entity::discard);
                h.assertTrue(n == 1, b + " broken at its "
                        + (broken.equals(low) ? "lower" : "upper") + " half dropped " + n);
            }
        }
        h.succeed();
    }

    @GameTest(template = EMPTY)
    public static void cabinetsOpen(GameTestHelper h) {
        for (DecorBlock b : with(Placement.OPEN)) {
            BlockPos p = new BlockPos(1, 1, 1);
            h.setBlock(p, b.defaultBlockState());
            // Simulates using the block at this position; the test expects OPEN to be true
            // afterwards.
            h.useBlock(p);
            h.assertBlockProperty(p, DecorBlock.OPEN, true);
            h.setBlock(p, Blocks.AIR);
        }
        h.succeed();
    }

    @GameTest(template = EMPTY)
    public static void railingsStandOnTheirEdges(GameTestHelper h) {
        for (DecorBlock b : with(Placement.SIDES)) {
            BlockPos p = new BlockPos(1, 1, 1);
            // north + east edges set: the south-west stays open
            h.setBlock(p, b.defaultBlockState()
                    .setValue(DecorBlock.side(Direction.NORTH), true)
                    .setValue(DecorBlock.side(Direction.EAST), true));
            net.minecraft.world.phys.shapes.VoxelShape shape =
                    h.getBlockState(p).getShape(h.getLevel(), h.absolutePos(p));
            // With the north and east edges set, the shape must reach almost to z = 0 and almost
            // to x = 1.
            h.assertTrue(shape.bounds().minZ < 0.2 && shape.bounds().maxX > 0.8,
                    b + " covers its north and east edges");
            // The probe box spans x 0.3 to 0.5, y 0.3 to 0.6 and z 0.7 to 0.9, toward the
            // south-west. An AND with the shape must come out empty.
            h.assertTrue(!net.minecraft.world.phys.shapes.Shapes.joinIsNotEmpty(shape,
                    net.minecraft.world.phys.shapes.Shapes.box(0.3, 0.3, 0.7, 0.5, 0.6, 0.9),
                    net.minecraft.world.phys.shapes.BooleanOp.AND),
                    b + " leaves the south-west open");
            // structures and schematics turn their edges with the block
            BlockState turned = h.getBlockState(p).rotate(
                    net.minecraft.world.level.block.Rotation.CLOCKWISE_90);
            // A clockwise quarter turn maps north to east and east to south. That turns the edges
            // {north, east} into {east, south} and leaves north unset.
            h.assertTrue(turned.getValue(DecorBlock.side(Direction.EAST))
                    && turned.getValue(DecorBlock.side(Direction.SOUTH))
                    && !turned.getValue(DecorBlock.side(Direction.NORTH)),
                    b + " turns its edges with the structure");
            h.setBlock(p, Blocks.AIR);
            // every edge drops one piece on the way out
            h.setBlock(p, b.defaultBlockState()
                    .setValue(DecorBlock.side(Direction.NORTH), true)
                    .setValue(DecorBlock.side(Direction.EAST), true)
                    .setValue(DecorBlock.side(Direction.SOUTH), true));
            // Three edges are set, so three items are expected. Each set edge counts as one piece
            // of the block's item.
            h.getLevel().destroyBlock(h.absolutePos(p), true);
            net.minecraft.world.phys.AABB box =
                    new net.minecraft.world.phys.AABB(h.absolutePos(p)).inflate(3);
            java.util.List<net.minecraft.world.entity.item.ItemEntity> drops = h.getLevel()
                    .getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, box);
            int n = drops.stream().filter(e -> e.getItem().is(b.asItem()))
                    .mapToInt(e -> e.getItem().getCount()).sum();
            drops.forEach(net.minecraft.world.entity.Entity::discard);
            h.assertTrue(n == 3, b + " with three edges dropped " + n);
        }
        h.succeed();
    }

    @GameTest(template = EMPTY)
    public static void catwalkStairsKeepTheirHandrails(GameTestHelper h) {
        for (DecorBlock b : with(Placement.RAILS)) {
            BlockState s = b.defaultBlockState();
            // The default state carries both handrails. The mirror check then starts from a state
            // with the left rail only.
            h.assertTrue(s.getValue(DecorBlock.RAIL_LEFT) && s.getValue(DecorBlock.RAIL_RIGHT),
                    b + " is placed with both handrails");
            BlockState one = s.setValue(DecorBlock.RAIL_RIGHT, false);
            net.minecraft.world.level.block.state.BlockState mirrored =
                    one.mirror(net.minecraft.world.level.block.Mirror.LEFT_RIGHT);
            // Mirroring LEFT_RIGHT must swap the rails: left-only becomes right-only.
            h.assertTrue(!mirrored.getValue(DecorBlock.RAIL_LEFT)
                    && mirrored.getValue(DecorBlock.RAIL_RIGHT),
                    b + " swaps its handrails when mirrored");
            BlockPos p = new BlockPos(1, 1, 1);
            h.setBlock(p, one);
            // Placing a state with one rail must not bring the missing rail back.
            h.assertBlockProperty(p, DecorBlock.RAIL_RIGHT, false);
            h.setBlock(p, Blocks.AIR);
        }
        h.succeed();
    }

    @GameTest(template = EMPTY)
    public static void groundClutterIsLand(GameTestHelper h) {
        int n = 0;
        // Spec entries that are not clutter, or that have no registered block, are skipped. Only
        // registered clutter pieces are checked and counted.
        for (var e : DecorBlocks.SPECS.entrySet()) {
            if (!e.getValue().clutter() || !DecorBlocks.BLOCKS.containsKey(e.getKey())) continue;
            n++;
            h.assertTrue(DecorBlocks.block(e.getKey()).defaultBlockState()
                            .is(DecorBlocks.GROUND_CLUTTER),
                    e.getKey() + " is ground clutter");
        }
        // Requiring more than 20 stops the test from passing when few or no clutter pieces are
        // registered.
        h.assertTrue(n > 20, "clutter pieces present: " + n);
        // the family's sand layers count as ground too
        var sand = de.pelderix.tinfoil.registry.FamilyBlocks.BLOCKS.get("sand_layer");
        // The family sand layer has to be registered and count as ground clutter; a missing entry
        // fails here instead of throwing.
        h.assertTrue(sand != null && sand.get().defaultBlockState()
                .is(DecorBlocks.GROUND_CLUTTER), "sand layers are ground");
        h.succeed();
    }

    @GameTest(template = EMPTY)
    public static void piecesKeepWhatTheyHeld(GameTestHelper h) {
        BlockPos p = new BlockPos(1, 1, 1);
        // the first piece whose spec has storage
        var shelf = DecorBlocks.BLOCKS.values().stream().map(b -> b.get())
                .filter(b -> DecorBlocks.SPECS.get(
                        net.minecraft.core.registries.BuiltInRegistries.BLOCK
                                .getKey(b).getPath()).storage())
                .findFirst().orElseThrow();
        // Placing the first piece whose spec has storage must create a storage block entity on its
        // own.
        h.setBlock(p, shelf.defaultBlockState());
        h.assertTrue(h.getLevel().getBlockEntity(h.absolutePos(p))
                        instanceof de.pelderix.tinfoil.block.DecorStorageBlockEntity,
                shelf + " has storage when placed");
        // and contents ported from the family come out again
        var plush = DecorBlocks.block("capybara_plush");
        h.setBlock(p, plush.defaultBlockState());
        h.assertTrue(h.getLevel().getBlockEntity(h.absolutePos(p)) == null,
                "a plush starts without storage");
        var box = new de.pelderix.tinfoil.block.DecorStorageBlockEntity(h.absolutePos(p),
                h.getBlockState(p));
        var data = new net.minecraft.nbt.CompoundTag();
        var item = new net.minecraft.nbt.CompoundTag();
        var items = new net.minecraft.nbt.ListTag();
        item.putByte("Slot", (byte) 0); item.putString("id", "minecraft:book");
        item.putByte("Count", (byte) 3);
        items.add(item);
        data.put("Items", items);
        var tag = new net.minecraft.nbt.CompoundTag();
        // This data version matches the source data version that PortFormatGameTests.upgrade feeds to
        // the fixer.
        tag.put("tinfoil_origin",
                de.pelderix.tinfoil.relic.RelicOrigin.CODEC.encodeStart(
                                net.minecraft.nbt.NbtOps.INSTANCE,
                                new de.pelderix.tinfoil.relic.RelicOrigin(
                                        "another_furniture:shelf", "", data, RelicOrigin.DATA_VERSION_1_20_1))
                        .getOrThrow());
        // The old-format items sit inside an encoded RelicOrigin under the tinfoil_origin key,
        // together with the source id and the old data version.
        box.loadWithComponents(tag, h.getLevel().registryAccess());
        h.getLevel().setBlockEntity(box);
        h.assertTrue(h.getLevel().getBlockEntity(h.absolutePos(p))
                        instanceof de.pelderix.tinfoil.block.DecorStorageBlockEntity,
                "the plush keeps its ported contents");
        // Slot 0 is read only after unpack, which turns the stored origin data into slot contents.
        box.unpack(h.getLevel());
        h.assertTrue(box.getItem(0).is(net.minecraft.world.item.Items.BOOK)
                        && box.getItem(0).getCount() == 3,
                "the books unpack into the plush's slots: " + box.getItem(0));
        // and those contents do come out when the piece is broken
        h.getLevel().destroyBlock(h.absolutePos(p), false);
        var drops = h.getLevel().getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class,
                new net.minecraft.world.phys.AABB(h.absolutePos(p)).inflate(2));
        h.assertTrue(drops.stream().anyMatch(e -> e.getItem().is(net.minecraft.world.item.Items.BOOK)),
                "the books drop when the piece is broken");
        drops.forEach(net.minecraft.world.entity.Entity::discard);
        h.succeed();
    }

    @GameTest(template = EMPTY)
    public static void twoBlockPiecesOpenFromTheTop(GameTestHelper h) {
        // Throws, and fails the test, when no two-block piece is registered.
        DecorBlock tall = with(Placement.HALF).stream().findFirst().orElseThrow();
        BlockPos low = new BlockPos(1, 1, 1);
        BlockPos up = low.above();
        h.setBlock(low, tall.defaultBlockState()
                .setValue(DecorBlock.HALF, net.minecraft.world.level.block.state.properties.DoubleBlockHalf.LOWER));
        h.setBlock(up, tall.defaultBlockState()
                .setValue(DecorBlock.HALF, net.minecraft.world.level.block.state.properties.DoubleBlockHalf.UPPER));
        // A storage entity is attached to the lower half only when placement didn't create one, so
        // the test runs whether or not the piece has storage in its spec.
        if (!(h.getLevel().getBlockEntity(h.absolutePos(low))
                instanceof de.pelderix.tinfoil.block.DecorStorageBlockEntity)) {
            h.getLevel().setBlockEntity(new de.pelderix.tinfoil.block.DecorStorageBlockEntity(
                    h.absolutePos(low), h.getBlockState(low)));
        }
        net.minecraft.server.level.ServerPlayer player = h.makeMockServerPlayerInLevel();
        // The hit is at the center of the upper block, so the upper half's use must open a chest
        // menu even though the storage entity is on the lower half.
        var hit = new net.minecraft.world.phys.BlockHitResult(
                net.minecraft.world.phys.Vec3.atCenterOf(h.absolutePos(up)),
                net.minecraft.core.Direction.NORTH, h.absolutePos(up), false);
        h.getBlockState(up).useWithoutItem(h.getLevel(), player, hit);
        h.assertTrue(player.containerMenu instanceof net.minecraft.world.inventory.ChestMenu,
                tall + "'s top opens the contents: " + player.containerMenu);
        h.succeed();
    }

    @GameTest(template = EMPTY)
    public static void clearedPiecesDontSpillTheirPortedContents(GameTestHelper h) {
        BlockPos p = new BlockPos(1, 1, 1);
        h.setBlock(p,
                de.pelderix.tinfoil.registry.DecorBlocks.block("capybara_plush").defaultBlockState());
        var box = new de.pelderix.tinfoil.block.DecorStorageBlockEntity(h.absolutePos(p),
                h.getBlockState(p));
        var data = new net.minecraft.nbt.CompoundTag();
        var item = new net.minecraft.nbt.CompoundTag();
        var tag = new net.minecraft.nbt.CompoundTag();
        var items = new net.minecraft.nbt.ListTag();
        item.putByte("Slot", (byte) 0); item.putString("id", "minecraft:book");
        item.putByte("Count", (byte) 3);
        items.add(item);
        data.put("Items", items);
        tag.put("tinfoil_origin",
                de.pelderix.tinfoil.relic.RelicOrigin.CODEC.encodeStart(
                                net.minecraft.nbt.NbtOps.INSTANCE,
                                new de.pelderix.tinfoil.relic.RelicOrigin(
                                        "another_furniture:shelf", "", data, RelicOrigin.DATA_VERSION_1_20_1))
                        .getOrThrow());
        box.loadWithComponents(tag, h.getLevel().registryAccess());
        h.getLevel().setBlockEntity(box);
        // Clears the storage before the block is removed; the test then expects no item entity at
        // all within three blocks of the piece.
        box.clearContent();
        h.setBlock(p, net.minecraft.world.level.block.Blocks.AIR);
        var drops = h.getLevel().getEntitiesOfClass(
                net.minecraft.world.entity.item.ItemEntity.class,
                new net.minecraft.world.phys.AABB(h.absolutePos(p)).inflate(3));
        h.assertTrue(drops.isEmpty(), "nothing spilled: " + drops);
        h.succeed();
    }
}
