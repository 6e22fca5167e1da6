/*
 * Registers the tinfoil mod's data generators from a GatherDataEvent. On the client side these
 * write block states and models, item models and the en_us names. On the server side they write
 * block loot, block and item tags, recipes and advancements. gather builds every provider against
 * the event's shared pack output, existing-file helper and registry lookup, and each nested
 * provider fills one kind of file when the data run executes it. Ley wood, lumen, ficus and
 * one-off blocks are written here directly; shared block families are handed to FamilyDatagen, and
 * family and decor loot is driven row by row from FamilyTable. The block tag provider must be
 * created before the item tag provider, because item tags copy its finished contents, and the
 * recipes read the ley_logs item tag made that way.
 */
package de.pelderix.tinfoil.datagen;

import de.pelderix.tinfoil.Tinfoil;
import de.pelderix.tinfoil.block.DecorBlock;
import de.pelderix.tinfoil.block.LeyCrystal;
import de.pelderix.tinfoil.block.Placement;
import de.pelderix.tinfoil.block.RubbleBlock;
import de.pelderix.tinfoil.mystery.MysteryRegistry;
import de.pelderix.tinfoil.registry.BoardRegistry;
import de.pelderix.tinfoil.registry.DecorBlocks;
import de.pelderix.tinfoil.registry.FamilyTable;
import de.pelderix.tinfoil.registry.Ficus;
import de.pelderix.tinfoil.registry.HatRegistry;
import de.pelderix.tinfoil.registry.LeyBoats;
import de.pelderix.tinfoil.registry.LeyWood;
import de.pelderix.tinfoil.registry.Lumen;
import de.pelderix.tinfoil.registry.ModRegistry;
import de.pelderix.tinfoil.registry.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.IntStream;

import net.minecraft.advancements.critereon.ItemPredicate;
import net.minecraft.advancements.critereon.StatePropertiesPredicate;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.PackOutput;
import net.minecraft.data.loot.BlockLootSubProvider;
import net.minecraft.data.loot.LootTableProvider;
import net.minecraft.data.recipes.RecipeCategory;
import net.minecraft.data.recipes.RecipeOutput;
import net.minecraft.data.recipes.RecipeProvider;
import net.minecraft.data.recipes.ShapedRecipeBuilder;
import net.minecraft.data.recipes.ShapelessRecipeBuilder;
import net.minecraft.data.recipes.SingleItemRecipeBuilder;
import net.minecraft.data.tags.ItemTagsProvider;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.functions.CopyBlockState;
import net.minecraft.world.level.storage.loot.functions.SetItemCountFunction;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.predicates.ExplosionCondition;
import net.minecraft.world.level.storage.loot.predicates.LootItemBlockStatePropertyCondition;
import net.minecraft.world.level.storage.loot.predicates.MatchTool;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.neoforged.neoforge.client.model.generators.BlockModelBuilder;
import net.neoforged.neoforge.client.model.generators.BlockStateProvider;
import net.neoforged.neoforge.client.model.generators.ConfiguredModel;
import net.neoforged.neoforge.client.model.generators.ItemModelProvider;
import net.neoforged.neoforge.common.data.AdvancementProvider;
import net.neoforged.neoforge.common.data.BlockTagsProvider;
import net.neoforged.neoforge.common.data.ExistingFileHelper;
import net.neoforged.neoforge.common.data.LanguageProvider;
import net.neoforged.neoforge.data.event.GatherDataEvent;

/** All data generation for the mod. */
public final class TinfoilDataGen {
    /**
     * Not instantiable; the class only carries the static gather entry point and the nested
     * providers.
     */
    private TinfoilDataGen() {}

    /**
     * Each provider is added behind includeClient or includeServer, so a run that asks for only
     * one side skips the other side's providers. All of them share one PackOutput and one
     * ExistingFileHelper. The tag, loot, recipe and advancement providers also share the
     * CompletableFuture registry lookup and wait on it before writing.
     */
    public static void gather(GatherDataEvent event) {
        var out = event.getGenerator().getPackOutput();
        var files = event.getExistingFileHelper();
        var lookup = event.getLookupProvider();

        event.getGenerator().addProvider(event.includeClient(), new States(out, files));
        event.getGenerator().addProvider(event.includeClient(), new Items(out, files));
        event.getGenerator().addProvider(event.includeClient(), new Lang(out));

        // The empty set means no table names are required up front. Loot is the only sub-provider
        // and is built by constructor reference with the registries. It runs under the BLOCK
        // context param set, so the block-state, tool and explosion conditions it uses are valid
        // there.
        event.getGenerator().addProvider(event.includeServer(),
            new LootTableProvider(out, Set.of(), List.of(
                new LootTableProvider.SubProviderEntry(Loot::new, LootContextParamSets.BLOCK)), lookup));
        // addProvider hands back the provider it was given, so blockTags is this same Tags
        // instance. Its contentsGetter is what ItemTagsGen copies block tags from, which is why it
        // has to exist before the item tag provider below.
        var blockTags = event.getGenerator().addProvider(event.includeServer(),
            new Tags(out, lookup, files));
        event.getGenerator().addProvider(event.includeServer(),
            new ItemTagsGen(out, lookup, blockTags.contentsGetter(), files));
        event.getGenerator().addProvider(event.includeServer(), new Recipes(out, lookup));
        // The advancements come from a single DossierAdvancements generator. Their title and
        // description keys are the advancements.tinfoil.dossier strings that Lang writes.
        event.getGenerator().addProvider(event.includeServer(),
            new AdvancementProvider(out, lookup, files,
                List.of(new DossierAdvancements())));
    }

    // --- block states and models ---

    static final class States extends BlockStateProvider {
        /**
         * Held so the same helper can be passed on to FamilyDatagen.states.
         */
        private final ExistingFileHelper files;
        States(PackOutput out, ExistingFileHelper files) { super(out, "tinfoil", files); this.files = files; }

        /**
         * Families and decor are written first, then the hand-built blocks. Every model fetched
         * with getExistingFile must already exist under the mod's resources, or the existing-file
         * helper fails the run.
         */
        @Override protected void registerStatesAndModels() {
            FamilyDatagen.states(this, files);
            FamilyDatagen.decorStates(this);

            // The board's model ships as a resource and is not generated. horizontalBlock rotates
            // it for each facing, and the angle offset of 180 turns every facing half a turn from
            // the default mapping.
            horizontalBlock(BoardRegistry.BOARD.get(),
                models().getExistingFile(modLoc("block/conspiracy_board")), 180);

            // Rubble reuses vanilla's snow layer models; eight layers is a full cube.
            getVariantBuilder(ModRegistry.RUBBLE.get()).forAllStates(state -> {
                // The layered models are named by pixel height, twice the layer count. For
                // example, 3 layers becomes rubble_height6, built on vanilla's snow_height6. The
                // loot table below also assumes layer values from 1 to 8.
                int layers = state.getValue(RubbleBlock.LAYERS);
                // Layers 1 to 7 give seven distinct layered models, rubble_height2 up to
                // rubble_height14, each with its texture and particle set to block/rubble. At 8
                // layers the vanilla snow parents are skipped and a plain cube named rubble_block
                // is written instead.
                BlockModelBuilder model = layers == 8
                    ? models().cubeAll("rubble_block", modLoc("block/rubble"))
                    : models()
                        .withExistingParent("rubble_height" + layers * 2,
                            mcLoc("block/snow_height" + layers * 2))
                        .texture("texture", modLoc("block/rubble"))
                        .texture("particle", modLoc("block/rubble"));
                // Each state maps to one unrotated model, so any other property the block may have
                // shares the model chosen by its layer count.
                return ConfiguredModel.builder().modelFile(model).build();
            });

            leyWood();

            // simpleBlockWithItem also writes an item model that points at this block model, which
            // is why Items has no relic_cache entry. The cubeBottomTop arguments are in side,
            // bottom, top order.
            simpleBlockWithItem(ModRegistry.RELIC_CACHE.get(),
                models().cubeBottomTop("relic_cache",
                    modLoc("block/relic_cache_side"), modLoc("block/relic_cache_bottom"),
                    modLoc("block/relic_cache_top")));
        }

