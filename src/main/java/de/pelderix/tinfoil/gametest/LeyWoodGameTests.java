/*
 * Game tests that put ley wood through its lifecycle inside test structures: forcing a sapling to
 * grow and checking the tree, asking BonsaiFeature.plan to plan on open and blocked ground,
 * stripping a log with an axe held by a mock player, checking drops, tags and recipe outputs, and
 * firing both boats from dispensers into water. Each test builds its own blocks at positions
 * relative to its template. The helper's absolutePos converts them wherever level or feature code
 * is called directly. The dispenser test is the only one that waits across ticks; the others
 * decide and succeed in the same call.
 */
package de.pelderix.tinfoil.gametest;

import de.pelderix.tinfoil.Tinfoil;
import de.pelderix.tinfoil.logic.fold.Bonsai;
import de.pelderix.tinfoil.registry.LeyBoats;
import de.pelderix.tinfoil.registry.LeyWood;
import de.pelderix.tinfoil.world.BonsaiFeature;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.entity.vehicle.ChestBoat;
import net.minecraft.world.item.BoatItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.entity.DispenserBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Ley wood through its lifecycle — grow a sapling into a bonsai, strip the log, drop the
 * wood, and launch the boat.
 */
@GameTestHolder("tinfoil")
@PrefixGameTestTemplate(false)
public final class LeyWoodGameTests {
    /**
     * ROOM gives space for a tree, a planning patch and water strips; SMALL holds single-block
     * checks at its centre, position (1, 1, 1).
     */
    private static final String ROOM = "empty_32x40x32";
    private static final String SMALL = "empty_3x3x3";

    /** A sapling on grass grows a tree: trunk, branches, and leaves that hold. */
    @GameTest(template = ROOM)
    public static void saplingGrowsABonsai(GameTestHelper h) {
        // The foot sits just above the grass layer at y = 1, which spans x and z from 8 to 24, a
        // 17 by 17 patch centred on the foot.
        BlockPos foot = new BlockPos(16, 2, 16);
        for (int x = 8; x <= 24; x++)
            for (int z = 8; z <= 24; z++)
                h.setBlock(new BlockPos(x, 1, z), Blocks.GRASS_BLOCK);
        h.setBlock(foot, LeyWood.SAPLING.get());

        // Advance the sapling directly, at its last stage, until it has turned into a tree.
        ServerLevel level = h.getLevel();
        BlockPos abs = h.absolutePos(foot);
        // Forcing STAGE to 1 makes advanceTree try to grow a tree at once instead of only
        // advancing the stage. Growth can fail, so it is retried up to 40 times and stops as soon
        // as the foot is no longer a sapling. If every try fails, the log assertion below reports
        // it.
        for (int i = 0; i < 40 && h.getBlockState(foot).is(LeyWood.SAPLING.get()); i++) {
            BlockState s = level.getBlockState(abs);
            LeyWood.SAPLING.get().advanceTree(level, abs,
                    s.setValue(SaplingBlock.STAGE, 1), level.random);
        }

        h.assertBlockPresent(LeyWood.LOG.get(), foot); // the trunk rose off the sapling
        int logs = 0, leaves = 0;
        // The inclusive box reaches 8 blocks below and sideways and 14 above the foot; it counts
        // both LOG and WOOD, so branch blocks add to the wood count.
        for (BlockPos p : BlockPos.betweenClosed(abs.offset(-8, -8, -8), abs.offset(8, 14, 8))) {
            BlockState s = level.getBlockState(p);
            if (s.is(LeyWood.LOG.get()) || s.is(LeyWood.WOOD.get())) logs++;
            if (s.is(LeyWood.LEAVES.get()) || s.is(LeyWood.FLOWERING_LEAVES.get())) {
                leaves++;
                // A persistent leaf would never decay, and a leaf at distance 7 is not connected
                // to wood, so it would decay; the tree must have neither.
                if (s.getValue(LeavesBlock.PERSISTENT) || s.getValue(LeavesBlock.DISTANCE) >= 7) {
                    h.fail("leaf at " + p + " would decay or never decay: " + s);
                    return;
                }
            }
        }
        // For example, a trunk of 4 logs with 5 leaves passes, while 3 logs fails whatever the
        // leaf count.
        h.assertTrue(logs >= 4 && leaves >= 5, "a small tree: " + logs + " wood, " + leaves + " leaves");
        h.succeed();
    }

