// Stand-in for Minecraft's FluidState: one state of a fluid (source or flowing, its level, falling).
package net.minecraft.world.level.material;

import java.util.Map;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateHolder;
import net.minecraft.world.level.block.state.properties.Property;

public final class FluidState extends StateHolder<Fluid, FluidState> {
    public FluidState(Fluid owner, Map<Property<?>, Comparable<?>> values) {
        super(owner, values);
    }

    public Fluid getType() { return owner; }

    public boolean isEmpty() { return owner.isEmpty(); }

    public boolean isSource() { return owner.isSource(this); }

    public int getAmount() { return owner.getAmount(this); }

    public boolean is(Fluid fluid) { return owner == fluid; }

    public boolean is(TagKey<Fluid> tag) { return owner.is(tag); }

    public BlockState createLegacyBlock() { return owner.createLegacyBlock(this); }

    /** Runs the fluid's scheduled tick at pos. */
    public void tick(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos) { owner.tick(level, pos, this); }
}