        /** States and models for the ley wood set, the lumen and the ficus. */
        void leyWood() {
            // These texture locations are shared by several blocks below. The planks texture
            // doubles as the face of the stairs, slab, fence, gate, button, plate and standing
            // sign.
            var log = modLoc("block/ley_log");
            var stripped = modLoc("block/stripped_ley_log");
            var strippedTop = modLoc("block/stripped_ley_log_top");
            var planks = modLoc("block/ley_planks");

            // logBlock derives its textures from the block's own registry name: a side texture,
            // plus an end texture with _top added. The wood and stripped wood instead pass one
            // texture for both side and end, so they show bark on every face.
            logBlock(LeyWood.LOG.get());
            axisBlock(LeyWood.WOOD.get(), log, log);
            axisBlock(LeyWood.STRIPPED_LOG.get(), stripped, strippedTop);
            axisBlock(LeyWood.STRIPPED_WOOD.get(), stripped, stripped);
            simpleBlock(LeyWood.PLANKS.get());
            stairsBlock(LeyWood.STAIRS.get(), planks);
            // slabBlock takes the double-slab model location first and the texture second.
            // Pointing it at block/ley_planks makes a double slab render with the planks block
            // model.
            slabBlock(LeyWood.SLAB.get(), modLoc("block/ley_planks"), planks);
            fenceBlock(LeyWood.FENCE.get(), planks);
            fenceGateBlock(LeyWood.FENCE_GATE.get(), planks);
            // The cutout render type cuts away transparent pixels in the door and trapdoor
            // textures. On the trapdoor, the true flag selects the orientable variant, whose
            // models follow the facing.
            doorBlockWithRenderType(LeyWood.DOOR.get(),
                modLoc("block/ley_door_bottom"), modLoc("block/ley_door_top"), "cutout");
            trapdoorBlockWithRenderType(LeyWood.TRAPDOOR.get(),
                modLoc("block/ley_trapdoor"), true, "cutout");
            buttonBlock(LeyWood.BUTTON.get(), planks);
            pressurePlateBlock(LeyWood.PRESSURE_PLATE.get(), planks);
            // Standing and wall signs share one model that carries only a particle texture.
            // Hanging signs take their particle from the stripped log texture.
            signBlock(LeyWood.SIGN.get(), LeyWood.WALL_SIGN.get(), planks);
            hangingSignBlock(LeyWood.HANGING_SIGN.get(), LeyWood.WALL_HANGING_SIGN.get(), stripped);
            // cutout_mipped keeps the gaps in the leaves transparent while still mipmapping them
            // at a distance.
            simpleBlock(LeyWood.LEAVES.get(),
                models().cubeAll("ley_leaves", modLoc("block/ley_leaves")).renderType("cutout_mipped"));
            simpleBlock(LeyWood.FLOWERING_LEAVES.get(),
                models().cubeAll("flowering_ley_leaves", modLoc("block/flowering_ley_leaves"))
                    .renderType("cutout_mipped"));
            simpleBlock(LeyWood.SAPLING.get(),
                models().cross("ley_sapling", modLoc("block/ley_sapling")).renderType("cutout"));
            // The potted sapling reuses vanilla's flower_pot_cross parent and only swaps its plant
            // texture for the sapling's.
            simpleBlock(LeyWood.POTTED_SAPLING.get(),
                models().withExistingParent("potted_ley_sapling", mcLoc("block/flower_pot_cross"))
                    .texture("plant", modLoc("block/ley_sapling")).renderType("cutout"));

            // Lumen itself ships as models; the coloured variants are generated
            // from the same shape with recoloured textures.
            for (var b : List.of(Lumen.JELLY, Lumen.ANEMONE, Lumen.SPARKLE))
                simpleBlock(b.get(), models().getExistingFile(modLoc("block/" + b.getId().getPath())));
            // Maps each COLOURS key to its texture base names. Array index k fills the texture
            // slot named k in the generated model, so the order must match the slots the shipped
            // base model reads. Every key in Lumen.COLOURS must appear here, or tex is null and
            // the loop fails.
            Map<String, String[]> lumenTextures = Map.of(
                "lumen_jelly", new String[]{"lumen_jelly_bell", "lumen_jelly_tentacles"},
                "glow_anemone", new String[]{"glow_anemone", "glow_anemone_tentacles"},
                "sea_sparkle", new String[]{"sea_sparkle"});
            for (var e : Lumen.COLOURS.entrySet())
                for (var v : e.getValue().subList(1, e.getValue().size())) {
                    var id = v.getId().getPath();
                    var hue = Lumen.hueOf(id);
                    var tex = lumenTextures.get(e.getKey());
                    // For example, key glow_anemone with hue h gives a model named after the block
                    // id, with parent block/glow_anemone. Its particle and texture 0 are
                    // glow_anemone_h, and texture 1 is glow_anemone_tentacles_h.
                    var m = models().withExistingParent(id, modLoc("block/" + e.getKey()))
                        .renderType("cutout").texture("particle", modLoc("block/" + tex[0] + "_" + hue));
                    for (int k = 0; k < tex.length; k++)
                        m = m.texture(Integer.toString(k), modLoc("block/" + tex[k] + "_" + hue));
                    simpleBlock(v.get(), m);
                }

            // The ficus is a double plant with its own model for each half.
            getVariantBuilder(Ficus.FICUS.get())
                .partialState().with(DoublePlantBlock.HALF, DoubleBlockHalf.LOWER)
                .modelForState().modelFile(models().getExistingFile(modLoc("block/ficus_benjamina_bottom"))).addModel()
                .partialState().with(DoublePlantBlock.HALF, DoubleBlockHalf.UPPER)
                .modelForState().modelFile(models().getExistingFile(modLoc("block/ficus_benjamina_top"))).addModel();
        }
    }

    /** Item models. */
    static final class Items extends ItemModelProvider {
        Items(PackOutput out, ExistingFileHelper files) { super(out, "tinfoil", files); }

