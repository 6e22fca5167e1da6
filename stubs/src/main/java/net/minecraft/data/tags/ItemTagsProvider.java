// Stand-in for Minecraft's ItemTagsProvider (with NeoForge's mod id): item tags, some copied from the block tags of the same run.
package net.minecraft.data.tags;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.PackOutput;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.common.data.ExistingFileHelper;

public abstract class ItemTagsProvider extends IntrinsicHolderTagsProvider<Item> {
    private final CompletableFuture<TagLookup<Block>> blockTags;
    private TagLookup<Block> blocks;

    public ItemTagsProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> lookupProvider,
                            CompletableFuture<TagLookup<Block>> blockTags, String modId,
                            ExistingFileHelper existingFileHelper) {
        super(output, Registries.ITEM, lookupProvider, BuiltInRegistries.ITEM::getKey, modId, existingFileHelper);
        this.blockTags = blockTags;
    }

    /** The item tag gets the entries of the block tag (a block's item has the block's id). */
    protected void copy(TagKey<Block> blockTag, TagKey<Item> itemTag) {
        List<String> from = blocks.apply(blockTag).orElse(List.of());
        getOrCreateRawBuilder(itemTag).addAll(from);
    }

    @Override
    public CompletableFuture<?> run(CachedOutput output) {
        return blockTags.thenCompose(b -> {
            blocks = b;
            return super.run(output);
        });
    }
}
