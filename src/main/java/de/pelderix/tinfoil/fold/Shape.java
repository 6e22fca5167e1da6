package de.pelderix.tinfoil.fold;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Reshapes terrain per chunk: columns the plan changes are raised or lowered to their target
 *  height. A column with a tree trunk based on it is left alone and held by its root instead. */
final class Shape {
	final FoldJob job;

	Shape(FoldJob job) {
		this.job = job;
	}

	void chunk(int[] c) {
		FoldArea area = job.area;
		for (int lz = 0; lz < 16; lz++)
			for (int lx = 0; lx < 16; lx++) {
				// Grid coordinates are relative to the area origin.
				int gx = c[0] * 16 + lx - area.x0(), gz = c[1] * 16 + lz - area.z0();
				if (!job.plan.changes(gx, gz))
					continue;
				int i = job.index(gx, gz);
				int cur = job.heights[i], target = job.plan.target()[i];
				int x = gx + area.x0(), z = gz + area.z0();
				// rootHold keys use y 0, so the whole column is held.
				if (Trees.woody(job.level.getBlockState(new BlockPos(x, cur + 1, z)))
						&& job.trees.trunkOfBase(x, cur + 1, z)) {
					// Keep the column: a trunk stands on it.
					job.trees.rootHold.add(BlockPos.asLong(x, 0, z));
					continue;
				}
				// Mark the first woody block just above the surface.
				for (int y = cur + 1; y <= cur + 3; y++) {
					BlockPos p = new BlockPos(x, y, z);
					if (Trees.woody(job.level.getBlockState(p))) {
						job.trees.mark(p);
						break;
					}
				}
				BlockState top = Palette.top(job.tops[i]);
				if (target > cur) {
					// Woody blocks and leaves are marked before the fill below overwrites them.
					for (int y = cur + 1; y <= target; y++) {
						BlockPos p = new BlockPos(x, y, z);
						BlockState e = job.level.getBlockState(p);
						if (Trees.woody(e))
							job.trees.mark(p);
						else if (Trees.naturalLeaves(e))
							job.trees.markLeaf(p);
					}
					// Top at target, two dirt layers under it, rock below; cur 60 and target 65
					// give rock 61 to 62, dirt 63 to 64, top 65.
					for (int y = cur + 1; y <= target; y++)
						job.set(new BlockPos(x, y, z), y == target ? top
								: y >= target - 2 ? Palette.dirt() : Palette.rock(job.seed, x, y, z));
					clearPlant(new BlockPos(x, target + 1, z));
				} else {
					// Lowering: clear plants above the old surface, then dig down to the target.
					for (int y = cur + 1; y <= cur + 2; y++)
						clearPlant(new BlockPos(x, y, z));
					// Wet columns fill with water instead of air when lowered.
					BlockState fill = job.survey.wet(i) ? Blocks.WATER.defaultBlockState() : Blocks.AIR.defaultBlockState();
					// Cur 70 and target 66 clear 70 to 67, then put the top at 66 and dirt at 65.
					for (int y = cur; y > target; y--)
						job.set(new BlockPos(x, y, z), fill);
					job.set(new BlockPos(x, target, z), top);
					job.set(new BlockPos(x, target - 1, z), Palette.dirt());
				}
				// Sheets are scanned from whichever of the old and new surface is higher.
				clearSheets(x, z, Math.max(cur, target));
				// Updated last so later steps see the new surface.
				job.heights[i] = target;
			}
	}

	/** How far above the surface clearSheets looks. */
	static final int SHEET_REACH = 40;
	/** Blocks removed by clearSheets. */
	int sheets;

	/** Removes land-like, non-fluid terrain blocks left floating above the new surface. */
	void clearSheets(int x, int z, int from) {
		for (int y = from + 1; y <= from + SHEET_REACH; y++) {
			BlockPos p = new BlockPos(x, y, z);
			BlockState s = job.level.getBlockState(p);
			if (Survey.notTerrain(s) || !s.getFluidState().isEmpty() || !Survey.landish(s))
				continue;
			job.set(p, Blocks.AIR.defaultBlockState());
			sheets++;
		}
	}

	/** Flattens a circle to the median of its surface heights, dressing the new top, and clears
	 *  logs, leaves and plants up to 12 blocks above. Returns the chosen height. */
	int levelSite(int gx, int gz, int r) {
		List<Integer> hs = new ArrayList<>();
		// The bound r*r + r rounds the circle; for r = 2 it takes (1,2) at 5 but not (2,2) at 8.
		for (int x = gx - r; x <= gx + r; x++)
			for (int z = gz - r; z <= gz + r; z++)
				if (sq(x - gx) + sq(z - gz) <= r * r + r)
					hs.add(job.height(x, z));
		hs.sort(null);
		// The upper median for an even count; the centre column always makes the list non-empty.
		int y = hs.get(hs.size() / 2);
		for (int x = gx - r; x <= gx + r; x++)
			for (int z = gz - r; z <= gz + r; z++) {
				if (sq(x - gx) + sq(z - gz) > r * r + r)
					continue;
				int i = job.index(x, z);
				int h = job.heights[i];
				BlockState top = Palette.top(job.tops[i]);
				int wx = x + job.area.x0(), wz = z + job.area.z0();
				for (int yy = h + 1; yy <= y; yy++)
					job.set(new BlockPos(wx, yy, wz),
							yy == y ? top : yy >= y - 2 ? Palette.dirt() : Palette.rock(job.seed, wx, yy, wz));
				for (int yy = h; yy > y; yy--)
					job.set(new BlockPos(wx, yy, wz), Blocks.AIR.defaultBlockState());
				if (h > y)
					job.set(new BlockPos(wx, y, wz), top);
				// Clears up to 12 above the higher of the old and new surface; only blocks above y
				// are touched.
				for (int yy = Math.min(h, y) + 1; yy <= Math.max(h, y) + 12; yy++) {
					BlockPos p = new BlockPos(wx, yy, wz);
					BlockState s = job.level.getBlockState(p);
					if (yy > y && (s.is(BlockTags.LOGS) || s.is(BlockTags.LEAVES))) {
						job.set(p, Blocks.AIR.defaultBlockState());
					} else if (yy > y) {
						clearPlant(p);
					}
				}
				job.heights[i] = y;
			}
		return y;
	}

	static int sq(int v) {
		return v * v;
	}

	void clearPlant(BlockPos p) {
		BlockState s = job.level.getBlockState(p);
		// Air is skipped to avoid useless writes.
		if (!s.isAir() && (s.canBeReplaced() || s.is(BlockTags.FLOWERS) || s.is(BlockTags.SAPLINGS)))
			job.set(p, Blocks.AIR.defaultBlockState());
	}
}
