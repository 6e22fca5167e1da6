/*
 * Relic artifact item whose payload is a RelicOrigin, kept either in the registered component or,
 * on legacy stacks, as a compound under RelicOrigin.KEY in custom data. originOf prefers the
 * component and falls back to decoding the custom-data entry. migrate uses it to move a legacy
 * payload into the component, and inventoryTick runs migrate on the server while the stack sits in
 * an inventory. The tooltip also reads through originOf, so it shows the same payload before and
 * after migration.
 */
package de.pelderix.tinfoil.relic;

import de.pelderix.tinfoil.registry.ModRegistry;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

public class RelicArtifactItem extends Item {
    public RelicArtifactItem(Properties properties) {
        super(properties);
    }

    /// The origin payload - modern component or legacy `tinfoil_origin` custom data
    public static RelicOrigin originOf(ItemStack stack) {
        RelicOrigin origin = stack.get(ModRegistry.RELIC_ORIGIN.get());
        if (origin != null) {
            return origin;
        }
        CustomData custom = stack.get(DataComponents.CUSTOM_DATA);
        // A custom-data entry that fails to decode gives null, so a malformed legacy payload looks
        // the same as no payload.
        if (custom != null && custom.contains(RelicOrigin.KEY)) {
            return RelicOrigin.CODEC
                    .parse(NbtOps.INSTANCE, custom.copyTag().get(RelicOrigin.KEY))
                    .result()
                    .orElse(null);
        }
        return null;
    }

    /// Moves a legacy custom-data payload into the data component and drops the old home
    public static void migrate(ItemStack stack) {
        // Once the component is present this returns at once, so repeated ticks cost one lookup
        // and leave custom data alone.
        if (stack.has(ModRegistry.RELIC_ORIGIN.get())) return;
        RelicOrigin origin = originOf(stack);
        // When the legacy entry is missing or fails to decode, nothing changes and any key stays
        // in custom data.
        if (origin == null) return;
        stack.set(ModRegistry.RELIC_ORIGIN.get(), origin);
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.remove(RelicOrigin.KEY));
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
        if (!level.isClientSide()) {
            migrate(stack);
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        RelicOrigin origin = originOf(stack);
        if (origin == null) {
            tooltip.add(Component.translatable("item.tinfoil.relic_artifact.empty")
                    .withStyle(ChatFormatting.GRAY));
            return;
        }
        tooltip.add(Component.translatable("item.tinfoil.relic_artifact.origin", origin.id())
                .withStyle(ChatFormatting.GOLD));
        // Advanced tooltips add the number of top-level entries in the stored compound and its
        // data version.
        if (flag.isAdvanced()) {
            tooltip.add(Component.translatable("item.tinfoil.relic_artifact.data",
                            origin.data().size(), origin.dataVersion())
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
    }
}