        /**
         * basicItem writes a flat item/generated model that reads the texture at item/<registry
         * name>, so each such item needs a texture there. withExistingParent instead makes the
         * item show the named block model. existingFileHelper is the field inherited from
         * ItemModelProvider.
         */
        @Override protected void registerModels() {
            basicItem(ModRegistry.RELIC_ARTIFACT.get());
            FamilyDatagen.items(this, existingFileHelper);

            // The rubble item shows the single-layer model that States generates for one layer.
            withExistingParent("rubble", modLoc("block/rubble_height2"));
            basicItem(HatRegistry.FOIL_SHEET.get());
            withExistingParent("conspiracy_board", modLoc("block/conspiracy_board"));
            basicItem(MysteryRegistry.SAUCER_GLIDER.get());
            basicItem(HatRegistry.TINFOIL_HAT.get());
            // The handheld parent draws the probe held like a tool rather than like a flat item.
            withExistingParent("visitor_probe", mcLoc("item/handheld"))
                .texture("layer0", modLoc("item/visitor_probe"));
            // Ley blocks whose item uses the block model as is.
            for (var id : new String[]{"ley_log", "ley_wood", "stripped_ley_log", "stripped_ley_wood",
                    "ley_planks", "ley_stairs", "ley_slab", "ley_fence_gate",
                    "ley_pressure_plate", "ley_leaves", "flowering_ley_leaves"})
                withExistingParent(id, modLoc("block/" + id));
            // The orientable trapdoor set has no plain ley_trapdoor model, so the item shows its
            // closed lower model.
            withExistingParent("ley_trapdoor", modLoc("block/ley_trapdoor_bottom"));
            // Fence and button block models are parts, such as a post or a pressed state, so their
            // items use vanilla's inventory parents with the planks texture.
            withExistingParent("ley_fence", mcLoc("block/fence_inventory"))
                .texture("texture", modLoc("block/ley_planks"));
            withExistingParent("ley_button", mcLoc("block/button_inventory"))
                .texture("texture", modLoc("block/ley_planks"));
            // The door's item is a flat sprite rather than the two-high block.
            basicItem(LeyWood.DOOR.get().asItem());
            basicItem(LeyWood.SIGN_ITEM.get());
            basicItem(LeyWood.HANGING_SIGN_ITEM.get());
            basicItem(LeyBoats.BOAT.get());
            basicItem(LeyBoats.CHEST_BOAT.get());
            // The sapling item is flat, drawn with the block texture.
            withExistingParent("ley_sapling", mcLoc("item/generated"))
                .texture("layer0", modLoc("block/ley_sapling"));
            // Lumen items use their block models.
            for (var colours : Lumen.COLOURS.values())
                for (var v : colours)
                    withExistingParent(v.getId().getPath(), modLoc("block/" + v.getId().getPath()));
            basicItem(Ficus.ITEM.get());
        }
    }

    /**
     * Writes the en_us language file. LanguageProvider rejects a key that is added twice, so every
     * key, including those FamilyDatagen.lang writes, may appear only once across this method.
     */
    static final class Lang extends LanguageProvider {
        Lang(PackOutput out) { super(out, "tinfoil", "en_us"); }

