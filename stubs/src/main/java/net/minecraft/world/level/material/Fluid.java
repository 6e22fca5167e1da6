// Stand-in for Minecraft's Fluid: a fluid type with its own StateDefinition of fluid states (no flow is simulated).
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public abstract class Fluid {
    protected final StateDefinition<Fluid, FluidState> stateDefinition;
    private FluidState defaultFluidState;

    protected Fluid() {
        StateDefinition.Builder<Fluid, FluidState> builder = new StateDefinition.Builder<>(this);
        createFluidStateDefinition(builder);
        this.stateDefinition = builder.create(Fluid::defaultFluidState, FluidState::new);
        registerDefaultState(stateDefinition.any());
    }

    protected void createFluidStateDefinition(StateDefinition.Builder<Fluid, FluidState> builder) {
    }

    protected final void registerDefaultState(FluidState state) { this.defaultFluidState = state; }

    public final FluidState defaultFluidState() { return defaultFluidState; }

    public boolean isSame(Fluid fluid) { return fluid == this; }

    public boolean is(TagKey<Fluid> tag) { return BuiltInRegistries.FLUID.wrapAsHolder(this).is(tag); }

    protected boolean isEmpty() { return false; }

    public abstract boolean isSource(FluidState state);

    public abstract int getAmount(FluidState state);

    /** Ticks between two flow steps. */
    public abstract int getTickDelay(LevelReader level);

    /** A scheduled tick of the fluid at pos; flow is not simulated, so nothing happens by default. */
    protected void tick(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, FluidState state) {
    }

    /** The block state that shows this fluid state in the world. */
    protected abstract BlockState createLegacyBlock(FluidState state);

    @Override
    public String toString() { return "Fluid{" + BuiltInRegistries.FLUID.getKey(this) + "}"; }
}
