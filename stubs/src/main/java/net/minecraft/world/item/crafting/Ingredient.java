// Stand-in for Minecraft's Ingredient: the items or item tags a recipe slot accepts; {"item": id}, {"tag": id} or a list of them.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.storage.loot.LootJson;

public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(List.of());
    public static final Codec<Ingredient> CODEC = LootJson.codec(Ingredient::toJson, Ingredient::fromJson);

    /** One accepted choice: an item, or every item of a tag. */
    private record Value(Item item, TagKey<Item> tag) {
        JsonObject toJson() {
            JsonObject o = new JsonObject();
            if (item != null) o.addProperty("item", BuiltInRegistries.ITEM.getKey(item).toString());
            else o.addProperty("tag", tag.location().toString());
            return o;
        }
    }

    private final List<Value> values;

    private Ingredient(List<Value> values) {
        this.values = List.copyOf(values);
    }

    /**
     * Minecraft's Ingredient.of drops empty stacks such as air, so of(AIR) is the empty ingredient
     * there; this stub keeps every item given, air included.
     */
    public static Ingredient of(ItemLike... items) {
        return new Ingredient(Arrays.stream(items).map(i -> new Value(i.asItem(), null)).toList());
    }

    @Override
    public boolean test(ItemStack stack) {
        if (stack == null) return false;
        if (values.isEmpty()) return stack.isEmpty();
        for (Value v : values) {
            if (v.item != null ? stack.is(v.item) : stack.is(v.tag)) return true;
        }
        return false;
    }

    private static JsonElement toJson(Ingredient ingredient) {
        if (ingredient.values.size() == 1) return ingredient.values.get(0).toJson();
        JsonArray a = new JsonArray();
        for (Value v : ingredient.values) a.add(v.toJson());
        return a;
    }

    private static Ingredient fromJson(JsonElement json) {
        List<Value> values = new ArrayList<>();
        if (json.isJsonArray()) {
            for (JsonElement e : json.getAsJsonArray()) values.add(valueFromJson(e));
        } else {
            values.add(valueFromJson(json));
        }
        return new Ingredient(values);
    }

    private static Value valueFromJson(JsonElement json) {
        JsonObject o = json.getAsJsonObject();
        if (o.has("item")) {
            ResourceLocation id = ResourceLocation.parse(o.get("item").getAsString());
            Item item = BuiltInRegistries.ITEM.getOptional(id)
                    .orElseThrow(() -> new IllegalArgumentException("Unknown item " + id));
            if (item == Items.AIR) throw new IllegalArgumentException("Empty ingredient not allowed here");
            return new Value(item, null);
        }
        if (o.has("tag")) return new Value(null, TagKey.create(Registries.ITEM, ResourceLocation.parse(o.get("tag").getAsString())));
        throw new IllegalArgumentException("An ingredient needs an \"item\" or a \"tag\": " + json);
    }

    @Override
    public String toString() {
        return "Ingredient" + values;
    }
}