        @Override protected void addTranslations() {
            // Each creative tab group gets its name with a "Tinfoil: " prefix, read from its
            // title.
            for (var g : Sets.groups())
                add(Sets.tabKey(g), "Tinfoil: " + g.title());
            // Each set contributes a title key and a flavour key.
            for (var set : Sets.sets()) {
                add(Sets.titleKey(set), set.title());
                add(Sets.flavourKey(set), set.flavour());
            }

            // Text for the intro sequence. The %s in the skip hint is filled in at runtime.
            add("intro.tinfoil.radio", "RADIO · CASE FILE TF-01");
            add("intro.tinfoil.skip", "hold %s to skip");
            add("intro.tinfoil.case01.0", "INCIDENT REPORT TF-01. Eyes only.");
            add("intro.tinfoil.case01.1", "Last thing you remember: the engine cut out. Then the light.");
            add("intro.tinfoil.case01.2", "They showed you things. Land that was folded to hide something.");
            add("intro.tinfoil.case01.3", "A city that was moved here. Not one stone lost.");
            add("intro.tinfoil.case01.4", "Giants. They look exactly like ████████.");
            add("intro.tinfoil.case01.4.founder", "Giants. One of them looks exactly like you.");
            add("intro.tinfoil.case01.5", "And a map, carved where only they could see it.");
            add("intro.tinfoil.case01.6", "Then they put you back.");
            add("intro.tinfoil.case01.7", "Agent. Your aircraft went down. That's the official story. Check your pockets.");
            add("intro.tinfoil.case01.7.another",
                "Another one. Your aircraft went down, like theirs. Check your pockets.");
            // Flavour lines keyed by set name.
            add("tinfoil.flavour.atlantean_marble", "Salt in the veins. It remembers the tide.");
            add("tinfoil.flavour.bermuda_stone", "Your compass would like a word.");
            add("tinfoil.flavour.megalith_limestone", "Carved before carving was invented.");
            add("tinfoil.flavour.pyramid_sandstone", "The eye is just decorative. Probably.");
            add("tinfoil.flavour.tunguska_brick", "Fired at a temperature nobody can explain.");
            add("tinfoil.flavour.tartarian_brick", "Older than the mud. Younger than the lie.");
            add("tinfoil.flavour.ley_tiles", "Walk the line. It walks back.");
            add("tinfoil.flavour.herringbone_stone", "Laid in a pattern only birds understand.");
            add("tinfoil.flavour.polygonal_masonry", "Not a knife's edge between them.");
            add("tinfoil.flavour.ancient_shingles", "Roofs of a city that wasn't on any map.");
            add("tinfoil.flavour.crop_circle_mosaic", "Pressed overnight. Nobody heard a thing.");
            add("tinfoil.flavour.hangar_alloy", "Definitely not a weather balloon.");
            add("tinfoil.flavour.gantry", "Authorized personnel only. Who authorized you?");
            add("tinfoil.flavour.crop_thatch", "Dry, warm, and suspiciously round.");
            add("tinfoil.flavour.bunker_furniture", "Sit. The interview won't take long.");
            add("tinfoil.flavour.oop_artifacts", "Filed under: impossible.");
            add("tinfoil.flavour.ley_lights", "Powered by something that isn't electricity.");
            add("tinfoil.flavour.effigies", "They're not hiding from you.");
            add("tinfoil.flavour.ancient_maglev", "Running on time since before time.");
            add("tinfoil.flavour.dormant_devices", "Do not wake it. (Wake it.)");
            add("tinfoil.flavour.relic_cache", "CLASSIFIED. Do not open. (Open it.)");
            add("tinfoil.flavour.tinfoil_hat", "They can't read you now.");
            add("item.tinfoil.visitor_probe", "Visitor Probe");
            add("tinfoil.flavour.visitor_probe",
                "You don't remember being given this. You'd rather not think about where it has been.");
            // Messages the probe shows about its current target, plus a line for when it has none.
            add("tinfoil.probe.lead.fold_edge", "The probe hums toward the edge of the fold.");
            add("tinfoil.probe.lead.relic_cache", "The probe hums toward something sealed.");
            add("tinfoil.probe.lead.colossus", "The probe hums toward a giant.");
            add("tinfoil.probe.lead.mural", "The probe hums toward the mountain.");
            add("tinfoil.probe.silent", "The probe is quiet. For now.");
            // Titles and descriptions for the case01 advancements; their radio replies are further
            // down under tinfoil.radio.case01.
            add("advancements.tinfoil.case01.incident_report.title", "Incident Report");
            add("advancements.tinfoil.case01.incident_report.description", "Arrive. Officially, by plane.");
            add("advancements.tinfoil.case01.site_survey.title", "Site Survey");
            add("advancements.tinfoil.case01.site_survey.description", "Stand at the edge of the fold.");
            add("advancements.tinfoil.case01.do_not_open.title", "Do Not Open");
            add("advancements.tinfoil.case01.do_not_open.description", "Open a relic cache. You were told not to.");
            add("advancements.tinfoil.case01.static.title", "Static");
            add("advancements.tinfoil.case01.static.description", "Hear the Signal, then make a hat against it.");
            add("advancements.tinfoil.case01.the_giants.title", "The Giants");
            add("advancements.tinfoil.case01.the_giants.description", "Stand on an Ancient Island.");
            add("advancements.tinfoil.case01.the_map.title", "The Map");
            add("advancements.tinfoil.case01.the_map.description", "Study the mural on the mountain.");
            add("tinfoil.radio.prefix", "[RADIO] ");
            // Subtitle keys for the intro and probe sounds.
            add("subtitles.tinfoil.intro.radio", "Radio crackles");
            add("subtitles.tinfoil.intro.engine", "Engine sputters out");
            add("subtitles.tinfoil.intro.beam", "Something hums overhead");
            add("subtitles.tinfoil.intro.heartbeat", "Heartbeat");
            add("subtitles.tinfoil.probe.hum", "Probe hums");
            add("tinfoil.radio.case01.incident_report",
                "Agent. Use the probe. It knows where to go. We'd like to know how.");
            add("tinfoil.radio.case01.site_survey",
                "The cliffs aren't natural. Note it. Don't photograph it.");
            add("tinfoil.radio.case01.do_not_open",
                "You opened it. Of course you did. Log what was inside.");
            add("tinfoil.radio.case01.static",
                "Good. Keep the hat on. They can't read you now.");
            add("tinfoil.radio.case01.the_giants",
                "Ignore the resemblance. That's an order.");
            add("tinfoil.radio.case01.the_map",
                "The mountain is a map. You're on your own from here. ███ out.");
            // Messages about handing items to the player. The %s in held.waiting is filled in at
            // runtime.
            add("tinfoil.probe.given", "Your pockets aren't empty.");
            add("tinfoil.probe.have", "You already have one. One is plenty.");
            add("tinfoil.probe.owed", "Your pockets are full. The probe will find you when there's room.");
            add("tinfoil.held.waiting",
                "Your pockets are full. %s of your things are being held; they'll find you when there's room.");
            add("tinfoil.held.delivered",
                "The things held for you are back in your pockets. Nothing was taken. Officially.");
            add("tinfoil.probe.found_you", "Something hums in your pocket that wasn't there a moment ago.");
            add("tinfoil.flavour.signal_moss", "It glows when it's listening.");

            // FamilyDatagen.lang writes the family block names between the fixed strings above and
            // below.
            FamilyDatagen.lang(this);

            add(ModRegistry.RUBBLE.get(), "Rubble");
            add(ModRegistry.LEY_CRYSTAL_BLOCK.get(), "Ley Crystal");
            add(LeyWood.LOG.get(), "Ley Log");
            add(LeyWood.WOOD.get(), "Ley Wood");
            add(LeyWood.STRIPPED_LOG.get(), "Stripped Ley Log");
            add(LeyWood.STRIPPED_WOOD.get(), "Stripped Ley Wood");
            add(LeyWood.PLANKS.get(), "Ley Planks");
            add(LeyWood.STAIRS.get(), "Ley Stairs");
            add(LeyWood.SLAB.get(), "Ley Slab");
            add(LeyWood.FENCE.get(), "Ley Fence");
            add(LeyWood.FENCE_GATE.get(), "Ley Fence Gate");
            add(LeyWood.DOOR.get(), "Ley Door");
            add(LeyWood.TRAPDOOR.get(), "Ley Trapdoor");
            add(LeyWood.BUTTON.get(), "Ley Button");
            add(LeyWood.PRESSURE_PLATE.get(), "Ley Pressure Plate");
            add(LeyWood.SIGN_ITEM.get(), "Ley Sign");
            add(LeyWood.HANGING_SIGN_ITEM.get(), "Ley Hanging Sign");
            add(LeyBoats.BOAT.get(), "Ley Boat");
            add(LeyBoats.CHEST_BOAT.get(), "Ley Boat with Chest");
            add(LeyWood.LEAVES.get(), "Ley Leaves");
            add(LeyWood.FLOWERING_LEAVES.get(), "Flowering Ley Leaves");
            add(LeyWood.SAPLING.get(), "Ley Sapling");
            add(LeyWood.POTTED_SAPLING.get(), "Potted Ley Sapling");
            add(Lumen.JELLY.get(), "Lumen Jelly");
            add(Lumen.ANEMONE.get(), "Glow Anemone");
            add(Lumen.SPARKLE.get(), "Sea Sparkle");
            // Names for the generated lumen colours. The hue's first letter is capitalised and the
            // base name appended, so a hue "blue" on lumen_jelly becomes "Blue Lumen Jelly". Any
            // key other than lumen_jelly or glow_anemone falls to Sea Sparkle.
            for (var e : Lumen.COLOURS.entrySet()) {
                var base = switch (e.getKey()) {
                    case "lumen_jelly" -> "Lumen Jelly";
                    case "glow_anemone" -> "Glow Anemone";
                    default -> "Sea Sparkle";
                };
                // Like the model loop in States, this starts after the first entry of each list.
                for (var v : e.getValue().subList(1, e.getValue().size())) {
                    var hue = Lumen.hueOf(v.getId().getPath());
                    add(v.get(), Character.toUpperCase(hue.charAt(0)) + hue.substring(1) + " " + base);
                }
            }
            add(Ficus.FICUS.get(), "Ficus Benjamina");
            add("tinfoil.flavour.lumen", "The lagoon glows at night. Nobody can say what it is dreaming of.");
            add("tinfoil.flavour.ficus", "Every office had one. Nobody remembers who watered it.");
            add("container.tinfoil.decor_storage", "Contents");

            // Labels for the configuration screen entries, keyed by option name.
            add("tinfoil.configuration.title", "Tinfoil settings");
            add("tinfoil.configuration.statues", "Founders' colossi");
            add("tinfoil.configuration.folds", "Folds");
            add("tinfoil.configuration.islands", "Ancient Islands");
            add("tinfoil.configuration.leyFalls", "Ley Falls");
            add("tinfoil.configuration.anomalies", "Anomalies & sightings");
            add("tinfoil.configuration.mystery", "The mountain mystery");
            add("tinfoil.configuration.intro", "The Arrival intro");
            add("tinfoil.configuration.players", "Players on the colossi");
            add("tinfoil.configuration.scale", "Colossus scale");
            add("tinfoil.configuration.ruinedChance", "Chance of a ruined colossus");
            add("tinfoil.configuration.defaultScheme", "Default colour scheme");
            add("tinfoil.configuration.fetchSkins", "Fetch player skins");
            add("tinfoil.configuration.blocksPerTick", "Blocks placed per tick");
            add("tinfoil.configuration.bandWidth", "Band width");
            add("tinfoil.configuration.overgrowth", "Overgrowth");
            add("tinfoil.configuration.lagoonWidth", "Lagoon width");
            add("tinfoil.configuration.fissureDepth", "Lagoon depth");
            add("tinfoil.configuration.seamBelt", "Green belt width");
            add("tinfoil.configuration.ruinSpacing", "Ruin spacing");
            add("tinfoil.configuration.chunksPerTick", "Chunks per tick");
            add("tinfoil.configuration.enabled", "Enabled");
            add("tinfoil.configuration.flybys", "Saucer flybys");
            add("tinfoil.configuration.flybyChance", "Flyby chance");
            add("tinfoil.configuration.cropCircles", "Crop circles");
            add("tinfoil.configuration.cropCircleChance", "Crop circle chance");
            add("tinfoil.configuration.cropCirclesInFarms", "Crop circles in farms");
            add("tinfoil.configuration.bermudaCompass", "Bermuda compass");
            add("tinfoil.configuration.id", "Intro");
            add("tinfoil.configuration.crashSite", "Crash site");
            add("tinfoil.configuration.crashSiteBiome", "Crash site biome");
            add("tinfoil.configuration.replayForEveryone", "Everyone may replay the intro");
            add("tinfoil.configuration.timeoutSeconds", "Timeout (seconds)");
            add("tinfoil.configuration.starterItems", "Starter items");
            add("tinfoil.configuration.play", "Play the Arrival intro");
            add("tinfoil.configuration.reducedMotion", "Reduced motion");
            add("tinfoil.configuration.captionSpeed", "Caption speed");
            add("tinfoil.flavour.ley_wood", "Grows where the old world meets the new. Always small, always old.");
            add(ModRegistry.LEY_CRYSTAL_CLUSTER.get(), "Ley Crystal Cluster");
            add(ModRegistry.LARGE_LEY_CRYSTAL_BUD.get(), "Large Ley Crystal Bud");
            add(ModRegistry.MEDIUM_LEY_CRYSTAL_BUD.get(), "Medium Ley Crystal Bud");
            add(ModRegistry.SMALL_LEY_CRYSTAL_BUD.get(), "Small Ley Crystal Bud");
            add("tinfoil.flavour.ley_crystal", "Grown where the ley lines cross. Every vein hums in its own colour.");
            add(ModRegistry.SIGNAL_MOSS.get(), "Signal Moss");
            add(HatRegistry.FOIL_SHEET.get(), "Foil Sheet");
            add(HatRegistry.TINFOIL_HAT.get(), "Tinfoil Hat");
            add(BoardRegistry.BOARD.get(), "Conspiracy Board");
            add("block.tinfoil.conspiracy_board.pin_first", "Pin something there first.");
            add("block.tinfoil.conspiracy_board.string_start", "String attached. Now click where it leads.");
            add("block.tinfoil.conspiracy_board.string_done", "It's all connected.");
            add("block.tinfoil.conspiracy_board.string_failed", "Too far, or nothing pinned there.");
            add("tinfoil.flavour.conspiracy_board", "It's all connected.");
            add(HatRegistry.SIGNAL_STATIC.get(), "Signal Static");
            add("advancements.tinfoil.dossier.root.title", "Tinfoil");
            add("advancements.tinfoil.dossier.root.description", "Find something that shouldn't exist.");
            add("advancements.tinfoil.dossier.hat.title", "They Can't Read Me Now");
            add("advancements.tinfoil.dossier.hat.description", "Wear a tinfoil hat.");
            add("advancements.tinfoil.dossier.colossus.title", "Familiar Faces");
            add("advancements.tinfoil.dossier.colossus.description", "Find a Founder's colossus on an Ancient Island.");
            add("advancements.tinfoil.dossier.the_falls.title", "Ley Falls");
            add("advancements.tinfoil.dossier.the_falls.description", "Find a place where the land folded by itself.");
            add("advancements.tinfoil.dossier.behind_the_curtain.title", "Behind the Curtain");
            add("advancements.tinfoil.dossier.behind_the_curtain.description", "Bring back a Ley crystal from behind the falls.");
            add("biome.tinfoil.ley_falls", "Ley Falls");
            add("biome.tinfoil.ley_seam", "Ley Seam");
            add("advancements.tinfoil.dossier.mist.title", "Under the Fold");
            add("advancements.tinfoil.dossier.mist.description", "Stand in a waterfall.");
            add("advancements.tinfoil.dossier.cache.title", "Classified");
            add("advancements.tinfoil.dossier.cache.description", "Break open a relic cache.");
            add("advancements.tinfoil.dossier.orbit.title", "Older Than Spaceflight");
            add("advancements.tinfoil.dossier.orbit.description", "Reach orbit, where something is already waiting.");

            // Title and description pairs, in order for mystery steps 1 to 4.
            String[][] mystery = {
                {"The Eye Opens", "Something answered at the mural."},
                {"Struck", "Stood in the spray as the sky split."},
                {"Numbers", "Heard the broadcast from orbit."},
                {"They Were Here", "Solved the mountain mystery."},
            };
            // i runs from 0 to 3 and writes keys mystery_1 to mystery_4. The bound has to match
            // the number of rows in mystery.
            for (int i = 0; i < 4; i++) {
                add("advancements.tinfoil.dossier.mystery_" + (i + 1) + ".title", mystery[i][0]);
                add("advancements.tinfoil.dossier.mystery_" + (i + 1) + ".description", mystery[i][1]);
            }
            add("tinfoil.mystery.step1", "The eye opens at night. Something above the peak noticed you.");
            add("tinfoil.mystery.step2", "The storm hums in the falls. Look at the fields tomorrow.");
            add("tinfoil.mystery.step3", "A broadcast, out here? Write the numbers down.");
            add("tinfoil.mystery.step4", "Full moon. Hat on. Map in hand. They came down.");
            add(MysteryRegistry.SAUCER_GLIDER.get(), "Saucer Glider");
            add(ModRegistry.RELIC_CACHE.get(), "Relic Cache");
            add(ModRegistry.RELIC_ARTIFACT.get(), "Relic Artifact");
            add("item.tinfoil.relic_artifact.origin", "Relic of %s");
            add("item.tinfoil.relic_artifact.data", "%s sealed tags · data version %s");
            add("item.tinfoil.relic_artifact.empty", "Its origin is redacted.");
            add("block.tinfoil.relic_cache.flavour", "CLASSIFIED. Do not open. (Open it.)");
        }
    }

