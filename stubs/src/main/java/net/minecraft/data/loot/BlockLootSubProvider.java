// Stand-in for Minecraft's BlockLootSubProvider: block loot tables keyed by each block's loot table id, with the helpers for common drops.
package net.minecraft.data.loot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import net.minecraft.advancements.critereon.ItemPredicate;
import net.minecraft.advancements.critereon.StatePropertiesPredicate;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FlowerPotBlock;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.functions.SetItemCountFunction;
import net.minecraft.world.level.storage.loot.predicates.BonusLevelTableCondition;
import net.minecraft.world.level.storage.loot.predicates.ConditionUserBuilder;
import net.minecraft.world.level.storage.loot.predicates.ExplosionCondition;
import net.minecraft.world.level.storage.loot.predicates.LootItemBlockStatePropertyCondition;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.predicates.MatchTool;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;

public abstract class BlockLootSubProvider implements LootTableSubProvider {
    protected final HolderLookup.Provider registries;
    protected final Set<Item> explosionResistant;
    protected final FeatureFlagSet enabledFeatures;
    protected final Map<ResourceKey<LootTable>, LootTable.Builder> map = new HashMap<>();

    protected BlockLootSubProvider(Set<Item> explosionResistant, FeatureFlagSet enabledFeatures,
                                   HolderLookup.Provider registries) {
        this.explosionResistant = explosionResistant;
        this.enabledFeatures = enabledFeatures;
        this.registries = registries;
    }

    protected abstract void generate();

    /** Runs generate(); every known block needs a table, and no table may be left over. */
    @Override
    public void generate(BiConsumer<ResourceKey<LootTable>, LootTable.Builder> output) {
        map.clear();
        generate();
        Set<ResourceKey<LootTable>> seen = new HashSet<>();
        // Minecraft skips blocks outside the enabled features and blocks with the empty loot
        // table; this stub demands a table for every block the loop visits.
        for (Block block : getKnownBlocks()) {
            ResourceKey<LootTable> key = block.getLootTable();
            if (!seen.add(key)) continue;
            LootTable.Builder table = map.remove(key);
            if (table == null) {
                throw new IllegalStateException("Missing loottable '" + key.location() + "' for '"
                        + BuiltInRegistries.BLOCK.getKey(block) + "'");
            }
            output.accept(key, table);
        }
        if (!map.isEmpty()) throw new IllegalStateException("Created block loot tables for non-blocks: " + map.keySet());
    }

    /** The blocks that must each get a table; every registered block by default. */
    protected Iterable<Block> getKnownBlocks() {
        return BuiltInRegistries.BLOCK;
    }

    protected void add(Block block, LootTable.Builder table) {
        map.put(block.getLootTable(), table);
    }

    public void dropSelf(Block block) {
        dropOther(block, block);
    }

    public void dropOther(Block block, ItemLike drop) {
        add(block, createSingleItemTable(drop));
    }

    public void dropWhenSilkTouch(Block block) {
        add(block, LootTable.lootTable().withPool(LootPool.lootPool().setRolls(ConstantValue.exactly(1.0F))
                .when(hasSilkTouch()).add(LootItem.lootTableItem(block))));
    }

    /** The pot, and the plant it holds. */
    public void dropPottedContents(Block potted) {
        Block plant = ((FlowerPotBlock) potted).getPotted();
        add(potted, LootTable.lootTable()
                .withPool(applyExplosionCondition(Items.FLOWER_POT, LootPool.lootPool()
                        .setRolls(ConstantValue.exactly(1.0F)).add(LootItem.lootTableItem(Items.FLOWER_POT))))
                .withPool(applyExplosionCondition(plant, LootPool.lootPool()
                        .setRolls(ConstantValue.exactly(1.0F)).add(LootItem.lootTableItem(plant)))));
    }

    /** The item itself, unless an explosion destroys it. */
    public LootTable.Builder createSingleItemTable(ItemLike item) {
        return LootTable.lootTable().withPool(applyExplosionCondition(item, LootPool.lootPool()
                .setRolls(ConstantValue.exactly(1.0F)).add(LootItem.lootTableItem(item))));
    }

    /** Adds "survives the explosion" unless the item resists explosions. */
    @SuppressWarnings("unchecked")
    protected <T extends ConditionUserBuilder<T>> T applyExplosionCondition(ItemLike item, ConditionUserBuilder<T> builder) {
        return explosionResistant.contains(item.asItem()) ? (T) builder : builder.when(ExplosionCondition.survivesExplosion());
    }

