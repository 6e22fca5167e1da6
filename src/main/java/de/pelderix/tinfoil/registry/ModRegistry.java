/*
 * Declares the mod's deferred registers, all under the "tinfoil" namespace, and the entries queued
 * on them. Those entries are the relic-origin data component, relic cache, rubble, signal moss and
 * ley crystal blocks with their block items, two block entity types, the relic artifact item and
 * five creative tabs. Static fields run in textual order when the class initialises, but each
 * supplier runs only when its registry fires. The decor storage block entity supplier reads
 * DecorBlocks.BLOCKS at that point. The creative tabs are filled from the themed sets in Sets, and
 * each tab is chained after the previous one by its id. register(modBus) first runs the other
 * block-table initialisers and then attaches every register to the bus.
 */
package de.pelderix.tinfoil.registry;

import de.pelderix.tinfoil.Tinfoil;
import de.pelderix.tinfoil.block.DecorStorageBlockEntity;
import de.pelderix.tinfoil.block.FoldBlocks;
import de.pelderix.tinfoil.block.LeyCrystal;
import de.pelderix.tinfoil.block.LumenBlock;
import de.pelderix.tinfoil.block.RubbleBlock;
import de.pelderix.tinfoil.intro.Probe;
import de.pelderix.tinfoil.mystery.MysteryRegistry;
import de.pelderix.tinfoil.relic.RelicArtifactItem;
import de.pelderix.tinfoil.relic.RelicCacheBlock;
import de.pelderix.tinfoil.relic.RelicCacheBlockEntity;
import de.pelderix.tinfoil.relic.RelicOrigin;

import java.util.List;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** All Tinfoil registries: one deferred-register per kind. */
public final class ModRegistry {
    private ModRegistry() {}

