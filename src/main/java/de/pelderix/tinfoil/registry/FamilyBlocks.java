/*
 * Turns each non-decor row of FamilyTable into a queued block registration plus a simple block
 * item, and picks the block class from the row's shape string. material() chooses a Material from
 * the row's explicit material or, when that is empty, from its family and id. props() copies that
 * Material's vanilla block and layers on a map color from mapColorOf() and, for metal blocks, new
 * strength. register() queues base-shape rows before derived ones and records each result in
 * BLOCKS and ITEMS_IN_TAB; the stairs suppliers read BLOCKS when they run.
 */
package de.pelderix.tinfoil.registry;

import de.pelderix.tinfoil.block.RubbleBlock;
import de.pelderix.tinfoil.block.ShapedBlocks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.PressurePlateBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.WoodType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * The shape families, registered from {@link FamilyTable}: one {@code Block} +
 * block item per non-decor row.
 */
public final class FamilyBlocks {
    private FamilyBlocks() { }

    /** Block items registered here, for the creative tab. */
    public static final List<DeferredItem<?>> ITEMS_IN_TAB = new ArrayList<>();
    /** Blocks by id, so stairs can look up their base block. */
    public static final Map<String, DeferredBlock<? extends Block>> BLOCKS = new LinkedHashMap<>();

    /** Vanilla block whose properties a family copies, and the tool that mines it. */
    public enum Material {
        STONE(Blocks.STONE_BRICKS, "pickaxe"),
        METAL(Blocks.IRON_BARS, "pickaxe"),
        METAL_BLOCK(Blocks.IRON_BLOCK, "pickaxe"),
        WOOD(Blocks.OAK_PLANKS, "axe"),
        /**
         * The empty tool string means no mining tool is named for wool.
         */
        WOOL(Blocks.WHITE_WOOL, ""),
        THATCH(Blocks.HAY_BLOCK, "hoe"),
        SAND(Blocks.SAND, "shovel");

        /**
         * Package-private; props() and buttonProps() read it to copy properties or fall back to
         * its default map color.
         */
        final Block copyFrom;
        public final String tool;

        Material(Block copyFrom, String tool) { this.copyFrom = copyFrom; this.tool = tool; }
    }

    /**
     * An explicit row material wins, and any unrecognised non-empty value falls to STONE; "metal"
     * maps to METAL_BLOCK, so METAL is reached only through a non-timber gantry row with no
     * material. Example: family "gantry", id "timber_gantry_beam", empty material gives WOOD.
     */
    public static Material material(FamilyTable.Row r) {
        String id = r.id();
        if (!r.material().isEmpty())
            return switch (r.material()) {
                case "wood" -> Material.WOOD;
                case "wool" -> Material.WOOL;
                case "thatch" -> Material.THATCH;
                case "metal" -> Material.METAL_BLOCK;
                case "sand" -> Material.SAND;
                default -> Material.STONE;
            };
        return switch (r.family()) {
            case "hangar_alloy" -> Material.METAL_BLOCK;
            // timber gantries are wooden, the rest metal
            case "gantry" -> id.startsWith("timber") ? Material.WOOD : Material.METAL;
            case "crop_thatch" -> Material.THATCH;
            // variants named after a wood type copy planks; otherwise, it's wool.
            case "crop_circle_mosaic" ->
                    Stream.of("acacia", "birch", "cherry", "jungle", "oak", "spruce", "dark_oak", "mangrove", "bamboo").anyMatch(w -> id.startsWith(w + "_")) ? Material.WOOD : Material.WOOL;
            // The rest is stone-like.
            default -> Material.STONE;
        };
    }

