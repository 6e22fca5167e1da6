/*
 * Generates blockstates, block and item models, translations, block tags and recipes for two sets
 * of blocks: the non-decor rows of FamilyTable, resolved through FamilyBlocks, and the entries of
 * DecorBlocks. Each static entry point takes the provider or recipe output it writes to and walks
 * those sources on its own. The model a family block gets often depends on whether a texture or a
 * hand-made model file exists, checked through ExistingFileHelper. items() parents item models to
 * the _inventory, _bottom and _height2 models that states() creates under the same names. Display
 * names come from names.json, read once into NAMES when the class initialises.
 */
package de.pelderix.tinfoil.datagen;

import de.pelderix.tinfoil.Tinfoil;
import de.pelderix.tinfoil.block.RubbleBlock;
import de.pelderix.tinfoil.block.ShapedBlocks;
import de.pelderix.tinfoil.registry.FamilyBlocks;
import de.pelderix.tinfoil.registry.FamilyTable;

import java.util.ArrayList;

import net.minecraft.advancements.Criterion;
import net.minecraft.advancements.critereon.InventoryChangeTrigger;
import net.minecraft.advancements.critereon.ItemPredicate;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.recipes.RecipeCategory;
import net.minecraft.data.recipes.RecipeOutput;
import net.minecraft.data.recipes.ShapedRecipeBuilder;
import net.minecraft.data.recipes.ShapelessRecipeBuilder;
import net.minecraft.data.recipes.SingleItemRecipeBuilder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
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
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.neoforged.neoforge.client.model.generators.BlockStateProvider;
import net.neoforged.neoforge.client.model.generators.ConfiguredModel;
import net.neoforged.neoforge.client.model.generators.ItemModelProvider;
import net.neoforged.neoforge.client.model.generators.ModelFile;
import net.neoforged.neoforge.client.model.generators.ModelProvider;
import net.neoforged.neoforge.common.data.ExistingFileHelper;
import net.neoforged.neoforge.common.data.LanguageProvider;

/** Derives blockstates, item models, lang, tags and recipes for the family and decor blocks. */
public final class FamilyDatagen {

    /**
     * Holds only static helpers and tables, so it is never instantiated.
     */
    private FamilyDatagen() {
    }

    /**
     * The id must be a key of FamilyBlocks.BLOCKS; the registered entry is resolved with get() at
     * call time, not when the row was declared.
     */
    static Block block(String id) {
        return FamilyBlocks.BLOCKS.get(id).get();
    }

    /**
     * Prefixes block/ and hands the path to Tinfoil.id, so tex("bermuda_stone") names
     * block/bermuda_stone in the mod's namespace; the same location form serves for textures and
     * for models.
     */
    static ResourceLocation tex(String path) {
        return Tinfoil.id("block/" + path);
    }

    /** Whether a block texture exists at this path. */
    static boolean hasTex(ExistingFileHelper files, String path) {
        // ModelProvider.TEXTURE looks for a .png under textures/ in client resources, so this
        // checks for a texture file, not a model.
        return files.exists(tex(path), ModelProvider.TEXTURE);
    }

    /** A fence / fence gate takes the matching planks texture when one exists, else the fallback. */
    static ResourceLocation woodPlanks(ExistingFileHelper files, FamilyTable.Row r, ResourceLocation fallback) {
        // The regex only rewrites a trailing _fence or _fence_gate, so oak_fence and
        // oak_fence_gate both become oak_planks; an id with neither suffix passes through
        // unchanged, and the check below then tests the row's own texture.
        String planks = r.id().replaceAll("_fence(_gate)?$", "_planks");
        return hasTex(files, planks) ? tex(planks) : fallback;
    }

    /** The style's _top texture when present, else the family's polished texture, else the base texture. */
    static ResourceLocation pillarEnd(ExistingFileHelper files, FamilyTable.Row r) {
        // The checks run in this order, so a style with both a _top texture and a polished family
        // texture uses the _top one; for family x the polished texture is polished_x.
        if (hasTex(files, r.base() + "_top")) return tex(r.base() + "_top");
        if (hasTex(files, "polished_" + r.family())) return tex("polished_" + r.family());
        return tex(r.base());
    }