    /**
     * Entries added to these registers only become real when register(modBus) attaches them and
     * the registry events fire, so no holder's get() may be relied on before then.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("tinfoil");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("tinfoil");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "tinfoil");
    public static final DeferredRegister<DataComponentType<?>> COMPONENTS =
            DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, "tinfoil");
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "tinfoil");

    // ── Relic origin ─────────────────────────────────────────────────────
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<RelicOrigin>> RELIC_ORIGIN =
            COMPONENTS.register("relic_origin", () -> DataComponentType.<RelicOrigin>builder()
                    .persistent(RelicOrigin.CODEC).networkSynchronized(RelicOrigin.STREAM_CODEC).build());

    /**
     * Hardness 3 and blast resistance 6, and the block drops nothing unless mined with a suitable
     * tool.
     */
    public static final DeferredBlock<RelicCacheBlock> RELIC_CACHE = BLOCKS.register("relic_cache",
            () -> new RelicCacheBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.STONE).strength(3.0F, 6.0F)
                    .requiresCorrectToolForDrops().sound(SoundType.DEEPSLATE_BRICKS)));
    /**
     * The block item shares the block's id, "relic_cache".
     */
    public static final DeferredItem<BlockItem> RELIC_CACHE_ITEM =
            ITEMS.registerSimpleBlockItem(RELIC_CACHE);

    // ── Decor storage: one block entity type shared by every decor block ─────
    @SuppressWarnings("DataFlowIssue")
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DecorStorageBlockEntity>> DECOR_STORAGE_BE =
            BLOCK_ENTITIES.register("decor_storage", () -> BlockEntityType.Builder.<DecorStorageBlockEntity>of(
                    DecorStorageBlockEntity::new,
                    DecorBlocks.BLOCKS.values().stream().map(b -> b.get()).toArray(Block[]::new)).build(null));

    /**
     * This block entity type is bound to the single RELIC_CACHE block; build(null) passes no
     * data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RelicCacheBlockEntity>> RELIC_CACHE_BE =
            BLOCK_ENTITIES.register("relic_cache", () -> BlockEntityType.Builder.<RelicCacheBlockEntity>of(
                    RelicCacheBlockEntity::new, RELIC_CACHE.get()).build(null));

    // ── Rubble ──
    public static final DeferredBlock<RubbleBlock> RUBBLE = BLOCKS.register("rubble",
            () -> new RubbleBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.STONE).strength(0.8F).sound(SoundType.GRAVEL).requiresCorrectToolForDrops()));
    public static final DeferredItem<BlockItem> RUBBLE_ITEM = ITEMS.registerSimpleBlockItem(RUBBLE);

    // ── Signal moss ──
    public static final DeferredBlock<FoldBlocks.SignalMossBlock> SIGNAL_MOSS = BLOCKS.register(
            "signal_moss", () -> new FoldBlocks.SignalMossBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.GLOW_LICHEN)
                    .mapColor(MapColor.COLOR_LIGHT_GREEN).lightLevel(FoldBlocks.SignalMossBlock::light)));
    /**
     * The properties are copied from glow lichen, and the light level is computed per block state
     * by SignalMossBlock::light.
     */
    public static final DeferredItem<BlockItem> SIGNAL_MOSS_ITEM = ITEMS.registerSimpleBlockItem(SIGNAL_MOSS);

    // ── Ley crystals: a block plus four cluster sizes copied from the amethyst ones ──
    public static final DeferredBlock<LeyCrystal.CrystalBlock> LEY_CRYSTAL_BLOCK = BLOCKS.register(
            "ley_crystal_block", () -> new LeyCrystal.CrystalBlock(
                    BlockBehaviour.Properties.ofFullCopy(Blocks.AMETHYST_BLOCK).lightLevel(st -> 3)));
    /**
     * The height and offset numbers are handed unchanged to the LeyCrystal.Cluster constructor,
     * and the remaining properties are copied from the matching amethyst block.
     */
    public static final DeferredBlock<LeyCrystal.Cluster> LEY_CRYSTAL_CLUSTER =
            crystal("ley_crystal_cluster", 7, 3, Blocks.AMETHYST_CLUSTER);
    public static final DeferredBlock<LeyCrystal.Cluster> LARGE_LEY_CRYSTAL_BUD =
            crystal("large_ley_crystal_bud", 5, 3, Blocks.LARGE_AMETHYST_BUD);
    public static final DeferredBlock<LeyCrystal.Cluster> MEDIUM_LEY_CRYSTAL_BUD =
            crystal("medium_ley_crystal_bud", 4, 3, Blocks.MEDIUM_AMETHYST_BUD);
    public static final DeferredBlock<LeyCrystal.Cluster> SMALL_LEY_CRYSTAL_BUD =
            crystal("small_ley_crystal_bud", 3, 4, Blocks.SMALL_AMETHYST_BUD);

    /**
     * Used by the tab filler to recognise crystal block items, which it expands into one stack per
     * hue.
     */
    public static final List<DeferredBlock<? extends Block>> LEY_CRYSTALS = List.of(
            LEY_CRYSTAL_BLOCK, LEY_CRYSTAL_CLUSTER, LARGE_LEY_CRYSTAL_BUD,
            MEDIUM_LEY_CRYSTAL_BUD, SMALL_LEY_CRYSTAL_BUD);
    /**
     * Registers one block item per crystal, in the order of LEY_CRYSTALS. It must stay below that
     * field, because static initialisers run top to bottom and the list would still be null here
     * otherwise.
     */
    public static final List<DeferredItem<BlockItem>> LEY_CRYSTAL_ITEMS =
            LEY_CRYSTALS.stream().map(ITEMS::registerSimpleBlockItem).toList();

    /**
     * The mimic's properties are copied inside the supplier, so the copy happens when the block
     * registry fires, not during class initialisation.
     */
    static DeferredBlock<LeyCrystal.Cluster> crystal(String id, int height, int offset, Block mimic) {
        return BLOCKS.register(id, () -> new LeyCrystal.Cluster(height, offset,
                BlockBehaviour.Properties.ofFullCopy(mimic)));
    }

    // ── Relic artifact ──
    public static final DeferredItem<RelicArtifactItem> RELIC_ARTIFACT = ITEMS.register("relic_artifact",
            () -> new RelicArtifactItem(new Item.Properties().stacksTo(64)));

    // ── Creative tabs, each placed after the one before it ──
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> TAB = tab(
            "build", "tinfoil",
            () -> FamilyBlocks.BLOCKS.get("atlantean_marble_pillar").get().asItem(), null);
    /**
     * Placed after the "tinfoil" build tab; its title key becomes "itemGroup.tinfoil.home".
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> TAB_HOME = tab(
            "home", "tinfoil_furnishings",
            () -> DecorBlocks.block("oak_chair").asItem(), "tinfoil");
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> TAB_LIGHT = tab(
            "light", "tinfoil_lights",
            () -> DecorBlocks.block("copper_lantern").asItem(), "tinfoil_furnishings");
    /**
     * Its icon comes from Lumen.ANEMONE, so the holder is resolved only when the icon is drawn.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> TAB_NATURE = tab(
            "nature", "tinfoil_nature",
            () -> Lumen.ANEMONE.get().asItem(), "tinfoil_lights");

    /**
     * The last tab in the chain; besides its sets it also collects the leftover mod items (see
     * below).
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> TAB_LORE = tab(
            "lore", "tinfoil_lore",
            RELIC_CACHE_ITEM::get, "tinfoil_nature");
    /** Registers a creative tab filled from the sets of {@code group}; {@code after} names
     *  the tab it follows, or is null for the first tab. */
    static DeferredHolder<CreativeModeTab, CreativeModeTab> tab(String group, String id,
            java.util.function.Supplier<Item> icon, String after) {
        // The whole tab is built lazily inside the supplier, so nothing here touches Sets or other
        // registries until the tab registry fires.
        return TABS.register(id, () -> {
            // The title key uses the same shape as Sets.tabKey: group "light" gives
            // "itemGroup.tinfoil.light".
            var b = CreativeModeTab.builder()
                    .title(net.minecraft.network.chat.Component.translatable("itemGroup.tinfoil." + group))
                    .icon(() -> new net.minecraft.world.item.ItemStack(icon.get()))
                    .displayItems((params, out) -> {
                        // Fill by set membership; each item once, ley crystals once per hue.
                        java.util.Set<Item> shown = new java.util.HashSet<>();
                        // Sets.of loads sets.json on first use and yields the group's sets in file
                        // order, so items appear in that order.
                        for (var set : Sets.of(group))
                            for (String i : set.items()) {
                                // A path with no registered item comes back as the registry
                                // default, AIR, which the next line skips.
                                Item item = BuiltInRegistries.ITEM.get(Tinfoil.id(i));
                                // shown.add returns false for an item already accepted, so a path
                                // listed in two sets of the same group appears only once.
                                if (item == Items.AIR || !shown.add(item)) continue;
                                // A block item whose block is one of the five ley crystals is
                                // shown once per hue rather than once.
                                if (item instanceof net.minecraft.world.item.BlockItem bi
                                        && LEY_CRYSTALS.stream().anyMatch(c -> c.get() == bi.getBlock())) {
                                    // Each stack is built by LeyCrystal.stack; with five crystal
                                    // blocks, every hue adds five stacks.
                                    for (LeyCrystal.Hue hue : LeyCrystal.Hue.values())
                                        out.accept(LeyCrystal.stack(bi.getBlock(), hue));
                                } else out.accept(item);
                            }
                        // The lore tab also gathers every tinfoil item that no set lists, walking
                        // the item registry in its own order.
                        if (group.equals("lore"))  // plus every mod item outside any set, except *_inventory
                            for (Item item : BuiltInRegistries.ITEM) {
                                var k = BuiltInRegistries.ITEM.getKey(item);
                                // An item is kept only if it is in the tinfoil namespace,
                                // Sets.setOf finds no set for its path, and the path does not end
                                // in "_inventory"; for example, a path "chest_inventory" is
                                // dropped.
                                if (k.getNamespace().equals("tinfoil")
                                        && Sets.setOf(k.getPath()) == null
                                        && !k.getPath().endsWith("_inventory")) out.accept(item);
                            }
                    });
            // Orders this tab after the named tab id; the first tab passes null and sets no
            // predecessor.
            if (after != null) b.withTabsBefore(
                    net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("tinfoil", after));
            return b.build();
        });
    }

    /** Initialises the block tables, then attaches every register to the mod bus. */
    public static void register(IEventBus modBus) {
        // These table initialisers run before any register is attached to the bus, so whatever
        // entries they add are queued before the registries fire.
        FamilyBlocks.register();
        DecorBlocks.register();
        BoardRegistry.init();
        Probe.init();
        MysteryRegistry.init();
        LeyWood.init();
        Lumen.init();
        Ficus.init();
        // Each register listens for its own registry's event; attaching all five here is what
        // makes every holder in this class resolvable later.
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        COMPONENTS.register(modBus);
        TABS.register(modBus);
    }
}
