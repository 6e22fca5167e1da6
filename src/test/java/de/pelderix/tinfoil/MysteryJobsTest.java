/*
 * Drives the running game server from JUnit as its one player, checking relic inspection, the
 * mural, the mystery steps and the anomalies. Each test moves the player to its own stretch of the
 * shared world, runs mod commands through Game.run or ticks the server with tickTo, and then
 * checks the returned chat lines, block counts in a box, effects and advancements. All tests share
 * one server and world, so the separate x offsets keep their builds apart. The test that storms
 * the weather clears it at its end, and the test that forces anomaly chances sets them back. The
 * helpers fetch the player and level from Game on each call, so they always act on whatever the
 * launcher currently holds.
 */
package de.pelderix.tinfoil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.pelderix.tinfoil.config.TinfoilConfig;
import de.pelderix.tinfoil.mystery.Mystery;
import de.pelderix.tinfoil.mystery.MysteryRegistry;
import de.pelderix.tinfoil.registry.FamilyBlocks;
import de.pelderix.tinfoil.registry.HatRegistry;
import de.pelderix.tinfoil.registry.ModRegistry;
import de.pelderix.tinfoil.relic.RelicCacheBlockEntity;
import de.pelderix.tinfoil.relic.RelicContents;
import de.pelderix.tinfoil.relic.RelicOrigin;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;

import org.junit.jupiter.api.Test;

/** Relic inspection, the mystery and the anomalies, run as Dev runs them. */
class MysteryJobsTest {
    /**
     * Every helper below goes through this player, so they all act on the same player and, through
     * level(), on the level that player stands in.
     */
    static ServerPlayer dev() {
        return Game.get().player();
    }

    static ServerLevel level() {
        return dev().serverLevel();
    }

    /** Dev stands at x, 64, 0 facing south, hatless, empty-handed and free of static. */
    static void standAt(int x) {
        // Yaw 0 faces positive z, so "ahead" in the tests means larger z; the half-block offsets
        // centre the player on block x, 0.
        dev().moveTo(x + 0.5, 64, 0.5, 0, 0);
        // Clearing the head slot, the hand and the static lets each test start from the same kit,
        // even after an earlier test put on the hat or gained the effect.
        dev().setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        dev().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        dev().removeEffect(HatRegistry.signalStatic());
    }

    /** Ticks until the server's tick count is a multiple of {@code every}; returns the chat meanwhile. */
    static List<String> tickTo(int every) {
        // The first tick runs unconditionally, so a call made at a multiple still waits a full
        // cycle: at tick 40, tickTo(40) runs 40 ticks to reach 80, while at tick 37 it runs 3
        // ticks to reach 40. Chat from every tick is kept.
        List<String> chat = Game.run("", 1);
        while (Game.get().server.getTickCount() % every != 0) chat = concat(chat, Game.run("", 1));
        return chat;
    }

    static List<String> concat(List<String> a, List<String> b) {
        // Returns a new unmodifiable list holding a's lines followed by b's; tickTo uses it to
        // append each tick's chat.
        return java.util.stream.Stream.concat(a.stream(), b.stream()).toList();
    }

    static int count(Block block, BlockPos from, BlockPos to) {
        int n = 0;
        // betweenClosed includes both corners, so a box from x -210 to -190 covers 21 columns, not
        // 20.
        for (BlockPos p : BlockPos.betweenClosed(from, to)) if (level().getBlockState(p).is(block)) n++;
        return n;
    }

    static boolean awarded(String path) {
        // getOrStartProgress makes an empty progress record when the player has none, so an
        // advancement never touched reads as not done instead of failing.
        var adv = Game.get().server.getAdvancements().get(Tinfoil.id(path));
        return dev().getAdvancements().getOrStartProgress(adv).isDone();
    }

    static Block family(String name) {
        return FamilyBlocks.BLOCKS.get(name).get();
    }

    static CompoundTag stack(String id, int count) {
        CompoundTag s = new CompoundTag();
        s.putString("id", id);
        // The count is written as a byte, so only counts up to 127 pass through the cast
        // unchanged.
        s.putByte("Count", (byte) count);
        return s;
    }

