/*
 * Builds a Ley Falls site on a prepared stone-and-grass floor in the test area, then scans the
 * area and asserts minimum counts of Ley crystal, loot-bearing relic caches, loot-table chests,
 * ley lamps and water. It then gathers the non-air blocks above the floor into placements, exports
 * them as a preview, and checks that the biome at the site centre is the Ley Falls biome.
 */
package de.pelderix.tinfoil.gametest;

import de.pelderix.tinfoil.falls.Citadel;
import de.pelderix.tinfoil.falls.LeyFallsSites;
import de.pelderix.tinfoil.registry.DecorBlocks;
import de.pelderix.tinfoil.registry.ModRegistry;
import de.pelderix.tinfoil.relic.RelicCacheBlockEntity;
import de.pelderix.tinfoil.statue.StatuePlacer;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * A Ley Falls site built in the world: Ley crystal, relic caches with
 * loot, a vault chest with its loot table, ley lamps, water and the
 * Ley Falls biome; the built site is exported as a preview.
 */
@GameTestHolder("tinfoil")
@PrefixGameTestTemplate(false)
public final class LeyFallsGameTests {

    @GameTest(template = "empty_32x40x32", timeoutTicks = 400)
    public static void aSiteHasEverythingTheModOffers(GameTestHelper h) {
        // Stone fills y 1 to 3 and grass tops it at y 4 across the whole 32x32 footprint.
        for (int x = 0; x < 32; x++) {
            for (int z = 0; z < 32; z++) {
                for (int y = 1; y < 4; y++) h.setBlock(x, y, z, Blocks.STONE);
                h.setBlock(x, 4, z, Blocks.GRASS_BLOCK);
            }
        }
        // The site centre sits eight blocks above the grass top.
        BlockPos mid = h.absolutePos(new BlockPos(16, 12, 16));
        // The returned Citadel is only read for its crystals, roomSize and center in the crystal
        // failure message.
        Citadel site = LeyFallsSites.buildNow(h.getLevel(), mid, 10, 12345L, 2);

        int crystal = 0, caches = 0, chests = 0, water = 0, lamps = 0;
        // The scan stops one block inside each edge of the 32x40x32 template.
        for (BlockPos p : BlockPos.betweenClosed(h.absolutePos(new BlockPos(1, 1, 1)), h.absolutePos(new BlockPos(30, 38, 30)))) {
            BlockState s = h.getLevel().getBlockState(p);
            if (s.is(ModRegistry.LEY_CRYSTAL_BLOCK.get())) crystal++;
            if (s.is(Blocks.WATER)) water++;
            // Every cache found must roll non-empty loot, so a single empty cache fails the test
            // even when two or more exist.
            if (s.is(ModRegistry.RELIC_CACHE.get()) && h.getLevel().getBlockEntity(p) instanceof RelicCacheBlockEntity be) {
                caches++;
                h.assertTrue(!be.rollLoot(h.getLevel()).isEmpty(), "a cache holds loot");
            }
            // A plain chest only counts when a loot table is set on it.
            if (s.is(Blocks.CHEST) && h.getLevel().getBlockEntity(p) instanceof ChestBlockEntity c
                    && c.getLootTable() != null) {
                chests++;
            }
            if (s.is(DecorBlocks.block("ley_lamp"))) lamps++;
        }
        h.assertTrue(crystal > 10, "the grotto is lined with Ley crystal: "
                + crystal + " (placed " + site.crystals + ", room " + site.roomSize + ", center " + site.center() + ")");
        h.assertTrue(caches >= 2, "relic caches in the vault: " + caches);
        h.assertTrue(chests >= 1, "the vault chest has its loot table");
        h.assertTrue(lamps >= 1, "ley lamps in the vault: " + lamps);
        h.assertTrue(water > 4, "the curtain and the channel hold water: " + water);

        // export the built site as a preview
        ArrayList<StatuePlacer.Placement> cells = new ArrayList<>();
        // The export starts at y 5, just above the grass layer, so the prepared floor is left out.
        for (BlockPos p : BlockPos.betweenClosed(h.absolutePos(new BlockPos(0, 5, 0)), h.absolutePos(new BlockPos(31, 38, 31)))) {
            BlockState s = h.getLevel().getBlockState(p);
            // betweenClosed reuses one mutable position, so each kept position is copied with
            // immutable. Blocks more than 15 above the centre are dropped.
            if (!s.isAir() && p.getY() <= mid.getY() + 15) cells.add(new StatuePlacer.Placement(p.immutable(), s));
        }
        RuinGameTests.exportPreview(h.getLevel(), "ley_falls_citadel", mid, cells);

        // The biome is read at the site centre after building.
        Holder<Biome> biome = h.getLevel().getBiome(mid);
        h.assertTrue(biome.is(LeyFallsSites.BIOME), "the site is Ley Falls biome, got " + biome.unwrapKey());
        h.succeed();
    }
}