    // --- loot tables ---

    static final class Loot extends BlockLootSubProvider {
        /**
         * The empty set is the explosion-resistant list, so applyExplosionCondition always adds
         * the survives-explosion check. All feature flags are enabled, so no block is filtered out
         * by flag.
         */
        Loot(HolderLookup.Provider registries) {
            super(Set.of(), FeatureFlags.REGISTRY.allFlags(), registries);
        }
        /**
         * Block loot is built here. The base class then checks that every block from
         * getKnownBlocks received a table and fails the run if one is missing, so any block newly
         * registered in ModRegistry.BLOCKS needs an entry in this method.
         */
        @Override protected void generate() {
            dropSelf(ModRegistry.RELIC_CACHE.get());
            // The entry carries eight count functions, each guarded by a LAYERS condition; only
            // the one matching the broken state applies. A 5-layer rubble block therefore drops 5
            // rubble, and the pool-level explosion condition can still drop nothing when it is
            // blown up.
            add(ModRegistry.RUBBLE.get(), LootTable.lootTable().withPool(LootPool.lootPool()
                .add(LootItem.lootTableItem(ModRegistry.RUBBLE.get())
                    .apply(IntStream.rangeClosed(1, 8).boxed().toList(),
                        layers -> SetItemCountFunction.setCount(ConstantValue.exactly(layers))
                            .when(LootItemBlockStatePropertyCondition.hasBlockStateProperties(ModRegistry.RUBBLE.get())
                                .setProperties(StatePropertiesPredicate.Builder.properties()
                                    .hasProperty(SnowLayerBlock.LAYERS, layers)))))
                .when(ExplosionCondition.survivesExplosion())));
            dropSelf(BoardRegistry.BOARD.get());
            // Signal moss drops only when broken with shears, and then one item for each covered
            // face.
            add(ModRegistry.SIGNAL_MOSS.get(),
                createMultifaceBlockDrops(ModRegistry.SIGNAL_MOSS.get(),
                    MatchTool.toolMatches(ItemPredicate.Builder.item()
                        .of(net.minecraft.world.item.Items.SHEARS))));

            // Ley wood blocks that simply drop themselves.
            for (var b : List.of(LeyWood.LOG, LeyWood.WOOD, LeyWood.STRIPPED_LOG, LeyWood.STRIPPED_WOOD,
                    LeyWood.PLANKS, LeyWood.STAIRS, LeyWood.FENCE, LeyWood.FENCE_GATE, LeyWood.TRAPDOOR,
                    LeyWood.BUTTON, LeyWood.PRESSURE_PLATE, LeyWood.SAPLING)) dropSelf(b.get());
            // A double slab drops two slabs, and a door drops once, from its lower half only.
            add(LeyWood.SLAB.get(), createSlabItemTable(LeyWood.SLAB.get()));
            add(LeyWood.DOOR.get(), createDoorTable(LeyWood.DOOR.get()));
            // Sign blocks are not their own items, so each standing, wall or hanging form drops
            // the matching sign item.
            dropOther(LeyWood.SIGN.get(), LeyWood.SIGN_ITEM.get());
            dropOther(LeyWood.WALL_SIGN.get(), LeyWood.SIGN_ITEM.get());
            dropOther(LeyWood.HANGING_SIGN.get(), LeyWood.HANGING_SIGN_ITEM.get());
            dropOther(LeyWood.WALL_HANGING_SIGN.get(), LeyWood.HANGING_SIGN_ITEM.get());
            // The potted sapling drops both the flower pot and the sapling.
            dropPottedContents(LeyWood.POTTED_SAPLING.get());
            // Only the lower half of the ficus drops it.
            add(Ficus.FICUS.get(),
                createSinglePropConditionTable(Ficus.FICUS.get(),
                    DoublePlantBlock.HALF, DoubleBlockHalf.LOWER));
            // Every lumen block, the first entry of each list included, drops only with silk touch
            // and otherwise drops nothing.
            for (var colours : Lumen.COLOURS.values())
                for (var b : colours)
                    dropWhenSilkTouch(b.get());
            // With shears or silk touch the leaves drop themselves. Otherwise createLeavesDrops
            // rolls the sapling with the four given chances, one per Fortune level, and may also
            // drop sticks. The flowering leaves use the same chances.
            add(LeyWood.LEAVES.get(), createLeavesDrops(LeyWood.LEAVES.get(),
                LeyWood.SAPLING.get(), 0.05F, 0.0625F, 0.083333336F, 0.1F));
            add(LeyWood.FLOWERING_LEAVES.get(), createLeavesDrops(LeyWood.FLOWERING_LEAVES.get(),
                LeyWood.SAPLING.get(), 0.05F, 0.0625F, 0.083333336F, 0.1F));

            // Ley crystal drops keep the hue of the broken block.
            for (var h : ModRegistry.LEY_CRYSTALS) {
                var b = h.get();
                // CopyBlockState stores the HUE property on the dropped item, so placing that item
                // again gives back the same hue.
                var item = LootItem.lootTableItem(b)
                    .apply(CopyBlockState.copyState(b).copy(LeyCrystal.HUE));
                var pool = LootPool.lootPool().setRolls(ConstantValue.exactly(1))
                    .add(item);
                // Only the full crystal block drops without silk touch.
                if (b != ModRegistry.LEY_CRYSTAL_BLOCK.get()) pool.when(hasSilkTouch());
                // The HUE copied above keeps the dropped item the same colour as the broken crystal.
                add(b, LootTable.lootTable().withPool(
                    applyExplosionCondition(b, pool)));
            }
            // Each FamilyTable row is either a decor block or a family block with a named shape,
            // and it gets its table from one of the two branches.
            for (var r : FamilyTable.rows()) {
                if (r.decor()) {
                    // Every decor row must resolve to a DecorBlock, or this cast throws.
                    var b = (DecorBlock) DecorBlocks.block(r.id());
                    // Two-tall decor drops only from its lower half, sided decor
                    // by its sides; everything else drops itself.
                    if (b.has(Placement.HALF))
                        add(b, createSinglePropConditionTable(b, DecorBlock.HALF,
                            DoubleBlockHalf.LOWER));
                    else if (b.has(Placement.SIDES))
                        add(b, sideDrops(b));
                    else dropSelf(b);
                    // The continue keeps decor rows out of the shape checks below.
                    continue;
                }
                // A slab row drops two items when doubled, a door row drops from its lower half, a
                // layers row drops one item per layer, and any other shape drops itself.
                var b = FamilyDatagen.block(r.id());
                if (r.shape().equals("slab")) add(b, createSlabItemTable(b));
                else if (r.shape().equals("door")) add(b, createDoorTable(b));
                else if (r.shape().equals("layers")) add(b, layerDrops(b));
                else dropSelf(b);
            }
        }
        @Override protected Iterable<Block> getKnownBlocks() {
            // Every block registered in ModRegistry.BLOCKS counts as known, so the completeness
            // check covers exactly the mod's own blocks.
            return ModRegistry.BLOCKS.getEntries().stream().map(h -> (Block) h.get()).toList();
        }