    /**
     * Writes blockstates and block models for every non-decor row, choosing by shape. A hand-made
     * model under block/hand/ takes precedence only for cube and slab rows; other shapes go
     * through the switch even when such a model exists. Several branches also create the
     * _inventory models that items() later uses as parents.
     */
    static void states(BlockStateProvider p, ExistingFileHelper files) {
        // The base shapes go first as declared, then every derivative.
        var ordered = new ArrayList<FamilyTable.Row>();
        // The table is walked twice, so rows keep their declared order inside each of the two
        // groups.
        FamilyTable.rows().stream().filter(FamilyTable.Row::isBaseShape).forEach(ordered::add);
        FamilyTable.rows().stream().filter(r -> !r.isBaseShape()).forEach(ordered::add);
        for (var r : ordered) {
            if (r.decor()) continue; // decor rows are skipped here
            var b = block(r.id());
            var t = tex(r.base());
            // MODEL_FILE makes this look for models/block/hand/<id>.json in client resources; the
            // file must exist and the shape must be cube or slab, so a hand model for a stairs row
            // is ignored here.
            if (files.exists(Tinfoil.id("block/hand/" + r.id()), MODEL_FILE)
                    && (r.shape().equals("cube") || r.shape().equals("slab"))) {
                var own = p.models().getExistingFile(Tinfoil.id("block/hand/" + r.id()));
                if (r.shape().equals("cube")) {
                    // allYRotations gives four variants at y 0, 90, 180 and 270, with no x
                    // rotation and no uvlock, so placed copies of the hand cube pick among those
                    // four turns.
                    p.getVariantBuilder(b).partialState().setModels(ConfiguredModel.allYRotations(own, 0, false));
                    continue;
                }
                // Hand-made slabs: bottom, top and double models all come from the hand folder.
                var top = p.models().getExistingFile(Tinfoil.id("block/hand/" + r.id() + "_top"));
                // The double slab takes the hand model of the base block, so a hand slab also
                // needs block/hand/<base> and block/hand/<id>_top to exist.
                var dbl = p.models().getExistingFile(Tinfoil.id("block/hand/" + r.base()));
                // The cast only holds when a slab row's block is a SlabBlock; the casts in the
                // switch below rely on the same match between shape and block class.
                p.slabBlock((SlabBlock) b, own, top, dbl);
                continue;
            }
            switch (r.shape()) {
                case "cube" -> {
                    // A cube uses its own id's texture, not the base's. With an <id>_top texture
                    // it becomes a column with that texture on the ends; otherwise one texture
                    // covers all six faces.
                    if (hasTex(files, r.id() + "_top")) p.simpleBlock(b, p.models().cubeColumn(r.id(),
                            tex(r.id()), tex(r.id() + "_top")));
                    else p.simpleBlock(b, p.models().cubeAll(r.id(), tex(r.id())));
                }
                // Sides use the base texture and ends come from pillarEnd, so a pillar with no
                // matching _top or polished texture shows the base texture on every face.
                case "pillar" -> p.axisBlock((RotatedPillarBlock) b, tex(r.base()), pillarEnd(files, r));
                case "layers" -> { // below 8 layers the vanilla snow_height models are the parents; at 8 a full cube
                    // Own texture when present, else the texture of the source block.
                    var lt = hasTex(files, r.id()) ? tex(r.id()) : ResourceLocation.parse(r.from().replace(":", ":block/"));
                    p.getVariantBuilder(b).forAllStates(st -> {
                        int layers = st.getValue(RubbleBlock.LAYERS);
                        // Height steps by two per layer: a state with 3 layers gets model
                        // <id>_height6 with parent snow_height6, and 1 layer gets <id>_height2,
                        // the model items() uses. Only 8 layers switch to a full cube named
                        // <id>_block.
                        ModelFile m = layers == 8
                                ? p.models().cubeAll(r.id() + "_block", lt)
                                : p.models().withExistingParent(r.id() + "_height" + (layers * 2),
                                        ResourceLocation.withDefaultNamespace("block/snow_height" + (layers * 2)))
                                        .texture("texture", lt).texture("particle", lt);
                        return ConfiguredModel.builder().modelFile(m).build();
                    });
                }
                case "slab" -> {
                    // With a <base>_top texture, that texture covers both the bottom and top faces
                    // and the base texture covers the sides; either way the double slab reuses the
                    // base block's own model block/<base>.
                    if (hasTex(files, r.base() + "_top"))
                        p.slabBlock((SlabBlock) b, Tinfoil.id("block/" + r.base()), t, tex(r.base() + "_top"), tex(r.base() + "_top"));
                    else
                        p.slabBlock((SlabBlock) b, Tinfoil.id("block/" + r.base()), t);
                }
                case "stairs" -> {
                    // Same split as for slabs: a <base>_top texture covers top and bottom,
                    // otherwise the base texture is on every face.
                    if (hasTex(files, r.base() + "_top"))
                        p.stairsBlock((StairBlock) b, t, tex(r.base() + "_top"), tex(r.base() + "_top"));
                    else
                        p.stairsBlock((StairBlock) b, t);
                }
                // The <id>_inventory model made here becomes the wall item's parent in items();
                // the button and fence branches below do the same.
                case "wall" -> { p.wallBlock((WallBlock) b, t); p.models().wallInventory(r.id() + "_inventory", t); }
                case "button" -> {
                    p.buttonBlock((ButtonBlock) b, t);
                    p.models().buttonInventory(r.id() + "_inventory", t);
                }
                // Pane and edge textures come from the pane's own id, not its base, and the cutout
                // render type lets fully transparent texels show through.
                case "pane" -> p.paneBlockWithRenderType((IronBarsBlock) b, tex(r.id()), tex(r.id() + "_edge"), "cutout");
                case "fence" -> {
                    // Fence texture lookup: the fence's own texture, then the matching planks
                    // texture, then the base texture t. The gate below skips the first step.
                    var ft = hasTex(files, r.id()) ? tex(r.id()) : woodPlanks(files, r, t);
                    p.fenceBlock((FenceBlock) b, ft);
                    p.models().fenceInventory(r.id() + "_inventory", ft);
                }
                case "fence_gate" -> p.fenceGateBlock((FenceGateBlock) b, woodPlanks(files, r, t));
                // Door textures are <id>_bottom and <id>_top, while the door item in items() uses
                // a separate item/<id> texture.
                case "door" -> p.doorBlockWithRenderType((DoorBlock) b, tex(r.id() + "_bottom"), tex(r.id() + "_top"), "cutout");
                // true makes the trapdoor orientable, so its models turn with its facing; items()
                // parents to the <id>_bottom model this call produces.
                case "trapdoor" -> p.trapdoorBlockWithRenderType((TrapDoorBlock) b, tex(r.id()), true, "cutout");
                case "pressure_plate" -> p.pressurePlateBlock((PressurePlateBlock) b, t);
                case "support" -> {
                    var m = p.models().getExistingFile(Tinfoil.id("block/" + r.id()));
                    // The beam model turns 90 degrees for a Z axis and stays at 0 for every other
                    // axis value. WATERLOGGED is left out of the variants, so wet and dry beams
                    // share one model.
                    p.getVariantBuilder(b).forAllStatesExcept(s -> ConfiguredModel.builder().modelFile(m)
                                    .rotationY(s.getValue(ShapedBlocks.BeamBlock.AXIS) == Direction.Axis.Z ? 90 : 0).build(),
                            BlockStateProperties.WATERLOGGED);
                }
                // horizontalBlock rotates by facing.toYRot() plus 180, modulo 360, the same rule
                // decorStates() uses, so a north-facing railing shows the model unrotated.
                case "railing" -> p.horizontalBlock(b, p.models().getExistingFile(Tinfoil.id("block/" + r.id())), 180);
                case "column" -> p.simpleBlock(b, p.models().getExistingFile(Tinfoil.id("block/" + r.id())));
                // An unknown shape string stops the run, with the shape as the exception message.
                default -> throw new IllegalStateException(r.shape());
            }
        }
    }

