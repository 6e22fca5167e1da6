package de.pelderix.tinfoil.gametest;

import de.pelderix.tinfoil.registry.ModRegistry;
import de.pelderix.tinfoil.relic.LegacyItems;
import de.pelderix.tinfoil.relic.RelicOrigin;

import net.minecraft.core.RegistryAccess;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Legacy item upgrades in a loaded world: artifacts whose item exists
 * come back from their origin stack, and data of absent mods is left
 * alone.
 */
@GameTestHolder("tinfoil")
@PrefixGameTestTemplate(false)
public final class LegacyItemGameTests {

    /** An old-schema stack: bare id, byte count, internal item tag. */
    static CompoundTag old(String id, int count, CompoundTag tag) {
        // Old-schema stack. The item tag is left out when null. Count is cast to byte, so counts
        // above 127 wrap, e.g. 200 is stored as -56.
        CompoundTag t = new CompoundTag();
        t.putString("id", id);
        t.putByte("Count", (byte) count);
        if (tag != null) t.put("tag", tag);
        return t;
    }

    /** A container slot holding a relic artifact: slot byte at the
     *  compound's root, the artifact's origin in the components. */
    static CompoundTag artifactSlot(CompoundTag oldStack, int slot) {
        // New-schema slot: int "count" and a "components" compound. The origin component holds the
        // whole old stack and its id.
        CompoundTag st = new CompoundTag();
        st.putByte("Slot", (byte) slot);
        st.putString("id", "tinfoil:relic_artifact");
        st.putInt("count", 1);
        CompoundTag comps = new CompoundTag();
        comps.put("tinfoil:relic_origin",
                RelicOrigin.CODEC.encodeStart(NbtOps.INSTANCE,
                        new RelicOrigin(oldStack.getString("id"), "",
                                oldStack, RelicOrigin.DATA_VERSION_1_20_1)).getOrThrow());
        st.put("components", comps);
        return st;
    }

    @GameTest(template = "empty_3x3x3")
    public static void artifactsOfItemsThatExistComeBack(GameTestHelper h) {
        RegistryAccess reg = h.getLevel().registryAccess();

        // Old-schema damage inside the item tag. It is expected back as a damage value of 5 after
        // the upgrade.
        CompoundTag dmg = new CompoundTag();
        dmg.putInt("Damage", 5);
        ListTag items = new ListTag();
        items.add(artifactSlot(old("minecraft:iron_sword", 1, dmg), 3));
        // The test expects this id to be absent from the item registry, so this artifact must
        // stay.
        items.add(artifactSlot(
                old("mythicmetals:adamantite_ingot", 4, null), 4));
        CompoundTag be = new CompoundTag();
        be.put("Items", items);

        // Of the two stacks only the sword exists here, so exactly one upgrade is expected.
        int n = LegacyItems.upgradeAll(be, reg);
        h.assertTrue(n == 1, "one stack upgraded, got " + n);

        // the sword came back — same slot, its damage on it
        CompoundTag sword = be.getList("Items", Tag.TAG_COMPOUND).getCompound(0);
        // Index 0 relies on upgradeAll keeping list order; 10 is the NBT compound type id. The
        // slot byte must survive the swap of the compound's content.
        h.assertTrue(sword.getByte("Slot") == 3, "the slot stays: " + sword);
        // A parse failure falls back to EMPTY, so the assertion fails instead of throwing.
        ItemStack st = ItemStack.parse(reg, sword).orElse(ItemStack.EMPTY);
        h.assertTrue(st.is(Items.IRON_SWORD) && st.getDamageValue() == 5,
                "the sword with its damage: " + st);

        // the missing item stays an artifact — and the pass is idempotent
        h.assertTrue(ItemStack.parse(reg,
                        be.getList("Items", Tag.TAG_COMPOUND).getCompound(1))
                        .orElse(ItemStack.EMPTY)
                        .is(ModRegistry.RELIC_ARTIFACT.get()),
                "a gone item stays an artifact");
        // The artifact that stayed must not be counted again on a second pass.
        h.assertTrue(LegacyItems.upgradeAll(be, reg) == 0,
                "a second pass changes nothing");
        h.succeed();
    }

    @GameTest(template = "empty_3x3x3")
    public static void dataOfAbsentModsStaysUntouched(GameTestHelper h) {
        // AE2 data this server does not have: no conversion, the stack
        // exactly as found
        RegistryAccess reg = h.getLevel().registryAccess();

        // New-schema stack whose custom data carries an "ae2:i" key entry and an amounts array.
        CompoundTag stack = new CompoundTag();
        stack.putString("id", "minecraft:paper");
        stack.putInt("count", 1);
        CompoundTag data = new CompoundTag();
        CompoundTag key = new CompoundTag();
        key.putString("#c", "ae2:i");
        key.putString("id", "minecraft:obsidian");
        ListTag keys = new ListTag();
        keys.add(key);
        data.put("keys", keys);
        data.putLongArray("amts", new long[] {163});
        CompoundTag comps = new CompoundTag();
        comps.put("minecraft:custom_data", data);
        stack.put("components", comps);
        // A snapshot taken before the call. convert works on the tag in place, so any partial
        // write would show up in equals.
        CompoundTag before = stack.copy();

        h.assertTrue(!LegacyItems.convert(stack, reg),
                "no AE2 here: not converted");
        h.assertTrue(stack.equals(before),
                "and left exactly as it was");
        h.succeed();
    }

    @GameTest(template = "empty_3x3x3")
    public static void aRefusedConversionChangesNothing(GameTestHelper h) {
        // a refused conversion must leave the stack untouched
        RegistryAccess reg = h.getLevel().registryAccess();
        CompoundTag stack = new CompoundTag();
        stack.putString("id", "minecraft:paper");
        stack.putInt("count", 1);
        CompoundTag data = new CompoundTag();
        data.putString("Year", "1424"); // a string-form date: not placeable
        CompoundTag comps = new CompoundTag();
        comps.put("minecraft:custom_data", data);
        stack.put("components", comps);
        CompoundTag before = stack.copy();

        // The refusal and the unchanged tag are both required in one assertion.
        h.assertTrue(!LegacyItems.convert(stack, reg) && stack.equals(before),
                "untouched: " + stack);
        h.succeed();
    }
}
