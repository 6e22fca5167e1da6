// Stand-in for NeoForge's ItemAbilities: the tool abilities the mod names.
package net.neoforged.neoforge.common;

public final class ItemAbilities {
    private ItemAbilities() {}

    /** Stripping a log or wood block with an axe. */
    public static final ItemAbility AXE_STRIP = ItemAbility.get("axe_strip");
}
