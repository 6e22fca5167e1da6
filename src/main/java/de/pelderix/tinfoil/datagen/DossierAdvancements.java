/*
 * Generates the advancement data for the Dossier tab and for the separate case-file 01 tab.
 * generate first saves the tab root, then attaches each Dossier entry to that root, and finally
 * calls caseFile01. The case file builds its own chain, in which each saved holder becomes the
 * parent of the next entry. Many entries use the impossible trigger, so they never complete from
 * gameplay and must be awarded by commands or by code.
 */
package de.pelderix.tinfoil.datagen;

import de.pelderix.tinfoil.Tinfoil;
import de.pelderix.tinfoil.mystery.MysteryRegistry;
import de.pelderix.tinfoil.registry.HatRegistry;
import de.pelderix.tinfoil.registry.ModRegistry;

import java.util.function.Consumer;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementRequirements;
import net.minecraft.advancements.AdvancementType;
import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.advancements.Criterion;
import net.minecraft.advancements.critereon.ChangeDimensionTrigger;
import net.minecraft.advancements.critereon.FluidPredicate;
import net.minecraft.advancements.critereon.ImpossibleTrigger;
import net.minecraft.advancements.critereon.InventoryChangeTrigger;
import net.minecraft.advancements.critereon.LocationPredicate;
import net.minecraft.advancements.critereon.PlayerTrigger;
import net.minecraft.advancements.critereon.StatePropertiesPredicate;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.common.data.AdvancementProvider;
import net.neoforged.neoforge.common.data.ExistingFileHelper;

/** Advancements for the Dossier tab and the first case file. */
public final class DossierAdvancements implements AdvancementProvider.AdvancementGenerator {

    /**
     * Id of the Dossier root advancement; this generator uses it as the save id of the root
     * holder.
     */
    public static final ResourceLocation ROOT = Tinfoil.id("dossier/root");

    /**
     * The holder saved for the root is kept and passed as parent to every later Dossier entry, so
     * it must be saved first.
     */
    @Override
    public void generate(HolderLookup.Provider registries, Consumer<AdvancementHolder> out,
                         ExistingFileHelper files) {
        // A parentless advancement with a background texture is the root of its own tab; the three
        // false flags turn off the toast, the chat announcement and hiding for this root.
        AdvancementHolder root = Advancement.Builder.advancement()
                .display(ModRegistry.RELIC_CACHE_ITEM.get(),
                        Component.translatable("advancements.tinfoil.dossier.root.title"),
                        Component.translatable("advancements.tinfoil.dossier.root.description"),
                        ResourceLocation.withDefaultNamespace("textures/block/deepslate_tiles.png"),
                        AdvancementType.TASK, false, false, false)
                // any one of these items unlocks the root
                .addCriterion("relic", InventoryChangeTrigger.TriggerInstance
                        .hasItems(ModRegistry.RELIC_ARTIFACT.get()))
                .addCriterion("hat", InventoryChangeTrigger.TriggerInstance
                        .hasItems(HatRegistry.TINFOIL_HAT.get()))
                .addCriterion("cache", InventoryChangeTrigger.TriggerInstance
                        .hasItems(ModRegistry.RELIC_CACHE_ITEM.get()))
                .requirements(AdvancementRequirements.Strategy.OR)
                .save(out, ROOT.toString());

        // The hat goal repeats the root's "hat" criterion, so picking up the hat completes both at
        // once, and this one announces itself with a toast and a chat line.
        Advancement.Builder.advancement().parent(root)
                .display(HatRegistry.TINFOIL_HAT.get(),
                        Component.translatable("advancements.tinfoil.dossier.hat.title"),
                        Component.translatable("advancements.tinfoil.dossier.hat.description"),
                        null, AdvancementType.GOAL, true, true, false)
                .addCriterion("hat", InventoryChangeTrigger.TriggerInstance
                        .hasItems(HatRegistry.TINFOIL_HAT.get()))
                .save(out, Tinfoil.id("dossier/hat").toString());

        // mysteries 1 to 3 are plain tasks; mystery 4 is a challenge with the glider icon
        for (int i = 1; i <= 4; i++) {
            // All four mystery entries are hidden until earned and have only an impossible
            // criterion, so each must be awarded from code.
            Advancement.Builder.advancement().parent(root)
                    .display(i == 4 ? MysteryRegistry.SAUCER_GLIDER.get() : Items.MAP,
                            Component.translatable("advancements.tinfoil.dossier.mystery_" + i + ".title"),
                            Component.translatable("advancements.tinfoil.dossier.mystery_" + i + ".description"),
                            null, i == 4 ? AdvancementType.CHALLENGE : AdvancementType.TASK,
                            true, true, true)
                    .addCriterion("code", CriteriaTriggers.IMPOSSIBLE.createCriterion(
                            new ImpossibleTrigger.TriggerInstance()))
                    .save(out, Tinfoil.id("dossier/mystery_" + i).toString());
        }

        // Fires on the player location check when the player stands in flowing water whose FALLING
        // state is true, which means inside a falling column of water.
        Advancement.Builder.advancement().parent(root)
                .display(ModRegistry.SIGNAL_MOSS_ITEM.get(),
                        Component.translatable("advancements.tinfoil.dossier.mist.title"),
                        Component.translatable("advancements.tinfoil.dossier.mist.description"),
                        null, AdvancementType.TASK, true, true, false)
                .addCriterion("mist", PlayerTrigger.TriggerInstance.located(
                        LocationPredicate.Builder.location()
                                .setFluid(FluidPredicate.Builder.fluid()
                                        .of(Fluids.FLOWING_WATER)
                                        .setProperties(StatePropertiesPredicate.Builder.properties()
                                                .hasProperty(FlowingFluid.FALLING, true)
                                                .build().orElseThrow()))))
                .save(out, Tinfoil.id("dossier/mist").toString());

        // The cache entry is also granted only from code.
        Advancement.Builder.advancement().parent(root)
                .display(ModRegistry.RELIC_ARTIFACT.get(),
                        Component.translatable("advancements.tinfoil.dossier.cache.title"),
                        Component.translatable("advancements.tinfoil.dossier.cache.description"),
                        null, AdvancementType.TASK, true, true, false)
                .addCriterion("code", CriteriaTriggers.IMPOSSIBLE.createCriterion(
                        new ImpossibleTrigger.TriggerInstance()))
                .save(out, Tinfoil.id("dossier/cache").toString());

        // A hidden challenge that fires when a player changes to the dimension key
        // "ad_astra:earth_orbit".
        Advancement.Builder.advancement().parent(root)
                .display(Items.ENDER_EYE,
                        Component.translatable("advancements.tinfoil.dossier.orbit.title"),
                        Component.translatable("advancements.tinfoil.dossier.orbit.description"),
                        null, AdvancementType.CHALLENGE, true, true, true)
                .addCriterion("orbit", ChangeDimensionTrigger.TriggerInstance.changedDimensionTo(
                        ResourceKey.create(Registries.DIMENSION,
                                ResourceLocation.fromNamespaceAndPath("ad_astra", "earth_orbit"))))
                .save(out, Tinfoil.id("dossier/orbit").toString());

        caseFile01(out);
    }

