package de.pelderix.tinfoil.fold;

import de.pelderix.tinfoil.logic.statue.Noise;
import de.pelderix.tinfoil.registry.FamilyBlocks;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Layered stone for fold interiors: noise-gated bands of megalith limestone, polished megalith
 *  limestone or bermuda stone every sixth layer, with deepslate below zero and a mix of stone,
 *  andesite and tuff above. */
public final class Strata {
	private Strata() {}

	/** The stone block for the given world position. */
	public static BlockState at(long seed, int x, int y, int z) {
		// A band layer every six blocks where the noise is high enough.
		double n = Noise.value3(seed, x / 7.0, y / 3.0, z / 7.0);
		// The double modulo keeps negative y in range, so bands lie at -6, 0, 6 and so on.
		boolean band = ((y % 6 + 6) % 6) == 0 && n > 0.35;
		if (band) {
			String id = y < 0 ? "bermuda_stone"
					: n > 0.7 ? "polished_megalith_limestone" : "megalith_limestone";
			return FamilyBlocks.BLOCKS.get(id).get().defaultBlockState();
		}
		if (y < 0) return Blocks.DEEPSLATE.defaultBlockState();
		// Outside bands, thresholds pick andesite for low noise, tuff for high, stone between.
		return n < 0.18 ? Blocks.ANDESITE.defaultBlockState()
				: n > 0.85 ? Blocks.TUFF.defaultBlockState()
				: Blocks.STONE.defaultBlockState();
	}
}
