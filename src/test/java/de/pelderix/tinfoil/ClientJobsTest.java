/*
 * Exercises the mod's client side inside the shared game run in client mode: an autorun plan and
 * its filmed cinematic, the intro with its captions, captures and skipping, the compass near a
 * bermuda stone, tooltips, colours, signs, the config screen, board string rendering and the data
 * generators. Files written in @BeforeAll put the plan, a film path and a capture folder in place
 * before the first tick. The autorun test carries the only @Order, so JUnit runs it before the
 * unordered tests. Client state is read through Minecraft.getInstance() and server state through
 * the shared Launcher. Fake GuiGraphics and VertexConsumer objects record what is drawn, so it can
 * be compared as text or as coordinates.
 */
package de.pelderix.tinfoil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import de.pelderix.tinfoil.block.LeyCrystal;
import de.pelderix.tinfoil.board.ConspiracyBoardBlock;
import de.pelderix.tinfoil.board.ConspiracyBoardBlockEntity;
import de.pelderix.tinfoil.client.Cinematic;
import de.pelderix.tinfoil.config.TinfoilClientConfig;
import de.pelderix.tinfoil.intro.IntroService;
import de.pelderix.tinfoil.registry.BoardRegistry;
import de.pelderix.tinfoil.registry.LeyWood;
import de.pelderix.tinfoil.registry.ModRegistry;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.devlaunch.Launcher;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** The client's jobs, run in the launcher's client mode; the Autorun plan is there before the first tick. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ClientJobsTest {
    /**
     * The shared game's run folder, set once in files() and read by the tests when they look for
     * frames and captures.
     */
    static Path run;

    @BeforeAll
    static void files() throws IOException {
        run = Game.runFolder();
        Files.createDirectories(run.resolve("tinfoil/film"));
        // intro_capture names the folder the intro writes its screenshots to; the intro test looks
        // for shots/intro_00N.png there.
        Files.writeString(run.resolve("tinfoil/intro_capture"), run.resolve("shots").toString());
        // The plan starts at once and runs live: a command, an anchor at column 40, -24, a
        // teleport relative to that anchor, then the film. Live keeps watching the queue folder
        // afterwards, which the first test uses.
        Files.writeString(run.resolve("tinfoil/autorun.json"), """
                {"delaySeconds": 0, "live": true, "steps": [
                  {"cmd": "tinfoil intro crashsite where", "wait": 0},
                  {"anchorAt": [40, -24], "wait": 0},
                  {"tpAnchor": [0, 5, 10], "wait": 0},
                  {"cinematic": "film/path.json", "wait": 0}]}""");
        // Two keys one second apart at 4 fps, relative to the anchor: the camera moves 8 blocks
        // along x and turns from yaw 0 to 90, giving frames 0 to 4.
        Files.writeString(run.resolve("tinfoil/film/path.json"), """
                {"fps": 4, "settle": 0, "relative": true, "keys": [
                  {"t": 0, "x": 0, "y": 10, "z": 0, "yaw": 0, "pitch": 30},
                  {"t": 1, "x": 8, "y": 10, "z": 0, "yaw": 90, "pitch": 30}]}""");
    }

    /** Ticks, about 20 a second, until done holds or the ticks run out; true if it held. A busy
     *  machine only makes this slower: the bound is a count of ticks, not a time. */
    static boolean tickUntil(BooleanSupplier done, int ticks) throws InterruptedException {
        // done is checked before each tick, so a condition that already holds costs no tick; the
        // 50 ms sleep matters because the intro plays by the clock, not by ticks.
        for (int i = 0; i < ticks && !done.getAsBoolean(); i++) {
            Game.get().tick();
            Thread.sleep(50);
        }
        // Checked once more after the loop, so a condition met on the last tick still counts.
        return done.getAsBoolean();
    }

    /** Draws the layer afresh into drawn and tests what it shows. */
    static boolean shows(LayeredDraw.Layer layer, GuiGraphics screen, List<String> drawn, Predicate<List<String>> test) {
        // Clearing first leaves only what this render drew, not text from earlier renders.
        drawn.clear();
        // DeltaTracker.ZERO renders with no partial-tick offset.
        layer.render(screen, DeltaTracker.ZERO);
        return test.test(drawn);
    }

    static IEventBus modBus() {
        // The mod's own event bus; tests post registration events on it again and read back what
        // the mod registered.
        return ModList.get().getModContainerById("tinfoil").orElseThrow().getEventBus();
    }

    @Test
    @Order(1)
    void autorunPlanRunsItsCommandsAndFilmsTheCinematic() throws Exception {
        Launcher g = Game.get();
        boolean filmed = false;
        // Ticks until the cinematic has been seen running and has then stopped, or for 100 ticks;
        // if it never starts, filmed stays false and all 100 ticks run.
        for (int i = 0; i < 100 && !(filmed && !Cinematic.running()); i++) {
            g.tick();
            filmed |= Cinematic.running();
        }
        // Anchor: the surface at 40, -24 is y 64; the spline is relative to its block's middle.
        LocalPlayer cam = Minecraft.getInstance().player;
        // The anchor column's middle is (40.5, 64, -23.5) and the last key adds (8, 10, 0), so the
        // camera ends at (48.5, 74, -23.5).
        assertEquals(new Vec3(48.5, 74, -23.5), cam.position(), "the camera ends on the last key");
        assertEquals(90f, cam.getYRot());
        // At 4 fps the keys at t 0 and t 1 give five frames, numbered 0 to 4, so frame 5 must not
        // exist.
        for (int f = 0; f <= 4; f++)
            assertTrue(Files.isRegularFile(run.resolve("tinfoil/film/frames/frame_0000" + f + ".png")), "frame " + f);
        assertFalse(Files.exists(run.resolve("tinfoil/film/frames/frame_00005.png")), "1 s at 4 fps: frames 0..4");
        // One more tick lets the finished plan be moved to autorun.done.json.
        g.tick();
        assertTrue(Files.isRegularFile(run.resolve("tinfoil/autorun.done.json")), "the plan is moved aside");
        assertTrue(g.chat().contains("No crash site yet."), g.chat().toString());
        // tpAnchor (0, 5, 10) from the anchor middle (40.5, 64, -23.5) gives 40.5, 69.0, -13.5.
        assertTrue(g.chat().contains("Teleported Dev to 40.5, 69.0, -13.5"), g.chat().toString());

        // Live mode: a plan dropped into the queue runs, then moves to queue/done.
        Files.createDirectories(run.resolve("tinfoil/queue"));
        Files.writeString(run.resolve("tinfoil/queue/01.json"), "{\"steps\": [{\"cmd\": \"tp @s 3 70 4\", \"wait\": 0}]}");
        // Allows up to 200 ticks for the queue to pick up 01.json, run it and move it to
        // queue/done.
        assertTrue(tickUntil(() -> Files.isRegularFile(run.resolve("tinfoil/queue/done/01.json")), 200));
        // tp to 3 70 4 puts the player in the middle of that block in x and z.
        assertEquals(new Vec3(3.5, 70, 4.5), g.player().position());
    }

    @Test
    void introPlaysItsPathAndCaptionsCapturesAndSkips() throws Exception {
        Launcher g = Game.get();
        ServerPlayer dev = g.player();
        Vec3 before = dev.position();
        GameType mode = dev.gameMode.getGameModeForPlayer();
        Minecraft mc = Minecraft.getInstance();
        List<String> drawn = new ArrayList<>();
        // A screen that records each string instead of drawing it; both the String and the
        // Component overloads are caught, so every caption can be read back as text.
        GuiGraphics screen = new GuiGraphics(854, 480) {
            @Override
            public int drawString(Font font, String text, int x, int y, int colour, boolean shadow) {
                drawn.add(text);
                return 0;
            }

            @Override
            public int drawString(Font font, Component text, int x, int y, int colour, boolean shadow) {
                drawn.add(text.getString());
                return 0;
            }
        };
        // Posting the layer registration again is how the test gets the mod's intro layer by id.
        var layer = modBus().post(new RegisterGuiLayersEvent()).getLayers().get(Tinfoil.id("intro"));
        g.runCommand("tinfoil intro preview");
        List<String> captions = List.of("RADIO · CASE FILE TF-01", "INCIDENT REPORT TF-01. Eyes only.");
        // The client plays by the clock: shot 0's captions are typed out about 2 s in.
        assertTrue(tickUntil(() -> shows(layer, screen, drawn, captions::equals), 200), drawn.toString());
        // While the intro runs, the GUI is hidden.
        assertTrue(IntroService.running(dev) && mc.options.hideGui);
        // Shot 0 of case01: straight down over the spawn block (0, 64, 0), 40 to 44 blocks up in 4 s;
        // the server only jumps the player to the shot's start, 40 up.
        LocalPlayer cam = mc.player;
        // The spawn block's middle is (0.5, 64, 0.5); 40 to 44 up is y 104 to 108, and about 2 s
        // into the 4 s shot puts it near 106.
        assertEquals(0.5, cam.getX());
        assertEquals(0.5, cam.getZ());
        assertTrue(cam.getY() > 105 && cam.getY() < 108, "y " + cam.getY());
        // Pitch 90 looks straight down.
        assertEquals(90f, cam.getXRot());

        // Past 3 s, holding jump for a second skips: the server puts the player back.
        assertTrue(tickUntil(() -> shows(layer, screen, drawn, d -> d.contains("hold Space to skip")), 200), drawn.toString());
        // Jump is held over the ticks until the intro stops, then let go so later tests are not
        // left holding it.
        mc.options.keyJump.setDown(true);
        tickUntil(() -> !IntroService.running(dev), 200);
        mc.options.keyJump.setDown(false);
        assertFalse(IntroService.running(dev), "skipped");
        assertFalse(mc.options.hideGui);
        // Skipping restores the position and game mode saved before the preview.
        assertEquals(before, dev.position());
        assertEquals(mode, dev.gameMode.getGameModeForPlayer());
        // One capture per second of play, intro_000 to intro_003, each given up to 20 ticks to
        // appear.
        for (int s = 0; s <= 3; s++) {
            Path shot = run.resolve("shots/intro_00" + s + ".png");
            assertTrue(tickUntil(() -> Files.isRegularFile(shot), 20), "capture of second " + s);
        }
    }

    @Test
    void bermudaStoneSpinsTheCompass() throws Exception {
        Launcher g = Game.get();
        Minecraft mc = Minecraft.getInstance();
        // Puts the player at 200 64 200, three blocks from the stone placed next.
        g.runCommand("tp @s 200 64 200");
        g.tick();
        // Reads the compass's angle item property as the client computes it.
        var angle = ItemProperties.getProperty(new ItemStack(Items.COMPASS), ResourceLocation.withDefaultNamespace("angle"));
        // plain is the angle with no stone nearby, kept to compare against later.
        float plain = angle.call(new ItemStack(Items.COMPASS), mc.level, mc.player, 0);
        // UPDATE_ALL sends the change to the client, where the property reads it.
        g.server.overworld().setBlock(new BlockPos(203, 64, 200),
                BuiltInRegistries.BLOCK.get(Tinfoil.id("bermuda_stone")).defaultBlockState(), Block.UPDATE_ALL);
        // The ticks let the client receive the new block before the angle is sampled.
        for (int i = 0; i < 20; i++) g.tick();
        // No tick runs between reading the time and calling the property, so both see the same
        // game time.
        long t = mc.level.getGameTime();
        // One turn per 40 ticks with a wobble, clamped to 0..1 as every compass property is.
        float spin = Math.clamp((float) ((t % 40) / 40.0 + Math.sin(t * 0.7) * 0.05) % 1.0f, 0f, 1f);
        assertEquals(spin, angle.call(new ItemStack(Items.COMPASS), mc.level, mc.player, 0));
        assertNotEquals(plain, spin);
        // With the option off the vanilla angle comes back; it is set back to true afterwards for
        // later tests.
        TinfoilClientConfig.BERMUDA_COMPASS.set(false);
        assertEquals(plain, angle.call(new ItemStack(Items.COMPASS), mc.level, mc.player, 0), "option off: vanilla");
        TinfoilClientConfig.BERMUDA_COMPASS.set(true);
    }

    @Test
    void tooltipsTintsSignsConfigScreenAndBoardStrings() {
        Launcher g = Game.get();
        // The tooltip handler puts the block's line between the two placeholder lines; vanilla
        // stone gets nothing added.
        assertEquals(List.of("name", "Salt in the veins. It remembers the tide.", "more"), tooltip("atlantean_marble_stairs"));
        // The tiles have no line of their own, so the line of their set is used.
        assertEquals("The city of gold was never lost. Just moved.", tooltip("eldorado_tiles").get(1), "set fallback");
        assertEquals(List.of("name", "more"), tooltip("minecraft:stone"));

        var block = ModRegistry.LEY_CRYSTAL_CLUSTER.get();
        // Colour handlers are reached by posting the registration event again; the result includes
        // a full alpha byte.
        assertEquals(0xFFA77BFF, modBus().post(new RegisterColorHandlersEvent.Block()).getColors().get(block)
                .getColor(block.defaultBlockState().setValue(LeyCrystal.HUE, LeyCrystal.Hue.VIOLET), null, BlockPos.ZERO, 0));
        assertEquals(0xFFFF6F9C, modBus().post(new RegisterColorHandlersEvent.Item()).getColors().get(block.asItem())
                .getColor(LeyCrystal.stack(block, LeyCrystal.Hue.ROSE), 0));

        assertEquals(Tinfoil.id("entity/signs/ley"), Sheets.getSignMaterial(LeyWood.TYPE).texture());

        ModContainer mod = ModList.get().getModContainerById("tinfoil").orElseThrow();
        // The mod must offer a config screen factory that builds NeoForge's ConfigurationScreen.
        assertInstanceOf(ConfigurationScreen.class, mod.getCustomExtension(IConfigScreenFactory.class).orElseThrow()
                .createScreen(Minecraft.getInstance(), null));
        for (ModConfig config : mod.getConfigs()) {
            // Only client configs are checked; each path part of each value needs a label under
            // tinfoil.configuration.
            if (config.getType() != ModConfig.Type.CLIENT) continue;
            for (ModConfigSpec.ConfigValue<?> v : config.getSpec().getValues())
                for (String part : v.getPath())
                    assertTrue(I18n.exists("tinfoil.configuration." + part), "label of " + v.getPath());
        }

        // Board strings: slot 0 of one board to slot 3 of the board two blocks east.
        ServerLevel level = g.server.overworld();
        BlockPos a = new BlockPos(300, 70, 300), b = a.east(2);
        ConspiracyBoardBlockEntity from = board(level, a), to = board(level, b);
        from.pin(0, new ItemStack(Items.PAPER));
        to.pin(3, new ItemStack(Items.MAP));
        // The link from slot 0 to slot 3 of the board at b must be accepted.
        assertTrue(from.link(0, b, 3));
        List<Vec3> ends = new ArrayList<>();
        // A sink that keeps only vertex positions; the renderer's colour and normal calls are
        // ignored.
        VertexConsumer lines = new VertexConsumer() {
            public VertexConsumer addVertex(float x, float y, float z) { ends.add(new Vec3(x, y, z)); return this; }
            public VertexConsumer setColor(int r, int gr, int bl, int al) { return this; }
            public VertexConsumer setNormal(float x, float y, float z) { return this; }
        };
        @SuppressWarnings("unchecked")
        var renderer = (BlockEntityRenderer<ConspiracyBoardBlockEntity>) modBus().post(new EntityRenderersEvent.RegisterRenderers())
                .getBlockEntityRenderers().get(BoardRegistry.BOARD_BE.get()).create(new BlockEntityRendererProvider.Context());
        // Every render type maps to the same recording sink.
        renderer.render(from, 0, new PoseStack(), type -> lines, 0, 0);
        // String ends in the board's local space: slot 0 at (0.75, 0.75) on this board, slot 3 at
        // (2.25, 0.25) two blocks east, both at depth 0.92; the float literal makes the expected
        // depth match the float the renderer passes.
        assertEquals(List.of(new Vec3(0.75, 0.75, 0.92f), new Vec3(2.25, 0.25, 0.92f)), ends);
    }

    static ConspiracyBoardBlockEntity board(ServerLevel level, BlockPos pos) {
        // The stone goes in first, on the south side, so the board is set next to a solid block.
        level.setBlock(pos.south(), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(pos, BoardRegistry.BOARD.get().defaultBlockState(), Block.UPDATE_ALL);
        return (ConspiracyBoardBlockEntity) level.getBlockEntity(pos);
    }

    static List<String> tooltip(String id) {
        // An id with a namespace is parsed as given; a bare id gets the mod's namespace.
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(id.contains(":") ? ResourceLocation.parse(id) : Tinfoil.id(id)));
        // The two placeholder lines show where the handler inserts its text.
        List<Component> lines = new ArrayList<>(List.of(Component.literal("name"), Component.literal("more")));
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(stack, Minecraft.getInstance().player, lines));
        return lines.stream().map(Component::getString).toList();
    }

    @Test
    void dataGeneratorsWriteTheFamilyAndCaseFileData(@TempDir Path out) throws Exception {
        Game.get();
        // Runs the data generators into the temporary folder.
        Launcher.runData(out, List.of());
        Path assets = out.resolve("assets/tinfoil"), data = out.resolve("data/tinfoil");
        JsonObject states = json(assets.resolve("blockstates/atlantean_marble_stairs.json")).getAsJsonObject("variants");
        assertEquals(40, states.size(), "4 facings x 2 halves x 5 shapes");
        assertEquals("tinfoil:block/atlantean_marble_stairs_inner",
                states.getAsJsonObject("facing=east,half=bottom,shape=inner_right").get("model").getAsString());
        // Each of the three stair models must have the matching vanilla stair model as its parent.
        for (String[] m : new String[][] {{"", "stairs"}, {"_inner", "inner_stairs"}, {"_outer", "outer_stairs"}})
            assertEquals("minecraft:block/" + m[1],
                    json(assets.resolve("models/block/atlantean_marble_stairs" + m[0] + ".json")).get("parent").getAsString());
        assertTrue(Files.readString(data.resolve("loot_table/blocks/atlantean_marble_stairs.json"))
                .contains("\"name\": \"tinfoil:atlantean_marble_stairs\""));
        JsonObject recipe = json(data.resolve("recipe/atlantean_marble_stairs_from_atlantean_marble_stonecutting.json"));
        assertEquals("tinfoil:atlantean_marble", recipe.getAsJsonObject("ingredient").get("item").getAsString());

        JsonObject lang = json(assets.resolve("lang/en_us.json"));
        List<String> advancements;
        try (Stream<Path> files = Files.walk(data.resolve("advancement"))) {
            // Paths relative to the advancement folder, sorted, e.g. case01/static.json.
            advancements = files.filter(Files::isRegularFile).map(p -> data.resolve("advancement").relativize(p).toString()).sorted().toList();
        }
        for (String step : new String[] {"incident_report", "site_survey", "do_not_open", "static", "the_giants", "the_map"})
            assertTrue(advancements.contains("case01/" + step + ".json"), step);
        assertTrue(advancements.contains("dossier/root.json") && advancements.contains("dossier/mystery_4.json"), advancements.toString());
        for (String a : advancements) {
            JsonObject adv = json(data.resolve("advancement").resolve(a));
            // A parent must be generated as well or exist as a hand-written file in the main
            // resources.
            if (adv.has("parent")) {
                String parent = ResourceLocation.parse(adv.get("parent").getAsString()).getPath();
                assertTrue(advancements.contains(parent + ".json")
                        || Files.exists(Path.of("src/main/resources/data/tinfoil/advancement", parent + ".json")), a);
            }
            // Each advancement title's translation key must be in the generated language file.
            assertTrue(lang.has(adv.getAsJsonObject("display").getAsJsonObject("title").get("translate").getAsString()), a);
        }
        // Every key the code names whole, and every block's and item's name, is in the language file.
        Matcher m = Pattern.compile("translatable\\(\"([^\"]+)\"\\s*[,)]").matcher(String.join("\n", sources()));
        while (m.find()) assertTrue(lang.has(m.group(1)), m.group(1));
        // Every registered item in the tinfoil namespace needs a name in the language file.
        for (var item : BuiltInRegistries.ITEM)
            if (BuiltInRegistries.ITEM.getKey(item).getNamespace().equals("tinfoil"))
                assertTrue(lang.has(item.getDescriptionId()), item.getDescriptionId());

        // The game reads the generated advancements: a hat in the pockets earns the dossier's hat goal.
        Game.get().player().getInventory().add(new net.minecraft.world.item.ItemStack(
                de.pelderix.tinfoil.registry.HatRegistry.TINFOIL_HAT.get()));
        // One tick with the hat in the inventory must grant the hat goal, which shows the game
        // read the generated advancement.
        assertTrue(Game.run("", 1).contains("Dev reached the goal [They Can't Read Me Now]"));
    }

    static JsonObject json(Path file) throws IOException {
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }

    static List<String> sources() throws IOException {
        // Reads every .java file under src/main/java, a path resolved from the working directory.
        try (Stream<Path> files = Files.walk(Path.of("src/main/java"))) {
            List<String> texts = new ArrayList<>();
            for (Path p : files.filter(f -> f.toString().endsWith(".java")).toList()) texts.add(Files.readString(p));
            return texts;
        }
    }
}
