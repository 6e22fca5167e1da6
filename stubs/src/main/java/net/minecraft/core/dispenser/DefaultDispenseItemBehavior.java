// Stand-in for Minecraft's DefaultDispenseItemBehavior: shoots one item of the stack out of the dispenser's face as an item entity.
package net.minecraft.core.dispenser;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.phys.Vec3;

public class DefaultDispenseItemBehavior implements DispenseItemBehavior {
    @Override
    public final ItemStack dispense(BlockSource source, ItemStack stack) {
        // Minecraft also plays the click sound and smoke here; this stub only runs execute.
        return execute(source, stack);
    }

    protected ItemStack execute(BlockSource source, ItemStack stack) {
        Direction facing = source.state().getValue(DispenserBlock.FACING);
        Vec3 c = source.center();
        ItemEntity item = new ItemEntity(source.level(), c.x + 0.7 * facing.getStepX(),
                c.y + 0.7 * facing.getStepY() - (facing.getAxis() == Direction.Axis.Y ? 0.125 : 0.15625),
                c.z + 0.7 * facing.getStepZ(), stack.split(1));
        // Minecraft randomises this speed and spread; here the motion is fixed.
        item.setDeltaMovement(facing.getStepX() * 0.3, facing.getStepY() * 0.3 + 0.2, facing.getStepZ() * 0.3);
        source.level().addFreshEntity(item);
        return stack;
    }
}