    /**
     * Names .json files under models/ in client resources, so checking block/hand/x looks for
     * models/block/hand/x.json; used for the hand-model and _inventory-model checks.
     */
    static final ExistingFileHelper.ResourceType MODEL_FILE =
            new ExistingFileHelper.ResourceType(net.minecraft.server.packs.PackType.CLIENT_RESOURCES, ".json", "models");

    /** Rails, sides and legs build multipart states; every other decor piece gets one model per state,
     *  named after its placement properties. */
    static void decorStates(BlockStateProvider p) {
        // Each decor block takes exactly one branch, tested in this order, so a block with both
        // RAILS and SIDES is built only as a rail block. Every model here must already exist as a
        // file, since none is generated.
        for (var e : de.pelderix.tinfoil.registry.DecorBlocks.BLOCKS.entrySet()) {
            var id = e.getKey();
            var b = e.getValue().get();
            if (b.has(de.pelderix.tinfoil.block.Placement.RAILS)) {
                var mp = p.getMultipartBuilder(b);
                var stairs = p.models().getExistingFile(Tinfoil.id("block/" + id));
                var left = p.models().getExistingFile(Tinfoil.id("block/" + id + "_rail_left"));
                var right = p.models().getExistingFile(Tinfoil.id("block/" + id + "_rail_right"));
                for (var f : Direction.Plane.HORIZONTAL) {
                    // toYRot gives south 0, west 90, north 180 and east 270, so adding 180 gives
                    // north 0, east 90, south 180 and west 270. Each model is therefore drawn as
                    // the north-facing piece.
                    int y = ((int) f.toYRot() + 180) % 360;
                    // The stairs body is shown for every facing, while each rail also needs its
                    // RAIL_LEFT or RAIL_RIGHT flag, so either rail can be added to the body on its
                    // own.
                    mp.part().modelFile(stairs).rotationY(y).addModel()
                            .condition(de.pelderix.tinfoil.block.DecorBlock.FACING, f).end();
                    mp.part().modelFile(left).rotationY(y).addModel()
                            .condition(de.pelderix.tinfoil.block.DecorBlock.FACING, f)
                            .condition(de.pelderix.tinfoil.block.DecorBlock.RAIL_LEFT, true).end();
                    mp.part().modelFile(right).rotationY(y).addModel()
                            .condition(de.pelderix.tinfoil.block.DecorBlock.FACING, f)
                            .condition(de.pelderix.tinfoil.block.DecorBlock.RAIL_RIGHT, true).end();
                }
            } else if (b.has(de.pelderix.tinfoil.block.Placement.SIDES)) {
                var mp = p.getMultipartBuilder(b);
                var edge = p.models().getExistingFile(Tinfoil.id("block/" + id));
                for (var d : Direction.Plane.HORIZONTAL) {
                    // Each horizontal side whose property is true adds one edge part, so any
                    // combination of sides can show at once, turned by the same north-at-0 rule.
                    mp.part().modelFile(edge).rotationY(((int) d.toYRot() + 180) % 360).addModel()
                            .condition(de.pelderix.tinfoil.block.DecorBlock.side(d), true).end();
                }
            } else if (b.has(de.pelderix.tinfoil.block.Placement.LEGS)) {
                var mp = p.getMultipartBuilder(b);
                var top = p.models().getExistingFile(Tinfoil.id("block/" + id));
                var leg = p.models().getExistingFile(Tinfoil.id("block/" + id + "_leg"));
                for (var f : Direction.Plane.HORIZONTAL) {
                    // The top follows FACING, while the legs below ignore it.
                    mp.part().modelFile(top).rotationY(((int) f.toYRot() + 180) % 360).addModel()
                            .condition(de.pelderix.tinfoil.block.DecorBlock.FACING, f).end();
                }
                for (int i = 0; i < 4; i++) {
                    // Leg i is the same model turned by i times 90 degrees and shown while LEGS[i]
                    // is true, so the loop reads LEGS at indices 0 to 3.
                    mp.part().modelFile(leg).rotationY(i * 90).addModel()
                            .condition(de.pelderix.tinfoil.block.DecorBlock.LEGS[i], true).end();
                }
            } else {
                // Each state maps to an existing model whose name gains suffixes in a fixed order:
                // _hanging, the run's serialized name unless it is SINGLE, _upper, then _open. A
                // hanging, open piece x therefore needs block/x_hanging_open, and every
                // combination the block's properties allow must exist as a model file.
                p.getVariantBuilder(b).forAllStatesExcept(s -> {
                    var name = new StringBuilder("block/" + id);
                    if (b.has(de.pelderix.tinfoil.block.Placement.HANGING)
                            && s.getValue(de.pelderix.tinfoil.block.DecorBlock.HANGING)) name.append("_hanging");
                    if (b.has(de.pelderix.tinfoil.block.Placement.HORIZONTAL)
                            && s.getValue(de.pelderix.tinfoil.block.DecorBlock.HORIZONTAL)
                                    != de.pelderix.tinfoil.block.Placement.Run.SINGLE)
                        name.append('_').append(s.getValue(de.pelderix.tinfoil.block.DecorBlock.HORIZONTAL).getSerializedName());
                    if (b.has(de.pelderix.tinfoil.block.Placement.HALF)
                            && s.getValue(de.pelderix.tinfoil.block.DecorBlock.HALF) == DoubleBlockHalf.UPPER)
                        name.append("_upper");
                    if (b.has(de.pelderix.tinfoil.block.Placement.OPEN)
                            && s.getValue(de.pelderix.tinfoil.block.DecorBlock.OPEN)) name.append("_open");
                    // Every block reaching this branch must have FACING, which sets the rotation
                    // by the same north-at-0 rule. WATERLOGGED is excluded, so it never changes
                    // the model.
                    return ConfiguredModel.builder()
                            .modelFile(p.models().getExistingFile(Tinfoil.id(name.toString())))
                            .rotationY(((int) s.getValue(de.pelderix.tinfoil.block.DecorBlock.FACING).toYRot() + 180) % 360)
                            .build();
                }, de.pelderix.tinfoil.block.DecorBlock.WATERLOGGED);
            }
        }
    }

