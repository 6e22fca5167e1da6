/*
 * Reshapes life in a fold one chunk at a time: chunk() repaints qualifying biome cells with the
 * ley seam biome, then spawns animals from the plan's water and shore data. seamColumn reads the
 * plan's distance, shore and zone arrays and falls back on a water flood that opensInto computes
 * once and caches in opens. painted, paintedCells and animals build up across chunk calls.
 * finish() therefore belongs after the last chunk, where it places parrots and resends biomes for
 * every repainted chunk.
 */
package de.pelderix.tinfoil.fold;

import de.pelderix.tinfoil.Tinfoil;
import de.pelderix.tinfoil.config.TinfoilConfig;
import de.pelderix.tinfoil.logic.fold.FoldPlanner;
import de.pelderix.tinfoil.logic.statue.Noise;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;

/** Per chunk, repaints seam columns with the Ley Seam biome and spawns persistent animals:
 *  fish, axolotls and glow squid in water, frogs on shores; parrots at tree spots when finished. */
final class Life {
	final FoldJob job;
	final List<ChunkAccess> painted = new ArrayList<>();
	int paintedCells;
	int animals;

	Life(FoldJob job) {
		this.job = job;
	}

	void chunk(int[] c) {
		paint(c);
		animals(c);
	}

	void finish() {
		List<BlockPos> spots = job.growth.treeSpots;
		for (int k = 0; k < spots.size(); k++) {
			// floorMod keeps the remainder in 0..2 even for a negative hash, so a tree spot gets a
			// parrot only on remainder 0.
			if (Math.floorMod(FoldJob.mix(k, spots.get(k).getX()), 3) == 0) {
				spawn(EntityType.PARROT, spots.get(k));
			}
		}
		if (!painted.isEmpty())
			job.level.getChunkSource().chunkMap.resendBiomesForChunks(painted);
	}

	/** Whether a column belongs to the seam: within a noisy reach of a shore, in a band zone where
	 *  there is no shore, or otherwise connected to standing water. */
	boolean seamColumn(int gx, int gz) {
		if (!job.inGrid(gx, gz) || job.keep(job.pos(gx, 0, gz)))
			return false;
		int i = job.index(gx, gz);
		FoldPlanner.Plan plan = job.plan;
		// A negative distance shuts a column out of the seam before any reach is computed.
		if (plan.dist()[i] < 0)
			return false;
		// For example, shore 5, SEAM_BELT 4 and a noise value of 0.5 give 5+3+4+16+10 = 38.
		double reach = plan.shore()[i] + 3 + TinfoilConfig.SEAM_BELT.get() + 16
				+ Noise.value3(job.seed + 161L, gx / 24.0, 0, gz / 24.0) * 20.0;
		if (plan.shore()[i] > 0 && plan.dist()[i] <= reach)
			return true;
		// Without a positive shore the zone's band flag decides; a shore column beyond its reach
		// falls back on flood connectivity.
		return plan.shore()[i] <= 0 ? plan.zone()[i].band() : opensInto()[i];
	}

	boolean[] opens;

