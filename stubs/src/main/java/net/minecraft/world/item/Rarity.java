// Stand-in for Minecraft's Rarity: the rarity tiers an item can carry.
package net.minecraft.world.item;

public enum Rarity {
    COMMON,
    UNCOMMON,
    RARE,
    EPIC
}
