// Stand-in for Minecraft's DataFixers: a small data fixer for the 1.20.1 -> 1.21.1 item stack upgrade (ids, count, components) and for the stacks inside block entities.
package net.minecraft.util.datafix;

import com.mojang.datafixers.DSL;
import com.mojang.datafixers.DataFixer;
import com.mojang.serialization.Dynamic;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.util.datafix.fixes.References;

import java.util.Map;

public final class DataFixers {
    private static final DataFixer FIXER = new Fixer();

    private DataFixers() {
    }

    public static DataFixer getDataFixer() { return FIXER; }

    /**
     * Works on NBT: the input is converted to NBT (a copy), fixed, and converted back to the
     * input's format. Kinds other than item stacks and block entities pass through unchanged.
     */
    private static final class Fixer implements DataFixer {
        /** Data version of the first snapshot with "short_grass" (1.20.3 cycle). */
        private static final int SHORT_GRASS = 3683;
        /** Data version of the item components (1.20.5 cycle), also when scute became turtle_scute. */
        private static final int COMPONENTS = 3818;

        private static final Map<String, Integer> RENAMES_AT = Map.of(
                "minecraft:grass", SHORT_GRASS,
                "minecraft:scute", COMPONENTS);
        private static final Map<String, String> RENAMES = Map.of(
                "minecraft:grass", "minecraft:short_grass",
                "minecraft:scute", "minecraft:turtle_scute");

        @Override
        public <T> Dynamic<T> update(DSL.TypeReference type, Dynamic<T> input, int version, int newVersion) {
            if (version >= newVersion) return input;
            Tag tag = input.getOps().convertTo(NbtOps.INSTANCE, input.getValue());
            if (!(tag instanceof CompoundTag compound)) return input;
            CompoundTag fixed;
            if (type == References.ITEM_STACK) {
                fixed = itemStack(compound.copy(), version, newVersion);
            } else if (type == References.BLOCK_ENTITY) {
                fixed = blockEntity(compound.copy(), version, newVersion);
            } else {
                return input;
            }
            return new Dynamic<>(input.getOps(), NbtOps.INSTANCE.convertTo(input.getOps(), fixed));
        }

        /** Upgrades the stacks a block entity holds: an "Items" list (slots kept) and single stacks. */
        private static CompoundTag blockEntity(CompoundTag be, int version, int newVersion) {
            if (be.contains("Items", Tag.TAG_LIST)) {
                ListTag items = be.getList("Items", Tag.TAG_COMPOUND);
                ListTag out = new ListTag();
                for (int i = 0; i < items.size(); i++) out.add(itemStack(items.getCompound(i), version, newVersion));
                be.put("Items", out);
            }
            for (String key : new String[] {"item", "RecordItem", "Book"}) {
                if (be.contains(key, Tag.TAG_COMPOUND)) be.put(key, itemStack(be.getCompound(key), version, newVersion));
            }
            return be;
        }

        /**
         * Renames ids changed in between; from before the component format, turns the byte
         * "Count" into an int "count" and the "tag" into components: Damage into
         * minecraft:damage, display.Name into minecraft:custom_name, and everything else into
         * minecraft:custom_data. Other keys of the stack (such as Slot) stay.
         */
        private static CompoundTag itemStack(CompoundTag stack, int version, int newVersion) {
            String id = stack.getString("id");
            Integer renamedAt = RENAMES_AT.get(id);
            if (renamedAt != null && version < renamedAt && newVersion >= renamedAt) {
                stack.putString("id", RENAMES.get(id));
            }
            if (version >= COMPONENTS || newVersion < COMPONENTS) return stack;

            if (stack.contains("Count", Tag.TAG_ANY_NUMERIC)) {
                int count = ((NumericTag) stack.get("Count")).getAsByte();
                stack.remove("Count");
                stack.putInt("count", count);
            }
            if (stack.contains("tag", Tag.TAG_COMPOUND)) {
                CompoundTag tag = stack.getCompound("tag").copy();
                stack.remove("tag");
                CompoundTag components = new CompoundTag();
                if (tag.contains("Damage", Tag.TAG_ANY_NUMERIC)) {
                    int damage = tag.getInt("Damage");
                    tag.remove("Damage");
                    if (damage != 0) components.put("minecraft:damage", IntTag.valueOf(damage));
                }
                if (tag.contains("display", Tag.TAG_COMPOUND)) {
                    CompoundTag display = tag.getCompound("display");
                    if (display.contains("Name", Tag.TAG_STRING)) {
                        components.put("minecraft:custom_name", StringTag.valueOf(display.getString("Name")));
                        display.remove("Name");
                    }
                    if (display.isEmpty()) tag.remove("display");
                }
                if (tag.contains("BlockEntityTag", Tag.TAG_COMPOUND)) {
                    tag.put("BlockEntityTag", blockEntity(tag.getCompound("BlockEntityTag"), version, newVersion));
                }
                if (!tag.isEmpty()) components.put("minecraft:custom_data", tag);
                if (!components.isEmpty()) stack.put("components", components);
            }
            return stack;
        }
    }
}
