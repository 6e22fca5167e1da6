// Stand-in for Minecraft's RandomizableContainer: a container that may carry a loot table and seed, rolled into its slots when first opened.
package net.minecraft.world;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

public interface RandomizableContainer extends Container {
    String LOOT_TABLE_TAG = "LootTable";
    String LOOT_TABLE_SEED_TAG = "LootTableSeed";

    ResourceKey<LootTable> getLootTable();

    void setLootTable(ResourceKey<LootTable> lootTable);

    default void setLootTable(ResourceKey<LootTable> lootTable, long seed) {
        setLootTable(lootTable);
        setLootTableSeed(seed);
    }

    long getLootTableSeed();

    void setLootTableSeed(long seed);

    BlockPos getBlockPos();

    Level getLevel();

    /** Reads "LootTable" and "LootTableSeed"; true when a table was there. */
    default boolean tryLoadLootTable(CompoundTag tag) {
        if (tag.contains(LOOT_TABLE_TAG, Tag.TAG_STRING)) {
            setLootTable(ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.parse(tag.getString(LOOT_TABLE_TAG))));
            setLootTableSeed(tag.contains(LOOT_TABLE_SEED_TAG, Tag.TAG_LONG) ? tag.getLong(LOOT_TABLE_SEED_TAG) : 0L);
            return true;
        }
        return false;
    }

    /** Writes the table and its seed; true when there is a table (the items then need not be saved). */
    default boolean trySaveLootTable(CompoundTag tag) {
        ResourceKey<LootTable> table = getLootTable();
        if (table == null) return false;
        tag.putString(LOOT_TABLE_TAG, table.location().toString());
        long seed = getLootTableSeed();
        if (seed != 0L) tag.putLong(LOOT_TABLE_SEED_TAG, seed);
        return true;
    }

    /** Rolls the loot table (once) into the slots, on the server. */
    default void unpackLootTable(Player player) {
        Level level = getLevel();
        ResourceKey<LootTable> key = getLootTable();
        if (key == null || !(level instanceof ServerLevel server) || server.getServer() == null) return;
        LootTable table = server.getServer().reloadableRegistries().getLootTable(key);
        setLootTable(null);
        LootParams.Builder params = new LootParams.Builder(server)
                .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(getBlockPos()));
        if (player != null) params.withParameter(LootContextParams.THIS_ENTITY, player);
        table.fill(this, params.create(LootContextParamSets.CHEST), getLootTableSeed());
    }
}
