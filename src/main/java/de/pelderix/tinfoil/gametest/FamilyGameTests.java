/*
 * Walks the mod's block tables and checks every entry in a live world. Family rows must place and
 * drop themselves when broken with the matching netherite tool, and each row needs a recipe that
 * produces it. Decor pieces must place in every horizontal facing with a non-empty shape.
 * Look-alike rows must copy their source block's map colour, tool tag and stonecutter recipe.
 * FamilyTable.rows() drives the iteration, and FamilyBlocks.BLOCKS or DecorBlocks.BLOCKS map ids
 * to registered blocks. Most tests collect problems in a list and report them together, so one run
 * shows many failures at once.
 */
package de.pelderix.tinfoil.gametest;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** Every piece of every family exists, works, and can be made. */
@GameTestHolder("tinfoil")
@PrefixGameTestTemplate(false)
public final class FamilyGameTests {

    private static final String EMPTY = "empty_3x3x3";

    @GameTest(template = EMPTY)
    public static void everyFamilyBlockPlacesAndDropsItself(GameTestHelper h) {
        BlockPos pos = new BlockPos(1, 1, 1);
        net.minecraft.server.level.ServerLevel level = h.getLevel();
        ItemStack pickaxe = new ItemStack(net.minecraft.world.item.Items.NETHERITE_PICKAXE);
        ItemStack axe = new ItemStack(net.minecraft.world.item.Items.NETHERITE_AXE);
        ItemStack hoe = new ItemStack(net.minecraft.world.item.Items.NETHERITE_HOE);

        // Problems pile up here instead of failing at once, so one bad row doesn't hide the rest.
        java.util.List<String> problems = new java.util.ArrayList<>();
        int checked = 0;
        for (de.pelderix.tinfoil.registry.FamilyTable.Row r : de.pelderix.tinfoil.registry.FamilyTable.rows()) {
            // Rows flagged as decor are left out of this placement check.
            if (r.decor()) continue;
            net.minecraft.world.level.block.Block block = de.pelderix.tinfoil.registry.FamilyBlocks.BLOCKS.get(r.id()).get();
            net.minecraft.world.level.block.state.BlockState state = block.defaultBlockState();
            // Slabs are placed as double slabs, so a correct drop is two slab items, which
            // expected accounts for below.
            if (block instanceof net.minecraft.world.level.block.SlabBlock) {
                state = state.setValue(net.minecraft.world.level.block.SlabBlock.TYPE,
                        net.minecraft.world.level.block.state.properties.SlabType.DOUBLE);
            }
            h.setBlock(pos, state);
            // A block that didn't end up at the position is reported and skipped, since reading
            // drops from that state would test some other block.
            if (!h.getBlockState(pos).is(block)) {
                problems.add(r.id() + " didn't place");
                continue;
            }
            // The material's tool string picks the tool; any value other than axe or hoe falls
            // back to the pickaxe.
            ItemStack tool = switch (de.pelderix.tinfoil.registry.FamilyBlocks.material(r).tool) {
                case "axe" -> axe;
                case "hoe" -> hoe;
                default -> pickaxe;
            };
            // The breaking tool is passed so loot conditions that test the tool can see it; block
            // entity and breaking entity are both null.
            java.util.List<ItemStack> drops = net.minecraft.world.level.block.Block.getDrops(
                    h.getBlockState(pos), level, h.absolutePos(pos), null, null, tool);
            int expected = block instanceof net.minecraft.world.level.block.SlabBlock ? 2 : 1;
            // Only stacks of the block's own item are summed, so extra drops of other items pass,
            // but a slab yielding one item instead of two fails.
            int got = drops.stream().filter(sk -> sk.is(block.asItem())).mapToInt(ItemStack::getCount).sum();
            if (got != expected) problems.add(r.id() + " dropped " + drops
                    + " (expected " + expected + "x itself)");
            checked++;
        }
        // Clears the position so the box is left empty.
        h.setBlock(pos, net.minecraft.world.level.block.Blocks.AIR);
        if (!problems.isEmpty()) {
            // Only the first five problems are printed; with 8 problems the message says 8 and
            // lists five.
            h.fail(problems.size() + " problems: " + String.join("; ",
                    problems.subList(0, Math.min(5, problems.size()))));
            return;
        }
        // More than 100 non-decor rows must have been checked, so an empty or cut-short table
        // fails even when no problems were found.
        h.assertTrue(checked > 100, "checked only " + checked);
        h.succeed();
    }

