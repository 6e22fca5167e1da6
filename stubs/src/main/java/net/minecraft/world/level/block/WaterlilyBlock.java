// Stand-in for Minecraft's WaterlilyBlock: a lily pad resting on still water with nothing above the water.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class WaterlilyBlock extends BushBlock {
    private static final VoxelShape SHAPE = Block.box(1, 0, 1, 15, 1.5, 15);

    public WaterlilyBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return SHAPE; }

    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
        // Ice below is refused here, while Minecraft also lets a lily pad rest on ice.
        return level.getFluidState(pos).getType() == Fluids.WATER && level.getFluidState(pos.above()).isEmpty();
    }
}