    /** Case file 01: a chain of advancements, each the parent of the next, granted only from code. */
    static void caseFile01(Consumer<AdvancementHolder> out) {
        // One impossible criterion instance is reused for every step of the chain.
        Criterion<ImpossibleTrigger.TriggerInstance> code =
                CriteriaTriggers.IMPOSSIBLE.createCriterion(new ImpossibleTrigger.TriggerInstance());
        // Stays null only for the first step; that is how the loop knows which entry opens the
        // tab.
        AdvancementHolder parent = null;
        // Each row pairs an id suffix, which also forms the translation keys, with an icon item
        // path in the tinfoil namespace.
        String[][] steps = {
                {"incident_report", "visitor_probe"},
                {"site_survey", "map"},
                {"do_not_open", "relic_cache"},
                {"static", "tinfoil_hat"},
                {"the_giants", "chiseled_atlantean_marble"},
                {"the_map", "star_map_tablet"},
        };
        for (String[] step : steps) {
            // The row "map" is the one exception, and it takes the vanilla filled_map item instead
            // of a tinfoil item.
            Item icon = BuiltInRegistries.ITEM.get(step[1].equals("map")
                    ? ResourceLocation.withDefaultNamespace("filled_map") : Tinfoil.id(step[1]));
            // Only the first step gets a background, so it becomes a tab root. That step also has
            // no chat announcement, and "the_map", the last step, is the only GOAL.
            var builder = Advancement.Builder.advancement()
                    .display(icon,
                            Component.translatable("advancements.tinfoil.case01." + step[0] + ".title"),
                            Component.translatable("advancements.tinfoil.case01." + step[0] + ".description"),
                            parent == null
                                    ? ResourceLocation.withDefaultNamespace("textures/block/coarse_dirt.png") : null,
                            step[0].equals("the_map") ? AdvancementType.GOAL : AdvancementType.TASK,
                            true, parent != null, false);
            if (parent != null) {
                builder.parent(parent);
            }
            // The builder's default strategy requires every criterion, so "static" completes only
            // after both impossible criteria are awarded separately.
            if (step[0].equals("static")) {
                builder.addCriterion("static", code).addCriterion("hat", code);
            } else {
                builder.addCriterion("code", code);
            }
            // save returns the holder, and the next iteration uses it as its parent, so the rows'
            // order defines the chain.
            parent = builder.save(out, Tinfoil.id("case01/" + step[0]).toString());
        }
    }
}
