package de.pelderix.tinfoil.relic;

import de.pelderix.tinfoil.intro.CaseFile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A sealed relic cache. Breaking it open releases what it holds: the stacks of its origin and its
 * rolled loot. The player who breaks it has opened a relic cache, which both the dossier and the
 * case file record.
 */
public class RelicCacheBlock extends Block implements EntityBlock {
    public RelicCacheBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RelicCacheBlockEntity(pos, state);
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        if (player instanceof ServerPlayer p) {
            DossierProgress.award(p, "dossier/cache");
            CaseFile.award(p, CaseFile.DO_NOT_OPEN);
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Only when the cache itself goes, not when its state changes.
        if (!state.is(newState.getBlock()) && level instanceof ServerLevel server
                && server.getBlockEntity(pos) instanceof RelicCacheBlockEntity cache) {
            List<ItemStack> contents = new ArrayList<>();
            if (cache.origin() != null) contents.addAll(RelicContents.stacks(cache.origin(), server.registryAccess()));
            contents.addAll(cache.rollLoot(server));
            for (ItemStack stack : contents)
                Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), stack);
        }
        super.onRemove(state, level, pos, newState, moved);
    }
}
