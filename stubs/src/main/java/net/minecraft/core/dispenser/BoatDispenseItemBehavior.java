// Stand-in for Minecraft's BoatDispenseItemBehavior: puts a boat (or chest boat) of the given type onto the water or air in front of the dispenser, else drops the item.
package net.minecraft.core.dispenser;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.entity.vehicle.ChestBoat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.phys.Vec3;

public class BoatDispenseItemBehavior extends DefaultDispenseItemBehavior {
    private final Boat.Type type;
    private final boolean isChestBoat;

    public BoatDispenseItemBehavior(Boat.Type type) {
        this(type, false);
    }

    public BoatDispenseItemBehavior(Boat.Type type, boolean isChestBoat) {
        this.type = type;
        this.isChestBoat = isChestBoat;
    }

    @Override
    protected ItemStack execute(BlockSource source, ItemStack stack) {
        Direction facing = source.state().getValue(DispenserBlock.FACING);
        ServerLevel level = source.level();
        Vec3 c = source.center();
        double x = c.x + facing.getStepX() * 1.125;
        double y = c.y + facing.getStepY() * 1.125;
        double z = c.z + facing.getStepZ() * 1.125;
        BlockPos front = source.pos().relative(facing);
        double lift;
        if (level.getFluidState(front).is(FluidTags.WATER)) {
            lift = 1.0; // rides on the water's surface
        } else if (level.getBlockState(front).isAir() && level.getFluidState(front.below()).is(FluidTags.WATER)) {
            lift = 0.0;
        } else {
            return super.execute(source, stack);
        }
        // Unlike Minecraft, which first applies the dispensed stack's data, such as a custom name,
        // to the new boat, this stub spawns the boat plain.
        Boat boat = isChestBoat ? new ChestBoat(level, x, y + lift - 0.5, z) : new Boat(level, x, y + lift - 0.5, z);
        boat.setVariant(type);
        boat.setYRot(facing.toYRot());
        level.addFreshEntity(boat);
        stack.shrink(1);
        return stack;
    }
}
