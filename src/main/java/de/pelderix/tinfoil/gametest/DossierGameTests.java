package de.pelderix.tinfoil.gametest;

import de.pelderix.tinfoil.Tinfoil;
import de.pelderix.tinfoil.relic.DossierProgress;

import java.util.List;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** The advancement tree parses, and its triggers work. */
@GameTestHolder("tinfoil")
@PrefixGameTestTemplate(false)
public final class DossierGameTests {

    @GameTest(template = "empty_3x3x3")
    public static void advancementsLoadAndAward(GameTestHelper h) {
        // The tree parsed: every node resolves.
        net.minecraft.server.ServerAdvancementManager advancements =
                h.getLevel().getServer().getAdvancements();
        // Each id is looked up as dossier/<id> in the mod's namespace. A file that fails to load
        // leaves null here.
        for (String id : List.of("root", "hat", "colossus", "mist", "cache", "orbit")) {
            h.assertTrue(advancements.get(Tinfoil.id("dossier/" + id)) != null,
                    "advancement dossier/" + id + " loaded");
        }
        // The colossus is reached through a location trigger.
        net.minecraft.advancements.AdvancementHolder colossus =
                advancements.get(Tinfoil.id("dossier/colossus"));
        // The criterion must be named "island". The check compares the trigger with the registered
        // location trigger.
        h.assertTrue(colossus.value().criteria().get("island").trigger()
                == net.minecraft.advancements.CriteriaTriggers.LOCATION, "colossus uses a location trigger, not tick");

        // Awarding from code completes it.
        net.minecraft.server.level.ServerPlayer player = h.makeMockServerPlayerInLevel();
        // The id is passed without a namespace, while the lookup below adds it.
        DossierProgress.award(player, "dossier/cache");
        net.minecraft.advancements.AdvancementHolder a =
                advancements.get(Tinfoil.id("dossier/cache"));
        h.assertTrue(player.getAdvancements().getOrStartProgress(a).isDone(),
                "awarded from code");
        h.succeed();
    }
}
