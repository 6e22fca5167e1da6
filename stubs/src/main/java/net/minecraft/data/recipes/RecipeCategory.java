// Stand-in for Minecraft's RecipeCategory: the recipe book tab of a generated recipe, with the crafting book category it maps to.
package net.minecraft.data.recipes;

public enum RecipeCategory {
    BUILDING_BLOCKS("building_blocks", "building"),
    DECORATIONS("decorations", "misc"),
    REDSTONE("redstone", "redstone"),
    TRANSPORTATION("transportation", "misc"),
    COMBAT("combat", "equipment"),
    MISC("misc", "misc");

    private final String recipeFolderName;
    final String craftingBook;

    RecipeCategory(String recipeFolderName, String craftingBook) {
        this.recipeFolderName = recipeFolderName;
        this.craftingBook = craftingBook;
    }
}