    /**
     * Writes item models that inherit from block models. Decor items come first, using the block
     * model or its _inventory variant, and then the non-decor family rows.
     */
    static void items(ItemModelProvider p, ExistingFileHelper files) {
        for (var id : de.pelderix.tinfoil.registry.DecorBlocks.BLOCKS.keySet()) {
            // Parent to the model's inventory variant when one exists.
            p.withExistingParent(id, Tinfoil.id("block/" + id
                    + (files.exists(Tinfoil.id("block/" + id + "_inventory"), MODEL_FILE) ? "_inventory" : "")));
        }
        for (var r : FamilyTable.rows()) {
            if (r.decor()) continue;
            // Unlike in states(), a hand model is used for the item whatever the row's shape.
            if (files.exists(Tinfoil.id("block/hand/" + r.id()), MODEL_FILE)) {
                p.withExistingParent(r.id(), Tinfoil.id("block/hand/" + r.id()));
                continue;
            }
            switch (r.shape()) {
                // Walls, buttons and fences parent to the <id>_inventory models created by
                // states().
                case "wall", "button", "fence" -> p.withExistingParent(r.id(), Tinfoil.id("block/" + r.id() + "_inventory"));
                // Panes and doors get flat item/generated models: the pane from its block texture,
                // the door from its item texture.
                case "pane" -> p.withExistingParent(r.id(), ResourceLocation.withDefaultNamespace("item/generated"))
                        .texture("layer0", tex(r.id()));
                case "door" -> p.withExistingParent(r.id(), ResourceLocation.withDefaultNamespace("item/generated"))
                        .texture("layer0", Tinfoil.id("item/" + r.id()));
                case "trapdoor" -> p.withExistingParent(r.id(), Tinfoil.id("block/" + r.id() + "_bottom"));
                // _height2 is the one-layer model from the layers branch of states().
                case "layers" -> p.withExistingParent(r.id(), Tinfoil.id("block/" + r.id() + "_height2"));
                case "slab", "stairs" -> p.withExistingParent(r.id(), Tinfoil.id("block/" + r.id()));
                case "pillar" -> p.withExistingParent(r.id(), Tinfoil.id("block/" + r.id()));
                default -> p.withExistingParent(r.id(), Tinfoil.id("block/" + r.id()));
            }
        }
    }

    /**
     * Adds decor names first, then the names of non-decor rows, each taken from title().
     */
    static void lang(LanguageProvider p) {
        for (var e : de.pelderix.tinfoil.registry.DecorBlocks.BLOCKS.entrySet()) {
            p.add(e.getValue().get(), title(e.getKey()));
        }
        for (var r : FamilyTable.rows()) {
            if (r.decor()) continue;
            p.add(block(r.id()), title(r.id()));
        }
    }

    /** The name from names.json when there is one.
     *  Ids absent there fall back to title-casing their words. */
    static String title(String id) {
        // Without an entry in names.json, ley_brazier becomes Ley Brazier. Each word between
        // underscores must be non-empty, or substring(0, 1) throws.
        var named = NAMES.get(id);
        if (named != null) return named;
        return java.util.Arrays.stream(id.split("_"))
                .map(w -> w.substring(0, 1).toUpperCase(java.util.Locale.ROOT) + w.substring(1))
                .collect(java.util.stream.Collectors.joining(" "));
    }

    /**
     * Loaded once when the class initialises, so a failed read surfaces as a class initialisation
     * error the first time any generator is used.
     */
    static final java.util.Map<String, String> NAMES = names();