    /** A bonsai with no room above its foot doesn't plan. */
    @GameTest(template = ROOM)
    public static void bonsaiNeedsRoomForItsTrunk(GameTestHelper h) {
        // An open patch: every style plans.
        BlockPos foot = new BlockPos(16, 10, 16);
        // Every style is planned at the same foot with the same 7L and 1 arguments, and a non-null
        // result counts as a plan.
        for (Bonsai.Style st : Bonsai.Style.values())
            h.assertTrue(BonsaiFeature.plan(h.getLevel(), h.absolutePos(foot),
                    7L, st, 1) != null, st + " plans on open ground");

        // A block right above the foot blocks the trunk.
        h.setBlock(foot.above(), Blocks.STONE);
        // With stone directly above the foot, LITERATI with argument 0 must return null.
        h.assertTrue(BonsaiFeature.plan(h.getLevel(), h.absolutePos(foot),
                7L, Bonsai.Style.LITERATI, 0) == null, "blocked trunk");
        h.succeed();
    }

    /** An axe strips a ley log, keeping its orientation. */
    @GameTest(template = SMALL)
    public static void axeStripsLeyLogs(GameTestHelper h) {
        BlockPos pos = new BlockPos(1, 1, 1);
        // Axis X is chosen because the default axis is Y, so a stripped log that kept only default
        // properties would be caught.
        h.setBlock(pos, LeyWood.LOG.get().defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.X));

