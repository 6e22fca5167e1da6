/*
 * Runs the mod's fold and Ley Falls commands as the player on one shared world, in a fixed order,
 * and checks the chat replies and the blocks they leave. A command is sent, then the game is
 * ticked until an expected chat line appears or until FoldJobs reports "idle". The block states of
 * the fold's square are copied before and after, so a preview, an undo or a window can be compared
 * block for block. The tests depend on one another: mask files stay in the world folder, and the
 * built Ley Falls count carries over from one test to the next.
 */
package de.pelderix.tinfoil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.pelderix.tinfoil.board.ConspiracyBoardBlockEntity;
import de.pelderix.tinfoil.config.TinfoilConfig;
import de.pelderix.tinfoil.falls.LeyFallsPiece;
import de.pelderix.tinfoil.falls.LeyFallsSites;
import de.pelderix.tinfoil.fold.FoldJobs;
import de.pelderix.tinfoil.registry.BoardRegistry;
import de.pelderix.tinfoil.registry.ModRegistry;
import de.pelderix.tinfoil.relic.RelicCacheBlockEntity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The fold commands and the Ley Falls, run as Dev runs them, with the smallest band. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FoldJobsTest {
    /**
     * The shared game's overworld; every helper reads and writes it except square(ServerLevel).
     */
    static ServerLevel level() {
        return Game.get().server.overworld();
    }

    /** Runs the command, then ticks until a chat line starts with {@code last}; returns the chat. */
    static List<String> until(String command, String last) {
        // Game.run with one tick returns the command's reply plus one tick's chat; then empty
        // commands tick once each until some line starts with last. The 5000-tick cap means a job
        // that never finishes returns the chat so far, and the caller's assertion fails instead of
        // looping forever.
        List<String> chat = new ArrayList<>(Game.run(command, 1));
        for (int i = 0; i < 5000 && chat.stream().noneMatch(l -> l.startsWith(last)); i++) chat.addAll(Game.run("", 1));
        return chat;
    }

    /** Ticks until no fold job is queued. */
    static void idle() {
        // Polls the exact status string "idle", with the same 5000-tick cap as until.
        for (int i = 0; i < 5000 && !FoldJobs.status().equals("idle"); i++) Game.run("", 1);
    }

    /** The blocks of the fold's square (the mask chunk 20, 20 and its band of 16), y 56..90. */
    static List<BlockState> square() {
        return square(level());
    }

    /**
     * Chunk 20 spans x and z 320..335, and a band of 16 on each side gives 304..351, which is 48
     * columns. Over 35 layers that is 48 × 48 × 35 = 80640 states. x changes fastest in this
     * iteration, so the window check can read i % 48 as the x offset from 304.
     */
    static List<BlockState> square(ServerLevel level) {
        List<BlockState> out = new ArrayList<>();
        for (BlockPos p : BlockPos.betweenClosed(304, 56, 304, 351, 90, 351)) out.add(level.getBlockState(p));
        return out;
    }

    /**
     * Counts matching blocks in the closed box from..to, both corners included; assertCitadel uses
     * a 9 × 1 × 9 slab.
     */
    static int count(Block block, BlockPos from, BlockPos to) {
        int n = 0;
        for (BlockPos p : BlockPos.betweenClosed(from, to)) if (level().getBlockState(p).is(block)) n++;
        return n;
    }

    /**
     * Boots the game before setting the config value, so the config exists when FOLD_BAND is
     * written. A band of 16 matches the 16-column margin square() reads around the mask chunk.
     */
    @BeforeAll
    static void smallBand() {
        Game.get();
        TinfoilConfig.FOLD_BAND.set(16);
    }

    /**
     * Covers the whole fold cycle on one mask, chunk 20, 20, and then windows cut from it,
     * including one in another dimension.
     */
    @Test
    @Order(1)
    void foldPreviewApplyCheckUndoRedoWindow() throws Exception {
        // The ported base: chunk 20, 20 stands 8 blocks over the flat land, so the band ramps down.
        for (BlockPos p : BlockPos.betweenClosed(320, 64, 320, 335, 71, 335)) level().setBlock(p, Blocks.STONE.defaultBlockState(), 2);
        // Masks are read from tinfoil/masks inside the world folder, one JSON file per name.
        Path world = Game.get().server.getWorldPath(LevelResource.ROOT);
        Files.createDirectories(world.resolve("tinfoil/masks"));
        Files.writeString(world.resolve("tinfoil/masks/base.json"), "{\"chunks\": [[20, 20]]}");
        // The untouched square; later checks compare against this after a preview, an undo and a
        // window undo.
        List<BlockState> before = square();
        // The same plan line is expected from preview, apply and redo, so every run of the name
        // plans alike.
        String planned = "Fold base: planned 1300 columns (0 ramp, 0 water); 0 left alone for structures; 0 little "
                + "structures cleared, 0 empty ones ignored; 0 margin columns worn into the band.";
        assertEquals(List.of("Masks: [base]"), Game.run("tinfoil fold list", 0));
        assertEquals(List.of("Previewing base (48×48 columns, band 16): particles show the cliff line for 30 s.", planned),
                Game.run("tinfoil fold preview base", 3));
        // The 48 × 48 square covers 3 × 3 chunks, hence "0/9". Zero ticks have passed since the
        // preview's three, so it is still queued.
        assertEquals(List.of("Fold jobs: base: PREVIEW (0/9 chunks), 1 queued"), Game.run("tinfoil fold status", 0));
        // Apply is refused while a job with the same name is still queued.
        assertEquals(List.of("Fold base is still running or queued (/tinfoil fold status); try again once it is done."),
                Game.run("tinfoil fold apply base", 0));
        // Waits for the preview to end before comparing, so the check covers the whole preview.
        idle();
        assertEquals(before, square(), "a preview changes nothing");

        // The returned chat holds the header, the plan and then the done line at index 2.
        List<String> apply = until("tinfoil fold apply base", "Fold base done");
        assertEquals(List.of("Folding base (48×48 columns, band 16)...", planned), apply.subList(0, 2));
        String done = apply.get(2);
        List<BlockState> folded = square();
        assertNotEquals(before, folded);
        // The ramp east of the base was raised toward it; the base's own columns were not touched.
        assertTrue(level().getBlockState(new BlockPos(336, 69, 327)).isSolid());
        assertTrue(level().getBlockState(new BlockPos(335, 71, 327)).is(Blocks.STONE));
        assertTrue(level().getBlockState(new BlockPos(335, 72, 327)).isAir());

        // A lone stone in the band makes check report one floating group. It is removed right
        // after, so later square() comparisons still match before.
        level().setBlock(new BlockPos(345, 80, 345), Blocks.STONE.defaultBlockState(), 2);
        assertEquals(List.of("Fold check base: 1 floating groups (1 blocks), 0 pillars, 0 floating trees; "
                + "first at 345, 80, 345 (all in the log)"), Game.run("tinfoil fold check base", 0));
        level().setBlock(new BlockPos(345, 80, 345), Blocks.AIR.defaultBlockState(), 2);

        // Takes the number between "Fold base done: " and " blocks changed"; undo must report
        // restoring exactly that many.
        String changed = done.substring("Fold base done: ".length(), done.indexOf(" blocks changed"));
        assertEquals(List.of("Restored " + changed + " blocks of fold base"), Game.run("tinfoil fold undo base", 0));
        assertEquals(before, square());
        List<String> redo = until("tinfoil fold redo base", "Fold base done");
        // Undo already restored everything, so redo restores 0 and then folds again, giving the
        // same plan and done lines.
        assertEquals(List.of("Restored 0 blocks of base; folding it again...", planned, done), redo);
        assertEquals(folded, square(), "the same name folds the same way again");
        // Undone again, so the window starts from the untouched square.
        Game.run("tinfoil fold undo base", 0);

        // The window's name joins the mask's name with its corner x and z. It runs from x 328 to
        // the square's east edge at 351 (24 columns) over all 48 z columns.
        List<String> window = new ArrayList<>(Game.run("tinfoil fold window base 328 304 64", 0));
        assertEquals(List.of("Fold base_w328_304 is still running or queued (/tinfoil fold status); try again once it is done."),
                Game.run("tinfoil fold window base 328 304 64", 0), "a second window at the same corner waits");
        // An empty command only ticks; this keeps going until the window's done line.
        window.addAll(until("", "Fold base_w328_304 done"));
        assertEquals("Folding window base_w328_304 (24×48 columns)...", window.get(0));
        // The window's arguments are saved as typed, under tinfoil/windows/<name>.txt.
        assertEquals("base 328 304 64", Files.readString(world.resolve("tinfoil/windows/base_w328_304.txt")));
        List<BlockState> inWindow = square();
        // Every index with i % 48 < 24 lies at x 304..327, west of the window, and must be
        // unchanged.
        for (int i = 0; i < before.size(); i++) if (i % 48 < 24) assertEquals(before.get(i), inWindow.get(i), "west of x 328");
        assertNotEquals(before, inWindow);
        String windowDone = window.get(2);
        assertEquals(List.of("Fold check base_w328_304: 0 floating groups (0 blocks), 0 pillars, 0 floating trees (all in the log)"),
                Game.run("tinfoil fold check base_w328_304", 0));
        assertEquals(List.of("Restored " + windowDone.substring("Fold base_w328_304 done: ".length(), windowDone.indexOf(" blocks"))
                + " blocks of fold base_w328_304"), Game.run("tinfoil fold undo base_w328_304", 0));
        assertEquals(before, square());

        // A mask naming an unknown dimension fails at once and queues nothing, so status stays
        // "idle".
        Files.writeString(world.resolve("tinfoil/masks/away.json"), "{\"chunks\": [[20, 20]], \"dimension\": \"tinfoil:nowhere\"}");
        assertEquals(List.of("Unknown dimension tinfoil:nowhere"), Game.run("tinfoil fold window away 320 320 64", 0));
        assertEquals("idle", FoldJobs.status());

        // A window folded in the Nether, its mask deleted since: redo puts the Nether's blocks back there.
        ServerLevel nether = Game.get().server.getLevel(Level.NETHER);
        // The same raised base is built in the Nether, so the Nether fold has a slope to change.
        for (BlockPos p : BlockPos.betweenClosed(320, 64, 320, 335, 71, 335)) nether.setBlock(p, Blocks.STONE.defaultBlockState(), 2);
        Files.writeString(world.resolve("tinfoil/masks/low.json"), "{\"chunks\": [[20, 20]], \"dimension\": \"minecraft:the_nether\"}");
        List<BlockState> netherBefore = square(nether);
        until("tinfoil fold window low 328 304 64", "Fold low_w328_304 done");
        assertNotEquals(netherBefore, square(nether));
        Files.delete(world.resolve("tinfoil/masks/low.json"));
        // Zero ticks follow the redo, so the restore must happen inside the command itself, even
        // though the mask file is gone.
        Game.run("tinfoil fold redo low_w328_304", 0);
        assertTrue(netherBefore.equals(square(nether)), "the redo restored the Nether");
    }

    /** The citadel's vault under (x, 77, z) holds its three relic caches, and the site is Ley Falls biome. */
    static void assertCitadel(int x, int z) {
        // A 9 × 1 × 9 slab at y 78, centred on the site, must hold exactly 3 relic caches.
        assertEquals(3, count(ModRegistry.RELIC_CACHE.get(), new BlockPos(x - 4, 78, z - 4), new BlockPos(x + 4, 78, z + 4)));
        assertTrue(level().getBiome(new BlockPos(x, 80, z)).is(LeyFallsSites.BIOME));
    }

    @Test
    @Order(2)
    void fallsStatusAndBuild() {
        // Build uses Dev's position; x -400.5 floors to -401, which gives the citadel's expected
        // x.
        Game.get().player().moveTo(-400.5, 64, 400.5, 0, 0);
        // The fold test built no falls, so every count starts at zero.
        assertEquals(List.of("Ley Falls: 0 built, 0 in progress, 0 queued"), Game.run("tinfoil falls status", 0));
        List<String> chat = until("tinfoil falls build", "Ley Falls at");
        assertEquals("Ley Falls: the citadel stands at -401, 77, 400; the falls are being shaped around it.", chat.get(0));
        // The seed is random per build, so the painted chunk count varies.
        assertTrue(chat.get(chat.size() - 1).startsWith("Ley Falls at -401, 77, 400 is done ("), chat.toString());
        assertCitadel(-401, 400);
        assertEquals(List.of("Ley Falls: 1 built, 0 in progress, 0 queued"), Game.run("tinfoil falls status", 0));
    }

    @Test
    @Order(3)
    void leyFallsSiteFromAChunkLoad() {
        // The flat world never passes the structure's height test, so the start is put into the
        // chunk at its structure stage, as generation on high land would; then the level loads it.
        var structure = level().registryAccess().registryOrThrow(Registries.STRUCTURE).get(LeyFallsSites.STRUCTURE);
        // x 648 and z -632 lie in chunk 40, -40 (648 >> 4 = 40, -632 >> 4 = -40), the chunk the
        // start is attached to.
        var piece = new LeyFallsPiece(new BlockPos(648, 74, -632), 22, 99L);
        // Fetching the chunk only up to STRUCTURE_STARTS creates it at that stage, so the start
        // can be set before the chunk finishes loading.
        level().getChunk(40, -40, ChunkStatus.STRUCTURE_STARTS, true)
                .setStartForStructure(structure, new StructureStart(structure, new ChunkPos(40, -40), List.of(piece)));
        // Loading the chunk fully queues the site; the built count of 1 carries over from the
        // previous test.
        level().getChunk(40, -40);
        assertEquals(List.of("Ley Falls: 1 built, 0 in progress, 1 queued"), Game.run("tinfoil falls status", 0));
        // Ticks at least once and stops on a multiple of 20 server ticks, where the test expects
        // the queued site to have started.
        do Game.run("", 1); while (Game.get().server.getTickCount() % 20 != 0);
        assertEquals(List.of("Ley Falls: 1 built, 1 in progress, 0 queued"), Game.run("tinfoil falls status", 0));
        // idle() polls FoldJobs, and the next assertions expect the site fully built by the time
        // it returns.
        idle();
        assertCitadel(648, -632);
        assertEquals(List.of("Ley Falls: 2 built, 0 in progress, 0 queued"), Game.run("tinfoil falls status", 0));
    }

    @Test
    @Order(4)
    void foldOverACacheAndABoardLeavesTheirContentsOnce() throws Exception {
        // The vault base covers chunk 24, 20, which is x 384..399 and z 320..335, raised 8 blocks
        // like the first base.
        for (BlockPos p : BlockPos.betweenClosed(384, 64, 320, 399, 71, 335)) level().setBlock(p, Blocks.STONE.defaultBlockState(), 2);
        Path world = Game.get().server.getWorldPath(LevelResource.ROOT);
        Files.writeString(world.resolve("tinfoil/masks/vault.json"), "{\"chunks\": [[24, 20]]}");
        // Inside a hill beside the base, which the fold cuts down to the base's height.
        for (BlockPos p : BlockPos.betweenClosed(400, 64, 325, 402, 76, 329)) level().setBlock(p, Blocks.STONE.defaultBlockState(), 2);
        BlockPos cachePos = new BlockPos(400, 74, 327), boardPos = new BlockPos(400, 75, 327);
        level().setBlock(cachePos, ModRegistry.RELIC_CACHE.get().defaultBlockState(), 2);
        level().setBlock(boardPos, BoardRegistry.BOARD.get().defaultBlockState(), 2);
        ((RelicCacheBlockEntity) level().getBlockEntity(cachePos)).setLootTable(
                ResourceKey.create(Registries.LOOT_TABLE, Tinfoil.id("chests/ley_falls_cache")), 7L);
        ((ConspiracyBoardBlockEntity) level().getBlockEntity(boardPos)).pin(0, new ItemStack(Items.COMPASS));
        // The fold sweeps up drops at its end, so what the two spill is caught as it appears.
        AABB around = new AABB(cachePos).inflate(1);
        List<ItemStack> spilled = new ArrayList<>();
        // The listener records each item entity as it joins the level inside the box, before the
        // fold's sweep at the end could remove it.
        NeoForge.EVENT_BUS.addListener((EntityJoinLevelEvent e) -> {
            if (e.getEntity() instanceof ItemEntity item && around.contains(item.getX(), item.getY(), item.getZ())) spilled.add(item.getItem());
        });

        until("tinfoil fold apply vault", "Fold vault done");
        assertTrue(!level().getBlockState(cachePos).is(ModRegistry.RELIC_CACHE.get()) && !level().getBlockState(boardPos).is(BoardRegistry.BOARD.get()));
        // Undo runs with no extra ticks, so the cache and board entities, with their loot table
        // and pin, are back by the next line.
        Game.run("tinfoil fold undo vault", 0);
        assertEquals(List.of(), spilled, "the replaced blocks leave nothing behind");
        assertFalse(((RelicCacheBlockEntity) level().getBlockEntity(cachePos)).rollLoot(level()).isEmpty(), "the undo brings the loot back");
        assertTrue(((ConspiracyBoardBlockEntity) level().getBlockEntity(boardPos)).pinned(0).is(Items.COMPASS));
    }
}
