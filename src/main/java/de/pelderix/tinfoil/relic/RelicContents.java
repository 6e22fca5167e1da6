/*
 * Recovers real item stacks from a RelicOrigin's old-world compound. stacks walks every top-level
 * entry with collect, which gathers compounds shaped like item stacks, and passes each one to
 * open. open remaps the id, runs the vanilla data fixer from the stored data version to the
 * current one, and parses the result. Anything that does not give a registered, non-empty item
 * comes back from artifact as a relic artifact carrying the original compound. exists checks an id
 * through the same remap.
 */
package de.pelderix.tinfoil.relic;

import com.mojang.serialization.Dynamic;

import de.pelderix.tinfoil.Tinfoil;
import de.pelderix.tinfoil.registry.ModRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.UnaryOperator;

import net.minecraft.SharedConstants;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.datafix.DataFixers;
import net.minecraft.util.datafix.fixes.References;
import net.minecraft.world.item.ItemStack;

public final class RelicContents {
    private RelicContents() {
    }

    /// Seam for id migration - maps old item ids to current ones, identity by default
    public static volatile UnaryOperator<String> itemIdRemap = UnaryOperator.identity();

    /**
     * Each collected compound yields exactly one stack, real or artifact, in depth-first key
     * order.
     */
    public static List<ItemStack> stacks(RelicOrigin origin, HolderLookup.Provider registries) {
        List<CompoundTag> found = new ArrayList<>();
        for (String key : origin.data().getAllKeys()) {
            collect(origin.data().get(key), found, 0);
        }
        List<ItemStack> out = new ArrayList<>();
        for (CompoundTag stack : found) {
            out.add(open(stack, origin.dataVersion(), registries));
        }
        return out;
    }

    /// Keys containing any of these words, not counting "block", are not searched for items - they hold filter,
    /// display or template stacks rather than real inventory contents
    static final String[] NOT_ITEMS = {"filter", "ghost", "display", "render", "preview",
            "template", "handitems", "armoritems", "spawndata", "spawnpotentials",
            "recipe", "pattern", "lock", "config"};

    /**
     * Recursion stops past depth 24. A wrapped slot or a plain stack ends the descent at that
     * compound; any other compound is searched key by key, and lists element by element. All other
     * tag types are ignored.
     */
    static void collect(Tag tag, List<CompoundTag> out, int depth) {
        if (depth > 24) return;
        if (tag instanceof CompoundTag compound) {
            if (compound.contains("Item", Tag.TAG_COMPOUND)
                    && compound.contains("Count", Tag.TAG_ANY_NUMERIC)
                    && compound.getCompound("Item").contains("id", Tag.TAG_STRING)) {
                // wrapped slot - content under "Item" with the count beside it; stop here
                // so the inner stack isn't collected a second time, split into stacks of 64
                CompoundTag item = compound.getCompound("Item").copy();
                int amount = compound.getInt("Count");
                if (amount <= 0 || item.getString("id").equals("minecraft:air")) return;
                // Example: Count 130 gives stacks of 64, 64 and 2; a zero or negative count or an
                // air item gives nothing.
                for (int left = amount; left > 0; left -= 64) {
                    CompoundTag one = item.copy();
                    one.putByte("Count", (byte) Math.min(64, left));
                    out.add(one);
                }
                return;
            }
            boolean hasCount = compound.contains("Count", Tag.TAG_ANY_NUMERIC)
                    || compound.contains("count", Tag.TAG_ANY_NUMERIC);
            // Plain stacks are added by reference, not copied; open copies them later. An empty or
            // air id still ends the descent.
            if (compound.contains("id", Tag.TAG_STRING) && hasCount) {
                // counts under either key: 1.20 stacks store "Count", modern stacks "count"
                if (!compound.getString("id").isEmpty()
                        && !compound.getString("id").equals("minecraft:air")) {
                    out.add(compound);
                }
                return;
            }
            for (String key : compound.getAllKeys()) {
                String lower = key.toLowerCase(java.util.Locale.ROOT);
                boolean skip = false;
                for (String word : NOT_ITEMS) {
                    // Removing "block" first keeps a key such as "BlockEntityTag" searched, since
                    // "lock" would otherwise match it; "BlockFilter" still becomes "filter" and is
                    // skipped.
                    if (lower.replace("block", "").contains(word)) { skip = true; break; }
                }
                if (!skip) collect(compound.get(key), out, depth + 1);
            }
        } else if (tag instanceof ListTag list) {
            for (Tag element : list) {
                collect(element, out, depth + 1);
            }
        }
    }

    public static ItemStack open(CompoundTag oldStack, int dataVersion,
                                 HolderLookup.Provider registries) {
        // Working on a copy leaves the caller's compound untouched, and dropping "Slot" leaves
        // only the stack fields for the fixer.
        CompoundTag tag = oldStack.copy();
        tag.remove("Slot");
        String oldId = tag.getString("id");
        tag.putString("id", itemIdRemap.apply(oldId));
        try {
            Tag upgraded = DataFixers.getDataFixer()
                    .update(References.ITEM_STACK, new Dynamic<Tag>(NbtOps.INSTANCE, tag),
                            dataVersion, SharedConstants.getCurrentVersion().getDataVersion().getVersion())
                    .getValue();
            // only build a stack for ids the item registry knows; anything else stays an artifact
            ResourceLocation rl = upgraded instanceof CompoundTag upgradedCompound
                    ? ResourceLocation.tryParse(upgradedCompound.getString("id")) : null;
            // LegacyItems.convert runs on the fixed compound only after its id is found in the
            // item registry.
            if (rl != null && BuiltInRegistries.ITEM.containsKey(rl)) {
                LegacyItems.convert((CompoundTag) upgraded, registries);
                Optional<ItemStack> parsed = ItemStack.parse(registries, upgraded);
                if (parsed.isPresent() && !parsed.get().isEmpty()) {
                    return parsed.get();
                }
            }
        } catch (RuntimeException ex) {
            Tinfoil.LOGGER.warn("Relic item {} couldn't be upgraded, keeping it as an artifact", oldId, ex);
        }
        // The artifact keeps the id from before the remap and a copy of the unmodified compound,
        // "Slot" included.
        return artifact(new RelicOrigin(oldId, "", oldStack.copy(), dataVersion));
    }

    public static boolean exists(String oldId) {
        // Example: "minecraft:foo" counts even if unregistered, while an id that fails to parse
        // gives false.
        ResourceLocation rl = ResourceLocation.tryParse(itemIdRemap.apply(oldId));
        // any id in the vanilla namespace counts as existing
        return rl != null && (BuiltInRegistries.ITEM.containsKey(rl) || rl.getNamespace().equals("minecraft"));
    }

    public static ItemStack artifact(RelicOrigin origin) {
        // "Count" is read as a byte, otherwise "count" as an int; a missing count reads 0 and
        // becomes 1.
        ItemStack stack = new ItemStack(ModRegistry.RELIC_ARTIFACT.get(),
                Math.max(1, origin.data().contains("Count") ? origin.data().getByte("Count")
                        : origin.data().getInt("count")));
        stack.set(ModRegistry.RELIC_ORIGIN.get(), origin);
        return stack;
    }
}