	/** Columns reached from standing water by flooding through wet columns with a non-negative
	 *  distance; computed lazily, once. */
	boolean[] opensInto() {
		// Later calls return the cached array, so plan or survey changes made after the first call
		// are not reflected.
		if (opens != null)
			return opens;
		FoldPlanner.Plan plan = job.plan;
		int w = plan.w(), h = plan.h();
		opens = new boolean[w * h];
		ArrayDeque<Integer> q = new ArrayDeque<>();
		for (int i = 0; i < w * h; i++)
			if (plan.water()[i] != Integer.MIN_VALUE) {
				opens[i] = true;
				q.add(i);
			}
		while (!q.isEmpty()) {
			int i = q.poll();
			// Indices are row-major: with w = 10, i = 23 gives x = 3, z = 2.
			int x = i % w, z = i / w;
			for (int[] d : new int[][] {{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
				int nx = x + d[0], nz = z + d[1], j = nz * w + nx;
				// The bounds checks short-circuit before opens[j] is read, so j is never used out
				// of range.
				if (nx < 0 || nz < 0 || nx >= w || nz >= h || opens[j] || !job.survey.wet(j)
						|| plan.dist()[j] < 0)
					continue;
				opens[j] = true;
				q.add(j);
			}
		}
		return opens;
	}

	void paint(int[] c) {
		ServerLevel level = job.level;
		Optional<Holder.Reference<Biome>> ley = level.registryAccess().registryOrThrow(Registries.BIOME)
				.getHolder(ResourceKey.create(Registries.BIOME, Tinfoil.id("ley_seam")));
		// With the biome unregistered or the config off, nothing is painted and finish has nothing
		// to resend.
		if (ley.isEmpty() || !TinfoilConfig.FOLD_BIOME.get())
			return;
		LevelChunk chunk = level.getChunk(c[0], c[1]);
		// A one-element array serves as a counter the lambda can change.
		int[] changed = {0};
		chunk.fillBiomesFromNoise((qx, qy, qz, sampler) -> {
			Holder<Biome> cur = chunk.getNoiseBiome(qx, qy, qz);
			// A biome cell spans 4 blocks, so shifting by 2 and adding 2 gives its centre; qx = 10
			// and x0 = 32 give gx = 10.
			int gx = (qx << 2) + 2 - job.area.x0(), gz = (qz << 2) + 2 - job.area.z0();
			if (cur.is(ley.get().key()))
				return cur;
			int in = 0;
			// The 4×4 sample around the centre must contain at least 10 seam columns before the
			// cell is repainted.
			for (int dx = -2; dx <= 1; dx++)
				for (int dz = -2; dz <= 1; dz++)
					if (seamColumn(gx + dx, gz + dz))
						in++;
			if (in < 10 || !job.inGrid(gx, gz))
				return cur;
			// Cells whose top, qy*4+3, lies more than 12 below the surface stay as they are; qy =
			// 10 at height 60 gives 43 < 48.
			if ((qy << 2) + 3 < job.heights[job.index(gx, gz)] - 12)
				return cur;
			// The old biome is recorded for undo before the cell changes; an unkeyed holder is
			// saved as plains.
			job.undo.recordBiome(qx, qy, qz, cur.unwrapKey().map(k -> k.location().toString()).orElse("minecraft:plains"));
			changed[0]++;
			return ley.get();
		}, level.getChunkSource().randomState().sampler());
		if (changed[0] > 0) {
			// The chunk is marked unsaved so the new biomes persist, and it is queued for the
			// resend in finish.
			chunk.setUnsaved(true);
			painted.add(chunk);
			paintedCells += changed[0];
		}
	}

	void animals(int[] c) {
		FoldPlanner.Plan plan = job.plan;
		for (int lz = 0; lz < 16; lz++)
			for (int lx = 0; lx < 16; lx++) {
				int gx = c[0] * 16 + lx - job.area.x0(), gz = c[1] * 16 + lz - job.area.z0();
				if (!plan.in(gx, gz))
					continue;
				int i = job.index(gx, gz);
				int x = gx + job.area.x0(), z = gz + job.area.z0();
				int lv = plan.water()[i];
				// Hashing the world position lets the same columns pick the same animals on every
				// run.
				long h = FoldJob.mix(x * 31, z * 17);
				if (lv != Integer.MIN_VALUE) {
					// Depth is measured to the planned floor, or to the surveyed height when the
					// column has no target.
					int depth = lv - (plan.target()[i] != Integer.MIN_VALUE ? plan.target()[i] : job.surveyed[i]);
					BlockPos at = new BlockPos(x, lv, z);
					// Fish are tested first, so a hash divisible by 23 never yields an axolotl;
					// axolotls sit at most 3 blocks down and never below depth-1.
					if (!job.level.getBlockState(at).is(Blocks.WATER))
						continue;
					if (Math.floorMod(h, 23) == 0)
						spawn(EntityType.TROPICAL_FISH, at);
					else if (depth >= 4 && Math.floorMod(h, 90) == 1)
						spawn(EntityType.AXOLOTL, at.below(Math.min(depth - 1, 3)));
					else if (depth >= 5 && Math.floorMod(h, 160) == 2)
						spawn(EntityType.GLOW_SQUID, at.below(depth / 2));
				} else if (Math.floorMod(h, 70) == 3) {
					// A frog needs a wet horizontal neighbour, a replaceable block above the
					// surface and solid ground beneath it.
					boolean shore = false;
					for (Direction d : Direction.Plane.HORIZONTAL)
						shore |= plan.wet(gx + d.getStepX(), gz + d.getStepZ());
					BlockPos at = new BlockPos(x, job.heights[i] + 1, z);
					if (shore && job.level.getBlockState(at).canBeReplaced() && job.level.getBlockState(at.below()).isSolid())
						spawn(EntityType.FROG, at);
				}
			}
	}

	void spawn(EntityType<? extends Mob> type, BlockPos at) {
		var mob = type.create(job.level);
		if (mob == null)
			return;
		mob.moveTo(at.getX() + 0.5, at.getY() + 0.1, at.getZ() + 0.5,
				Math.floorMod(FoldJob.mix(at.getX(), at.getZ()), 360), 0);
		mob.finalizeSpawn(job.level, job.level.getCurrentDifficultyAt(at), MobSpawnType.STRUCTURE, null);
		// Persistence stops these placed animals from despawning like natural spawns.
		mob.setPersistenceRequired();
		job.level.addFreshEntity(mob);
		// Log only every 150th spawn.
		if (animals++ % 150 == 0)
			Tinfoil.LOGGER.info("Fold {}: {} at {}", job.name,
					BuiltInRegistries.ENTITY_TYPE.getKey(type).getPath(),
					at.toShortString());
	}
}
