// Stand-in for Minecraft's RecipeOutput: where recipe builders hand their finished recipes; here as the recipe's JSON.
package net.minecraft.data.recipes;

import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;

@FunctionalInterface
public interface RecipeOutput {
    /** A finished recipe: its id and the JSON of data/<ns>/recipe/<path>.json. */
    void accept(ResourceLocation id, JsonObject recipe);
}
