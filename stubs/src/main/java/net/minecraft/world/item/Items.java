// Stand-in for Minecraft's Items: the vanilla items the mod names, registered by id; every vanilla block without one gets a plain block item.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;

public class Items {
    /**
     * Minecraft registers AIR as an AirItem; here it is a plain BlockItem of the air block.
     */
    public static final Item AIR = register("air", new BlockItem(Blocks.AIR, new Item.Properties()));

    /**
     * Most are plain Items here, where Minecraft uses subclasses such as BoneMealItem, CompassItem
     * or NameTagItem and gets their behaviour.
     */
    public static final Item BONE = item("bone");
    public static final Item BONE_MEAL = item("bone_meal");
    public static final Item BOOK = item("book");
    public static final Item BREAD = item("bread");
    public static final Item BUCKET = register("bucket", new Item(new Item.Properties().stacksTo(16)));
    public static final Item COMPASS = item("compass");
    public static final Item DIAMOND = item("diamond");
    public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe",
            new DiggerItem(BlockTags.MINEABLE_WITH_PICKAXE, new Item.Properties().durability(1561)));
    public static final Item ENDER_EYE = item("ender_eye");
    public static final Item FILLED_MAP = item("filled_map");
    public static final Item FIRE_CHARGE = item("fire_charge");
    public static final Item GOLD_INGOT = item("gold_ingot");
    public static final Item GOLD_NUGGET = item("gold_nugget");
    public static final Item GREEN_DYE = item("green_dye");
    public static final Item IRON_AXE = register("iron_axe", new AxeItem(new Item.Properties().durability(250)));
    public static final Item IRON_NUGGET = item("iron_nugget");
    /**
     * A plain Item, not Minecraft's SwordItem; only its durability of 250 matches.
     */
    public static final Item IRON_SWORD = register("iron_sword", new Item(new Item.Properties().durability(250)));
    public static final Item KNOWLEDGE_BOOK = register("knowledge_book",
            new Item(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));
    public static final Item MAP = item("map");
    public static final Item NAME_TAG = item("name_tag");
    public static final Item NETHERITE_AXE = register("netherite_axe", new AxeItem(new Item.Properties().durability(2031)));
    public static final Item NETHERITE_HOE = register("netherite_hoe",
            new DiggerItem(BlockTags.MINEABLE_WITH_HOE, new Item.Properties().durability(2031)));
    public static final Item NETHERITE_PICKAXE = register("netherite_pickaxe",
            new DiggerItem(BlockTags.MINEABLE_WITH_PICKAXE, new Item.Properties().durability(2031)));
    public static final Item PAPER = item("paper");
    public static final Item PRISMARINE_CRYSTALS = item("prismarine_crystals");
    public static final Item PRISMARINE_SHARD = item("prismarine_shard");
    public static final Item SHEARS = register("shears", new Item(new Item.Properties().durability(238)));
    public static final Item STICK = item("stick");
    public static final Item STRING = item("string");
    public static final Item TURTLE_SCUTE = item("turtle_scute");
    /**
     * A plain Item, not a BucketItem as in Minecraft, and without the empty bucket as crafting
     * remainder.
     */
    public static final Item WATER_BUCKET = register("water_bucket", new Item(new Item.Properties().stacksTo(1)));
    public static final Item WHEAT = item("wheat");
    public static final Item WRITABLE_BOOK = register("writable_book", new Item(new Item.Properties().stacksTo(1)));

    // Items of blocks, looked up by id so that a block the stand-in lacks still leaves a plain item.
    public static final Item BRICKS = blockItem("bricks", "bricks");
    public static final Item CALCITE = blockItem("calcite", "calcite");
    public static final Item CHAIN = blockItem("chain", "chain");
    public static final Item CHEST = blockItem("chest", "chest");
    public static final Item COBBLESTONE = blockItem("cobblestone", "cobblestone");
    public static final Item DEEPSLATE = blockItem("deepslate", "deepslate");
    public static final Item DRIPSTONE_BLOCK = blockItem("dripstone_block", "dripstone_block");
    public static final Item FLOWER_POT = blockItem("flower_pot", "flower_pot");
    public static final Item HAY_BLOCK = blockItem("hay_block", "hay_block");
    public static final Item MUD = blockItem("mud", "mud");
    public static final Item POLISHED_ANDESITE = blockItem("polished_andesite", "polished_andesite");
    public static final Item POLISHED_DEEPSLATE = blockItem("polished_deepslate", "polished_deepslate");
    public static final Item QUARTZ_BLOCK = blockItem("quartz_block", "quartz_block");
    public static final Item SANDSTONE = blockItem("sandstone", "sandstone");
    public static final Item SMOOTH_SANDSTONE = blockItem("smooth_sandstone", "smooth_sandstone");
    public static final Item SMOOTH_STONE = blockItem("smooth_stone", "smooth_stone");
    public static final Item STONE_BRICKS = blockItem("stone_bricks", "stone_bricks");
    public static final Item TERRACOTTA = blockItem("terracotta", "terracotta");
    public static final Item TORCH = blockItem("torch", "torch");
    public static final Item WHEAT_SEEDS = blockItem("wheat_seeds", "wheat");

    static {
        // Vanilla items that only the mod's data files name (decor.json "from").
        item("copper_ingot");
        // The wall torch is placed by the torch item.
        Block wallTorch = block("wall_torch");
        if (wallTorch != null) Item.BY_BLOCK.putIfAbsent(wallTorch, TORCH);
        // Every other vanilla block gets its own plain block item under its id.
        for (Block block : BuiltInRegistries.BLOCK) {
            // Minecraft leaves some blocks, such as potted plants, without an item, so
            // Item.byBlock gives AIR for them; this loop gives every non-air, non-liquid block
            // still lacking one its own BlockItem.
            if (Item.BY_BLOCK.containsKey(block) || block instanceof LiquidBlock || block.defaultBlockState().isAir())
                continue;
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
            if (!BuiltInRegistries.ITEM.containsKey(id))
                Registry.register(BuiltInRegistries.ITEM, id, new BlockItem(block, new Item.Properties()));
        }
    }

    private static Item item(String name) {
        return register(name, new Item(new Item.Properties()));
    }

    private static Block block(String name) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        return BuiltInRegistries.BLOCK.containsKey(id) ? BuiltInRegistries.BLOCK.get(id) : null;
    }

    /** A block item of the named block, or a plain item when the stand-in has no such block. */
    private static Item blockItem(String name, String blockName) {
        Block block = block(blockName);
        return register(name, block != null ? new BlockItem(block, new Item.Properties()) : new Item(new Item.Properties()));
    }

    private static Item register(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item);
    }
}
