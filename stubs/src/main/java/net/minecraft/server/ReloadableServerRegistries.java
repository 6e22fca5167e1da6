// Stand-in for Minecraft's ReloadableServerRegistries: the registries reloaded with data packs; here the loot tables, filled by the data-pack loader.
package net.minecraft.server;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;

public final class ReloadableServerRegistries {
    private ReloadableServerRegistries() {}

    /** The loot tables of a server. */
    public static class Holder {
        private final HolderLookup.Provider registries;
        private final MappedRegistry<LootTable> lootTables = new MappedRegistry<>(Registries.LOOT_TABLE);

        public Holder(HolderLookup.Provider registries) {
            this.registries = registries;
        }

        /** The registry the data-pack loader registers loot tables into. */
        public Registry<LootTable> lootTables() {
            return lootTables;
        }

        /** The loot table under the key, or the empty table. */
        public LootTable getLootTable(ResourceKey<LootTable> key) {
            return lootTables.getOptional(key).orElse(LootTable.EMPTY);
        }
    }
}
