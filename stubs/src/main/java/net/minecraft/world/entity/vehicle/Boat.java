// Stand-in for Minecraft's Boat: a boat entity of a wood type (Boat.Type, extensible through NeoForge's enum extension) that drops its boat item.
package net.minecraft.world.entity.vehicle;

import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class Boat extends Entity {
    private Type variant = Type.OAK;

    public Boat(EntityType<? extends Boat> type, Level level) {
        super(type, level);
    }

    public Boat(Level level, double x, double y, double z) {
        this(EntityType.BOAT, level);
        setPos(x, y, z);
        setOldPosAndRot();
    }

    public Type getVariant() {
        return variant;
    }

    public void setVariant(Type variant) {
        this.variant = variant;
    }

    /** The item this boat drops: its type's boat item. */
    public Item getDropItem() {
        return variant.boatItem.get();
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putString("Type", variant.getSerializedName());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("Type")) variant = Type.byName(tag.getString("Type"));
    }

    /**
     * The boat wood types. NeoForge's enum extension adds constants with this constructor's
     * argument list (planks, name, boat item, chest boat item, stick item, raft); a constant made
     * without running the constructor gets these six fields set in that order.
     */
    public enum Type {
        OAK(() -> Blocks.OAK_PLANKS, "oak", item("oak_boat"), item("oak_chest_boat"), item("stick"), false);

        Supplier<Block> planks;
        String name;
        Supplier<Item> boatItem;
        Supplier<Item> chestBoatItem;
        Supplier<Item> stickItem;
        boolean raft;

        Type(Supplier<Block> planks, String name, Supplier<Item> boatItem, Supplier<Item> chestBoatItem,
             Supplier<Item> stickItem, boolean raft) {
            this.planks = planks;
            this.name = name;
            this.boatItem = boatItem;
            this.chestBoatItem = chestBoatItem;
            this.stickItem = stickItem;
            this.raft = raft;
        }

        private static Supplier<Item> item(String path) {
            return () -> BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace(path));
        }

        public String getSerializedName() {
            return name;
        }

        public Block getPlanks() {
            return planks.get();
        }

        /** The type with that name, among the declared and the added constants; oak when none has it. */
        public static Type byName(String name) {
            for (Type t : Type.class.getEnumConstants()) if (t.name.equals(name)) return t;
            return OAK;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
