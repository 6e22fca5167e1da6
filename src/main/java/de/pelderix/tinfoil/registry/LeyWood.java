/*
 * Builds a complete wood family through deferred registers: a block set and wood type, a bonsai
 * feature whose configured key backs the sapling's grower, the wooden blocks, and the sign items.
 * The block helper records every block in ALL and, when asked, also registers a simple block item
 * into ITEMS, while reg adds the two sign items to ITEMS. register must be handed the mod event
 * bus so that the feature register and two listeners get attached. One listener lets the vanilla
 * sign block entity types accept the signs, and the other runs common-setup work for the flower
 * pot, fire, composter and boats. onToolModify turns logs into their stripped variants when an axe
 * strips them, and clientSetup adds the wood type to the sign sheets on the client.
 */
package de.pelderix.tinfoil.registry;

import de.pelderix.tinfoil.Tinfoil;
import de.pelderix.tinfoil.world.BonsaiFeature;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.client.renderer.Sheets;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.HangingSignItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SignItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.CeilingHangingSignBlock;
import net.minecraft.world.level.block.ComposterBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.FireBlock;
import net.minecraft.world.level.block.FlowerPotBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.PressurePlateBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.WallHangingSignBlock;
import net.minecraft.world.level.block.WallSignBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.grower.TreeGrower;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.block.state.properties.WoodType;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.event.BlockEntityTypeAddBlocksEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The Ley Wood: a wood type with its own {@link BlockSetType} and {@link WoodType}, the full set of
 * wooden blocks, signs and a sapling that grows the Ley Bonsai feature.
 */
public final class LeyWood {
    private LeyWood() {}

    /**
     * Static fields initialise in textual order, so SET must stay above TYPE, which would
     * otherwise be built with a null block set.
     */
    public static final BlockSetType SET = BlockSetType.register(new BlockSetType("tinfoil:ley"));
    public static final WoodType TYPE = WoodType.register(new WoodType("tinfoil:ley", SET));

    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(Registries.FEATURE, "tinfoil");
    public static final DeferredHolder<Feature<?>, BonsaiFeature> BONSAI =
            FEATURES.register("bonsai", () -> new BonsaiFeature(NoneFeatureConfiguration.CODEC));
    /**
     * Only a key into the configured-feature registry; this class never creates the value it
     * names.
     */
    public static final ResourceKey<ConfiguredFeature<?, ?>> BONSAI_TREE =
            ResourceKey.create(Registries.CONFIGURED_FEATURE, Tinfoil.id("ley_bonsai"));
    /**
     * Only the normal-tree slot is filled, so the sapling grows the configured bonsai and has no
     * mega-tree or flowering alternative.
     */
    public static final TreeGrower GROWER =
            new TreeGrower("tinfoil:ley", Optional.empty(), Optional.of(BONSAI_TREE), Optional.empty());

    /** Bark and heart of the tree, taken from the existing map palette. */
    static final MapColor BARK = MapColor.TERRACOTTA_BROWN;
    static final MapColor HEART = MapColor.COLOR_ORANGE;

    /**
     * Returns a fresh builder on every call (hardness 2, blast resistance 3, wood sound, ignitable
     * by lava, bass note), so callers can chain overrides such as the door's strength without
     * affecting other blocks.
     */
    static BlockBehaviour.Properties wood(MapColor c) {
        return BlockBehaviour.Properties.of().mapColor(c).strength(2f, 3f).sound(SoundType.WOOD)
                .ignitedByLava().instrument(NoteBlockInstrument.BASS);
    }

    /**
     * Holds every block registered through block, in declaration order; blocks() hands out this
     * live list itself.
     */
    static final List<DeferredBlock<? extends Block>> ALL = new ArrayList<>();
    public static final List<DeferredItem<? extends Item>> ITEMS = new ArrayList<>();

    /**
     * Registers the block supplier under the id, remembers the holder in ALL, and with item set
     * also registers a plain block item; signs and the potted sapling pass false because they get
     * their items elsewhere or need none.
     */
    static <B extends Block> DeferredBlock<B> block(String id, Supplier<B> make, boolean item) {
        var b = ModRegistry.BLOCKS.register(id, make);
        ALL.add(b);
        if (item) ITEMS.add(ModRegistry.ITEMS.registerSimpleBlockItem(b));
        return b;
    }