    /** A double slab drops two. */
    protected LootTable.Builder createSlabItemTable(Block slab) {
        // Minecraft applies explosion decay to the slab item unless it resists explosions; this
        // stub puts a survives-explosion condition on the pool for every slab.
        return LootTable.lootTable().withPool(LootPool.lootPool().setRolls(ConstantValue.exactly(1.0F))
                .add(LootItem.lootTableItem(slab).apply(SetItemCountFunction.setCount(ConstantValue.exactly(2.0F))
                        .when(LootItemBlockStatePropertyCondition.hasBlockStateProperties(slab)
                                .setProperties(StatePropertiesPredicate.Builder.properties()
                                        .hasProperty(SlabBlock.TYPE, SlabType.DOUBLE)))))
                .when(ExplosionCondition.survivesExplosion()));
    }

    /** Only the lower half drops the door. */
    protected LootTable.Builder createDoorTable(Block door) {
        return createSinglePropConditionTable(door, DoorBlock.HALF, DoubleBlockHalf.LOWER);
    }

    /** The block drops itself only from states whose property has that value. */
    protected <T extends Comparable<T> & StringRepresentable> LootTable.Builder createSinglePropConditionTable(
            Block block, Property<T> property, T value) {
        return LootTable.lootTable().withPool(applyExplosionCondition(block, LootPool.lootPool()
                .setRolls(ConstantValue.exactly(1.0F))
                .add(LootItem.lootTableItem(block).when(LootItemBlockStatePropertyCondition.hasBlockStateProperties(block)
                        .setProperties(StatePropertiesPredicate.Builder.properties().hasProperty(property, value))))));
    }

    /** One item per face the block covers, when the condition holds. */
    protected LootTable.Builder createMultifaceBlockDrops(Block block, LootItemCondition.Builder condition) {
        var item = LootItem.lootTableItem(block);
        for (Direction d : Direction.values()) {
            item.apply(SetItemCountFunction.setCount(ConstantValue.exactly(1.0F), true)
                    .when(LootItemBlockStatePropertyCondition.hasBlockStateProperties(block)
                            .setProperties(StatePropertiesPredicate.Builder.properties()
                                    .hasProperty(MultifaceBlock.getFaceProperty(d), true))));
        }
        item.apply(SetItemCountFunction.setCount(ConstantValue.exactly(-1.0F), true));
        // Minecraft applies explosion decay to this entry and tests the condition on it, not on
        // the pool as this stub does.
        return LootTable.lootTable().withPool(LootPool.lootPool().setRolls(ConstantValue.exactly(1.0F))
                .add(item).when(condition).when(ExplosionCondition.survivesExplosion()));
    }

    /**
     * The leaves with shears; otherwise the sapling with the chance for the tool's fortune level
     * (level 0 first).
     */
    protected LootTable.Builder createLeavesDrops(Block leaves, Block sapling, float... chances) {
        // Minecraft gives the leaves for shears or silk touch and adds a pool of sticks; here only
        // shears give the leaves and no sticks drop.
        LootItemCondition.Builder shears = MatchTool.toolMatches(ItemPredicate.Builder.item().of(Items.SHEARS));
        List<Float> table = new ArrayList<>();
        for (float c : chances) table.add(c);
        ResourceLocation fortune = ResourceLocation.withDefaultNamespace("fortune");
        return LootTable.lootTable()
                .withPool(LootPool.lootPool().setRolls(ConstantValue.exactly(1.0F)).when(shears)
                        .add(LootItem.lootTableItem(leaves)))
                .withPool(LootPool.lootPool().setRolls(ConstantValue.exactly(1.0F)).when(shears.invert())
                        .when(ExplosionCondition.survivesExplosion())
                        .add(LootItem.lootTableItem(sapling).when(() -> new BonusLevelTableCondition(fortune, table))));
    }

    /** The tool is enchanted with silk touch: a chance of 0 at level 0 and of 1 from level 1 on. */
    protected LootItemCondition.Builder hasSilkTouch() {
        // Minecraft tests silk touch with a match-tool enchantment predicate of level 1 or more;
        // this bonus-level table gives the same outcome per level but different JSON.
        ResourceLocation silkTouch = ResourceLocation.withDefaultNamespace("silk_touch");
        return () -> new BonusLevelTableCondition(silkTouch, List.of(0.0F, 1.0F));
    }
}
