// Stand-in for NeoForge's BlockEvent: events about one block; BlockToolModificationEvent lets listeners pick the state a tool turns a block into.
package net.neoforged.neoforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.ItemAbility;

public abstract class BlockEvent extends Event {
    private final LevelAccessor level;
    private final BlockPos pos;
    private final BlockState state;

    protected BlockEvent(LevelAccessor level, BlockPos pos, BlockState state) {
        this.level = level;
        this.pos = pos;
        this.state = state;
    }

    public BlockState getState() {
        return state;
    }

    /**
     * Posted when a tool ability (axe stripping, ...) is used on a block. The final state starts as the
     * state vanilla would make (or the unchanged state); listeners replace it with setFinalState.
     */
    public static class BlockToolModificationEvent extends BlockEvent implements ICancellableEvent {
        private final ItemAbility itemAbility;
        private BlockState finalState;

        public BlockToolModificationEvent(BlockState originalState, UseOnContext context, ItemAbility itemAbility,
                BlockState vanillaResult) {
            super(context.getLevel(), context.getClickedPos(), originalState);
            this.itemAbility = itemAbility;
            this.finalState = vanillaResult;
        }

        public ItemAbility getItemAbility() {
            return itemAbility;
        }

        public void setFinalState(BlockState finalState) {
            this.finalState = finalState;
        }

        public BlockState getFinalState() {
            return finalState;
        }
    }
}
