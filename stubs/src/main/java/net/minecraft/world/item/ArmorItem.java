// Stand-in for Minecraft's ArmorItem: a piece of armour of a material and an armour type (helmet, chestplate...).
package net.minecraft.world.item;

import net.minecraft.core.Holder;

public class ArmorItem extends Item {
    private final Holder<ArmorMaterial> material;
    private final Type type;

    public ArmorItem(Holder<ArmorMaterial> material, Type type, Properties properties) {
        super(properties);
        this.material = material;
        this.type = type;
    }

    public enum Type {
        HELMET(11, "helmet"),
        CHESTPLATE(16, "chestplate"),
        LEGGINGS(15, "leggings"),
        BOOTS(13, "boots");

        private final int unitDurability;
        private final String name;

        Type(int unitDurability, String name) {
            this.unitDurability = unitDurability;
            this.name = name;
        }

        /** The durability of this piece for a material's durability multiplier. */
        public int getDurability(int multiplier) {
            return unitDurability * multiplier;
        }
    }
}
