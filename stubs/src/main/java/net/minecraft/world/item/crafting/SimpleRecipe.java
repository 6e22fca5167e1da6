// Stand-in helper (no Minecraft class of this name): the one recipe kind of the stand-in, holding a type, group, ingredients and result read from recipe JSON.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

final class SimpleRecipe implements Recipe<RecipeInput> {
    private final String serializer;
    private final RecipeType<?> type;
    private final String group;
    private final NonNullList<Ingredient> ingredients;
    private final ItemStack result;
    /** The JSON the recipe was read from, written back unchanged. */
    private final JsonObject json;

    private SimpleRecipe(String serializer, RecipeType<?> type, String group, List<Ingredient> ingredients,
                         ItemStack result, JsonObject json) {
        this.serializer = serializer;
        this.type = type;
        this.group = group;
        this.ingredients = NonNullList.create();
        this.ingredients.addAll(ingredients);
        this.result = result;
        this.json = json;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        // Minecraft's recipes return their stored result here and copy it only when assembling;
        // this stub hands out a new copy on every call.
        return result.copy();
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        return ingredients;
    }

    @Override
    public RecipeType<?> getType() {
        return type;
    }

    @Override
    public String toString() {
        return serializer + " -> " + result;
    }

    static JsonElement toJson(Recipe<?> recipe) {
        if (recipe instanceof SimpleRecipe r) return r.json.deepCopy();
        throw new IllegalArgumentException("Cannot write recipe " + recipe);
    }

    static Recipe<?> fromJson(JsonElement element) {
        JsonObject o = element.getAsJsonObject();
        String serializer = ResourceLocation.parse(o.get("type").getAsString()).toString();
        String group = o.has("group") ? o.get("group").getAsString() : "";
        List<Ingredient> ingredients = new ArrayList<>();
        RecipeType<?> type;
        switch (serializer) {
            case "minecraft:crafting_shaped" -> {
                type = RecipeType.CRAFTING;
                Map<String, Ingredient> key = new LinkedHashMap<>();
                for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("key").entrySet()) {
                    if (e.getKey().length() != 1 || e.getKey().equals(" "))
                        throw new IllegalArgumentException("Invalid key entry: '" + e.getKey() + "'");
                    key.put(e.getKey(), ingredient(e.getValue()));
                }
                // Rows are flattened as written: Minecraft first trims empty outer rows and
                // columns and checks that rows share one width and that every key symbol is used,
                // none of which happens here.
                for (JsonElement row : o.getAsJsonArray("pattern")) {
                    for (char c : row.getAsString().toCharArray()) {
                        if (c == ' ') {
                            ingredients.add(Ingredient.EMPTY);
                        } else {
                            Ingredient ing = key.get(String.valueOf(c));
                            if (ing == null) throw new IllegalArgumentException("Pattern references symbol '" + c + "' but it's not defined in the key");
                            ingredients.add(ing);
                        }
                    }
                }
            }
            case "minecraft:crafting_shapeless" -> {
                type = RecipeType.CRAFTING;
                JsonArray list = o.getAsJsonArray("ingredients");
                for (JsonElement e : list) ingredients.add(ingredient(e));
                // Minecraft also rejects more than nine ingredients; this stub checks only for
                // none.
                if (ingredients.isEmpty()) throw new IllegalArgumentException("No ingredients for shapeless recipe");
            }
            case "minecraft:stonecutting" -> {
                type = RecipeType.STONECUTTING;
                ingredients.add(ingredient(o.get("ingredient")));
            }
            case "minecraft:smelting" -> {
                type = RecipeType.SMELTING;
                ingredients.add(ingredient(o.get("ingredient")));
            }
            default -> throw new IllegalArgumentException("Recipe type " + serializer + " is not modelled by the stand-in");
        }
        return new SimpleRecipe(serializer, type, group, ingredients, result(o.get("result")), o.deepCopy());
    }

    private static Ingredient ingredient(JsonElement json) {
        return Ingredient.CODEC.parse(JsonOps.INSTANCE, json).getOrThrow();
    }

    /** {"id": item, "count": n} (a bare id string for smelting results is accepted too). */
    private static ItemStack result(JsonElement json) {
        String id;
        int count = 1;
        if (json.isJsonPrimitive()) {
            id = json.getAsString();
        } else {
            JsonObject o = json.getAsJsonObject();
            id = o.has("id") ? o.get("id").getAsString() : o.get("item").getAsString();
            if (o.has("count")) count = o.get("count").getAsInt();
        }
        ResourceLocation rl = ResourceLocation.parse(id);
        Item item = BuiltInRegistries.ITEM.getOptional(rl)
                .orElseThrow(() -> new IllegalArgumentException("Unknown item " + rl));
        return new ItemStack(item, count);
    }
}