    /** The "names" object of /tinfoil/names.json on the classpath; empty when the file is missing. */
    static java.util.Map<String, String> names() {
        // A leading slash makes getResourceAsStream resolve from the classpath root;
        // try-with-resources closes the stream on every path.
        try (var in = FamilyDatagen.class.getResourceAsStream("/tinfoil/names.json")) {
            if (in == null) return java.util.Map.of();
            var o = new com.google.gson.Gson()
                    .fromJson(new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8),
                            com.google.gson.JsonObject.class)
                    .getAsJsonObject("names");
            var out = new java.util.HashMap<String, String>();
            // Each value is read with getAsString, so the names object must map ids to strings;
            // copyOf then returns an unmodifiable map.
            o.entrySet().forEach(e -> out.put(e.getKey(), e.getValue().getAsString()));
            return java.util.Map.copyOf(out);
        } catch (java.io.IOException ex) {
            throw new IllegalStateException("couldn't read names.json", ex);
        }
    }

    /** Mining, climbable, clutter, shape and wood tags for the decor and family blocks. */
    static void blockTags(java.util.function.Function<net.minecraft.tags.TagKey<Block>,
            net.minecraft.data.tags.IntrinsicHolderTagsProvider.IntrinsicTagAppender<Block>> tag) {
        // tag returns the appender for a tag key, so the caller decides which tags provider
        // receives these entries.
        for (var e : de.pelderix.tinfoil.registry.DecorBlocks.BLOCKS.entrySet()) {
            // Wooden decor ids go to the axe tag and all others to the pickaxe tag. A missing
            // SPECS entry skips only the climbable and clutter tags.
            tag.apply(de.pelderix.tinfoil.registry.DecorBlocks.wooden(e.getKey())
                    ? net.minecraft.tags.BlockTags.MINEABLE_WITH_AXE
                    : net.minecraft.tags.BlockTags.MINEABLE_WITH_PICKAXE).add(e.getValue().get());
            var spec = de.pelderix.tinfoil.registry.DecorBlocks.SPECS.get(e.getKey());
            if (spec != null && spec.climbable()) {
                tag.apply(net.minecraft.tags.BlockTags.CLIMBABLE).add(e.getValue().get());
            }
            if (spec != null && spec.clutter()) {
                tag.apply(de.pelderix.tinfoil.registry.DecorBlocks.GROUND_CLUTTER).add(e.getValue().get());
            }
        }
        for (var r : FamilyTable.rows()) {
            if (r.decor()) continue;
            var b = block(r.id());
            // The material's tool string picks the mining tag; any other value adds the block to
            // none of them.
            switch (FamilyBlocks.material(r).tool) {
                case "pickaxe" -> tag.apply(net.minecraft.tags.BlockTags.MINEABLE_WITH_PICKAXE).add(b);
                case "axe" -> tag.apply(net.minecraft.tags.BlockTags.MINEABLE_WITH_AXE).add(b);
                case "hoe" -> tag.apply(net.minecraft.tags.BlockTags.MINEABLE_WITH_HOE).add(b);
                case "shovel" -> tag.apply(net.minecraft.tags.BlockTags.MINEABLE_WITH_SHOVEL).add(b);
            }
            // Vanilla shape tags.
            switch (r.shape()) {
                case "slab" -> tag.apply(net.minecraft.tags.BlockTags.SLABS).add(b);
                case "stairs" -> tag.apply(net.minecraft.tags.BlockTags.STAIRS).add(b);
                case "wall" -> tag.apply(net.minecraft.tags.BlockTags.WALLS).add(b);
                case "fence" -> tag.apply(net.minecraft.tags.BlockTags.FENCES).add(b);
                case "button" -> {
                    tag.apply(net.minecraft.tags.BlockTags.BUTTONS).add(b);
                    // Every button gets BUTTONS plus one of wooden or stone buttons, chosen by
                    // whether its material is WOOD.
                    tag.apply(FamilyBlocks.material(r) == FamilyBlocks.Material.WOOD
                            ? net.minecraft.tags.BlockTags.WOODEN_BUTTONS
                            : net.minecraft.tags.BlockTags.STONE_BUTTONS).add(b);
                }
                case "door" -> tag.apply(net.minecraft.tags.BlockTags.DOORS).add(b);
                case "trapdoor" -> tag.apply(net.minecraft.tags.BlockTags.TRAPDOORS).add(b);
                case "fence_gate" -> tag.apply(net.minecraft.tags.BlockTags.FENCE_GATES).add(b);
                case "pressure_plate" -> tag.apply(net.minecraft.tags.BlockTags.PRESSURE_PLATES).add(b);
                default -> {}
            }
            // Wood rows also get the wooden shape tags; a wooden cube counts as planks only when
            // its id ends in _planks.
            if (FamilyBlocks.material(r) == FamilyBlocks.Material.WOOD) switch (r.shape()) {
                case "cube" -> { if (r.id().endsWith("_planks")) tag.apply(net.minecraft.tags.BlockTags.PLANKS).add(b); }
                case "slab" -> tag.apply(net.minecraft.tags.BlockTags.WOODEN_SLABS).add(b);
                case "stairs" -> tag.apply(net.minecraft.tags.BlockTags.WOODEN_STAIRS).add(b);
                case "fence" -> tag.apply(net.minecraft.tags.BlockTags.WOODEN_FENCES).add(b);
                case "door" -> tag.apply(net.minecraft.tags.BlockTags.WOODEN_DOORS).add(b);
                case "trapdoor" -> tag.apply(net.minecraft.tags.BlockTags.WOODEN_TRAPDOORS).add(b);
                case "pressure_plate" -> tag.apply(net.minecraft.tags.BlockTags.WOODEN_PRESSURE_PLATES).add(b);
                default -> {}
            }
            if (FamilyBlocks.material(r) == FamilyBlocks.Material.WOOL) {
                tag.apply(net.minecraft.tags.BlockTags.WOOL).add(b);
            }
            // Layer rows share the ground-clutter tag with decor pieces whose spec is marked
            // clutter.
            if (r.shape().equals("layers")) {
                tag.apply(de.pelderix.tinfoil.registry.DecorBlocks.GROUND_CLUTTER).add(b);
            }
        }
    }

    /**
     * Pairs block tags that blockTags() fills with the vanilla item tag of the same name. The
     * LinkedHashMap wrapper makes this the one table here that can be changed after
     * initialisation.
     */
    static final java.util.Map<net.minecraft.tags.TagKey<net.minecraft.world.level.block.Block>,
            net.minecraft.tags.TagKey<net.minecraft.world.item.Item>> COPIED_TAGS = new java.util.LinkedHashMap<>(java.util.Map.ofEntries(
            java.util.Map.entry(net.minecraft.tags.BlockTags.SLABS, net.minecraft.tags.ItemTags.SLABS),
            java.util.Map.entry(net.minecraft.tags.BlockTags.STAIRS, net.minecraft.tags.ItemTags.STAIRS),
            java.util.Map.entry(net.minecraft.tags.BlockTags.WALLS, net.minecraft.tags.ItemTags.WALLS),
            java.util.Map.entry(net.minecraft.tags.BlockTags.FENCES, net.minecraft.tags.ItemTags.FENCES),
            java.util.Map.entry(net.minecraft.tags.BlockTags.BUTTONS, net.minecraft.tags.ItemTags.BUTTONS),
            java.util.Map.entry(net.minecraft.tags.BlockTags.STONE_BUTTONS, net.minecraft.tags.ItemTags.STONE_BUTTONS),
            java.util.Map.entry(net.minecraft.tags.BlockTags.WOODEN_BUTTONS, net.minecraft.tags.ItemTags.WOODEN_BUTTONS),
            java.util.Map.entry(net.minecraft.tags.BlockTags.DOORS, net.minecraft.tags.ItemTags.DOORS),
            java.util.Map.entry(net.minecraft.tags.BlockTags.TRAPDOORS, net.minecraft.tags.ItemTags.TRAPDOORS),
            java.util.Map.entry(net.minecraft.tags.BlockTags.FENCE_GATES, net.minecraft.tags.ItemTags.FENCE_GATES),
            java.util.Map.entry(net.minecraft.tags.BlockTags.PLANKS, net.minecraft.tags.ItemTags.PLANKS),
            java.util.Map.entry(net.minecraft.tags.BlockTags.WOODEN_SLABS, net.minecraft.tags.ItemTags.WOODEN_SLABS),
            java.util.Map.entry(net.minecraft.tags.BlockTags.WOODEN_STAIRS, net.minecraft.tags.ItemTags.WOODEN_STAIRS),
            java.util.Map.entry(net.minecraft.tags.BlockTags.WOODEN_FENCES, net.minecraft.tags.ItemTags.WOODEN_FENCES),
            java.util.Map.entry(net.minecraft.tags.BlockTags.WOODEN_DOORS, net.minecraft.tags.ItemTags.WOODEN_DOORS),
            java.util.Map.entry(net.minecraft.tags.BlockTags.WOODEN_TRAPDOORS, net.minecraft.tags.ItemTags.WOODEN_TRAPDOORS),
            java.util.Map.entry(net.minecraft.tags.BlockTags.WOODEN_PRESSURE_PLATES, net.minecraft.tags.ItemTags.WOODEN_PRESSURE_PLATES)));

    /** The stonecutter root block of each family, used by recipes(). */
    static final java.util.Map<String, String> ROOTS = java.util.Map.ofEntries(
            java.util.Map.entry("atlantean_marble", "atlantean_marble"),
            java.util.Map.entry("bermuda_stone", "bermuda_stone"),
            java.util.Map.entry("megalith_limestone", "megalith_limestone"),
            java.util.Map.entry("pyramid_sandstone", "pyramid_sandstone_bricks"),
            java.util.Map.entry("tunguska_brick", "tunguska_bricks"),
            java.util.Map.entry("tartarian_brick", "tartarian_bricks"),
            java.util.Map.entry("ley_tiles", "chiseled_ley_tiles"),
            java.util.Map.entry("herringbone_stone", "herringbone_stone"),
            java.util.Map.entry("polygonal_masonry", "polygonal_masonry"),
            java.util.Map.entry("ancient_shingles", "ancient_shingles"),
            java.util.Map.entry("hangar_alloy", "hangar_alloy"),
            java.util.Map.entry("gantry", "hangar_alloy"),
            java.util.Map.entry("eldorado", "eldorado_tiles"));

    /**
     * Adds crafting recipes for the root blocks first, then walks the family rows and picks each
     * row's recipe in order: mosaics, the thatch slab, rows with their own source item, buttons,
     * and finally stonecutting from the family root.
     */
    static void recipes(RecipeOutput out) {
        // Eight of a vanilla material around one centre item.
        eight(out, "atlantean_marble", Items.CALCITE, Items.GOLD_NUGGET);
        eight(out, "bermuda_stone", Items.DEEPSLATE, Items.PRISMARINE_SHARD);
        eight(out, "megalith_limestone", Items.DRIPSTONE_BLOCK, Items.BONE_MEAL);
        eight(out, "pyramid_sandstone_bricks", Items.SANDSTONE, Items.GOLD_NUGGET);
        eight(out, "eldorado_tiles", Items.SMOOTH_SANDSTONE, Items.GOLD_NUGGET);
        eight(out, "tunguska_bricks", Items.BRICKS, Items.FIRE_CHARGE);
        eight(out, "tartarian_bricks", Items.STONE_BRICKS, Items.MUD);
        eight(out, "chiseled_ley_tiles", Items.POLISHED_ANDESITE, Items.PRISMARINE_CRYSTALS);
        // Stonecut one to one from vanilla blocks.
        cut(out, Items.STONE_BRICKS, "herringbone_stone", 1);
        cut(out, Items.POLISHED_DEEPSLATE, "dark_herringbone_stone", 1);
        cut(out, Items.COBBLESTONE, "polygonal_masonry", 1);
        cut(out, Items.BRICKS, "ancient_shingles", 1);
        // Hangar alloy is the root of both the hangar_alloy and gantry families; it comes eight at
        // a time from smooth stone, iron nuggets and green dye.
        ShapedRecipeBuilder.shaped(RecipeCategory.BUILDING_BLOCKS, item("hangar_alloy"), 8)
                .pattern("SIS").pattern("IGI").pattern("SIS")
                .define('S', Items.SMOOTH_STONE).define('I', Items.IRON_NUGGET).define('G', Items.GREEN_DYE)
                .unlockedBy("has_iron_nugget", has(Items.IRON_NUGGET))
                .save(out, Tinfoil.id("hangar_alloy"));
        // Four wheat in a 2x2 square give one crop thatch, the base that crop_thatch_slab is
        // crafted from below.
        ShapedRecipeBuilder.shaped(RecipeCategory.BUILDING_BLOCKS, item("crop_thatch"))
                .pattern("WW").pattern("WW").define('W', Items.WHEAT)
                .unlockedBy("has_wheat", has(Items.WHEAT)).save(out, Tinfoil.id("crop_thatch"));
        ShapelessRecipeBuilder.shapeless(RecipeCategory.BUILDING_BLOCKS, item("crop_circle_bale"))
                .requires(Items.HAY_BLOCK).requires(Items.WHEAT_SEEDS)
                .unlockedBy("has_hay", has(Items.HAY_BLOCK))
                .save(out, Tinfoil.id("crop_circle_bale"));
        // Any item in the logs tag works; three in a row give six supports, and the stonecutting
        // pass below skips timber_support.
        ShapedRecipeBuilder.shaped(RecipeCategory.BUILDING_BLOCKS, item("timber_support"), 6)
                .pattern("LLL").define('L', ItemTags.LOGS)
                .unlockedBy("has_log", has(ItemTags.LOGS)).save(out, Tinfoil.id("timber_support"));
        for (var r : FamilyTable.rows()) {
            if (r.decor()) continue;
            var id = r.id();
            // Mosaic rows never reach the stonecutter: cubes are ringed around wheat from vanilla
            // material, and slabs are made from three base blocks.
            if (r.family().equals("crop_circle_mosaic")) {
                if (r.shape().equals("cube")) {
                    // The vanilla planks or wool of the same colour.
                    var colour = id.substring(0, id.indexOf("_crop_circle_mosaic"));
                    // For oak_crop_circle_mosaic the prefix is oak, so a WOOD row takes
                    // minecraft:oak_planks; any other material takes the colour's _wool item.
                    var mat = BuiltInRegistries.ITEM.get(net.minecraft.resources.ResourceLocation.withDefaultNamespace(
                            colour + (FamilyBlocks.material(r) == FamilyBlocks.Material.WOOD ? "_planks" : "_wool")));
                    eight(out, id, mat, Items.WHEAT);
                } else if (r.shape().equals("slab")) row3(out, r.base(), id);
                continue;
            }
            if (id.equals("crop_thatch_slab")) { row3(out, "crop_thatch", id); continue; }
            // A row with a from item whose family is absent from ROOTS is made from that source.
            // Rooted families ignore from and use their root instead.
            if (!r.from().isEmpty() && !ROOTS.containsKey(r.family())) {
                // Rows with their own source item outside the rooted families are cut from that item.
                var from = BuiltInRegistries.ITEM.get(ResourceLocation.parse(r.from()));
                if (r.shape().equals("button")) ShapelessRecipeBuilder.shapeless(RecipeCategory.REDSTONE,
                        item(id)).requires(item(r.base())).unlockedBy("has_base", has(item(r.base()))).save(out, Tinfoil.id(id));
                else cut(out, from, id, r.shape().equals("slab") ? 2 : r.shape().equals("layers") ? 8 : 1);
                continue;
            }
            // A button in a rooted family is crafted shapeless from one base block, so buttons
            // never come from the stonecutter.
            if (r.shape().equals("button")) {
                ShapelessRecipeBuilder.shapeless(RecipeCategory.REDSTONE, item(id)).requires(item(r.base()))
                        .unlockedBy("has_base", has(item(r.base()))).save(out, Tinfoil.id(id));
                continue;
            }
            var root = ROOTS.get(r.family());
            // Rows outside ROOTS and without a from item get no recipe here. The root block itself
            // and timber_support are skipped because they already got recipes at the start of this
            // method.
            if (root == null || id.equals(root) || id.equals("timber_support")) continue;
            // Output per input: 2 for slabs, fences, railings and supports, 4 for panes, and 1 for
            // every other shape.
            int count = switch (r.shape()) {
                case "slab" -> 2;
                case "pane" -> 4;
                case "fence", "railing", "support" -> 2;
                default -> 1;
            };
            cut(out, item(root), id, count);
            // Also cut from the row's base block when that is a different family block.
            if (!r.base().equals(root) && !r.base().equals(id) && FamilyBlocks.BLOCKS.containsKey(r.base())) {
                // Both cuts share the output and count but have distinct ids, since cut() puts the
                // input's name into the recipe id.
                cut(out, item(r.base()), id, count);
            }
        }
    }

    /**
     * Unlock criterion met once the player has the item in their inventory.
     */
    public static Criterion<InventoryChangeTrigger.TriggerInstance> has(ItemLike item) {
        return InventoryChangeTrigger.TriggerInstance.hasItems(item);
    }

    /** Unlock criterion for any item in the tag. */
    static Criterion<InventoryChangeTrigger.TriggerInstance> has(net.minecraft.tags.TagKey<Item> tag) {
        return InventoryChangeTrigger.TriggerInstance.hasItems(ItemPredicate.Builder.item().of(tag));
    }

    /**
     * The decor registry is checked before FamilyBlocks, so a decor id shadows a family block with
     * the same id.
     */
    static ItemLike item(String id) {
        var decor = de.pelderix.tinfoil.registry.DecorBlocks.BLOCKS.get(id);
        // Decor pieces first, otherwise the family block of that id.
        return decor != null ? decor.get().asItem() : block(id).asItem();
    }

    static final java.util.Map<String, ItemLike> DECOR_FROM = new java.util.LinkedHashMap<>();

    /** Stonecutter recipes for every decor piece; a piece without a material fails the run. */
    static void decorRecipes(RecipeOutput out) {
        // Default materials by group: hangar alloy, polished megalith limestone, polished bermuda
        // stone and the oak mosaic. Ids listed here but absent from DecorBlocks get no recipe.
        var alloy = item("hangar_alloy");
        var limestone = item("polished_megalith_limestone");
        var bermuda = item("polished_bermuda_stone");
        var woodMosaic = item("oak_crop_circle_mosaic");
        var from = new java.util.LinkedHashMap<String, ItemLike>();
        for (var id : java.util.List.of("agency_chair", "saucer_parasol", "antenna_array",
                "dormant_machine", "specimen_tank", "tesla_coil", "hazard_lamp",
                "signal_lantern", "weather_balloon_crate", "gear_mechanism")) from.put(id, alloy);
        for (var id : java.util.List.of("agency_desk", "numbers_station_radio",
                "amphora_rack")) from.put(id, woodMosaic);
        for (var id : java.util.List.of("bigfoot_effigy", "grey_visitor_effigy", "lizard_effigy",
                "moai_effigy", "stone_sphere_effigy", "ley_spout", "temple_trellis"))
            from.put(id, limestone);
        for (var id : java.util.List.of("lake_serpent_effigy", "mothman_effigy",
                "monolith_terminal", "ley_brazier", "ley_lamp",
                "star_map_tablet", "maglev_track")) from.put(id, bermuda);
        from.put("sandstone_glyph_lantern", item("pyramid_sandstone_bricks"));
        from.put("stone_glyph_lantern", item("tartarian_bricks"));
        from.put("glyph_decal", item("chiseled_ley_tiles"));
        from.put("offering_bowl", item("polished_atlantean_marble"));
        from.put("tall_ley_torch", Items.GOLD_INGOT);
        from.put("amphora", Items.TERRACOTTA);
        from.put("crystal_skull", Items.QUARTZ_BLOCK);
        // The loop runs over the registry, not over the defaults, so every registered decor piece
        // must end up with a material.
        for (var id : de.pelderix.tinfoil.registry.DecorBlocks.BLOCKS.keySet()) {
            // A spec's own "from" item overrides the material assigned above.
            var spec = de.pelderix.tinfoil.registry.DecorBlocks.SPECS.get(id);
            if (spec != null && !spec.from().isEmpty()) {
                // An unknown id makes the registry return air, which is treated as an error
                // instead of producing a recipe that cuts from air.
                var it = BuiltInRegistries.ITEM.get(ResourceLocation.parse(spec.from()));
                if (it == Items.AIR) throw new IllegalStateException("Decor piece " + id
                        + ": unknown \"from\" item " + spec.from());
                from.put(id, it);
            }
            var f = from.get(id);
            if (f == null) throw new IllegalStateException("No stonecutter material for decor piece " + id);
            // Maglev track and glyph decals cut four at a time.
            cut(out, f, id, (id.equals("maglev_track") || id.equals("glyph_decal")) ? 4 : 1);
        }
    }

    /**
     * Eight ring items around one centre item give eight results. The recipe id is the result id,
     * and it unlocks when the player has the ring item.
     */
    static void eight(RecipeOutput out, String result, ItemLike around, ItemLike center) {
        ShapedRecipeBuilder.shaped(RecipeCategory.BUILDING_BLOCKS, item(result), 8)
                .pattern("AAA").pattern("ACA").pattern("AAA")
                .define('A', around).define('C', center)
                .unlockedBy("has_material", has(around))
                .save(out, Tinfoil.id(result));
    }

    /**
     * Three base items in a row give six slabs; the recipe id is the slab id.
     */
    static void row3(RecipeOutput out, String base, String slab) {
        ShapedRecipeBuilder.shaped(RecipeCategory.BUILDING_BLOCKS, item(slab), 6)
                .pattern("BBB").define('B', item(base))
                .unlockedBy("has_base", has(item(base))).save(out, Tinfoil.id(slab));
    }

    static void cut(RecipeOutput out, ItemLike from, String to, int count) {
        // The recipe id names the input, so cuts from different inputs to one output don't collide.
        var fromName = BuiltInRegistries.ITEM.getKey(from.asItem()).getPath();
        SingleItemRecipeBuilder.stonecutting(Ingredient.of(from), RecipeCategory.BUILDING_BLOCKS, item(to), count)
                .unlockedBy("has_" + fromName, has(from))
                .save(out, Tinfoil.id(to + "_from_" + fromName + "_stonecutting"));
    }
}
