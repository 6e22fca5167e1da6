// Stand-in for Minecraft's RecipeInput: the stacks a recipe is matched against (not matched in the stand-in).
package net.minecraft.world.item.crafting;

public interface RecipeInput {
}
