package de.pelderix.tinfoil.relic;

import de.pelderix.tinfoil.registry.ModRegistry;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Clearable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

/**
 * What a relic cache holds: the ported contents it was made from (its origin), and a loot table
 * with a seed. Both come out when the cache is broken.
 */
public class RelicCacheBlockEntity extends BlockEntity implements Clearable {
    private RelicOrigin origin;
    private ResourceKey<LootTable> lootTable;
    private long lootTableSeed;

    public RelicCacheBlockEntity(BlockPos pos, BlockState state) {
        super(ModRegistry.RELIC_CACHE_BE.get(), pos, state);
    }

    /** The ported contents, or null. */
    public RelicOrigin origin() {
        return origin;
    }

    public void setOrigin(RelicOrigin origin) {
        this.origin = origin;
        setChanged();
    }

    public void setLootTable(ResourceKey<LootTable> table, long seed) {
        this.lootTable = table;
        this.lootTableSeed = seed;
        setChanged();
    }

    /** Forgets the origin and the loot table, so the cache gives nothing when it is replaced. */
    @Override
    public void clearContent() {
        origin = null;
        lootTable = null;
        setChanged();
    }

    /** The loot the table gives for this cache's seed, rolled as a chest at the cache; empty
     *  without a table. The same seed gives the same loot each time. */
    public List<ItemStack> rollLoot(ServerLevel level) {
        if (lootTable == null) return List.of();
        LootTable table = level.getServer().reloadableRegistries().getLootTable(lootTable);
        LootParams params = new LootParams.Builder(level)
                .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(worldPosition))
                .create(LootContextParamSets.CHEST);
        return table.getRandomItems(params, lootTableSeed);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        origin = tag.contains(RelicOrigin.KEY)
                ? RelicOrigin.CODEC.parse(NbtOps.INSTANCE, tag.get(RelicOrigin.KEY)).result().orElse(null)
                : null;
        // The same keys a vanilla chest keeps its loot table under.
        lootTable = tag.contains("LootTable", Tag.TAG_STRING)
                ? ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.parse(tag.getString("LootTable")))
                : null;
        lootTableSeed = tag.getLong("LootTableSeed");
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (origin != null) tag.put(RelicOrigin.KEY, RelicOrigin.CODEC.encodeStart(NbtOps.INSTANCE, origin).getOrThrow());
        if (lootTable != null) {
            tag.putString("LootTable", lootTable.location().toString());
            tag.putLong("LootTableSeed", lootTableSeed);
        }
    }
}