    @GameTest(template = EMPTY)
    public static void everyFamilyBlockCanBeMade(GameTestHelper h) {
        // Collect every recipe's result and check ours are among them
        java.util.Collection<net.minecraft.world.item.crafting.RecipeHolder<?>> recipes =
                h.getLevel().getRecipeManager().getRecipes();
        // Result item ids from recipes of every type are gathered as namespace:path strings, the
        // same form as the tinfoil: ids built below.
        java.util.HashSet<String> results = new java.util.HashSet<>();
        for (net.minecraft.world.item.crafting.RecipeHolder<?> r : recipes) {
            results.add(net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(
                    r.value().getResultItem(h.getLevel().registryAccess()).getItem()).toString());
        }
        // Unlike the placement test, decor rows are included here, so every row needs some recipe.
        List<String> missing = de.pelderix.tinfoil.registry.FamilyTable.rows().stream()
                .map(r -> "tinfoil:" + r.id())
                .filter(id -> !results.contains(id)).toList();
        h.assertTrue(missing.isEmpty(), "no recipe for " + missing);
        // Stonecutter recipes as well
        h.assertTrue(h.getLevel().getRecipeManager()
                .getAllRecipesFor(net.minecraft.world.item.crafting.RecipeType.STONECUTTING).size() > 50,
                "stonecutter recipes present");
        h.succeed();
    }