    @Test
    void relicInspectAndList() {
        standAt(-600);
        // With an empty hand and no cache in view, the command answers only with its usage hint.
        assertEquals(List.of("Look at a relic cache or hold a relic artifact."), Game.run("tinfoil relic inspect", 0));
        // A ported crate's cache at eye height three blocks ahead; the crate kept its items in a packed block entity tag.
        CompoundTag items = new CompoundTag();
        ListTag list = new ListTag();
        list.add(stack("minecraft:diamond", 3));
        items.put("Items", list);
        CompoundTag crate = new CompoundTag();
        crate.put("BlockEntityTag", items);
        BlockPos at = new BlockPos(-600, 65, 3);
        level().setBlock(at, ModRegistry.RELIC_CACHE.get().defaultBlockState(), 3);
        ((RelicCacheBlockEntity) level().getBlockEntity(at)).setOrigin(new RelicOrigin("crates:crate", "crates:crate[facing=north]", crate, 3465));
        // A second cache 40 blocks east of the player, out of view but within the list radius; it
        // lets the two list commands below tell radius 4 from radius 0.
        level().setBlock(new BlockPos(-560, 64, 0), ModRegistry.RELIC_CACHE.get().defaultBlockState(), 3);
        // The report prints the cache's saved origin: the source block id, its full state string,
        // the data version and the kept tag as written.
        assertEquals(List.of("relic cache at -600, 65, 3: crates:crate\nstate: crates:crate[facing=north]\ndata version: 3465"
                + "\nnbt: {BlockEntityTag:{Items:[{Count:3b,id:\"minecraft:diamond\"}]}}"), Game.run("tinfoil relic inspect", 0));
        // A held artifact wins over the cache in view.
        dev().setItemInHand(InteractionHand.MAIN_HAND,
                RelicContents.artifact(new RelicOrigin("gone:ingot", "", stack("gone:ingot", 5), 3465)));
        // The artifact carries its own origin, so inspect reads that origin from the held stack
        // and ignores the cache that is still ahead.
        assertEquals(List.of("held artifact: gone:ingot\ndata version: 3465\nnbt: {Count:5b,id:\"gone:ingot\"}"),
                Game.run("tinfoil relic inspect", 0));
        // Caches are counted by chunk. The player at x -600 is in chunk -38 and the second cache
        // at x -560 is in chunk -35, three chunks away, so the default radius 4 finds both; radius
        // 0 keeps only the player's own chunk and its one cache.
        assertEquals(List.of("2 relic caches in 2 chunks (radius 4, loaded chunks only)"), Game.run("tinfoil relic list", 0));
        assertEquals(List.of("1 relic caches in 1 chunks (radius 0, loaded chunks only)"), Game.run("tinfoil relic list 0", 0));
    }

    @Test
    void muralProgressAndReset() {
        standAt(-200);
        // The command reports 467 blocks for the mural carved in front of the player.
        assertEquals(List.of("The mural is carved (467 blocks)."), Game.run("tinfoil mystery place", 0));
        // Six blocks ahead, facing back: the three froglights on its fifth row, a backing layer behind, the centre remembered.
        assertEquals(3, count(Blocks.VERDANT_FROGLIGHT, new BlockPos(-210, 70, 6), new BlockPos(-190, 70, 6)));
        // The backing layer at z 7 fills 21 columns, x -210 to -190, by 11 rows, y 64 to 74, which
        // is 231 blocks.
        assertEquals(21 * 11, count(family("polished_megalith_limestone"), new BlockPos(-210, 64, 7), new BlockPos(-190, 74, 7)));
        // The saved mural data keeps the centre: the player's x, the face layer at z 6 just in
        // front of the backing, and y 69, midway up rows 64 to 74.
        assertEquals(new BlockPos(-200, 69, 6), Mystery.MuralData.get(Game.get().server).pos());
        // Progress is kept as an int under the persisted player tag, so writing 2 there marks two
        // finished steps without playing them.
        dev().getPersistentData().getCompound("PlayerPersisted").putInt("tinfoil_mystery", 2);
        assertEquals(List.of("Dev: 2/4 steps"), Game.run("tinfoil mystery progress Dev", 0));
        // A reset answers with no chat line; the progress query after it shows that it took
        // effect.
        assertEquals(List.of(), Game.run("tinfoil mystery reset Dev", 0));
        assertEquals(List.of("Dev: 0/4 steps"), Game.run("tinfoil mystery progress Dev", 0));
    }