        Player player = h.makeMockPlayer(GameType.SURVIVAL);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_AXE));

        BlockPos abs = h.absolutePos(pos);
        // The hit targets the log's centre on its top face, so the axe's useOn runs as a real
        // right-click on the block.
        UseOnContext ctx = new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(abs), Direction.UP, abs, false));
        player.getMainHandItem().useOn(ctx);

        // Both the block and its axis must match; the message supplier reads the state only when
        // the check fails.
        h.assertBlockState(pos,
                s -> s.is(LeyWood.STRIPPED_LOG.get()) && s.getValue(RotatedPillarBlock.AXIS) == Direction.Axis.X,
                () -> "stripped log, axis x, got " + h.getBlockState(pos));
        h.succeed();
    }

    /** Each ley block drops itself (slabs twice), the wood is tagged, and its crafts are registered. */
    @GameTest(template = SMALL)
    public static void leyWoodDropsAndIsTagged(GameTestHelper h) {
        BlockPos pos = new BlockPos(1, 1, 1);
        ServerLevel level = h.getLevel();
        ItemStack axe = new ItemStack(Items.NETHERITE_AXE);
        List<String> problems = new ArrayList<>();

        // Twelve blocks are checked; leaves, sapling, door and signs are not in this list.
        for (DeferredBlock<? extends Block> b : List.of(LeyWood.LOG, LeyWood.WOOD, LeyWood.STRIPPED_LOG,
                LeyWood.STRIPPED_WOOD, LeyWood.PLANKS, LeyWood.STAIRS, LeyWood.SLAB, LeyWood.FENCE,
                LeyWood.FENCE_GATE, LeyWood.TRAPDOOR, LeyWood.BUTTON, LeyWood.PRESSURE_PLATE)) {
            Block block = b.get();
            BlockState state = block.defaultBlockState();
            // A slab's default state is a single slab, so it is set to DOUBLE, which should drop
            // two items.
            if (block instanceof SlabBlock) state = state.setValue(SlabBlock.TYPE, SlabType.DOUBLE);
            int expected = block instanceof SlabBlock ? 2 : 1;
            // Drops come from the loot table with no entity or block entity and a netherite axe as
            // the tool. Only stacks of the block's own item are summed, so other drops in the same
            // list do not change the count.
            int got = Block.getDrops(state, level, h.absolutePos(pos), null, null, axe).stream()
                    .filter(s -> s.is(block.asItem())).mapToInt(ItemStack::getCount).sum();
            if (got != expected) problems.add(b.getId().getPath() + " dropped " + got);
        }

        // Tag checks add problems rather than failing, so one run reports every broken tag.
        if (!LeyWood.LOG.get().defaultBlockState().is(BlockTags.LOGS_THAT_BURN))
            problems.add("log not in logs_that_burn");
        if (!LeyWood.PLANKS.get().defaultBlockState().is(BlockTags.PLANKS))
            problems.add("planks not in planks");
        if (!LeyWood.LEAVES.get().defaultBlockState().is(BlockTags.LEAVES))
            problems.add("leaves not in leaves");
        if (!new ItemStack(LeyWood.SAPLING.get()).is(ItemTags.SAPLINGS))
            problems.add("sapling item not in saplings");
        if (!new ItemStack(LeyWood.LOG.get()).is(ItemTags.LOGS))
            problems.add("log item not in logs");

        Collection<RecipeHolder<?>> recipes =
                level.getRecipeManager().getRecipes();
        // For each of the fourteen names, some loaded recipe must produce an item whose registry
        // key equals Tinfoil.id of that name.
        for (String out : List.of("ley_planks", "ley_wood", "ley_stairs", "ley_slab", "ley_fence",
                "ley_fence_gate", "ley_door", "ley_trapdoor", "ley_button", "ley_pressure_plate",
                "ley_sign", "ley_hanging_sign", "ley_boat", "ley_chest_boat")) {
            boolean made = recipes.stream().anyMatch(r -> {
                ItemStack res = r.value().getResultItem(level.registryAccess());
                // A recipe whose result is null is skipped instead of failing the stream.
                return res != null && level.registryAccess()
                        .registryOrThrow(Registries.ITEM).getKey(res.getItem())
                        .equals(Tinfoil.id(out));
            });
            if (!made) problems.add("no recipe makes " + out);
        }

        // All problems are joined into one failure message, for example "ley_slab dropped 1; no
        // recipe makes ley_door".
        if (!problems.isEmpty()) {
            h.fail(String.join("; ", problems));
            return;
        }
        h.succeed();
    }

    /** Both ley boats launch from a dispenser into water, are the Ley type, and drop their own items. */
    @GameTest(template = ROOM)
    public static void dispensersLaunchLeyBoats(GameTestHelper h) {
        List<DeferredItem<BoatItem>> items = List.of(LeyBoats.BOAT, LeyBoats.CHEST_BOAT);
        // The boat dispenser is at z = 2 and the chest boat's at z = 8. Their water strips cover z
        // 1 to 3 and 7 to 9, so they never overlap.
        for (int k = 0; k < items.size(); k++) {
            BlockPos d = new BlockPos(2, 2, 2 + k * 6);
            // A water strip in front of each dispenser, so the boat has somewhere to land.
            for (int x = 3; x < 7; x++)
                for (int z = d.getZ() - 1; z <= d.getZ() + 1; z++) {
                    // Stone at y = 1 floors the water at y = 2, covering x 3 to 6, just east of
                    // the dispenser at x = 2 that fires into it.
                    h.setBlock(new BlockPos(x, 1, z), Blocks.STONE);
                    h.setBlock(new BlockPos(x, 2, z), Blocks.WATER);
                }
            h.setBlock(d, Blocks.DISPENSER.defaultBlockState().setValue(DispenserBlock.FACING, Direction.EAST));
            // The dispenser's block entity exists only after the block is placed, so the item goes
            // into slot 0 afterwards.
            if (h.getBlockEntity(d) instanceof DispenserBlockEntity box)
                box.setItem(0, new ItemStack(items.get(k).get()));
            h.setBlock(d.below(), Blocks.REDSTONE_BLOCK); // one burst of power fires it
        }

        // succeedWhen reruns the lambda each tick until all its assertions pass or the test times
        // out, giving the boats time to be dispensed.
        h.succeedWhen(() -> {
            List<Boat> boats = h.getEntities(EntityType.BOAT);
            List<ChestBoat> chests = h.getEntities(EntityType.CHEST_BOAT);
            // Exactly one of each kind must exist, so a double firing or a missing boat fails
            // before the later get(0) calls.
            h.assertTrue(boats.size() == 1 && chests.size() == 1,
                    "boats " + boats.size() + ", chest boats " + chests.size());
            // Both entities must report the variant returned by LeyBoats.type(), and each must
            // drop its own ley item.
            Boat.Type type = LeyBoats.type();
            h.assertTrue(boats.get(0).getVariant() == type && chests.get(0).getVariant() == type,
                    "a boat isn't the Ley type");
            h.assertTrue(boats.get(0).getDropItem() == LeyBoats.BOAT.get(),
                    "boat drops " + boats.get(0).getDropItem());
            h.assertTrue(chests.get(0).getDropItem() == LeyBoats.CHEST_BOAT.get(),
                    "chest boat drops " + chests.get(0).getDropItem());
            // The boat type's planks are the ley planks.
            h.assertTrue(type.getPlanks() == LeyWood.PLANKS.get(),
                    "boat planks " + type.getPlanks());
        });
    }
}