        /** Drops one item for each horizontal side that is set. */
        LootTable.Builder sideDrops(Block b) {
            // The entry starts at a count of one. Each horizontal side whose side property is true
            // adds one, because the add flag of setCount is set. The final step then subtracts
            // one.
            var item = LootItem.lootTableItem(b);
            for (var dir : Direction.Plane.HORIZONTAL)
                item.apply(SetItemCountFunction.setCount(ConstantValue.exactly(1), true)
                    .when(LootItemBlockStatePropertyCondition.hasBlockStateProperties(b)
                        .setProperties(StatePropertiesPredicate.Builder.properties()
                            .hasProperty(DecorBlock.side(dir), true))));
            // Subtracting one leaves the count equal to the number of set sides. For example, with
            // two sides set the count goes 1 + 1 + 1 − 1 = 2. With no side set it ends at 0, and
            // nothing drops.
            item.apply(SetItemCountFunction.setCount(ConstantValue.exactly(-1), true));
            return LootTable.lootTable().withPool(LootPool.lootPool()
                .setRolls(ConstantValue.exactly(1)).add(item)
                .when(ExplosionCondition.survivesExplosion()));
        }

        /** Everything with the snow-layers shape drops one item per layer. */
        LootTable.Builder layerDrops(Block b) {
            // Same pattern as the rubble table: eight count functions, each guarded by its layer
            // value, so the drop equals the number of layers. The explosion condition applies to
            // the whole pool.
            return LootTable.lootTable().withPool(LootPool.lootPool()
                .add(LootItem.lootTableItem(b)
                    .apply(IntStream.rangeClosed(1, 8).boxed().toList(),
                        layers -> SetItemCountFunction.setCount(ConstantValue.exactly(layers))
                            .when(LootItemBlockStatePropertyCondition.hasBlockStateProperties(b)
                                .setProperties(StatePropertiesPredicate.Builder.properties()
                                    .hasProperty(SnowLayerBlock.LAYERS,
                                        layers)))))
                .when(ExplosionCondition.survivesExplosion()));
        }
    }