    @Test
    void anomalyCommands() {
        standAt(2000);
        assertEquals(List.of(), Game.run("tinfoil anomaly flyby", 0));
        // The flyby command gives the hatless player static lasting 200 ticks.
        assertEquals(200, dev().getEffect(HatRegistry.signalStatic()).getDuration());
        List<String> circle = Game.run("tinfoil anomaly cropcircle", 0);
        // The circle appears somewhere nearby rather than at a fixed spot, so thatch is counted 80
        // blocks each way around x 2000 in the layers y 63 to 65.
        int thatch = count(family("crop_thatch"), new BlockPos(1920, 63, -80), new BlockPos(2080, 65, 80));
        // The circle's size varies, so the chat line is matched by pattern and thatch is checked
        // only against a lower bound; a failure prints both values.
        assertTrue(thatch > 20 && circle.get(0).matches("A crop circle appeared nearby \\(\\d+ blocks\\)\\."), thatch + " " + circle);
        assertEquals(List.of("The black satellite is in place (163 blocks)."), Game.run("tinfoil anomaly satellite", 0));
        // The satellite's crying obsidian is looked for in a 17 by 17 square at y 82, centred on
        // the player.
        assertTrue(count(Blocks.CRYING_OBSIDIAN, new BlockPos(1992, 82, -8), new BlockPos(2008, 82, 8)) >= 6);
    }

