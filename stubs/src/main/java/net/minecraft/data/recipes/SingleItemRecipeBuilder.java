// Stand-in for Minecraft's SingleItemRecipeBuilder: builds a one-ingredient recipe (stonecutting) and saves it as JSON.
package net.minecraft.data.recipes;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.advancements.Criterion;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;

public class SingleItemRecipeBuilder implements RecipeBuilder {
    private final String type;
    private final Item result;
    private final Ingredient ingredient;
    private final int count;
    private final Map<String, Criterion<?>> criteria = new LinkedHashMap<>();
    private String group;

    public SingleItemRecipeBuilder(String type, Ingredient ingredient, ItemLike result, int count) {
        this.type = type;
        this.ingredient = ingredient;
        this.result = result.asItem();
        this.count = count;
    }

    public static SingleItemRecipeBuilder stonecutting(Ingredient ingredient, RecipeCategory category, ItemLike result,
                                                       int count) {
        // The category argument is dropped in this stub, while the real builder stores it.
        return new SingleItemRecipeBuilder("minecraft:stonecutting", ingredient, result, count);
    }

    @Override
    public SingleItemRecipeBuilder unlockedBy(String name, Criterion<?> criterion) {
        criteria.put(name, criterion);
        return this;
    }

    @Override
    public SingleItemRecipeBuilder group(String group) {
        this.group = group;
        return this;
    }

    @Override
    public Item getResult() {
        return result;
    }

    @Override
    public void save(RecipeOutput output, ResourceLocation id) {
        if (criteria.isEmpty()) throw new IllegalStateException("No way of obtaining recipe " + id);
        JsonObject json = new JsonObject();
        json.addProperty("type", type);
        if (group != null) json.addProperty("group", group);
        json.add("ingredient", RecipeJson.ingredientJson(ingredient));
        json.add("result", RecipeJson.resultJson(result, count));
        // Only recipe JSON goes out here; the real builder also saves an unlock advancement built
        // from the criteria.
        output.accept(id, json);
    }
}
