/*
 * Drives the mod's blocks in one shared in-process game: each test places blocks by faking a
 * player's right-click on a face, then uses, mines or dispenses them and checks the block states,
 * drops, block entities and advancements that result. Every helper goes back to Game.get(), so all
 * tests act on the same server level and the same player. click follows the order a real use runs
 * in, with the block's reaction first and the item's own use last. mine collects the item entities
 * it finds and discards them, so one mining's drops are not counted again by the next. Each test
 * works at its own x coordinate (200, 220, 240, 260).
 */
package de.pelderix.tinfoil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import de.pelderix.tinfoil.block.DecorBlock;
import de.pelderix.tinfoil.block.LeyCrystal;
import de.pelderix.tinfoil.block.ShapedBlocks;
import de.pelderix.tinfoil.board.ConspiracyBoardBlockEntity;
import de.pelderix.tinfoil.registry.BoardRegistry;
import de.pelderix.tinfoil.registry.DecorBlocks;
import de.pelderix.tinfoil.registry.FamilyBlocks;
import de.pelderix.tinfoil.registry.Ficus;
import de.pelderix.tinfoil.registry.LeyBoats;
import de.pelderix.tinfoil.registry.LeyWood;
import de.pelderix.tinfoil.registry.Lumen;
import de.pelderix.tinfoil.registry.ModRegistry;
import de.pelderix.tinfoil.relic.RelicCacheBlockEntity;
import de.pelderix.tinfoil.relic.RelicOrigin;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.entity.vehicle.ChestBoat;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.DispenserBlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The mod's blocks as Dev uses them: placed with their items, used, mined, dispensed. */
class BlockJobsTest {
    @BeforeAll
    static void boot() {
        // Touches the shared game before any test runs, so it exists before the helpers below
        // reach for the player or level.
        Game.get();
    }

    static ServerPlayer dev() {
        return Game.get().player();
    }

    static ServerLevel level() {
        // Re-reads the level from the player on every call rather than keeping it in a field.
        return dev().serverLevel();
    }

    /** Dev, looking the way yRot says (180 north, 270 east), right-clicks the face of pos at the
     *  given point holding the stack, as the host runs a use: the block first, then the item. */
    static void click(ItemStack stack, float yRot, BlockPos pos, Direction face, Vec3 at) {
        ServerPlayer p = dev();
        // The yaw is set before the use because placement reads the player's facing; the stairs,
        // beam and trellis checks rely on 270 giving east.
        p.setYRot(yRot);
        p.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // The false flag marks the hit as not inside the block; the hit point itself matters to
        // blocks such as the board, which picks a slot from it.
        BlockHitResult hit = new BlockHitResult(at, face, pos, false);
        BlockState state = level().getBlockState(pos);
        // The block reacts first, as the host does it; a consuming result ends the click, so an
        // item the block takes never reaches its own useOn.
        var r = state.useItemOn(stack, level(), p, InteractionHand.MAIN_HAND, hit);
        if (r.consumesAction()) return;
        // Only PASS_TO_DEFAULT_BLOCK_INTERACTION falls back to the empty-hand block use, which is
        // how the crate opens; other non-consuming results go straight to the item.
        if (r == net.minecraft.world.ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION
                && state.useWithoutItem(level(), p, hit).consumesAction()) return;
        // The item's useOn is what places blocks or strips logs; with an empty hand there is
        // nothing left to try.
        if (!stack.isEmpty()) stack.useOn(new UseOnContext(p, InteractionHand.MAIN_HAND, hit));
    }

    static void click(ItemStack stack, float yRot, BlockPos pos, Direction face) {
        // Aims at the middle of the clicked face: the block's centre pushed half a block along the
        // face normal, e.g. UP on (200, 63, 200) gives (200.5, 64.0, 200.5).
        click(stack, yRot, pos, face, Vec3.atCenterOf(pos).add(face.getStepX() * .5, face.getStepY() * .5, face.getStepZ() * .5));
    }

