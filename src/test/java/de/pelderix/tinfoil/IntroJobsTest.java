/*
 * Prepares an old-format world before the mod loads: a config with islands and the intro turned
 * on, a fold mask, a hand-built chunk and a saved player file. The ordered tests then check
 * upgrading at login and on chunk load, the intro and arrival, the probe, and the intro commands.
 * Two tests stop the world and start it again, and the new launcher is kept in game, so every
 * helper that goes through game() follows it. Each chat helper returns only the lines added
 * between its start and end.
 */
package de.pelderix.tinfoil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.pelderix.tinfoil.intro.ArrivalSite;
import de.pelderix.tinfoil.intro.IntroService;
import de.pelderix.tinfoil.intro.Probe;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.ByteArrayTag;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.devlaunch.Launcher;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The intro, the arrival and the probe, on a world ported from an old version: Dev's saved
 * inventory is full and holds an old relic, and a saved chunk holds old items and an old block id.
 * The tests run in order on that one world.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class IntroJobsTest {
    /** The running game: Game's until the world is started a second time. */
    static Launcher game;

    @BeforeAll
    static void oldWorld() throws Exception {
        // A fresh run folder of its own, so this world is separate from the one the other test
        // classes use.
        Path run = Files.createTempDirectory("tinfoil-intro");
        Files.createDirectories(run.resolve("config"));
        Files.writeString(run.resolve("config/tinfoil-common.toml"),
                "[islands]\nenabled = true\n[intro]\nenabled = true\nstarterItems = [\"minecraft:compass\"]\n");
        Path world = run.resolve("world");
        Files.createDirectories(world.resolve("tinfoil/masks"));
        // The mask file is named after the overworld's id and covers chunk 20, 20, which the probe
        // test later treats as the fold's edge.
        Files.writeString(world.resolve("tinfoil/masks/minecraft__overworld.json"), "{\"chunks\": [[20, 20]]}");

        // Chunk 20,20 as the porter left it: stone below y 64, a chest at 322 64 322 and an old
        // lantern block next to it; in the chest two unopened relics and an old item id.
        byte[] cells = new byte[4096];
        // The values are palette indexes. Index 2 * 16 + 2 is x 2, z 2 of the section's bottom
        // layer, i.e. 322, 64, 322, where the chest entity is; the next index is x 323, the old
        // lantern.
        cells[2 * 16 + 2] = 1;
        cells[2 * 16 + 3] = 2;
        ListTag palette = list(tag("Name", "minecraft:air"), tag("Name", "minecraft:chest"),
                tag("Name", "additionallanterns:iron_lantern"));
        CompoundTag grass = tag("display", tag("Name", "{\"text\":\"Old lawn\"}"));
        CompoundTag chest = tag("id", "minecraft:chest", "x", 322, "y", 64, "z", 322, "Items", list(
                relic(0, old("additionallanterns:iron_lantern", 5, null)), relic(1, old("minecraft:grass", 3, grass)),
                slot(2, "additionallanterns:iron_lantern", 2)));
        // Section 3 has a one-entry palette and no data, so all of y 48..63 is stone. Section 4
        // starts at y 64 and holds the chest and lantern.
        CompoundTag chunk = tag("xPos", 20, "zPos", 20, "block_entities", list(chest), "sections", list(
                tag("Y", (byte) 3, "block_states", tag("palette", list(tag("Name", "minecraft:stone")))),
                tag("Y", (byte) 4, "block_states", tag("palette", palette, "data", new ByteArrayTag(cells)))));
        Files.createDirectories(world.resolve("chunks"));
        // Written compressed as chunks/c.20.20.dat in the world folder.
        NbtIo.writeCompressed(chunk, world.resolve("chunks/c.20.20.dat"));

        // Dev's saved player: an old sword relic in slot 0, every other slot and the off hand full.
        ListTag inventory = list(relic(0, old("minecraft:iron_sword", 1, tag("Damage", 5))), slot(150, "minecraft:dirt", 64));
        for (int i = 1; i < 36; i++) inventory.add(slot(i, "minecraft:dirt", 64));
        Files.createDirectories(world.resolve("playerdata"));
        // The UUID derived from "OfflinePlayer:Dev" is the one an offline-mode server uses to name
        // Dev's player file.
        UUID id = UUID.nameUUIDFromBytes("OfflinePlayer:Dev".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        NbtIo.writeCompressed(tag("Inventory", inventory), world.resolve("playerdata/" + id + ".dat"));

        // Loaded only after every file exists, so the mod finds the old world on its first start.
        Launcher.loadMod(run, Dist.CLIENT, true);
    }

    /** A compound of key, value pairs (strings, ints, bytes or tags). */
    static CompoundTag tag(Object... kv) {
        CompoundTag t = new CompoundTag();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v != null) t.put((String) kv[i], v instanceof String s ? StringTag.valueOf(s)
                    : v instanceof Integer n ? IntTag.valueOf(n) : v instanceof Byte b ? ByteTag.valueOf(b) : (Tag) v);
        }
        return t;
    }

    static ListTag list(CompoundTag... tags) {
        ListTag l = new ListTag();
        l.addAll(List.of(tags));
        return l;
    }

    /** A stack in the 1.20.1 form: byte Count, the item's data under tag. */
    static CompoundTag old(String id, int count, CompoundTag data) {
        return tag("id", id, "Count", (byte) count, "tag", data);
    }

    /**
     * A current-format slot entry: byte Slot, item id and int count.
     */
    static CompoundTag slot(int slot, String id, int count) {
        return tag("Slot", (byte) slot, "id", id, "count", count);
    }

    /** A relic artifact still holding its unopened old stack. */
    static CompoundTag relic(int slot, CompoundTag oldStack) {
        CompoundTag t = slot(slot, "tinfoil:relic_artifact", 1);
        t.put("components", tag("tinfoil:relic_origin", tag("id", oldStack.getString("id"), "data", oldStack)));
        return t;
    }

    /**
     * Before the first restart, game is null and this falls back to the shared Game launcher.
     */
    static Launcher game() {
        return game != null ? game : Game.get();
    }

    /** Does something in the game; the chat lines that came back meanwhile. */
    static List<String> lines(Runnable action) {
        int from = game().chat().size();
        action.run();
        return List.copyOf(game().chat().subList(from, game().chat().size()));
    }

    static List<String> tick(int ticks) {
        return lines(() -> { for (int i = 0; i < ticks; i++) game().tick(); });
    }

    /**
     * Unlike Game.run, this does not tick after the command.
     */
    static List<String> run(String command) {
        return lines(() -> game().runCommand(command));
    }

    /**
     * Uses whatever is in the main hand, so the caller must select the probe first.
     */
    static List<String> useProbe(ServerPlayer dev) {
        return lines(() -> dev.getMainHandItem().use(dev.serverLevel(), dev, InteractionHand.MAIN_HAND));
    }

    /**
     * Formats as count and registry id, e.g. "5 minecraft:lantern".
     */
    static String id(ItemStack stack) {
        return stack.getCount() + " " + BuiltInRegistries.ITEM.getKey(stack.getItem());
    }

    @Test
    @Order(1)
    void anOldWorldIsUpgradedAtLoginAndAsItsChunksLoad() {
        ServerPlayer dev = game().player();
        // The relic opened at login into the wrapped stack, keeping its old Damage of 5.
        ItemStack sword = dev.getInventory().getItem(0);
        assertTrue(sword.is(Items.IRON_SWORD) && sword.getDamageValue() == 5, "the relic opened at login: " + sword);

        ServerLevel level = dev.serverLevel();
        // Loading chunk 20, 20 is what upgrades its saved chest and blocks.
        level.getChunk(20, 20);
        ChestBlockEntity chest = (ChestBlockEntity) level.getBlockEntity(new BlockPos(322, 64, 322));
        assertEquals("5 minecraft:lantern", id(chest.getItem(0)), "an old id inside a relic is remapped");
        assertEquals("3 minecraft:short_grass", id(chest.getItem(1)), "the data fixer renamed the old grass");
        assertEquals("Old lawn", chest.getItem(1).get(DataComponents.CUSTOM_NAME).getString());
        assertEquals("2 minecraft:lantern", id(chest.getItem(2)), "an old item id is aliased");
        assertTrue(level.getBlockState(new BlockPos(323, 64, 322)).is(Blocks.LANTERN), "an old block id is aliased");
    }

    @Test
    @Order(2)
    void aFirstJoinPlaysTheIntroThenArrivesAndTheNextStartDoesNot() throws Exception {
        ServerPlayer dev = game().player();
        Minecraft mc = Minecraft.getInstance();
        // Chat lines from here on are checked after the arrival.
        int from = game().chat().size();
        boolean spectator = false, hudHidden = false;
        double cameraTop = 0;
        // The client plays by the clock; the server would give up after 2400 ticks, so ending
        // sooner means the client's Done came back.
        int ticks = 0;
        // Runs at least 3 ticks so the intro has started, then stops once it ends or after 2000
        // ticks. The 50 ms sleep paces real time because the client plays by the clock.
        for (; ticks < 2000 && (ticks < 3 || IntroService.running(dev)); ticks++) {
            game().tick();
            // Each flag is OR-ed over every tick, so seeing spectator mode or a hidden HUD at any
            // moment counts.
            spectator |= dev.isSpectator();
            hudHidden |= mc.options.hideGui;
            cameraTop = Math.max(cameraTop, mc.player.getY());
            Thread.sleep(50);
        }
        assertTrue(ticks < 2000 && spectator && hudHidden, "played as spectator without the HUD, in " + ticks + " ticks");
        assertTrue(cameraTop > 100, "the camera flew over the spawn: " + cameraTop);
        assertEquals(GameType.SURVIVAL, dev.gameMode.getGameModeForPlayer());
        assertEquals(ArrivalSite.get(dev.server).wake(), dev.blockPosition(), "woke at the crash site");
        assertFalse(mc.options.hideGui);

        // Then the arrival: the case file opens, and the probe and the starter compass wait for room.
        tick(60);
        // Frees two slots in the full inventory, so the held item and the probe can be delivered
        // within the next 80 ticks.
        dev.getInventory().setItem(1, ItemStack.EMPTY);
        dev.getInventory().setItem(2, ItemStack.EMPTY);
        tick(80);
        List<String> chat = game().chat().subList(from, game().chat().size());
        for (String line : List.of("[RADIO] Agent. Use the probe. It knows where to go. We'd like to know how.",
                "[RADIO] Your pockets are full. The probe will find you when there's room.",
                "[RADIO] Your pockets are full. 1 of your things are being held; they'll find you when there's room.",
                "Something hums in your pocket that wasn't there a moment ago.",
                "[RADIO] The things held for you are back in your pockets. Nothing was taken. Officially."))
            assertTrue(chat.contains(line), line + " in " + chat);
        assertTrue(Probe.has(dev) && dev.getInventory().hasAnyMatching(s -> s.is(Items.COMPASS)), "probe and compass delivered");

        game().stop();
        // A second start of the same world; storing the launcher in game moves every helper over
        // to it.
        game = Launcher.start("world", true);
        tick(5);
        assertFalse(IntroService.running(game.player()) || game.player().isSpectator(), "no second intro");
    }

    @Test
    @Order(3)
    void theProbePointsOnAndComesBackAfterDeath() {
        ServerPlayer dev = game().player();
        while (!dev.getMainHandItem().is(Probe.ITEM.get())) dev.getInventory().selected++;
        // The first use points at the fold and starts the probe's cooldown.
        assertEquals(List.of("The probe hums toward the edge of the fold."), useProbe(dev));
        assertTrue(dev.getCooldowns().isOnCooldown(Probe.ITEM.get()));

        // Standing in the fold's edge chunk closes that case; once the cooldown is over the probe moves on.
        dev.teleportTo(328.5, 64, 328.5);
        // 200 ticks cover both the case closing and the cooldown ending, so the next use gives a
        // new target.
        assertTrue(tick(200).contains("[RADIO] The cliffs aren't natural. Note it. Don't photograph it."));
        assertEquals(List.of("The probe hums toward a giant."), useProbe(dev));

        dev.die(new DamageSource("generic", null, null));
        AABB around = new AABB(dev.blockPosition()).inflate(4);
        List<ItemEntity> drops = dev.serverLevel().getEntitiesOfClass(ItemEntity.class, around);
        // The full inventory of dirt must drop something, which shows the drop check is working,
        // yet the probe must be absent from those drops.
        assertFalse(drops.isEmpty() || drops.stream().anyMatch(e -> e.getItem().is(Probe.ITEM.get())), "the probe never drops");
        game().respawn();
        ServerPlayer back = game().player();
        // Respawn creates a new player object; the probe and the seen cases must carry over to it.
        assertTrue(back != dev && Probe.has(back), "given back on respawn");
        assertTrue(IntroService.data(back).hasSeen("tinfoil:case01"), "the arrival state was kept");
    }

    @Test
    @Order(4)
    void theIntroCommandsPlayReplayResetAndMoveTheCrashSite() throws Exception {
        ServerPlayer dev = game().player();
        assertEquals(List.of("Couldn't play tinfoil:nope (unknown, nothing resolved, or already playing)"),
                run("tinfoil intro play Dev tinfoil:nope"));
        dev.teleportTo(200.5, 64, 0.5);
        // The crash site is built at Dev's floored position, 200, 64, 0.
        List<String> built = run("tinfoil intro crashsite here");
        ArrivalSite site = ArrivalSite.get(dev.server);
        assertEquals(new BlockPos(200, 64, 0), site.pos());
        assertEquals(List.of("Crash site built here; arrivals wake at " + site.wake().toShortString()), built);
        assertEquals(List.of("Crash site at 200, 64, 0, arrivals wake at " + site.wake().toShortString()),
                run("tinfoil intro crashsite where"));
        // Moving builds a new site and leaves the old wreck standing, as the message says.
        String moved = run("tinfoil intro crashsite move").get(0);
        assertTrue(moved.startsWith("Crash site moved to " + ArrivalSite.get(dev.server).pos().toShortString())
                && moved.endsWith("The old wreck at 200, 64, 0 is still there."), moved);

        // A replay, skipped by holding jump: Dev is put back where it started, nothing is given.
        dev.teleportTo(100.5, 64, 0.5);
        // The total item count, compared after the skip to show the replay gave nothing.
        int items = dev.getInventory().items.stream().mapToInt(ItemStack::getCount).sum();
        assertEquals(List.of(), run("tinfoil intro replay"));
        tick(2);
        assertTrue(dev.isSpectator());
        // Previewing is refused while the replay is playing.
        assertEquals(List.of("Couldn't preview tinfoil:case01"), run("tinfoil intro preview"));
        // Holding jump skips the replay; the loop ends when it stops or after 200 ticks.
        Minecraft.getInstance().options.keyJump.setDown(true);
        for (int i = 0; i < 200 && IntroService.running(dev); i++) {
            game().tick();
            Thread.sleep(50);
        }
        Minecraft.getInstance().options.keyJump.setDown(false);
        assertFalse(IntroService.running(dev) || dev.isSpectator());
        // Dev's exact position from before the replay is restored.
        assertEquals(new net.minecraft.world.phys.Vec3(100.5, 64, 0.5), dev.position());
        assertEquals(items, dev.getInventory().items.stream().mapToInt(ItemStack::getCount).sum());

        // Reset clears what Dev has seen, so the restart below plays the intro again.
        assertEquals(List.of("Dev will see the intro on their next join."), run("tinfoil intro reset Dev"));
        game().stop();
        game = Launcher.start("world", true);
        tick(3);
        assertTrue(IntroService.running(game.player()), "the intro plays again at the next join");
    }
}
