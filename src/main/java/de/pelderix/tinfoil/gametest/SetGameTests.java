/*
 * Checks the set catalogue from both directions in one game test. First it checks each set's own
 * fields and listed items, then every registered item in the tinfoil namespace against Sets.setOf.
 * Problems are gathered into a list instead of failing at the first, so one run reports them all;
 * the assertion message gives the count and at most the first twelve.
 */
package de.pelderix.tinfoil.gametest;

import de.pelderix.tinfoil.Tinfoil;
import de.pelderix.tinfoil.registry.Sets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Every item is in exactly one set, and every set is non-empty, has a flavour
 * line and belongs to a known group.
 */
@GameTestHolder("tinfoil")
@PrefixGameTestTemplate(false)
public final class SetGameTests {
    @GameTest(template = "empty_3x3x3")
    public static void everyItemIsInOneSet(GameTestHelper h) {
        List<String> problems = new ArrayList<>();
        Map<String, String> seen = new HashMap<>();
        for (Sets.Set s : Sets.sets()) {
            if (s.items().isEmpty()) problems.add(s.id() + " is empty");
            if (s.flavour().isBlank()) problems.add(s.id() + " has no flavour line");
            if (Sets.groups().stream().noneMatch(g -> g.id().equals(s.group())))
                problems.add(s.id() + ": unknown group " + s.group());
            for (String item : s.items()) {
                // The item registry is a defaulted registry, so an id it doesn't hold comes back
                // as air rather than null; comparing to Items.AIR catches names that aren't
                // registered.
                if (BuiltInRegistries.ITEM.get(Tinfoil.id(item)) == Items.AIR)
                    problems.add(s.id() + " lists " + item + ", which isn't an item");
                // put returns the set that claimed this item earlier, so a second claim is
                // reported with both set ids; an item listed twice in one set names that set
                // twice.
                String before = seen.put(item, s.id());
                if (before != null) problems.add(item + " is in " + before + " and " + s.id());
            }
        }
        for (ResourceLocation key : BuiltInRegistries.ITEM.keySet()) {
            // Only this mod's items must belong to a set; other namespaces are ignored.
            if (!key.getNamespace().equals("tinfoil")) continue;
            // A null from setOf means no set claims the path.
            if (Sets.setOf(key.getPath()) != null) continue;
            problems.add(key.getPath() + " is in no set");
        }
        h.assertTrue(problems.isEmpty(),
                problems.size() + " problems: " + problems.subList(0, Math.min(12, problems.size())));
        h.succeed();
    }
}