    @Test
    void mysteryStepsAdvance() {
        standAt(100);
        // The reset makes progress count from zero even if an earlier test advanced it.
        Game.run("tinfoil mystery reset Dev", 0);
        Game.run("tinfoil mystery place", 0);
        // By day at the mural nothing happens; at night (day 8: a full moon) the eye opens and a saucer passes.
        level().setDayTime(8 * 24000 + 6000);
        // Day time 8 × 24000 + 6000 = 198000 is noon of day 8, and day 8 mod 8 is moon phase 0,
        // the full moon. Waiting to the next multiple of 40 gives the mod a chance to act by day,
        // and progress staying at 0 shows that it did not.
        tickTo(40);
        assertEquals(List.of("Dev: 0/4 steps"), Game.run("tinfoil mystery progress Dev", 0));
        // Adding 18000 in place of 6000 moves to midnight of the same day, still under the full
        // moon.
        level().setDayTime(8 * 24000 + 18000);
        // The first step both awards an advancement and sends a line of chat; the saucer's pass
        // also leaves static, which is checked next.
        assertEquals(List.of("Dev made the advancement [The Eye Opens]", "The eye opens at night. Something above the peak noticed you."), tickTo(40));
        assertTrue(awarded("dossier/mystery_1") && dev().hasEffect(HatRegistry.signalStatic()));
        // A waterfall within 8 blocks in a thunderstorm: a crop circle is pressed into the fields.
        for (int y = 64; y < 70; y++)
            level().setBlock(new BlockPos(103, y, 0), Blocks.WATER.defaultBlockState().setValue(LiquidBlock.LEVEL, 8), 3);
        // Clear time 0, rain time 6000, raining and thundering together make a thunderstorm. The
        // water column just placed at x 103, three blocks from the player, runs from y 64 to 69,
        // and LEVEL 8 makes it falling water: the waterfall.
        level().setWeatherParameters(0, 6000, true, true);
        assertEquals(List.of("Dev made the advancement [Struck]", "The storm hums in the falls. Look at the fields tomorrow."), tickTo(40));
        // The crop circle is looked for 80 blocks either way of x 100.
        assertTrue(awarded("dossier/mystery_2") && count(family("crop_thatch"), new BlockPos(20, 63, -80), new BlockPos(180, 65, 80)) > 20);
        // The hat on: the numbers of the mural.
        dev().setItemSlot(EquipmentSlot.HEAD, new ItemStack(HatRegistry.TINFOIL_HAT.get()));
        // The hat earns its own goal before the third step. The broadcast numbers are the mural's
        // centre, 100, 69, 6, because the mural was placed at the player's x of 100.
        assertEquals(List.of("Dev reached the goal [They Can't Read Me Now]", "Dev made the advancement [Numbers]",
                "A broadcast, out here? Write the numbers down.", "▮▮ 100 . 69 . 6 ▮▮"), tickTo(40));
        // Full moon, hat on, map in hand at the mural: the Saucer Glider.
        dev().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.FILLED_MAP));
        // It is still the same full-moon night with the hat on, so the filled map in hand
        // completes the fourth step.
        assertEquals(List.of("Dev completed the challenge [They Were Here]", "Full moon. Hat on. Map in hand. They came down."), tickTo(40));
        // The step's reward is looked for in the main inventory list.
        assertTrue(awarded("dossier/mystery_4") && dev().getInventory().items.stream().anyMatch(s -> s.is(MysteryRegistry.SAUCER_GLIDER.get())));
        assertEquals(List.of("Dev: 4/4 steps"), Game.run("tinfoil mystery progress Dev", 0));
        // Clear time 6000 with rain and thunder off ends the storm, so later tests on the shared
        // world run in clear weather.
        level().setWeatherParameters(6000, 0, false, false);
    }

    @Test
    void anomaliesByNightAndDawn() {
        standAt(5000);
        // Both chances are raised to 1.0 so that the night and dawn checks below can expect an
        // anomaly each time.
        TinfoilConfig.FLYBY_CHANCE.set(1.0);
        TinfoilConfig.CROP_CIRCLE_CHANCE.set(1.0);
        // A night flyby gives the hatless static; the hat keeps it off.
        level().setDayTime(18000);
        // Day time 18000 is midnight of day 0; the wait runs to the next 200-tick boundary.
        tickTo(200);
        assertEquals(200, dev().getEffect(HatRegistry.signalStatic()).getDuration());
        // standAt clears the static from the first flyby and takes off nothing new, so the hatted
        // check starts without the effect.
        standAt(5000);
        dev().setItemSlot(EquipmentSlot.HEAD, new ItemStack(HatRegistry.TINFOIL_HAT.get()));
        tickTo(200);
        assertNull(dev().getEffect(HatRegistry.signalStatic()));
        // By day, within 48 blocks of the black satellite, the hatless get static, the hatted don't.
        level().setDayTime(30000);
        // 30000 is 24000 + 6000, noon of day 1. The satellite is placed at the player's spot while
        // the hat is still on, so the player stands well inside the 48-block range.
        Game.run("tinfoil anomaly satellite", 0);
        tickTo(200);
        // Still hatted, so no static is given by day.
        assertNull(dev().getEffect(HatRegistry.signalStatic()));
        // standAt takes the hat off, so the next boundary finds the player bare-headed near the
        // satellite.
        standAt(5000);
        tickTo(200);
        // The satellite's static lasts 240 ticks, longer than a flyby's 200.
        assertEquals(240, dev().getEffect(HatRegistry.signalStatic()).getDuration());
        // At dawn a crop circle appears near the player.
        standAt(5300);
        // 48000 is 2 × 24000, the first tick of day 2, which is dawn.
        level().setDayTime(48000);
        tickTo(200);
        int thatch = count(family("crop_thatch"), new BlockPos(5220, 63, -80), new BlockPos(5380, 65, 80));
        assertTrue(thatch > 20, "thatch " + thatch);
        // The chances are set back after the checks so later tests in this JVM run with these
        // values rather than 1.0.
        TinfoilConfig.FLYBY_CHANCE.set(0.01);
        TinfoilConfig.CROP_CIRCLE_CHANCE.set(0.15);
    }
}