    // --- tags ---

    static final class Tags extends BlockTagsProvider {
        Tags(PackOutput out, CompletableFuture<HolderLookup.Provider> lookup, ExistingFileHelper files) {
            super(out, lookup, "tinfoil", files);
        }
        /**
         * Block tags: tool and sound tags for the mod's blocks, the family tags, then the ley wood
         * set in vanilla and NeoForge tags.
         */
        @Override protected void addTags(HolderLookup.Provider provider) {
            tag(BlockTags.MINEABLE_WITH_PICKAXE).add(ModRegistry.RELIC_CACHE.get());
            // Every ley crystal block is mined with a pickaxe, but only the full crystal block
            // joins the crystal sound tag.
            ModRegistry.LEY_CRYSTALS.forEach(h -> tag(BlockTags.MINEABLE_WITH_PICKAXE).add(h.get()));
            tag(BlockTags.CRYSTAL_SOUND_BLOCKS).add(ModRegistry.LEY_CRYSTAL_BLOCK.get());
            // FamilyDatagen.blockTags receives tag as a function, so it can add to any tag through
            // this provider.
            FamilyDatagen.blockTags(this::tag);
            tag(BlockTags.MINEABLE_WITH_SHOVEL).add(ModRegistry.RUBBLE.get());
            tag(BlockTags.MINEABLE_WITH_AXE).add(BoardRegistry.BOARD.get());
            tag(BlockTags.CLIMBABLE).add(ModRegistry.SIGNAL_MOSS.get());
            tag(BlockTags.REPLACEABLE_BY_TREES).add(Ficus.FICUS.get());
            tag(BlockTags.SWORD_EFFICIENT).add(Ficus.FICUS.get());

            // This is the mod's own ley_logs tag, holding all four log forms. It is nested into
            // LOGS_THAT_BURN as a tag rather than by members, and ItemTagsGen copies it to an item
            // tag of the same id.
            var LOGS = TagKey.create(Registries.BLOCK, Tinfoil.id("ley_logs"));
            tag(LOGS).add(LeyWood.LOG.get(), LeyWood.WOOD.get(),
                LeyWood.STRIPPED_LOG.get(), LeyWood.STRIPPED_WOOD.get());
            tag(BlockTags.LOGS_THAT_BURN).addTag(LOGS);
            // Only the plain log counts as a natural overworld log.
            tag(BlockTags.OVERWORLD_NATURAL_LOGS).add(LeyWood.LOG.get());

            tag(BlockTags.PLANKS).add(LeyWood.PLANKS.get());
            tag(BlockTags.WOODEN_STAIRS).add(LeyWood.STAIRS.get());
            tag(BlockTags.WOODEN_SLABS).add(LeyWood.SLAB.get());
            tag(BlockTags.WOODEN_FENCES).add(LeyWood.FENCE.get());
            tag(BlockTags.FENCE_GATES).add(LeyWood.FENCE_GATE.get());
            tag(BlockTags.WOODEN_DOORS).add(LeyWood.DOOR.get());
            tag(BlockTags.WOODEN_TRAPDOORS).add(LeyWood.TRAPDOOR.get());
            tag(BlockTags.WOODEN_BUTTONS).add(LeyWood.BUTTON.get());
            tag(BlockTags.WOODEN_PRESSURE_PLATES).add(LeyWood.PRESSURE_PLATE.get());
            tag(BlockTags.STANDING_SIGNS).add(LeyWood.SIGN.get());
            tag(BlockTags.WALL_SIGNS).add(LeyWood.WALL_SIGN.get());
            tag(BlockTags.CEILING_HANGING_SIGNS).add(LeyWood.HANGING_SIGN.get());
            tag(BlockTags.WALL_HANGING_SIGNS).add(LeyWood.WALL_HANGING_SIGN.get());
            tag(BlockTags.LEAVES).add(LeyWood.LEAVES.get(), LeyWood.FLOWERING_LEAVES.get());
            // Both kinds of leaves are mined fastest with a hoe.
            tag(BlockTags.MINEABLE_WITH_HOE).add(LeyWood.LEAVES.get(), LeyWood.FLOWERING_LEAVES.get());
            tag(BlockTags.SAPLINGS).add(LeyWood.SAPLING.get());
            tag(BlockTags.FLOWER_POTS).add(LeyWood.POTTED_SAPLING.get());
            // NeoForge common tags.
            tag(net.neoforged.neoforge.common.Tags.Blocks.STRIPPED_LOGS).add(LeyWood.STRIPPED_LOG.get());
            tag(net.neoforged.neoforge.common.Tags.Blocks.STRIPPED_WOODS).add(LeyWood.STRIPPED_WOOD.get());
            tag(net.neoforged.neoforge.common.Tags.Blocks.FENCES_WOODEN).add(LeyWood.FENCE.get());
            tag(net.neoforged.neoforge.common.Tags.Blocks.FENCE_GATES_WOODEN).add(LeyWood.FENCE_GATE.get());
            // Ley wood blocks are mined with an axe.
            for (var b : List.of(LeyWood.LOG, LeyWood.WOOD, LeyWood.STRIPPED_LOG,
                    LeyWood.STRIPPED_WOOD, LeyWood.PLANKS, LeyWood.STAIRS, LeyWood.SLAB, LeyWood.FENCE,
                    LeyWood.FENCE_GATE, LeyWood.DOOR, LeyWood.TRAPDOOR, LeyWood.BUTTON,
                    LeyWood.PRESSURE_PLATE, LeyWood.SIGN, LeyWood.WALL_SIGN,
                    LeyWood.HANGING_SIGN, LeyWood.WALL_HANGING_SIGN))
                tag(BlockTags.MINEABLE_WITH_AXE).add(b.get());
        }
    }