    /** Per-family map color palette. */
    static MapColor color(String family) {
        // Families not listed get MapColor.STONE; this palette is consulted only from the last
        // branch of mapColorOf().
        return switch (family) {
            case "megalith_limestone", "polygonal_masonry" -> MapColor.SAND;          // warm pale limestone
            case "atlantean_marble" -> MapColor.QUARTZ;                   // cool white marble
            case "pyramid_sandstone" -> MapColor.COLOR_ORANGE;            // burnt ochre sandstone
            case "bermuda_stone" -> MapColor.DEEPSLATE;                   // dark basalt
            case "tunguska_brick", "ancient_shingles" -> MapColor.COLOR_RED;   // worn brick / clay roof tile
            case "eldorado" -> MapColor.SAND;
            case "hangar_alloy", "gantry" -> MapColor.COLOR_GREEN; // oxidized aluminium
            case "crop_thatch" -> MapColor.COLOR_YELLOW;                  // pale straw
            default -> MapColor.STONE;
        };
    }

    /** Map color of the row's {@code from} block, the aluminium override, or the family palette for stone and metal blocks; null otherwise. */
    static MapColor mapColorOf(FamilyTable.Row r) {
        // Computed up front but only used in the final branch.
        Material m = material(r);
        // A non-empty from id takes precedence over the aluminium rule and the palette; the block
        // is looked up in the built-in registry when the properties are built, not when the row is
        // read.
        if (!r.from().isEmpty()) {
            Block from = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(r.from()));
            return from.defaultMapColor();
        }
        // Matches anywhere in the id, regardless of family or material.
        if (r.id().contains("aircraft_aluminium")) {
            return MapColor.METAL;
        }
        // Null tells callers to keep the color of the copied block, which happens for WOOD, WOOL,
        // THATCH, SAND and METAL rows.
        return (m == Material.STONE || m == Material.METAL_BLOCK) ? color(r.family()) : null;
    }

    /**
     * Builds fresh properties instead of copying, so buttons get neither the source block's
     * hardness nor its sound; when mapColorOf() is null the Material block's default color is set,
     * so a button always has an explicit color.
     */
    static BlockBehaviour.Properties buttonProps(FamilyTable.Row r) {
        MapColor c = mapColorOf(r);
        BlockBehaviour.Properties p = BlockBehaviour.Properties.of().noCollission().strength(0.5f).pushReaction(PushReaction.DESTROY);
        return c != null ? p.mapColor(c) : p.mapColor(material(r).copyFrom.defaultMapColor());
    }

    /** Copies the Material's block, applies the row's map color if any, and re-tunes strength for metal blocks. */
    static BlockBehaviour.Properties props(FamilyTable.Row r) {
        Material m = material(r);
        BlockBehaviour.Properties p = BlockBehaviour.Properties.ofFullCopy(m.copyFrom);
        MapColor c = mapColorOf(r);
        if (c != null) p.mapColor(c);
        // Replaces the hardness and resistance copied from the iron block; METAL rows keep the
        // iron bars' values.
        if (m == Material.METAL_BLOCK) p.strength(3f, 6f);
        return p;
    }

    /**
     * Only queues suppliers: no block constructor or props() call runs until the deferred register
     * fires.
     */
    public static void register() {
        Map<String, FamilyTable.Row> byId = FamilyTable.byId();
        // base shapes first (table order), derived shapes second
        List<FamilyTable.Row> ordered = new ArrayList<>();
        // Base rows go first so each base block's supplier is queued, and so constructed, before
        // the derived suppliers that call BLOCKS.get(base).get() on it.
        FamilyTable.rows().stream().filter(row -> !row.decor() && row.isBaseShape()).forEach(ordered::add);
        FamilyTable.rows().stream().filter(row -> !row.decor() && !row.isBaseShape()).forEach(ordered::add);

        for (FamilyTable.Row r: ordered) {
            // Each p.get() builds a fresh Properties copy, so one case chaining noOcclusion() or
            // strength() cannot leak into another block.
            Supplier<BlockBehaviour.Properties> p = () -> props(r);
            Function<String, Block> base = id -> BLOCKS.get(id).get();
            // An unknown shape such as "arch" throws at once, naming the shape and the row id, and
            // stops the loop.
            DeferredBlock<? extends Block> registered = switch (r.shape()) {
                case "cube" -> ModRegistry.BLOCKS.register(r.id(), () -> new Block(p.get()));
                case "pillar" -> ModRegistry.BLOCKS.register(r.id(), () -> new RotatedPillarBlock(p.get()));
                case "layers" -> ModRegistry.BLOCKS.register(r.id(), () -> new RubbleBlock(p.get().noOcclusion()));
                case "slab" -> ModRegistry.BLOCKS.register(r.id(), () -> new SlabBlock(p.get()));
                case "stairs" ->
                        ModRegistry.BLOCKS.register(r.id(), () -> new StairBlock(base.apply(r.base()).defaultBlockState(), p.get()));
                case "wall" -> ModRegistry.BLOCKS.register(r.id(), () -> new WallBlock(p.get().forceSolidOn()));
                // Wood buttons use the oak set and stay pressed 30 ticks; every other material
                // uses the stone set and 20 ticks.
                case "button" ->
                        ModRegistry.BLOCKS.register(r.id(), () -> material(r) == Material.WOOD ? new ButtonBlock(BlockSetType.OAK, 30, buttonProps(r))
                                : new ButtonBlock(BlockSetType.STONE, 20, buttonProps(r)));
                // WOOD maps to OAK, STONE to POLISHED_BLACKSTONE, and everything else, wool,
                // thatch and sand included, to IRON; strength(3f) also overrides the METAL_BLOCK
                // re-tune.
                case "door" ->
                        ModRegistry.BLOCKS.register(r.id(), () -> new DoorBlock(material(r) == Material.WOOD ? BlockSetType.OAK : (material(r) == Material.STONE ? BlockSetType.POLISHED_BLACKSTONE : BlockSetType.IRON), p.get().strength(3f).noOcclusion().pushReaction(PushReaction.DESTROY)));
                // Same set mapping as doors, but without the DESTROY push reaction.
                case "trapdoor" ->
                        ModRegistry.BLOCKS.register(r.id(), () -> new TrapDoorBlock(material(r) == Material.WOOD ? BlockSetType.OAK : (material(r) == Material.STONE ? BlockSetType.POLISHED_BLACKSTONE : BlockSetType.IRON), p.get().strength(3f).noOcclusion()));
                // The gate always uses the oak wood type, whatever the row's material.
                case "fence_gate" ->
                        ModRegistry.BLOCKS.register(r.id(), () -> new FenceGateBlock(WoodType.OAK, p.get().forceSolidOn()));
                // Only WOOD gets the oak set; every other material uses the stone set.
                case "pressure_plate" ->
                        ModRegistry.BLOCKS.register(r.id(), () -> new PressurePlateBlock(material(r) == Material.WOOD ? BlockSetType.OAK : BlockSetType.STONE, p.get().noCollission().strength(0.5f).pushReaction(PushReaction.DESTROY)));
                case "pane" -> ModRegistry.BLOCKS.register(r.id(), () -> new IronBarsBlock(p.get()));
                case "fence" -> ModRegistry.BLOCKS.register(r.id(), () -> new FenceBlock(p.get()));
                case "support" ->
                        ModRegistry.BLOCKS.register(r.id(), () -> new ShapedBlocks.BeamBlock(p.get().noOcclusion()));
                case "railing" ->
                        ModRegistry.BLOCKS.register(r.id(), () -> new ShapedBlocks.RailingBlock(p.get().noOcclusion()));
                case "column" ->
                        ModRegistry.BLOCKS.register(r.id(), () -> new ShapedBlocks.ColumnBlock(p.get().noOcclusion()));
                default -> throw new IllegalStateException("Unknown shape " + r.shape() + " for " + r.id());
            };
            // derived shapes need their base row in the table, except the shapes that stand on their own
            if (!r.isBaseShape() && !byId.containsKey(r.base()) && !r.shape().equals("support") && !r.shape().equals("railing") && !r.shape().equals("pane") && !r.shape().equals("fence") && !r.shape().equals("column") && !r.shape().equals("fence_gate"))
                throw new IllegalStateException(r.id() + ": base block " + r.base() + " isn't in the table");
            BLOCKS.put(r.id(), registered);
            // Every queued block gets a plain block item, in the same base-first order.
            ITEMS_IN_TAB.add(ModRegistry.ITEMS.registerSimpleBlockItem(registered));
        }
    }
}
