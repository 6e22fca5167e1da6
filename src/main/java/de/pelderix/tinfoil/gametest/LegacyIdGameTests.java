package de.pelderix.tinfoil.gametest;

import de.pelderix.tinfoil.relic.RelicOrigin;
import de.pelderix.tinfoil.legacy.LegacyIds;
import de.pelderix.tinfoil.relic.RelicContents;

import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Old block and item ids of removed mods decode to their replacements
 * from the legacy id tables.
 */
@GameTestHolder("tinfoil")
@PrefixGameTestTemplate(false)
public final class LegacyIdGameTests {

    /**
     * A constant, so it can be used as the template value in the annotations below.
     */
    private static final String EMPTY = "empty_3x3x3";

    @GameTest(template = EMPTY)
    public static void oldBlockIdDecodesToItsReplacement(GameTestHelper h) {
        // the table has the row
        h.assertTrue("minecraft:lantern".equals(
                        LegacyIds.table("blocks")
                                .get("additionallanterns:iron_lantern")),
                "table row present");

        // an old block entry resolves to the replacement — shared
        // properties carried over
        CompoundTag tag = new CompoundTag();
        // Old-format block entry: the removed mod's id under "Name", properties as strings under
        // "Properties".
        tag.putString("Name", "additionallanterns:iron_lantern");
        CompoundTag props = new CompoundTag();
        props.putString("hanging", "true");
        props.putString("on", "true");
        tag.put("Properties", props);
        // decoded through the plain block state codec
        BlockState state = BlockState.CODEC
                .parse(NbtOps.INSTANCE, tag).getOrThrow();
        // The remap happens inside the plain codec. Only "hanging" is asserted afterwards.
        h.assertTrue(state.is(Blocks.LANTERN), "decoded to " + state);
        h.assertTrue(state.getValue(LanternBlock.HANGING),
                "shared property kept");

        // and the result actually places
        h.setBlock(1, 1, 1, state);
        // Placing proves the decoded state is usable in the level, not just parseable.
        h.assertBlockPresent(Blocks.LANTERN, 1, 1, 1);
        h.succeed();
    }

    @GameTest(template = EMPTY)
    public static void oldItemIdBecomesItsReplacement(GameTestHelper h) {
        // any item row mapping to a vanilla item; the value is asserted
        // against the table
        Map<String, String> items = LegacyIds.table("items");
        // Takes the first row in the map's iteration order whose target is vanilla. orElseThrow
        // fails the test if the items table has none.
        var row = items.entrySet().stream()
                .filter(e -> e.getValue().startsWith("minecraft:"))
                .findFirst().orElseThrow();
        CompoundTag old = new CompoundTag();
        old.putString("id", row.getKey());
        // Old schema: the count is a byte under "Count". The assertion below expects the 2 to
        // carry over.
        old.putByte("Count", (byte) 2);
        ItemStack stack = RelicContents.open(
                old, RelicOrigin.DATA_VERSION_1_20_1, h.getLevel().registryAccess());
        h.assertTrue(BuiltInRegistries.ITEM.getKey(stack.getItem())
                        .toString().equals(row.getValue())
                        && stack.getCount() == 2,
                row.getKey() + " should open as 2x " + row.getValue()
                        + ", got " + stack);
        h.succeed();
    }
}
