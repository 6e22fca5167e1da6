// Stand-in for Minecraft's AxeItem: a digger for axe blocks whose use on a block strips it through NeoForge's tool modification event.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

public class AxeItem extends DiggerItem {
    public AxeItem(Properties properties) {
        super(BlockTags.MINEABLE_WITH_AXE, properties);
    }

    /** Asks the listeners of BlockToolModificationEvent (AXE_STRIP) for the stripped state and sets it. */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState state = level.getBlockState(pos);
        BlockEvent.BlockToolModificationEvent event =
                new BlockEvent.BlockToolModificationEvent(state, context, ItemAbilities.AXE_STRIP, null);
        NeoForge.EVENT_BUS.post(event);
        BlockState stripped = event.isCanceled() ? null : event.getFinalState();
        if (stripped == null || stripped == state) return InteractionResult.PASS;
        // Minecraft's AxeItem also scrapes and unwaxes and plays a sound; this stub only strips.
        level.setBlock(pos, stripped, Block.UPDATE_ALL_IMMEDIATE);
        Player player = context.getPlayer();
        ItemStack stack = context.getItemInHand();
        if (player != null && !player.getAbilities().instabuild && stack.isDamageableItem()) {
            // Minecraft uses hurtAndBreak, which Unbreaking can skip; here every use adds one
            // damage.
            stack.setDamageValue(stack.getDamageValue() + 1);
            if (stack.getDamageValue() >= stack.getMaxDamage()) stack.shrink(1);
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }
}