    static void place(ItemLike item, BlockPos on, Direction face) {
        // Places a fresh one-item stack while looking north (yaw 180), so blocks placed this way
        // get the same facing each time.
        click(new ItemStack(item), 180, on, face);
    }

    /** Dev mines the block with a diamond pickaxe; returns the items that fell around it. */
    static List<ItemStack> mine(BlockPos pos) {
        // A diamond pickaxe in the main hand, because destroyBlock with drops takes the breaking
        // entity's tool into account for what falls.
        dev().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIAMOND_PICKAXE));
        BlockState state = level().getBlockState(pos);
        // playerWillDestroy runs before destroyBlock, the order a player's mining uses, so block
        // hooks that react to a player breaking them run as in play.
        state.getBlock().playerWillDestroy(level(), pos, state, dev());
        level().destroyBlock(pos, true, dev());
        // Searches three blocks around the mined block, so drops from a second half or from blocks
        // that fell with it are counted as well.
        List<ItemEntity> drops = level().getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(3));
        // Discarding removes the entities from the world, so the next mine call does not count
        // these stacks again.
        drops.forEach(ItemEntity::discard);
        return drops.stream().map(ItemEntity::getItem).toList();
    }

    static int count(List<ItemStack> drops, ItemLike item) {
        // Adds up stack counts, so two stacks of one and one stack of two both give 2; stacks of
        // other items are ignored.
        return drops.stream().filter(s -> s.is(item.asItem())).mapToInt(ItemStack::getCount).sum();
    }

    static BlockState at(BlockPos pos) {
        return level().getBlockState(pos);
    }

    @Test
    void decorPiecesPlaceHangOpenAndBreakAsOne() {
        BlockPos ground = new BlockPos(200, 63, 200);
        Block torch = DecorBlocks.block("tall_ley_torch");
        // The torch is clicked onto the top of ground, so its lower half sits at ground+1 and its
        // upper half at ground+2.
        place(torch, ground, Direction.UP);
        assertEquals(DoubleBlockHalf.UPPER, at(ground.above(2)).getValue(DecorBlock.HALF), "the torch is two high");
        // Mining only the upper half must take the lower half too and still drop a single torch.
        assertEquals(1, count(mine(ground.above(2)), torch), "mining its top drops one torch");
        assertTrue(at(ground.above()).isAir() && at(ground.above(2)).isAir(), "both halves went");

        BlockPos ceiling = ground.offset(3, 3, 0);
        // Flag 3 notifies neighbours and clients, as a normal block change does.
        level().setBlock(ceiling, Blocks.STONE.defaultBlockState(), 3);
        // Clicking the stone's DOWN face puts the lantern at ceiling.below().
        place(DecorBlocks.block("copper_lantern"), ceiling, Direction.DOWN);
        assertTrue(at(ceiling.below()).getValue(DecorBlock.HANGING), "a lantern put under stone hangs");
        // Clicking the EAST face puts the tablet at ceiling.east(), attached to the stone's side.
        place(DecorBlocks.block("star_map_tablet"), ceiling, Direction.EAST);
        assertEquals(Direction.EAST, at(ceiling.east()).getValue(DecorBlock.FACING), "a tablet faces out of its wall");
        // Mining the stone takes away the lantern's support; the next check expects the lantern
        // gone too.
        mine(ceiling);
        assertTrue(at(ceiling.below()).isAir(), "the lantern fell with its ceiling");

        BlockPos crate = ground.offset(0, 1, 3);
        place(DecorBlocks.block("weather_balloon_crate"), ground.offset(0, 0, 3), Direction.UP);
        // An empty-hand click does not consume at the item stage, so it falls through to the
        // block's own use and opens the crate.
        click(ItemStack.EMPTY, 180, crate, Direction.UP);
        assertTrue(at(crate).getValue(DecorBlock.OPEN), "the crate opens");
        assertInstanceOf(ChestMenu.class, dev().containerMenu, "and shows its storage");

        BlockPos trellis = ground.offset(3, 1, 3);
        Block t = DecorBlocks.block("temple_trellis");
        place(t, ground.offset(3, 0, 3), Direction.UP);
        // A second trellis clicked onto the first while looking east (yaw 270) adds an east side
        // to the same block instead of filling a new one.
        click(new ItemStack(t), 270, trellis, Direction.UP);
        BlockState both = at(trellis);
        assertTrue(both.getValue(DecorBlock.side(Direction.NORTH)) && both.getValue(DecorBlock.side(Direction.EAST)),
                "a second trellis joins the first on another side: " + both);
        // Turning clockwise by 90 degrees moves north to east and east to south, so the north side
        // must be gone and a south side present.
        BlockState turned = both.rotate(net.minecraft.world.level.block.Rotation.CLOCKWISE_90);
        assertTrue(turned.getValue(DecorBlock.side(Direction.SOUTH)) && !turned.getValue(DecorBlock.side(Direction.NORTH)),
                "a turned structure turns its sides");
        // One block holding two sides drops two trellises.
        assertEquals(2, count(mine(trellis), t), "each side drops one");
    }

    static Block family(String id) {
        return FamilyBlocks.BLOCKS.get(id).get();
    }

    @Test
    void familyBlocksPlaceAsTheirShapes() {
        BlockPos ground = new BlockPos(220, 63, 200);
        Block stairs = family("atlantean_marble_stairs"), slab = family("polished_atlantean_marble_slab");
        // Yaw 270 faces east, so the stairs must face east.
        click(new ItemStack(stairs), 270, ground, Direction.UP);
        assertEquals(Direction.EAST, at(ground.above()).getValue(StairBlock.FACING), "stairs face the way Dev looks");
        assertEquals(1, count(mine(ground.above()), stairs), "and drop themselves");

        BlockPos s = ground.offset(2, 1, 0);
        place(slab, ground.offset(2, 0, 0), Direction.UP);
        // The second slab is clicked onto the top of the first slab's block, so it merges into it
        // rather than stacking above.
        place(slab, s, Direction.UP);
        assertEquals(SlabType.DOUBLE, at(s).getValue(SlabBlock.TYPE), "a second slab doubles the first");
        assertEquals(2, count(mine(s), slab), "a double slab drops two");

        Block door = family("hangar_alloy_door");
        // Placed on ground+(4,0,0), so the door's lower half is at y+1 and its upper half at
        // ground.offset(4, 2, 0).
        place(door, ground.offset(4, 0, 0), Direction.UP);
        assertEquals(DoubleBlockHalf.UPPER, at(ground.offset(4, 2, 0)).getValue(DoorBlock.HALF), "a door is two high");
        assertEquals(1, count(mine(ground.offset(4, 2, 0)), door), "mining its top drops one door");

        // The wall ends up at ground+(0,1,3) and the bars one block east of it, so the bars' WEST
        // connection shows they joined the wall.
        place(family("atlantean_marble_brick_wall"), ground.offset(0, 0, 3), Direction.UP);
        place(family("gantry_bars"), ground.offset(1, 0, 3), Direction.UP);
        assertTrue(at(ground.offset(1, 1, 3)).getValue(IronBarsBlock.WEST), "bars join the wall beside them");
    }

    static boolean done(String advancement) {
        // Yields false rather than failing when the advancement id is not loaded at all.
        var adv = dev().server.getAdvancements().get(Tinfoil.id(advancement));
        return adv != null && dev().getAdvancements().getOrStartProgress(adv).isDone();
    }

    /** An old chest's items: three books, five of an item no longer in the game, and two paper in a
     *  box it carried, under the box's block entity tag. */
    static CompoundTag oldItems() {
        // Builds items in the old per-slot form, with a byte Slot, an id and a byte Count; the
        // slot is the list size at that point, so the books take slot 0 and the gizmo slot 1.
        ListTag items = new ListTag();
        for (String[] i : new String[][] {{"minecraft:book", "3"}, {"gone:gizmo", "5"}}) {
            CompoundTag t = new CompoundTag();
            t.putByte("Slot", (byte) items.size());
            t.putString("id", i[0]);
            t.putByte("Count", Byte.parseByte(i[1]));
            items.add(t);
        }
        CompoundTag data = new CompoundTag();
        data.put("Items", items);
        // Carried holds a BlockEntityTag whose own Items list holds the paper, nested one level
        // below the chest's items.
        data.put("Carried", IntroJobsTest.tag("BlockEntityTag", IntroJobsTest.tag("Items",
                IntroJobsTest.list(IntroJobsTest.old("minecraft:paper", 2, null)))));
        return data;
    }

    @Test
    void boardCacheArtifactAndTheOtherBlocksWork() {
        BlockPos wall = new BlockPos(240, 64, 202);
        // Two stone blocks side by side, each with a board clicked onto its north face, so the
        // boards sit at wall.north() and the block west of that.
        for (BlockPos w : List.of(wall, wall.west())) {
            level().setBlock(w, Blocks.STONE.defaultBlockState(), 3);
            place(BoardRegistry.BOARD.get(), w, Direction.NORTH);
        }
        BlockPos a = wall.north(), b = a.west();
        // Both hits are 0.94 into their blocks along z; topLeft lies high on board a and
        // bottomRight low on board b, which the link check expects as slots 0 and 3.
        Vec3 topLeft = Vec3.atLowerCornerOf(a).add(.8, .8, .94), bottomRight = Vec3.atLowerCornerOf(b).add(.2, .2, .94);
        click(new ItemStack(Items.MAP, 2), 180, a, Direction.NORTH, topLeft);
        click(new ItemStack(Items.COMPASS), 180, b, Direction.NORTH, bottomRight);
        ItemStack string = new ItemStack(Items.STRING, 3);
        // The same string stack is used on both ends: the first click starts the link, the second
        // ties it, and one string is spent overall.
        click(string, 180, a, Direction.NORTH, topLeft);
        click(string, 180, b, Direction.NORTH, bottomRight);
        var board = (ConspiracyBoardBlockEntity) level().getBlockEntity(a);
        assertEquals(List.of(new ConspiracyBoardBlockEntity.Link(0, b, 3)), board.links(), "the string ties the map to the compass");
        assertEquals(2, string.getCount(), "using up one string");
        // An empty hand on the pinned slot unpins it, and the link from that slot goes with it.
        click(ItemStack.EMPTY, 180, a, Direction.NORTH, topLeft);
        assertTrue(board.pinned(0).isEmpty() && board.links().isEmpty(), "an empty hand unpins the map and cuts its string");
        assertTrue(dev().getInventory().items.stream().anyMatch(s -> s.is(Items.MAP)), "and gets the map back");

        BlockPos ground = new BlockPos(240, 63, 210), cache = ground.above();
        place(ModRegistry.RELIC_CACHE_ITEM.get(), ground, Direction.UP);
        var be = (RelicCacheBlockEntity) level().getBlockEntity(cache);
        // The cache gets an old chest as its origin, with items in the old format, and a loot
        // table with seed 7.
        be.setOrigin(new RelicOrigin("ironchests:iron_chest", "", oldItems(), 3465));
        be.setLootTable(ResourceKey.create(Registries.LOOT_TABLE, Tinfoil.id("chests/ley_falls_cache")), 7L);
        // Loot is rolled once up front with the table and seed the cache holds; the later check
        // expects each rolled stack to be among the mined drops in at least that count.
        List<ItemStack> loot = be.rollLoot(level());
        List<ItemStack> drops = mine(cache);
        assertEquals(3, count(drops, Items.BOOK), "the old chest's books come out: " + drops);
        assertEquals(2, count(drops, Items.PAPER), "and the paper in the box it carried");
        // orElseThrow fails the test if no artifact dropped.
        ItemStack artifact = drops.stream().filter(s -> s.is(ModRegistry.RELIC_ARTIFACT.get())).findFirst().orElseThrow();
        // The item id the game no longer knows comes out as a relic artifact that carries that id
        // in its origin.
        assertEquals("gone:gizmo", artifact.get(ModRegistry.RELIC_ORIGIN.get()).id(), "a gone item comes out as an artifact");
        assertTrue(!loot.isEmpty() && loot.stream().allMatch(l -> count(drops, l.getItem()) >= l.getCount()), "and the loot: " + loot);
        assertTrue(done("dossier/cache") && done("case01/do_not_open"), "opening it is in the dossier and case file");

        ItemStack old = new ItemStack(ModRegistry.RELIC_ARTIFACT.get());
        // Builds an artifact the old way, its origin encoded into custom data under
        // RelicOrigin.KEY instead of the RELIC_ORIGIN component.
        CustomData.update(DataComponents.CUSTOM_DATA, old, t -> t.put(RelicOrigin.KEY,
                RelicOrigin.CODEC.encodeStart(NbtOps.INSTANCE, new RelicOrigin("gone:gizmo", "", new CompoundTag(), 3465)).getOrThrow()));
        dev().getInventory().setItem(9, old);
        // Advances the game, with no command, so the artifact in slot 9 gets its chance to be
        // migrated before the check.
        Game.run("", 1);
        assertEquals("gone:gizmo", dev().getInventory().getItem(9).get(ModRegistry.RELIC_ORIGIN.get()).id(),
                "an artifact in an inventory migrates");

        // The anemone lands on ground.east(), which is cache.east(); mining that floor block must
        // remove the anemone as well.
        place(Lumen.ANEMONE.get(), ground.east(), Direction.UP);
        mine(ground.east());
        assertTrue(at(cache.east()).isAir(), "an anemone goes with its floor");
        BlockPos crystal = cache.east(2);
        click(LeyCrystal.stack(ModRegistry.LEY_CRYSTAL_BLOCK.get(), LeyCrystal.Hue.ROSE), 180, ground.east(2), Direction.UP);
        assertEquals(LeyCrystal.Hue.ROSE, at(crystal).getValue(LeyCrystal.HUE), "a rose crystal places rose");
        // The tint carries alpha, so the expected colour is the hue's rgb with a full alpha byte
        // set.
        assertEquals(LeyCrystal.Hue.ROSE.rgb | 0xFF000000, LeyCrystal.tint(mine(crystal).getFirst()), "and drops rose");
        place(ModRegistry.RUBBLE_ITEM.get(), ground.east(3), Direction.UP);
        // The first rubble lands on the ground block; the second is clicked onto the top of that
        // rubble and adds a layer to it instead of sitting above.
        place(ModRegistry.RUBBLE_ITEM.get(), cache.east(3), Direction.UP);
        assertEquals(2, at(cache.east(3)).getValue(SnowLayerBlock.LAYERS), "rubble stacks");
        // Clicking the stone's top face puts the moss in the block above, growing on that block's
        // DOWN face.
        place(ModRegistry.SIGNAL_MOSS_ITEM.get(), wall, Direction.UP);
        assertTrue(at(wall.above()).getValue(net.minecraft.world.level.block.MultifaceBlock.getFaceProperty(Direction.DOWN))
                && at(wall.above()).getLightEmission() == 5, "moss grows on stone and glows");
        // Looking east (yaw 270), the beam lies along the X axis.
        click(new ItemStack(family("timber_support")), 270, ground.south(), Direction.UP);
        assertEquals(Direction.Axis.X, at(cache.south()).getValue(ShapedBlocks.BeamBlock.AXIS), "a beam runs the way Dev looks");
    }

    @Test
    void leyWoodStripsSignsSailsAndGrows() {
        BlockPos stone = new BlockPos(260, 64, 200), log = stone.east();
        level().setBlock(stone, Blocks.STONE.defaultBlockState(), 3);
        // The log is clicked onto the stone's EAST face, so it lies along X at stone.east().
        place(LeyWood.LOG.get(), stone, Direction.EAST);
        // The axe's useOn strips the log; the axis check makes sure stripping keeps it lying along
        // X.
        click(new ItemStack(Items.IRON_AXE), 180, log, Direction.UP);
        assertTrue(at(log).is(LeyWood.STRIPPED_LOG.get()) && at(log).getValue(RotatedPillarBlock.AXIS) == Direction.Axis.X,
                "the axe strips the log and keeps it lying: " + at(log));
        assertTrue(BlockEntityType.SIGN.isValid(LeyWood.WALL_SIGN.get().defaultBlockState())
                && BlockEntityType.HANGING_SIGN.isValid(LeyWood.HANGING_SIGN.get().defaultBlockState()), "the sign types take the ley signs");
        // A sign clicked onto the stone's NORTH face must become the wall sign, with a sign block
        // entity.
        place(LeyWood.SIGN_ITEM.get(), stone, Direction.NORTH);
        assertTrue(at(stone.north()).is(LeyWood.WALL_SIGN.get()) && level().getBlockEntity(stone.north()) instanceof SignBlockEntity,
                "a sign on a wall hangs there with its text: " + at(stone.north()));

        BlockPos d = new BlockPos(260, 64, 210);
        // Two dispensers four blocks apart along z, each facing east into water; the first holds a
        // ley boat and the second a ley chest boat.
        for (int i = 0; i < 2; i++, d = d.south(4)) {
            level().setBlock(d.east(), Blocks.WATER.defaultBlockState(), 3);
            level().setBlock(d, Blocks.DISPENSER.defaultBlockState().setValue(DispenserBlock.FACING, Direction.EAST), 3);
            ((DispenserBlockEntity) level().getBlockEntity(d)).setItem(0, new ItemStack(i == 0 ? LeyBoats.BOAT.get() : LeyBoats.CHEST_BOAT.get()));
            // A redstone block under each dispenser powers it, so it fires once the game ticks.
            level().setBlock(d.below(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        }
        // The ticks give both dispensers time to fire and the boats time to appear.
        Game.run("", 5);
        // One box of radius 8 around the first dispenser also covers the second, which is 4 blocks
        // south.
        AABB water = new AABB(new BlockPos(260, 64, 210)).inflate(8);
        List<Boat> boats = level().getEntitiesOfClass(Boat.class, water);
        assertEquals(2, boats.size(), "each dispenser launched its boat");
        assertTrue(boats.stream().allMatch(b -> b.getVariant() == LeyBoats.type()), "both are ley boats");
        assertEquals(1, boats.stream().filter(b -> b instanceof ChestBoat).count(), "one with a chest");

        BlockPos ground = new BlockPos(260, 63, 230), foot = ground.above();
        place(LeyWood.SAPLING.get(), ground, Direction.UP);
        // Up to 400 random ticks, stopping as soon as the sapling is gone; the check after expects
        // a log at its foot.
        for (int i = 0; i < 400 && at(foot).is(LeyWood.SAPLING.get()); i++) at(foot).randomTick(level(), foot, level().random);
        assertTrue(at(foot).is(LeyWood.LOG.get()), "the sapling grew a bonsai: " + at(foot));
        // The ficus item is clicked onto ground.east(8), so its upper half sits at
        // foot.east(8).above().
        place(Ficus.ITEM.get(), ground.east(8), Direction.UP);
        assertTrue(at(foot.east(8).above()).is(Ficus.FICUS.get()), "a ficus is two high");
        assertEquals(1, count(mine(foot.east(8).above()), Ficus.ITEM.get()), "and drops one");
    }
}