    /**
     * Item tags. Most are copies of block tags from the Tags provider, so block items follow
     * whatever their blocks were tagged with.
     */
    static final class ItemTagsGen extends ItemTagsProvider {
        ItemTagsGen(PackOutput out, CompletableFuture<HolderLookup.Provider> lookup,
                CompletableFuture<TagLookup<Block>> blockTags, ExistingFileHelper files) {
            super(out, lookup, blockTags, "tinfoil", files);
        }
        @Override protected void addTags(HolderLookup.Provider provider) {
            // COPIED_TAGS is iterated with a two-argument method reference, so each of its entries
            // pairs a block tag with the item tag it is copied into.
            FamilyDatagen.COPIED_TAGS.forEach(this::copy);
            var LOGS_B = TagKey.create(Registries.BLOCK, Tinfoil.id("ley_logs"));
            // This ley_logs item tag is the one Recipes passes to planksFromLogs.
            copy(LOGS_B, TagKey.create(Registries.ITEM, Tinfoil.id("ley_logs")));
            copy(BlockTags.LOGS_THAT_BURN, ItemTags.LOGS_THAT_BURN);
            copy(BlockTags.PLANKS, ItemTags.PLANKS);
            copy(BlockTags.WOODEN_STAIRS, ItemTags.WOODEN_STAIRS);
            copy(BlockTags.WOODEN_SLABS, ItemTags.WOODEN_SLABS);
            copy(BlockTags.WOODEN_FENCES, ItemTags.WOODEN_FENCES);
            copy(BlockTags.FENCE_GATES, ItemTags.FENCE_GATES);
            copy(BlockTags.WOODEN_DOORS, ItemTags.WOODEN_DOORS);
            copy(BlockTags.WOODEN_TRAPDOORS, ItemTags.WOODEN_TRAPDOORS);
            copy(BlockTags.WOODEN_BUTTONS, ItemTags.WOODEN_BUTTONS);
            copy(BlockTags.WOODEN_PRESSURE_PLATES, ItemTags.WOODEN_PRESSURE_PLATES);
            copy(BlockTags.LEAVES, ItemTags.LEAVES);
            copy(BlockTags.SAPLINGS, ItemTags.SAPLINGS);
            copy(net.neoforged.neoforge.common.Tags.Blocks.STRIPPED_LOGS,
                net.neoforged.neoforge.common.Tags.Items.STRIPPED_LOGS);
            copy(net.neoforged.neoforge.common.Tags.Blocks.STRIPPED_WOODS,
                net.neoforged.neoforge.common.Tags.Items.STRIPPED_WOODS);
            copy(net.neoforged.neoforge.common.Tags.Blocks.FENCES_WOODEN,
                net.neoforged.neoforge.common.Tags.Items.FENCES_WOODEN);
            copy(net.neoforged.neoforge.common.Tags.Blocks.FENCE_GATES_WOODEN,
                net.neoforged.neoforge.common.Tags.Items.FENCE_GATES_WOODEN);
            // Sign and boat items are not tagged through a block, so they are added to the item
            // tags directly.
            tag(ItemTags.SIGNS).add(LeyWood.SIGN_ITEM.get());
            tag(ItemTags.HANGING_SIGNS).add(LeyWood.HANGING_SIGN_ITEM.get());
            tag(ItemTags.BOATS).add(LeyBoats.BOAT.get());
            tag(ItemTags.CHEST_BOATS).add(LeyBoats.CHEST_BOAT.get());
        }
    }

    // --- recipes ---

    static final class Recipes extends RecipeProvider {
        Recipes(PackOutput out, CompletableFuture<HolderLookup.Provider> lookup) { super(out, lookup); }
        /**
         * Recipes for the families, the ley wood set, decor, and the hat, board and rubble items.
         */
        @Override protected void buildRecipes(RecipeOutput out) {
            FamilyDatagen.recipes(out);
            // planksFromLogs turns one of any item in the ley_logs tag into 4 planks. The tag only
            // holds items because ItemTagsGen copies it from the block tag.
            var logsItem = TagKey.create(Registries.ITEM, Tinfoil.id("ley_logs"));
            planksFromLogs(out, LeyWood.PLANKS.get(), logsItem, 4);
            // woodFromLogs makes the wood from a 2 by 2 of the matching log, and likewise for the
            // stripped pair.
            woodFromLogs(out, LeyWood.WOOD.get(), LeyWood.LOG.get());
            woodFromLogs(out, LeyWood.STRIPPED_WOOD.get(), LeyWood.STRIPPED_LOG.get());
            var planks = LeyWood.PLANKS.get();
            // The group names match vanilla's wooden ones, so the recipe book lists the ley
            // variants together with the other woods.
            stairBuilder(LeyWood.STAIRS.get(), Ingredient.of(planks))
                .group("wooden_stairs").unlockedBy("has_planks", has(planks)).save(out);
            slab(out, RecipeCategory.BUILDING_BLOCKS, LeyWood.SLAB.get(), planks);
            fenceBuilder(LeyWood.FENCE.get(), Ingredient.of(planks))
                .group("wooden_fence").unlockedBy("has_planks", has(planks)).save(out);
            fenceGateBuilder(LeyWood.FENCE_GATE.get(), Ingredient.of(planks))
                .group("wooden_fence_gate").unlockedBy("has_planks", has(planks)).save(out);
            doorBuilder(LeyWood.DOOR.get(), Ingredient.of(planks))
                .group("wooden_door").unlockedBy("has_planks", has(planks)).save(out);
            trapdoorBuilder(LeyWood.TRAPDOOR.get(), Ingredient.of(planks))
                .group("wooden_trapdoor").unlockedBy("has_planks", has(planks)).save(out);
            buttonBuilder(LeyWood.BUTTON.get(), Ingredient.of(planks))
                .group("wooden_button").unlockedBy("has_planks", has(planks)).save(out);
            pressurePlate(out, LeyWood.PRESSURE_PLATE.get(), planks);
            signBuilder(LeyWood.SIGN_ITEM.get(), Ingredient.of(planks))
                .group("wooden_sign").unlockedBy("has_planks", has(planks)).save(out);
            // Hanging signs are crafted from stripped ley logs rather than planks.
            hangingSign(out, LeyWood.HANGING_SIGN_ITEM.get(), LeyWood.STRIPPED_LOG.get());
            woodenBoat(out, LeyBoats.BOAT.get(), planks);
            // The chest boat recipe combines the ley boat with a chest.
            chestBoat(out, LeyBoats.CHEST_BOAT.get(), LeyBoats.BOAT.get());
            FamilyDatagen.decorRecipes(out);
            // Three iron nuggets make two foil sheets. The recipe id is set explicitly with
            // Tinfoil.id.
            ShapelessRecipeBuilder.shapeless(RecipeCategory.MISC, HatRegistry.FOIL_SHEET.get(), 2)
                .requires(HatRegistry.IRON_NUGGETS).requires(HatRegistry.IRON_NUGGETS)
                .requires(HatRegistry.IRON_NUGGETS)
                .unlockedBy("has_nugget",
                    FamilyDatagen.has(net.minecraft.world.item.Items.IRON_NUGGET))
                .save(out, Tinfoil.id("foil_sheet"));
            // Eight sticks around one plank of any kind make two conspiracy boards.
            ShapedRecipeBuilder.shaped(RecipeCategory.DECORATIONS, BoardRegistry.BOARD_ITEM.get(), 2)
                .pattern("SSS").pattern("SPS").pattern("SSS")
                .define('S', net.minecraft.world.item.Items.STICK)
                .define('P', ItemTags.PLANKS)
                .unlockedBy("has_stick", FamilyDatagen.has(net.minecraft.world.item.Items.STICK))
                .save(out, Tinfoil.id("conspiracy_board"));
            // Six foil sheets in a helmet shape make one tinfoil hat.
            ShapedRecipeBuilder.shaped(RecipeCategory.COMBAT, HatRegistry.TINFOIL_HAT.get())
                .pattern(" F ").pattern("FFF").pattern("F F")
                .define('F', HatRegistry.FOIL_SHEET.get())
                .unlockedBy("has_foil", FamilyDatagen.has(HatRegistry.FOIL_SHEET.get()))
                .save(out, Tinfoil.id("tinfoil_hat"));
            // One cobblestone makes 8 rubble in the stonecutter, the same count a full 8-layer
            // rubble block drops through the layer loot above.
            SingleItemRecipeBuilder
                .stonecutting(Ingredient.of(net.minecraft.world.item.Items.COBBLESTONE),
                    RecipeCategory.BUILDING_BLOCKS, ModRegistry.RUBBLE.get(), 8)
                .unlockedBy("has_cobblestone", FamilyDatagen.has(net.minecraft.world.item.Items.COBBLESTONE))
                .save(out, Tinfoil.id("rubble_from_cobblestone_stonecutting"));
        }
    }
}
