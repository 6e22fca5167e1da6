// Stand-in helper (no Minecraft counterpart): the JSON pieces of generated recipes (ingredients and results).
package net.minecraft.data.recipes;

import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;

final class RecipeJson {
    private RecipeJson() {
    }

    /** {"item": id}. */
    static JsonObject itemJson(ItemLike item) {
        JsonObject o = new JsonObject();
        o.addProperty("item", BuiltInRegistries.ITEM.getKey(item.asItem()).toString());
        return o;
    }

    /** {"tag": id}. */
    static JsonObject tagJson(TagKey<Item> tag) {
        JsonObject o = new JsonObject();
        o.addProperty("tag", tag.location().toString());
        return o;
    }

    static com.google.gson.JsonElement ingredientJson(Ingredient ingredient) {
        return Ingredient.CODEC.encodeStart(JsonOps.INSTANCE, ingredient).getOrThrow();
    }

    /** {"id": item, "count": n}; the count is left out when 1. */
    static JsonObject resultJson(Item item, int count) {
        JsonObject o = new JsonObject();
        o.addProperty("id", BuiltInRegistries.ITEM.getKey(item).toString());
        if (count != 1) o.addProperty("count", count);
        return o;
    }
}
