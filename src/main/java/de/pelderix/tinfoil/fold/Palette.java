package de.pelderix.tinfoil.fold;

import com.google.common.base.Suppliers;

import de.pelderix.tinfoil.logic.statue.Noise;

import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Block choices for fold terrain. Addon block ids are optional and fall back to vanilla blocks
 *  when not registered. */
final class Palette {
	private Palette() {}

	static BlockState opt(String id, BlockState fallback) {
		return BuiltInRegistries.BLOCK.getOptional(ResourceLocation.parse(id))
				.map(Block::defaultBlockState).orElse(fallback);
	}

	/** Mossy stone from an addon if present, else mossy cobblestone; resolved once. */
	static final Supplier<BlockState> MOSSY_STONE = Suppliers.memoize(() ->
			opt("biomeswevegone:mossy_stone",
					opt("regions_unexplored:mossy_stone", Blocks.MOSSY_COBBLESTONE.defaultBlockState())));

	static BlockState rock(long seed, int x, int y, int z) {
		double n = Noise.value3(seed + 151L, x / 7.0, y / 5.0, z / 7.0);
		return n > 0.62 ? MOSSY_STONE.get() : Blocks.STONE.defaultBlockState();
	}

	static BlockState top(BlockState old) {
		// Snow tops are kept; anything else, or null, becomes grass.
		return old != null && old.is(Blocks.SNOW_BLOCK) ? old : Blocks.GRASS_BLOCK.defaultBlockState();
	}

	static BlockState dirt() {
		return Blocks.DIRT.defaultBlockState();
	}

	/** Water floor: noise picks patches of mud, moss and sand for shallow water (depth up to 2),
	 *  and mud, moss and rooted dirt for deeper water. */
	static BlockState bed(long seed, int x, int z, int depth) {
		double n = Noise.value3(seed + 61L, x / 6.0, 0, z / 6.0);
		// Shallow floors use depth 0 to 2; the thresholds differ between shallow and deep beds.
		if (depth <= 2)
			return n > 0.72 ? Blocks.SAND.defaultBlockState()
					: n < 0.25 ? Blocks.MOSS_BLOCK.defaultBlockState() : Blocks.MUD.defaultBlockState();
		return n > 0.72 ? Blocks.ROOTED_DIRT.defaultBlockState()
				: n < 0.22 ? Blocks.MOSS_BLOCK.defaultBlockState() : Blocks.MUD.defaultBlockState();
	}

	/** Shore ground: mostly grass, with noise patches of coarse dirt and podzol. */
	static BlockState bank(long seed, int x, int z) {
		double n = Noise.value3(seed + 63L, x / 5.0, 0, z / 5.0);
		return n > 0.74 ? Blocks.COARSE_DIRT.defaultBlockState()
				: n < 0.2 ? Blocks.PODZOL.defaultBlockState() : Blocks.GRASS_BLOCK.defaultBlockState();
	}

	/** Forest floor: grass with broad noise patches of moss. */
	static BlockState forest(long seed, int x, int z) {
		return Noise.value3(seed + 31L, x / 14.0, 0, z / 14.0) > 0.64
				? Blocks.MOSS_BLOCK.defaultBlockState() : Blocks.GRASS_BLOCK.defaultBlockState();
	}

	static final String[] FLOWERS = {"regions_unexplored:hibiscus", "regions_unexplored:day_lily", "biomeswevegone:incan_lily",
			"minecraft:torchflower", "minecraft:orange_tulip", "minecraft:blue_orchid"};

	/** A water plant picked from the hash; falls back to a lily pad if the chosen block is missing. */
	static BlockState lily(long h) {
		// The bits from 36 up give 0 to 6: two sevenths flowering lily pad, one tiny lily pads,
		// two duckweed, two lily pad.
		String id = switch (Math.floorMod(h >>> 36, 7)) {
			case 0, 1 -> "regions_unexplored:flowering_lily_pad";
			case 2 -> "biomeswevegone:flowering_tiny_lily_pads";
			case 3, 4 -> "regions_unexplored:duckweed";
			default -> "minecraft:lily_pad";
		};
		return opt(id, Blocks.LILY_PAD.defaultBlockState());
	}

	/**
	 * Ground blocks that count as natural terrain.
	 */
	static boolean natural(BlockState s) {
		return s.is(BlockTags.DIRT) || s.is(BlockTags.SAND) || s.is(Blocks.GRAVEL) || s.is(Blocks.SNOW_BLOCK)
				|| s.is(BlockTags.TERRACOTTA) || s.is(Blocks.STONE) || s.is(Blocks.SANDSTONE)
				|| s.is(Blocks.RED_SANDSTONE) || s.is(Blocks.MUD) || s.is(Blocks.CLAY);
	}
}
