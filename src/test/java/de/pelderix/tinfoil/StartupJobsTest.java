/*
 * Checks the mod's start-up and its server-side commands against a live game, in the fixed order
 * that @Order sets, because later tests build on earlier state. That state includes the config
 * files and registries from loading, the world folder that the dump and scan write into, the
 * player's inventory, and finally server restarts. Commands go through Game.run on the shared
 * launcher until a test calls restart, which stops the current server and starts a fresh one on a
 * named world. From then on the static game field holds the new launcher, and the local run helper
 * reads that launcher's chat. Config values are set before a restart so the new server starts with
 * them.
 */
package de.pelderix.tinfoil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.pelderix.tinfoil.config.TinfoilConfig;
import de.pelderix.tinfoil.intro.ArrivalSite;
import de.pelderix.tinfoil.intro.Intros;
import de.pelderix.tinfoil.intro.Probe;
import de.pelderix.tinfoil.mystery.Mystery;
import de.pelderix.tinfoil.network.IntroPayloads;
import de.pelderix.tinfoil.registry.ModRegistry;
import de.pelderix.tinfoil.ruin.RuinPatterns;
import de.pelderix.tinfoil.statue.SkinCache;
import de.pelderix.tinfoil.statue.SkinSource;
import de.pelderix.tinfoil.statue.StatueSchemes;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.neoforged.devlaunch.Launcher;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Start-up, server start and stop, and the dump, scan, diagnose and probe commands. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StartupJobsTest {
    /** The running server: Game's until a test below restarts it. */
    static Launcher game;

    static Launcher restart(String world) {
        // The first restart takes over the launcher that Game already holds, so that server is the
        // one stopped.
        if (game == null) game = Game.get();
        game.stop();
        // The new launcher is stored in game, so a later restart stops this one rather than the
        // first.
        return game = Launcher.start(world, true);
    }

    static List<String> run(Launcher g, String command, int ticks) {
        // Remembering the chat size skips everything said before the command; the returned copy
        // holds only the lines from the command and the given ticks, and it does not change as
        // more chat arrives.
        int from = g.chat().size();
        g.runCommand(command);
        for (int i = 0; i < ticks; i++) g.tick();
        return List.copyOf(g.chat().subList(from, g.chat().size()));
    }

    static List<String> tabIds(String tab) {
        CreativeModeTab t = BuiltInRegistries.CREATIVE_MODE_TAB.get(Tinfoil.id(tab));
        // Contents are built with every feature flag and the permission flag on, so items behind
        // either one still appear in the display order.
        t.buildContents(new CreativeModeTab.ItemDisplayParameters(FeatureFlags.REGISTRY.allFlags(), true,
                Game.get().server.registryAccess()));
        // Each shown stack is reduced to its item id's path, without the namespace, in display
        // order.
        return t.getDisplayItems().stream().map(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).getPath()).toList();
    }

    @Test
    @Order(1)
    void theModLoadsItsParts() throws Exception {
        Path config = Game.runFolder().resolve("config");
        // The common config file exists with skin fetching on; the start-up test below turns it
        // off.
        assertTrue(Files.readString(config.resolve("tinfoil-common.toml")).contains("fetchSkins = true"));
        assertTrue(Files.isRegularFile(config.resolve("tinfoil-client.toml")));
        List<Registry<?>> regs = List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM,
                BuiltInRegistries.BLOCK_ENTITY_TYPE, BuiltInRegistries.DATA_COMPONENT_TYPE,
                BuiltInRegistries.ARMOR_MATERIAL, BuiltInRegistries.MOB_EFFECT, BuiltInRegistries.STRUCTURE_TYPE,
                BuiltInRegistries.STRUCTURE_PIECE, BuiltInRegistries.FEATURE, NeoForgeRegistries.ATTACHMENT_TYPES,
                BuiltInRegistries.SOUND_EVENT);
        // Ids pair with the registries above by index, so "relic_cache" appears twice: first as a
        // block, then as a block entity type.
        List<String> ids = List.of("relic_cache", "relic_artifact", "relic_cache", "relic_origin", "foil",
                "signal_static", "ley_falls", "ancient_island", "bonsai", "arrival", "probe.hum");
        for (int i = 0; i < ids.size(); i++)
            assertTrue(regs.get(i).containsKey(Tinfoil.id(ids.get(i))), regs.get(i).key() + " " + ids.get(i));
        // Creative tabs list their sets in sets.json's order; the legacy id resolves to its replacement.
        assertEquals(List.of("relic_cache", "relic_artifact", "foil_sheet", "tinfoil_hat"), tabIds("tinfoil_lore").subList(0, 4));
        assertEquals("atlantean_marble", tabIds("tinfoil").getFirst());
        assertEquals(Blocks.LANTERN, BuiltInRegistries.BLOCK.get(ResourceLocation.parse("additionallanterns:iron_lantern")));
        // Every reload listener read its data folder.
        assertEquals(3, StatueSchemes.INSTANCE.ids().size());
        // Together with the line above, these counts of loaded entries (3 statue schemes, 13 ruin
        // schemes, 2 geoglyph patterns and 4 mystery steps) show that each reload listener found
        // its data.
        assertEquals(13, StatueSchemes.RUINS.ids().size());
        assertEquals(2, RuinPatterns.INSTANCE.ofKind("geoglyph").size());
        assertEquals(4, Mystery.INSTANCE.steps().size());
        assertTrue(Intros.INSTANCE.get(Tinfoil.id("case01")).isPresent());
        PacketDistributor.sendToServer(new IntroPayloads.Ready()); // throws for a payload never registered
    }

    @Test
    @Order(2)
    void dumpRegistriesWritesTheFiles() throws Exception {
        Path dir = Game.runFolder().resolve("world/tinfoil/registries");
        // Biomes are a data-driven registry, so their count comes from the server's registry
        // access and not from the built-in registries.
        int biomes = Game.get().server.registryAccess().registryOrThrow(Registries.BIOME).size();
        // The reply gives each count and the target folder, so any entry added or dropped shows as
        // a mismatch.
        assertEquals(List.of("Wrote " + BuiltInRegistries.BLOCK.size() + " blocks, " + BuiltInRegistries.ITEM.size()
                + " items, " + biomes + " biomes to " + dir), Game.run("tinfoil dump registries", 0));
        JsonObject blocks = JsonParser.parseString(Files.readString(dir.resolve("blocks.json"))).getAsJsonObject();
        // Each block's state properties are dumped with their possible values; the lantern's
        // hanging property lists "true" and then "false".
        assertEquals("[\"true\",\"false\"]", blocks.getAsJsonObject("minecraft:lantern").get("hanging").toString());
        // A block with no state properties dumps as an empty object.
        assertTrue(blocks.getAsJsonObject("tinfoil:relic_cache").isEmpty());
        assertTrue(Files.readString(dir.resolve("block_entity_types.json")).contains("\"tinfoil:relic_cache\""));
        assertTrue(Files.readString(dir.resolve("biomes.json")).contains("\"tinfoil:ley_seam\""));
        // meta.json repeats the same block count that the chat reply gave.
        assertEquals(BuiltInRegistries.BLOCK.size(), JsonParser.parseString(Files.readString(dir.resolve("meta.json")))
                .getAsJsonObject().get("blocks").getAsInt());
    }

    @Test
    @Order(3)
    void scanCountsChunksAndDiagnoseReports() throws Exception {
        ServerLevel level = Game.get().player().serverLevel();
        // The chunks around Dev are loaded, as the player's view loads them.
        for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) level.getChunk(x, z);
        // The loop above loads the nine chunks from -1 to 1 on both axes. The cache and the chest
        // placed here both lie in chunk 0,0.
        level.setBlock(new BlockPos(2, 64, 2), ModRegistry.RELIC_CACHE.get().defaultBlockState(), 3);
        level.setBlock(new BlockPos(3, 64, 2), Blocks.CHEST.defaultBlockState(), 3);
        ((ChestBlockEntity) level.getBlockEntity(new BlockPos(3, 64, 2))).setItem(4, new ItemStack(ModRegistry.RELIC_ARTIFACT.get(), 3));
        // Radius 1 covers 3 × 3 = 9 chunks; the command only queues the scan and answers at once.
        assertEquals(List.of("Scanning 9 chunks..."), Game.run("tinfoil scan 1", 0));
        // Diagnose runs before any tick, so the scan is still waiting and shows as one queued.
        String diagnose = Game.run("tinfoil diagnose", 0).getFirst();
        assertTrue(diagnose.startsWith("Tinfoil 1.0.0 · NeoForge 21.1 (stand-in) · Minecraft 1.21.1 · 3 mods\n"), diagnose);
        assertTrue(diagnose.endsWith("\nscans queued: 1"), diagnose);
        // Two ticks finish the queued scan, and the first new line is its summary. Artifacts are
        // counted per item, so the one stack of 3 in the chest gives 3.
        String done = Game.run("", 2).getFirst();
        assertTrue(done.startsWith("Scan done: 9 chunks, 1 relic caches, 3 relic artifacts in containers. Report: tinfoil/scan-"), done);
        // The expected count for chunk 0,0 is every layer of its 256 columns from the minimum
        // build height up to y 63, plus the cache and the chest at y 64. With a minimum of -64
        // this is 256 × 128 + 2 = 32770.
        long blocks = 256L * (64 - level.getMinBuildHeight()) + 2;
        // The report path is cut from the summary, from "tinfoil/" on, and resolved under the
        // world folder.
        JsonObject report = JsonParser.parseString(Files.readString(Game.runFolder().resolve("world/"
                + done.substring(done.indexOf("tinfoil/"))))).getAsJsonObject();
        assertEquals(blocks, report.getAsJsonArray("details").get(0).getAsJsonObject().get("blocks").getAsLong());
        // With expectations: 7 blocks short in chunk 0,0, and chunk 40,40 never made.
        Files.writeString(Game.runFolder().resolve("world/tinfoil/expected.json"), "{\"dimensions\": {\"minecraft:overworld\": "
                + "{\"chunks\": {\"0,0\": {\"blocks\": " + (blocks + 7) + "}, \"40,40\": {\"blocks\": 1}}}}}");
        // With no radius, the scan reads expected.json and queues the two chunks it lists.
        assertEquals(List.of("Scanning 2 chunks from expected.json..."), Game.run("tinfoil scan", 0));
        // One tick finishes it. Chunk 40,40 was never generated, so only chunk 0,0 is scanned, and
        // it is reported 7 blocks short of the expected count.
        done = Game.run("", 1).getFirst();
        assertTrue(done.startsWith("Scan done: 1 chunks, 1 relic caches, 3 relic artifacts in containers. LOST 7 blocks "
                + "in 1 chunks! 1 expected chunks MISSING on disk! Report: "), done);
    }

    @Test
    @Order(4)
    void probeIsGivenOnceOrOwed() {
        ServerPlayer dev = Game.get().player();
        // clearContent empties the main slots, the armour and the off hand alike.
        dev.getInventory().clearContent();
        assertEquals(List.of("Your pockets aren't empty."), Game.run("tinfoil probe", 0));
        // Exactly one probe arrives on the first request.
        assertTrue(dev.getInventory().countItem(Probe.ITEM.get()) == 1);
        // A player who already holds one is refused.
        assertEquals(List.of("You already have one. One is plenty."), Game.run("tinfoil probe", 0));
        // Full pockets: the probe is owed, and asking again is refused.
        dev.getInventory().clearContent();
        // All 36 main slots and the off hand are filled, so there is nowhere to put the probe.
        for (int i = 0; i < 36; i++) dev.getInventory().setItem(i, new ItemStack(Blocks.STONE));
        dev.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Blocks.STONE));
        String owed = "Your pockets are full. The probe will find you when there's room.";
        // contains is used rather than equals because the full-pockets request may send other
        // lines beside this one.
        assertTrue(Game.run("tinfoil probe", 0).contains(owed));
        assertEquals(0, dev.getInventory().countItem(Probe.ITEM.get()));
        // Asking again while owed answers with that line alone and adds no probe.
        assertEquals(List.of(owed), Game.run("tinfoil probe", 0));
    }

    @Test
    @Order(5)
    void serverStartWarmsSkinsAndBuildsTheCrashSiteOnce() throws Exception {
        // Alice's skin is in the world's cache (made here); Bob's isn't, and fetching is off.
        BufferedImage png = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        // One marked pixel at 0,0 lets the test tell the cached image from any default skin.
        png.setRGB(0, 0, 0xFF123456);
        Path skins = Files.createDirectories(Game.runFolder().resolve("world/tinfoil/skins"));
        ImageIO.write(png, "png", skins.resolve("alice.png").toFile());
        TinfoilConfig.FOUNDERS.set(List.of("Alice", "Bob"));
        TinfoilConfig.FETCH_SKINS.set(false);
        TinfoilConfig.INTRO.set(true);
        Launcher g = restart("world");
        // The cache is warmed off the test thread, so this polls up to 100 times at 50 ms, about 5
        // seconds, until the marked pixel shows.
        for (int i = 0; i < 100 && SkinCache.get("alice").argb()[0] != 0xFF123456; i++) Thread.sleep(50);
        // Lookup ignores case, since "ALICE" reaches the file saved as alice.png.
        assertEquals(0xFF123456, SkinCache.get("ALICE").argb()[0]);
        // With no cached file and fetching off, the unknown name gets the default skin's pixels.
        assertTrue(java.util.Arrays.equals(SkinSource.defaultSkin("").skin().argb(), SkinCache.get("Bob").argb()));
        BlockPos site = ArrivalSite.get(g.server).pos();
        String where = run(g, "tinfoil intro crashsite where", 0).getFirst();
        assertEquals("Crash site at " + site.toShortString() + ", arrivals wake at "
                + ArrivalSite.get(g.server).wake().toShortString(), where);
        // The wreck stands at the site; a second start keeps it as it is and builds none anew.
        ServerLevel level = g.server.overworld();
        List<BlockPos> wreck = new java.util.ArrayList<>();
        // Searches a 17 × 13 × 17 box around the site; immutable() copies each position because
        // betweenClosed reuses one mutable position.
        for (BlockPos p : BlockPos.betweenClosed(site.offset(-8, 0, -8), site.offset(8, 12, 8)))
            if (!level.getBlockState(p).isAir()) wreck.add(p.immutable());
        assertTrue(wreck.size() > 50, "wreck blocks: " + wreck.size());
        // Flag 2 sends the change to clients without neighbour updates. Emptying the wreck lets
        // the second start show whether it builds one again.
        wreck.forEach(p -> level.setBlock(p, Blocks.AIR.defaultBlockState(), 2));
        // Restarting the same world reads the saved site back.
        g = restart("world");
        // The reply is unchanged, so the site was kept and not picked anew.
        assertEquals(List.of(where), run(g, "tinfoil intro crashsite where", 0));
        ServerLevel again = g.server.overworld();
        // Every former wreck position is still air, so nothing was rebuilt.
        assertTrue(wreck.stream().allMatch(p -> again.getBlockState(p).isAir()));
    }

    @Test
    @Order(6)
    void ticksRunTheQueuesAndStopClearsThem() {
        // Statues are placed 64 blocks a tick; a scan of radius 64 takes 2081 ticks.
        TinfoilConfig.BLOCKS_PER_TICK.set(64);
        // The rate is set before the restart so the new server places 64 blocks per tick.
        Launcher g = restart("world");
        g.runCommand("tinfoil statue place Alice");
        // Ticks up to 100 times until the statue's "Queued" line appears, since the skin loads
        // off-thread.
        for (int i = 0; i < 100 && g.chat().stream().noneMatch(l -> l.startsWith("Queued ")); i++) g.tick();
        // The count is the second word of "Queued N blocks for ...".
        int queued = Integer.parseInt(g.chat().getLast().split(" ")[1]);
        // The scan is queued with a single tick, so it is still pending when diagnose runs.
        run(g, "tinfoil scan 64", 1);
        // Each tick since the statue was queued placed 64 of its blocks.
        String diagnose = run(g, "tinfoil diagnose", 0).getFirst();
        // (?s) lets .* cross line breaks, so the regex picks the number just before " blocks
        // queued" anywhere in the multi-line report.
        int pending = Integer.parseInt(diagnose.replaceAll("(?s).*, (\\d+) blocks queued.*", "$1"));
        // Pending above 0 means placing has not finished, pending below queued means it has
        // started, and a difference that is a multiple of 64 shows that each tick placed exactly
        // 64 blocks.
        assertTrue(pending > 0 && pending < queued && (queued - pending) % 64 == 0, diagnose);
        assertTrue(diagnose.endsWith("scans queued: 1"), diagnose);
        // A second server in this JVM, on another world, inherits neither queue nor Alice's cached skin.
        g = restart("other");
        // Starting on a different world folder shows that stopping the server emptied both queues.
        diagnose = run(g, "tinfoil diagnose", 0).getFirst();
        assertTrue(diagnose.contains(", 0 blocks queued\n") && diagnose.endsWith("scans queued: 0"), diagnose);
        // The new world has no cached file for the name, so the marked pixel from the first world
        // does not come back.
        assertNotEquals(0xFF123456, SkinCache.get("Alice").argb()[0]);
    }
}
