/*
 * Registers glowing, walk-through blocks: three natural bases plus one dyed copy per hue for each
 * base, each with a simple block item collected in ITEMS. glow builds the shared properties, lumen
 * registers a LumenBlock with its box shape and floor flag, and the static block fills COLOURS
 * with each base followed by its hue variants. colour and hueOf look variants up by index or by id
 * suffix. init exists only so that callers load the class, which makes these static registrations
 * happen before the deferred registers fire.
 */
package de.pelderix.tinfoil.registry;

import de.pelderix.tinfoil.block.LumenBlock;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * The glowing sea blocks (jelly, anemone, sparkle) and their dyed variants; the block behaviour
 * itself lives in {@link de.pelderix.tinfoil.block.LumenBlock}.
 */
public final class Lumen {
    private Lumen() {}

    public static final List<DeferredItem<? extends Item>> ITEMS = new ArrayList<>();

    /** Shared properties: no collision, instant break, the given light level, always emissive. */
    static BlockBehaviour.Properties glow(int light, SoundType sound) {
        // The light level ignores block state, emissive rendering is on in every position, and
        // pistons destroy the block.
        return BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_CYAN).noCollission().instabreak()
                .noOcclusion().lightLevel(s -> light).sound(sound).pushReaction(PushReaction.DESTROY)
                .emissiveRendering((s, l, p) -> true);
    }

    /**
     * box holds six pixel coordinates (min x, y, z, then max x, y, z, on a 0–16 grid), turned into
     * a shape when the supplier runs; floor is passed through to LumenBlock unchanged.
     */
    static DeferredBlock<LumenBlock> lumen(String id, BlockBehaviour.Properties p, double[] box, boolean floor) {
        var b = ModRegistry.BLOCKS.register(id, () -> new LumenBlock(p, Block.box(box[0], box[1], box[2], box[3], box[4], box[5]), floor));
        ITEMS.add(ModRegistry.ITEMS.registerSimpleBlockItem(b));
        return b;
    }

    /**
     * Shape spans 4 to 12 horizontally and rises 14 pixels from the floor.
     */
    public static final DeferredBlock<LumenBlock> JELLY = lumen("lumen_jelly",
            glow(12, SoundType.SLIME_BLOCK), new double[]{4, 0, 4, 12, 14, 12}, false);
    public static final DeferredBlock<LumenBlock> ANEMONE = lumen("glow_anemone",
            glow(9, SoundType.WET_GRASS), new double[]{4, 0, 4, 12, 11, 12}, true);
    public static final DeferredBlock<LumenBlock> SPARKLE = lumen("sea_sparkle",
            glow(6, SoundType.WET_GRASS).replaceable(), new double[]{2, 2, 2, 14, 14, 14}, false);

    /** Hue suffixes of the dyed variants, in index order after the natural colour. */
    public static final List<String> HUES = List.of("gold", "rose", "violet", "lime", "azure");
    /**
     * LinkedHashMap keeps the bases in jelly, anemone, sparkle order when iterated.
     */
    public static final Map<String, List<DeferredBlock<LumenBlock>>> COLOURS = new LinkedHashMap<>();

    static {
        // natural colour first, then one per hue
        record Base(String id, DeferredBlock<LumenBlock> block, int light, SoundType sound, double[] box, boolean floor, boolean replaceable) {}
        // Each Base repeats the light, sound, box, floor and replaceable values of one natural
        // block above, and these must match it or the dyed copies will differ from their base.
        for (Base b : List.of(
                new Base("lumen_jelly", JELLY, 12, SoundType.SLIME_BLOCK, new double[]{4, 0, 4, 12, 14, 12}, false, false),
                new Base("glow_anemone", ANEMONE, 9, SoundType.WET_GRASS, new double[]{4, 0, 4, 12, 11, 12}, true, false),
                new Base("sea_sparkle", SPARKLE, 6, SoundType.WET_GRASS, new double[]{2, 2, 2, 14, 14, 14}, false, true))) {
            List<DeferredBlock<LumenBlock>> all = new ArrayList<>();
            // Index 0 is always the natural block, and indices 1 to 5 follow the order of HUES.
            all.add(b.block());
            for (String hue : HUES) {
                var p = glow(b.light(), b.sound()).mapColor(mapColor(hue));
                // glow returns a fresh builder, so the sparkle's replaceable flag has to be
                // re-applied for each hue.
                if (b.replaceable()) p = p.replaceable();
                // For example, "sea_sparkle" with "rose" registers "sea_sparkle_rose".
                all.add(lumen(b.id() + "_" + hue, p, b.box(), b.floor()));
            }
            // Stored as an unmodifiable copy, six entries per base.
            COLOURS.put(b.id(), List.copyOf(all));
        }
    }

    static MapColor mapColor(String hue) {
        return switch (hue) {
            case "gold" -> MapColor.GOLD;
            case "rose" -> MapColor.COLOR_PINK;
            case "violet" -> MapColor.COLOR_PURPLE;
            case "lime" -> MapColor.COLOR_LIGHT_GREEN;
            case "azure" -> MapColor.COLOR_LIGHT_BLUE;
            // Any unlisted hue falls back to the natural cyan.
            default -> MapColor.COLOR_CYAN;
        };
    }

    /**
     * base must be one of the three natural blocks, since lookup uses its id path. floorMod wraps
     * the index over the six entries: 7 gives 1 (gold) and -1 gives 5 (azure).
     */
    public static LumenBlock colour(DeferredBlock<LumenBlock> base, int index) {
        var all = COLOURS.get(base.getId().getPath());
        return all.get(Math.floorMod(index, all.size())).get();
    }

    /** The hue suffix of a block id, or "" for a natural block. */
    public static String hueOf(String id) {
        // Checks suffixes in HUES order, so "glow_anemone_lime" yields "lime", while any id
        // without a hue suffix yields "".
        for (String hue : HUES) if (id.endsWith("_" + hue)) return hue;
        return "";
    }

    public static void init() {} // static init registers everything; this only forces class loading
}
