// Stand-in for Minecraft's Recipe: a recipe's type, ingredients and result, read from recipe JSON (crafting_shaped, crafting_shapeless, stonecutting, smelting).
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootJson;

public interface Recipe<T extends RecipeInput> {
    /** A recipe as its JSON object, dispatched on "type". */
    Codec<Recipe<?>> CODEC = LootJson.codec(SimpleRecipe::toJson, SimpleRecipe::fromJson);

    ItemStack getResultItem(HolderLookup.Provider registries);

    NonNullList<Ingredient> getIngredients();

    RecipeType<?> getType();
}
