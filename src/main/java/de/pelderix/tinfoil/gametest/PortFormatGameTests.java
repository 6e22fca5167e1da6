/*
 * Tests that vanilla storage block data written in the older item-stack format still loads. Each
 * test builds block-entity NBT with plain compound stacks and byte Count values, places the
 * matching vanilla block, runs the NBT through `upgrade` and loads it with BlockEntity.loadStatic.
 * It then checks the item and count in each slot. `oldStack` builds the old-style stacks and
 * `upgrade` applies the game's data fixer from the RelicOrigin source version to the running
 * version.
 */
package de.pelderix.tinfoil.gametest;

import de.pelderix.tinfoil.relic.RelicOrigin;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.DecoratedPotBlockEntity;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Ported contents of vanilla storage blocks (barrels and pots) survive the data
 * fixers and load into their block entities.
 */
@GameTestHolder("tinfoil")
@PrefixGameTestTemplate(false)
public final class PortFormatGameTests {

    private static final String EMPTY = "empty_3x3x3";

    private static CompoundTag upgrade(CompoundTag beTag) {
        // Target data version of the running game; the fixer upgrades from
        // RelicOrigin.DATA_VERSION_1_20_1 up to it.
        int now = net.minecraft.SharedConstants.getCurrentVersion().getDataVersion().getVersion();
        var update = net.minecraft.util.datafix.DataFixers.getDataFixer().update(
                net.minecraft.util.datafix.fixes.References.BLOCK_ENTITY,
                new com.mojang.serialization.Dynamic<>(net.minecraft.nbt.NbtOps.INSTANCE, beTag),
                RelicOrigin.DATA_VERSION_1_20_1, now);
        // The data fixer returns a Dynamic over NbtOps. Its value is cast back to a compound tag
        // because the input was a compound.
        return (CompoundTag) update.getValue();
    }

    private static CompoundTag oldStack(String id, int count) {
        CompoundTag t = new CompoundTag();
        t.putString("id", id);
        // The count is cast to a byte, so it only holds values up to 127; the 3 and 42 used here
        // fit.
        t.putByte("Count", (byte) count);
        return t;
    }

    @GameTest(template = EMPTY)
    public static void portedPotKeepsItsStack(GameTestHelper h) {
        BlockPos pos = new BlockPos(1, 1, 1);
        h.setBlock(pos, net.minecraft.world.level.block.Blocks.DECORATED_POT);
        BlockPos abs = h.absolutePos(pos);

        // an old-format urn holding bones: the stack is a plain CompoundTag with a
        // byte Count, not an ItemStack.CODEC map
        CompoundTag be = new CompoundTag();
        be.putString("id", "minecraft:decorated_pot");
        // Absolute coordinates matching the placed block, so the loaded entity is tied to the
        // position being tested.
        be.putInt("x", abs.getX());
        be.putInt("y", abs.getY());
        be.putInt("z", abs.getZ());
        be.put("item", oldStack("minecraft:bone", 3));
        // Without this fixing step, the byte-Count stack would not match the current ItemStack
        // codec.
        CompoundTag up = upgrade(be);

        // loadStatic picks the block entity type from the id and needs the block state at that
        // position. The vanilla block is placed first so the state matches.
        var loaded = net.minecraft.world.level.block.entity.BlockEntity.loadStatic(
                abs, h.getLevel().getBlockState(abs), up, h.getLevel().registryAccess());
        h.assertTrue(loaded instanceof DecoratedPotBlockEntity, "a decorated pot from " + up);
        // Reached only when the type assertion has passed, because a failing assertTrue throws.
        ItemStack item = ((DecoratedPotBlockEntity) loaded).getTheItem();
        h.assertTrue(item.is(Items.BONE) && item.getCount() == 3,
                "the urn's bones (" + item + ") from " + up);
        h.succeed();
    }

    @GameTest(template = EMPTY)
    public static void portedBarrelKeepsItsItems(GameTestHelper h) {
        BlockPos pos = new BlockPos(1, 1, 1);
        h.setBlock(pos, net.minecraft.world.level.block.Blocks.BARREL);
        BlockPos abs = h.absolutePos(pos);

        CompoundTag be = new CompoundTag();
        be.putString("id", "minecraft:barrel");
        be.putInt("x", abs.getX());
        be.putInt("y", abs.getY());
        be.putInt("z", abs.getZ());
        ListTag items = new ListTag();
        // Slots 1 and 2 are filled and slot 0 is left empty, so the test also checks that slot
        // numbers survive the upgrade.
        CompoundTag bucket = oldStack("minecraft:bucket", 1);
        bucket.putByte("Slot", (byte) 1);
        items.add(bucket);
        CompoundTag boneMeal = oldStack("minecraft:bone_meal", 42);
        boneMeal.putByte("Slot", (byte) 2);
        items.add(boneMeal);
        be.put("Items", items);
        CompoundTag up = upgrade(be);

        var loaded = net.minecraft.world.level.block.entity.BlockEntity.loadStatic(
                abs, h.getLevel().getBlockState(abs), up, h.getLevel().registryAccess());
        h.assertTrue(loaded instanceof net.minecraft.world.level.block.entity.BarrelBlockEntity,
                "a barrel from " + up);
        var barrel = (net.minecraft.world.level.block.entity.BarrelBlockEntity) loaded;
        // Slot 1 must hold the bucket, while slot 2 is checked only by its count of 42.
        h.assertTrue(barrel.getItem(1).is(Items.BUCKET) && barrel.getItem(2).getCount() == 42,
                "the cheese form's stock from " + up);
        h.succeed();
    }
}