    public static final DeferredBlock<RotatedPillarBlock> LOG =
            block("ley_log", () -> new RotatedPillarBlock(wood(BARK)), true);
    public static final DeferredBlock<RotatedPillarBlock> WOOD =
            block("ley_wood", () -> new RotatedPillarBlock(wood(BARK)), true);
    public static final DeferredBlock<RotatedPillarBlock> STRIPPED_LOG =
            block("stripped_ley_log", () -> new RotatedPillarBlock(wood(HEART)), true);
    public static final DeferredBlock<RotatedPillarBlock> STRIPPED_WOOD =
            block("stripped_ley_wood", () -> new RotatedPillarBlock(wood(HEART)), true);
    public static final DeferredBlock<Block> PLANKS =
            block("ley_planks", () -> new Block(wood(HEART)), true);
    /**
     * The supplier reads PLANKS only when the registry runs it, and planks are registered first,
     * so the base state for the stairs exists by then.
     */
    public static final DeferredBlock<StairBlock> STAIRS =
            block("ley_stairs", () -> new StairBlock(PLANKS.get().defaultBlockState(), wood(HEART)), true);
    public static final DeferredBlock<SlabBlock> SLAB =
            block("ley_slab", () -> new SlabBlock(wood(HEART)), true);
    public static final DeferredBlock<FenceBlock> FENCE =
            block("ley_fence", () -> new FenceBlock(wood(HEART)), true);
    /**
     * forceSolidOn keeps the gate counted as solid even though its shape is partial.
     */
    public static final DeferredBlock<FenceGateBlock> FENCE_GATE =
            block("ley_fence_gate", () -> new FenceGateBlock(TYPE, wood(HEART).forceSolidOn()), true);
    /**
     * strength(3f) replaces both hardness and resistance with 3, and DESTROY makes pistons break
     * the door instead of pushing it.
     */
    public static final DeferredBlock<DoorBlock> DOOR =
            block("ley_door", () -> new DoorBlock(SET, wood(HEART).strength(3f).noOcclusion()
                    .pushReaction(PushReaction.DESTROY)), true);
    public static final DeferredBlock<TrapDoorBlock> TRAPDOOR =
            block("ley_trapdoor", () -> new TrapDoorBlock(SET, wood(HEART).strength(3f).noOcclusion()), true);
    /**
     * Uses bare properties rather than wood(...), and the 30 is how many ticks the button stays
     * pressed.
     */
    public static final DeferredBlock<ButtonBlock> BUTTON =
            block("ley_button", () -> new ButtonBlock(SET, 30, BlockBehaviour.Properties.of()
                    .noCollission().strength(0.5f).pushReaction(PushReaction.DESTROY)), true);
    public static final DeferredBlock<PressurePlateBlock> PRESSURE_PLATE =
            block("ley_pressure_plate", () -> new PressurePlateBlock(SET, wood(HEART).noCollission()
                    .strength(0.5f).forceSolidOn().pushReaction(PushReaction.DESTROY)), true);
    /**
     * No block item here: SIGN_ITEM below places either this standing sign or the wall sign
     * depending on the clicked face.
     */
    public static final DeferredBlock<StandingSignBlock> SIGN =
            block("ley_sign", () -> new StandingSignBlock(TYPE, wood(HEART).noCollission().strength(1f).forceSolidOn()), false);
    public static final DeferredBlock<WallSignBlock> WALL_SIGN =
            block("ley_wall_sign", () -> new WallSignBlock(TYPE, wood(HEART).noCollission().strength(1f).forceSolidOn()), false);
    public static final DeferredBlock<CeilingHangingSignBlock> HANGING_SIGN =
            block("ley_hanging_sign", () -> new CeilingHangingSignBlock(TYPE, wood(HEART).noCollission().strength(1f).forceSolidOn()), false);
    public static final DeferredBlock<WallHangingSignBlock> WALL_HANGING_SIGN =
            block("ley_wall_hanging_sign", () -> new WallHangingSignBlock(TYPE, wood(HEART).noCollission().strength(1f).forceSolidOn()), false);
    public static final DeferredBlock<LeavesBlock> LEAVES =
            block("ley_leaves", () -> new LeavesBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.AZALEA_LEAVES)), true);
    public static final DeferredBlock<LeavesBlock> FLOWERING_LEAVES =
            block("flowering_ley_leaves", () -> new LeavesBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.FLOWERING_AZALEA_LEAVES)), true);
    public static final DeferredBlock<SaplingBlock> SAPLING =
            block("ley_sapling", () -> new SaplingBlock(GROWER, BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_SAPLING)), true);
    /**
     * Pairs the vanilla empty pot with the sapling; the pot only learns of this pairing in the
     * common-setup listener.
     */
    public static final DeferredBlock<FlowerPotBlock> POTTED_SAPLING =
            block("potted_ley_sapling", () -> new FlowerPotBlock(() -> (FlowerPotBlock) Blocks.FLOWER_POT, SAPLING,
                    BlockBehaviour.Properties.ofFullCopy(Blocks.POTTED_OAK_SAPLING)), false);

    /**
     * Registered after the sign blocks; the supplier resolves them lazily and caps stacks at 16.
     */
    public static final DeferredItem<SignItem> SIGN_ITEM = reg(ModRegistry.ITEMS.register("ley_sign",
            () -> new SignItem(new Item.Properties().stacksTo(16), SIGN.get(), WALL_SIGN.get())));
    public static final DeferredItem<HangingSignItem> HANGING_SIGN_ITEM = reg(
            ModRegistry.ITEMS.register("ley_hanging_sign", () -> new HangingSignItem(
                    HANGING_SIGN.get(), WALL_HANGING_SIGN.get(), new Item.Properties().stacksTo(16))));

    /**
     * Adds an item that bypassed block to ITEMS and returns it unchanged, so it can wrap a field
     * initialiser.
     */
    static <I extends Item> DeferredItem<I> reg(DeferredItem<I> i) { ITEMS.add(i); return i; }

    /**
     * Returns the mutable list itself, so callers see later additions and can alter it.
     */
    public static List<DeferredBlock<? extends Block>> blocks() { return ALL; }

    /**
     * Boat registration lives in LeyBoats; calling this also forces this class to load and run its
     * static registrations.
     */
    public static void init() {
        LeyBoats.init();
    }

    public static void register(IEventBus modBus) {
        // Attaching the feature register to the bus is what makes BONSAI actually register.
        FEATURES.register(modBus);
        // the signs need the vanilla sign block entity types to accept them
        modBus.addListener((BlockEntityTypeAddBlocksEvent e) -> {
            // Without these additions the vanilla sign block entity types would refuse to attach
            // to the Ley sign blocks.
            e.modify(BlockEntityType.SIGN, SIGN.get(), WALL_SIGN.get());
            e.modify(BlockEntityType.HANGING_SIGN, HANGING_SIGN.get(), WALL_HANGING_SIGN.get());
        });
        // enqueueWork defers the body to the main thread, because the pot map, fire odds and
        // compostables are shared vanilla tables that must not be changed from the parallel setup
        // dispatch.
        modBus.addListener((FMLCommonSetupEvent e) -> e.enqueueWork(() -> {
            ((FlowerPotBlock) Blocks.FLOWER_POT).addPlant(SAPLING.getId(), POTTED_SAPLING);
            FireBlock fire = (FireBlock) Blocks.FIRE;
            // The first number is how readily fire spreads to the block and the second how readily
            // it burns away: logs 5/5, planks and shapes 5/20, leaves 30/60.
            for (var b : List.of(LOG, WOOD, STRIPPED_LOG, STRIPPED_WOOD)) fire.setFlammable(b.get(), 5, 5);
            for (var b : List.of(PLANKS, STAIRS, SLAB, FENCE, FENCE_GATE)) fire.setFlammable(b.get(), 5, 20);
            for (var b : List.of(LEAVES, FLOWERING_LEAVES)) fire.setFlammable(b.get(), 30, 60);
            // Each leaf or sapling item has a 30% chance to raise the composter level by one.
            ComposterBlock.COMPOSTABLES.put(LEAVES.get().asItem(), 0.30f);
            ComposterBlock.COMPOSTABLES.put(FLOWERING_LEAVES.get().asItem(), 0.30f);
            ComposterBlock.COMPOSTABLES.put(SAPLING.get().asItem(), 0.30f);
            LeyBoats.setup();
        }));
    }

    // axe stripping: each log/wood block maps to its stripped variant, keeping the axis
    static final Map<Supplier<? extends Block>, Supplier<? extends Block>> STRIP = Map.of(
            LeyWood.LOG, LeyWood.STRIPPED_LOG, LeyWood.WOOD, LeyWood.STRIPPED_WOOD);

    /**
     * Ignores every ability except axe stripping and leaves the event untouched for unknown
     * blocks. Matches go by block identity through STRIP and copy the axis, so a log lying on the
     * X axis becomes a stripped log on the X axis.
     */
    public static void onToolModify(BlockEvent.BlockToolModificationEvent e) {
        if (e.getItemAbility() != ItemAbilities.AXE_STRIP) return;
        Block b = e.getState().getBlock();
        for (var s : STRIP.entrySet()) if (s.getKey().get() == b) {
            e.setFinalState(s.getValue().get().defaultBlockState()
                    .setValue(RotatedPillarBlock.AXIS,
                            e.getState().getValue(RotatedPillarBlock.AXIS)));
            return;
        }
    }

    /**
     * Client-only: registers the wood type's sign material so the sign renderers can find its
     * texture.
     */
    public static void clientSetup() {
        Sheets.addWoodType(TYPE);
    }
}
