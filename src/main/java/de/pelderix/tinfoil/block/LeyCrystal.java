package de.pelderix.tinfoil.block;

import java.util.Locale;

import net.minecraft.core.component.DataComponents;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.level.block.AmethystClusterBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/**
 * Ley crystal: a full block and four growths, all in one of a few hues. The hue is a block state
 * property; a dropped or creative item keeps it in its block state component, so it places and
 * tints in the same colour.
 */
public final class LeyCrystal {
    private LeyCrystal() {}

    /** The crystal colours; the first is the default. */
    public enum Hue implements StringRepresentable {
        AZURE(0x4FC3F7),
        VIOLET(0xA77BFF),
        ROSE(0xFF6F9C),
        AMBER(0xFFB02E),
        LIME(0x9CE55C);

        /** Tint colour, 0xRRGGBB. */
        public final int rgb;

        Hue(int rgb) { this.rgb = rgb; }

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /** Copied by name into the dropped item's block state component. */
    public static final EnumProperty<Hue> HUE = EnumProperty.create("hue", Hue.class);

    /** Opaque ARGB tint of a crystal block state. */
    public static int tint(BlockState state) {
        return 0xFF000000 | state.getValue(HUE).rgb;
    }

    /** Opaque ARGB tint of a crystal item: the hue its block would be placed with. */
    public static int tint(ItemStack stack) {
        BlockState placed = stack.getOrDefault(DataComponents.BLOCK_STATE, BlockItemStateProperties.EMPTY)
                .apply(((BlockItem) stack.getItem()).getBlock().defaultBlockState());
        return tint(placed);
    }

    /** One item of the block in the given hue. */
    public static ItemStack stack(Block block, Hue hue) {
        ItemStack stack = new ItemStack(block);
        stack.set(DataComponents.BLOCK_STATE, BlockItemStateProperties.EMPTY.with(HUE, hue));
        return stack;
    }

    /** The full crystal block. Its class name must not contain "Cluster": Citadel keeps blocks by that name. */
    public static class CrystalBlock extends Block {
        public CrystalBlock(Properties properties) {
            super(properties);
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
            b.add(HUE);
        }
    }

    /** A cluster or bud growing out of a face, as amethyst does; height and offset in pixels. */
    public static class Cluster extends AmethystClusterBlock {
        public Cluster(int height, int offset, Properties properties) {
            super(height, offset, properties);
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
            super.createBlockStateDefinition(b);
            b.add(HUE);
        }
    }
}