    @GameTest(template = EMPTY)
    public static void everyDecorPiecePlacesInAllFacings(GameTestHelper h) {
        // The same position is reused for every piece and every facing, each placement replacing
        // the last.
        BlockPos pos = new BlockPos(1, 1, 1);
        java.util.List<String> problems = new java.util.ArrayList<>();
        for (var e : de.pelderix.tinfoil.registry.DecorBlocks.BLOCKS.entrySet()) {
            net.minecraft.world.level.block.Block b = e.getValue().get();
            // Only the four horizontal directions are tried.
            for (net.minecraft.core.Direction dir : net.minecraft.core.Direction.Plane.HORIZONTAL) {
                net.minecraft.world.level.block.state.BlockState st = b.defaultBlockState()
                        .setValue(de.pelderix.tinfoil.block.DecorBlock.FACING, dir);
                // DecorBlock pieces with SIDES placement get the side property for the same
                // direction switched on before placing.
                if (b instanceof de.pelderix.tinfoil.block.DecorBlock d
                        && d.has(de.pelderix.tinfoil.block.Placement.SIDES)) {
                    st = st.setValue(de.pelderix.tinfoil.block.DecorBlock.side(dir), true);
                }
                h.setBlock(pos, st);
                // A state that didn't stick is recorded with its direction.
                if (!h.getBlockState(pos).is(b)) problems.add(e.getKey() + " " + dir);
                // And it has an outline (or a block is invisible)
                if (h.getBlockState(pos).getShape(h.getLevel(), h.absolutePos(pos)).isEmpty()) {
                    // The shape check runs once per facing, so a piece with an empty shape can be
                    // reported up to four times.
                    problems.add(e.getKey() + " has no shape");
                }
            }
            // Drops itself
            java.util.List<net.minecraft.world.item.ItemStack> drops =
                    net.minecraft.world.level.block.Block.getDrops(h.getBlockState(pos), h.getLevel(),
                    h.absolutePos(pos), null, null,
                    new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.NETHERITE_PICKAXE));
            // Drops are read after the facing loop, so only the state left by the last horizontal
            // direction is checked.
            if (drops.stream().noneMatch(sk -> sk.is(b.asItem()))) problems.add(e.getKey() + " doesn't drop itself");
        }
        h.setBlock(pos, net.minecraft.world.level.block.Blocks.AIR);
        h.assertTrue(problems.isEmpty(), String.join("; ", problems));
        // At least 34 decor pieces must be registered.
        h.assertTrue(de.pelderix.tinfoil.registry.DecorBlocks.BLOCKS.size() >= 34,
                "34+ decor pieces, got " + de.pelderix.tinfoil.registry.DecorBlocks.BLOCKS.size());
        // The ley lamp actually glows
        h.assertTrue(de.pelderix.tinfoil.registry.DecorBlocks.block("ley_lamp").defaultBlockState()
                .getLightEmission() == 15, "ley lamp glows");
        h.succeed();
    }

    @GameTest(template = EMPTY)
    public static void lookalikesTakeTheirMaterial(GameTestHelper h) {
        java.util.List<String> problems = new java.util.ArrayList<>();
        // Stonecutting recipes are fetched once and searched for every look-alike row.
        var cutting = h.getLevel().getRecipeManager()
                .getAllRecipesFor(net.minecraft.world.item.crafting.RecipeType.STONECUTTING);
        int n = 0;
        for (de.pelderix.tinfoil.registry.FamilyTable.Row r : de.pelderix.tinfoil.registry.FamilyTable.rows()) {
            // Only rows of the lookalike family are checked and counted in n.
            if (!r.family().equals("lookalike")) continue;
            n++;
            net.minecraft.world.level.block.Block b = de.pelderix.tinfoil.registry.FamilyBlocks.BLOCKS.get(r.id()).get();
            // The row's from string is parsed as a resource location; an id the block registry
            // doesn't know yields air, which is reported.
            net.minecraft.world.level.block.Block from = net.minecraft.core.registries.BuiltInRegistries.BLOCK.get(
                    net.minecraft.resources.ResourceLocation.parse(r.from()));
            if (from == net.minecraft.world.level.block.Blocks.AIR) problems.add(r.id() + ": unknown from " + r.from());
            // Takes its material's map colour
            if (b.defaultMapColor() != from.defaultMapColor())
                problems.add(r.id() + ": map colour isn't " + r.from() + "'s");
            // Mined with the material's tool
            net.minecraft.tags.TagKey<net.minecraft.world.level.block.Block> tool = switch (r.material()) {
                case "stone" -> net.minecraft.tags.BlockTags.MINEABLE_WITH_PICKAXE;
                case "wood" -> net.minecraft.tags.BlockTags.MINEABLE_WITH_AXE;
                case "sand" -> net.minecraft.tags.BlockTags.MINEABLE_WITH_SHOVEL;
                case "thatch" -> net.minecraft.tags.BlockTags.MINEABLE_WITH_HOE;
                // Wool maps to null, which skips the tool check; any unlisted material expects the
                // pickaxe tag.
                case "wool" -> null;
                default -> net.minecraft.tags.BlockTags.MINEABLE_WITH_PICKAXE;
            };
            // The tag is checked on the default state only.
            if (tool != null && !b.defaultBlockState().is(tool)) problems.add(r.id() + ": not mined with "
                    + tool.location());
            // Everything but buttons is cut from the material on the stonecutter
            if (!r.shape().equals("button") && cutting.stream().noneMatch(c -> c.value()
                    .getResultItem(h.getLevel().registryAccess()).is(b.asItem())
                    && c.value().getIngredients().get(0).test(new net.minecraft.world.item.ItemStack(from)))) {
                // A matching recipe must output this block and have a first ingredient that
                // accepts one item of the source block; buttons are exempt from this check.
                problems.add(r.id() + ": no stonecutter recipe from " + r.from());
            }
        }
        // More than 100 look-alike rows must exist, or the checks above would have passed on too
        // little.
        h.assertTrue(n > 100, "look-alike families present: " + n);
        h.assertTrue(problems.isEmpty(), String.join("; ", problems));
        h.succeed();
    }

}
