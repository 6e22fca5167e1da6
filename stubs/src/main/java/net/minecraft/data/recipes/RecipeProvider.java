// Stand-in for Minecraft's RecipeProvider: collects the recipes of buildRecipes, writes data/<ns>/recipe/<path>.json, and has the wood-set recipe helpers.
package net.minecraft.data.recipes;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.advancements.Criterion;
import net.minecraft.advancements.critereon.InventoryChangeTrigger;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;

/** The wood-set helpers give the usual crafting shapes of their vanilla counterparts. */
public abstract class RecipeProvider implements DataProvider {
    protected final PackOutput.PathProvider recipePathProvider;
    private final CompletableFuture<HolderLookup.Provider> registries;

    public RecipeProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        this.recipePathProvider = output.createPathProvider(PackOutput.Target.DATA_PACK, "recipe");
        this.registries = registries;
    }

    protected abstract void buildRecipes(RecipeOutput output);

    /** Runs buildRecipes; a recipe id saved twice is an error. */
    @Override
    public CompletableFuture<?> run(CachedOutput output) {
        // Minecraft also writes a recipe-unlock advancement for each recipe; this stub's output
        // takes only the recipe JSON, so only recipe files are written.
        return registries.thenCompose(lookup -> {
            Map<ResourceLocation, JsonObject> made = new LinkedHashMap<>();
            buildRecipes((id, recipe) -> {
                if (made.put(id, recipe) != null) throw new IllegalStateException("Duplicate recipe " + id);
            });
            List<CompletableFuture<?>> writes = new ArrayList<>();
            made.forEach((id, json) -> writes.add(DataProvider.saveStable(output, json, recipePathProvider.json(id))));
            return CompletableFuture.allOf(writes.toArray(CompletableFuture[]::new));
        });
    }

    protected static Criterion<InventoryChangeTrigger.TriggerInstance> has(ItemLike item) {
        return InventoryChangeTrigger.TriggerInstance.hasItems(item);
    }

    private static String hasName(ItemLike item) {
        return "has_" + RecipeBuilder.getDefaultRecipeId(item).getPath();
    }

    /** Any log of the tag gives planks. */
    protected static void planksFromLogs(RecipeOutput output, ItemLike planks, TagKey<Item> logs, int count) {
        ShapelessRecipeBuilder.shapeless(RecipeCategory.BUILDING_BLOCKS, planks, count).requires(logs)
                .group("planks").unlockedBy("has_logs", InventoryChangeTrigger.TriggerInstance.hasItems(
                        net.minecraft.advancements.critereon.ItemPredicate.Builder.item().of(logs)))
                .save(output);
    }

    /** Four logs in a square give three wood. */
    protected static void woodFromLogs(RecipeOutput output, ItemLike wood, ItemLike log) {
        ShapedRecipeBuilder.shaped(RecipeCategory.BUILDING_BLOCKS, wood, 3).define('#', log)
                .pattern("##").pattern("##").group("bark").unlockedBy("has_log", has(log)).save(output);
    }

    protected static RecipeBuilder stairBuilder(ItemLike stairs, Ingredient material) {
        return ShapedRecipeBuilder.shaped(RecipeCategory.BUILDING_BLOCKS, stairs, 4).define('#', material)
                .pattern("#  ").pattern("## ").pattern("###");
    }

    protected static void slab(RecipeOutput output, RecipeCategory category, ItemLike slab, ItemLike material) {
        ShapedRecipeBuilder.shaped(category, slab, 6).define('#', material).pattern("###")
                .unlockedBy(hasName(material), has(material)).save(output);
    }

    protected static RecipeBuilder fenceBuilder(ItemLike fence, Ingredient material) {
        // Minecraft's fence helper makes the nether brick fence from nether bricks and gives six;
        // this stub always uses sticks and gives three, whatever the fence.
        return ShapedRecipeBuilder.shaped(RecipeCategory.DECORATIONS, fence, 3).define('W', material)
                .define('#', Items.STICK).pattern("W#W").pattern("W#W");
    }

    protected static RecipeBuilder fenceGateBuilder(ItemLike gate, Ingredient material) {
        return ShapedRecipeBuilder.shaped(RecipeCategory.REDSTONE, gate).define('#', Items.STICK)
                .define('W', material).pattern("#W#").pattern("#W#");
    }

    protected static RecipeBuilder doorBuilder(ItemLike door, Ingredient material) {
        return ShapedRecipeBuilder.shaped(RecipeCategory.REDSTONE, door, 3).define('#', material)
                .pattern("##").pattern("##").pattern("##");
    }

    protected static RecipeBuilder trapdoorBuilder(ItemLike trapdoor, Ingredient material) {
        return ShapedRecipeBuilder.shaped(RecipeCategory.REDSTONE, trapdoor, 2).define('#', material)
                .pattern("###").pattern("###");
    }

    protected static RecipeBuilder buttonBuilder(ItemLike button, Ingredient material) {
        return ShapelessRecipeBuilder.shapeless(RecipeCategory.REDSTONE, button).requires(material);
    }

    protected static void pressurePlate(RecipeOutput output, ItemLike plate, ItemLike material) {
        ShapedRecipeBuilder.shaped(RecipeCategory.REDSTONE, plate).define('#', material).pattern("##")
                .unlockedBy(hasName(material), has(material)).save(output);
    }

    protected static RecipeBuilder signBuilder(ItemLike sign, Ingredient material) {
        return ShapedRecipeBuilder.shaped(RecipeCategory.DECORATIONS, sign, 3).group("sign").define('#', material)
                .define('X', Items.STICK).pattern("###").pattern("###").pattern(" X ");
    }

    /** Chains over stripped logs give six hanging signs. */
    protected static void hangingSign(RecipeOutput output, ItemLike sign, ItemLike material) {
        ShapedRecipeBuilder.shaped(RecipeCategory.DECORATIONS, sign, 6).group("hanging_sign")
                .define('#', material).define('X', Items.CHAIN).pattern("X X").pattern("###").pattern("###")
                .unlockedBy("has_stripped_logs", has(material)).save(output);
    }

    protected static void woodenBoat(RecipeOutput output, ItemLike boat, ItemLike planks) {
        // Minecraft unlocks boat recipes on entering water; this stub uses holding a water bucket
        // instead.
        ShapedRecipeBuilder.shaped(RecipeCategory.TRANSPORTATION, boat).define('#', planks)
                .pattern("# #").pattern("###").group("boat").unlockedBy("in_water", has(Items.WATER_BUCKET))
                .save(output);
    }

    protected static void chestBoat(RecipeOutput output, ItemLike chestBoat, ItemLike boat) {
        ShapelessRecipeBuilder.shapeless(RecipeCategory.TRANSPORTATION, chestBoat).requires(Items.CHEST)
                .requires(boat).group("chest_boat").unlockedBy("has_boat", InventoryChangeTrigger.TriggerInstance.hasItems(
                        net.minecraft.advancements.critereon.ItemPredicate.Builder.item().of(ItemTags.BOATS)))
                .save(output);
    }
}
