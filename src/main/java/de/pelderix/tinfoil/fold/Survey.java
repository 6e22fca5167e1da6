package de.pelderix.tinfoil.fold;

import de.pelderix.tinfoil.Tinfoil;
import de.pelderix.tinfoil.intro.ArrivalSite;
import de.pelderix.tinfoil.logic.fold.MarginWear;
import de.pelderix.tinfoil.logic.statue.Noise;
import de.pelderix.tinfoil.registry.DecorBlocks;

import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.neoforged.neoforge.common.Tags;

/**
 * Reads the area and decides what to spare. Substantial structures, lived-in
 * chunks and the crash site are left alone; small structures with few built
 * blocks are cleared. Mineshafts and ley falls are not considered.
 */
final class Survey {

	final FoldJob job;
	int protectedColumns;
	int ignoredStructures;
	int clearedStructures;

	// References cross chunks, so the same structure can turn up from several
	// of them; count it once.
	final Set<Long> referencesSeen = new HashSet<>();
	final Set<Long> seenStarts = new HashSet<>();

	final List<BoundingBox> cleared = new ArrayList<>();

	Survey(FoldJob job) {
		this.job = job;
	}

	void chunk(int[] c) {
		ServerLevel level = job.level;
		FoldArea area = job.area;
		ChunkAccess chunk = level.getChunk(c[0], c[1], ChunkStatus.FULL, true);
		// The protect grid is created on the first chunk surveyed, so the arrival site is spared
		// exactly once per job.
		if (job.protect == null) {
			job.protect = new boolean[area.w() * area.h()];
			protectArrivalSite();
		}

		// A structure this chunk knows only through a reference still counts,
		// and has to be read from the chunk it actually starts in.
		Registry<Structure> structures = level.registryAccess().registryOrThrow(Registries.STRUCTURE);
		List<Map.Entry<Structure, StructureStart>> found = new ArrayList<>(chunk.getAllStarts().entrySet());
		for (Map.Entry<Structure, LongSet> ref : chunk.getAllReferences().entrySet()) {
			ResourceLocation rk = structures.getKey(ref.getKey());
			if (rk != null && (rk.getPath().contains("mineshaft") || rk.equals(Tinfoil.id("ley_falls")))) {
				continue;
			}
			LongIterator it = ref.getValue().iterator();
			while (it.hasNext()) {
				long packed = it.nextLong();
				// The key pairs the start chunk with the structure instance, so a structure
				// referenced from several chunks is fetched only once per survey.
				if (!referencesSeen.add(packed * 31 + System.identityHashCode(ref.getKey()))) {
					continue;
				}
				ChunkPos cp = new ChunkPos(packed);
				// Only the start is needed, so the start chunk is loaded no further than
				// STRUCTURE_STARTS.
				StructureStart st = level.getChunk(cp.x, cp.z, ChunkStatus.STRUCTURE_STARTS).getStartForStructure(ref.getKey());
				if (st != null) {
					found.add(Map.entry(ref.getKey(), st));
				}
			}
		}
		for (Map.Entry<Structure, StructureStart> e : found) {
			structure(e.getKey(), e.getValue());
		}

		columns(chunk, c);

		// Chunks the player has spent time in are spared whole.
		if (job.spareLivedIn && chunk.getInhabitedTime() > 6000) {
			for (int lz = 0; lz < 16; lz++) {
				for (int lx = 0; lx < 16; lx++) {
					protect(c[0] * 16 + lx - area.x0(), c[1] * 16 + lz - area.z0());
				}
			}
		}
	}

	void structure(Structure s, StructureStart start) {
		ServerLevel level = job.level;
		// Uses the same start-chunk and structure key as the reference set, so a start found both
		// directly and by reference is handled once.
		if (start == null || !start.isValid() || !seenStarts.add(start.getChunkPos().toLong() * 31 + System.identityHashCode(s))) {
			return;
		}
		ResourceLocation key = level.registryAccess().registryOrThrow(Registries.STRUCTURE).getKey(s);
		if (start.getBoundingBox().maxY() < level.getSeaLevel() || key != null && key.getPath().contains("mineshaft")) {
			return;
		}
		if (key != null && key.equals(Tinfoil.id("ley_falls"))) {
			return;
		}
		for (StructurePiece piece : start.getPieces()) {
			BoundingBox pb = piece.getBoundingBox();
			if (pb.maxY() < level.getSeaLevel()) {
				continue;
			}
			FoldArea area = job.area;
			// Pieces more than 12 blocks outside the area are skipped; 12 is the widest margin
			// spare() can add.
			if (pb.maxX() + 12 < area.x0() || pb.minX() - 12 >= area.x0() + area.w() || pb.maxZ() + 12 < area.z0() || pb.minZ() - 12 >= area.z0() + area.h()) {
				continue;
			}
			// Pieces with many built blocks, or in lived-in chunks when that rule
			// is on, are spared; the rest are cleared.
			int built = builtBlocks(pb, 40);
			if (built == 0) {
				ignoredStructures++;
				continue;
			}
			if (built >= 40 || job.spareLivedIn && livedIn(pb)) {
				spare(pb.minX(), pb.minZ(), pb.maxX(), pb.maxZ());
				continue;
			}
			// A preview still counts the piece as cleared but changes nothing, and leaves finish()
			// nothing to survey again.
			if (!job.previewOnly) {
				clearSmall(pb);
				cleared.add(pb);
			}
			clearedStructures++;
		}
		Tinfoil.LOGGER.info("Fold {}: structure {} ({})", job.name, key, start.getBoundingBox().getCenter().toShortString());
	}

	void protectArrivalSite() {
		ServerLevel level = job.level;
		if (level != level.getServer().overworld()) {
			return;
		}
		BlockPos at = ArrivalSite.get(level.getServer()).pos();
		if (at == null) {
			return;
		}
		// A radius of 17 makes a 35 by 35 footprint around the site before the margin is added.
		int r = 17;
		int before = protectedColumns;
		spare(at.getX() - r, at.getZ() - r, at.getX() + r, at.getZ() + r);
		if (protectedColumns > before) {
			Tinfoil.LOGGER.info("Fold {}: the crash site at {} is left alone", job.name, at.toShortString());
		}
	}

	/** The margin beyond a footprint lets a building's surroundings survive too. */
	void spare(int minX, int minZ, int maxX, int maxZ) {
		FoldArea area = job.area;
		long seed = job.seed;
		// Noise makes the spared edge irregular rather than a straight offset.
		for (int x = minX - 12; x <= maxX + 12; x++) {
			for (int z = minZ - 12; z <= maxZ + 12; z++) {
				// ox and oz are the distance outside the footprint, zero inside it. A column 5
				// east and 3 north of it is 5.83 away and is kept only where reach is at least
				// that.
				int ox = Math.max(0, Math.max(minX - x, x - maxX));
				int oz = Math.max(0, Math.max(minZ - z, z - maxZ));
				double reach = 3.0 + Noise.value3(seed + 89L, x / 10.0, 0, z / 10.0) * 7.0
						+ Noise.value3(seed + 90L, x / 3.5, 0, z / 3.5) * 2.0;
				if (Math.hypot(ox, oz) <= reach) {
					protect(x - area.x0(), z - area.z0());
				}
			}
		}
	}

	void protect(int gx, int gz) {
		// Coordinates outside the grid are dropped, so callers may pass boxes that overhang the
		// area. Cells set in the mask are never marked, and each cell is counted once.
		if (!job.inGrid(gx, gz) || job.area.mask()[job.index(gx, gz)]) {
			return;
		}
		int i = job.index(gx, gz);
		if (!job.protect[i]) {
			job.protect[i] = true;
			protectedColumns++;
		}
	}

	void finish() {
		// Cleared structures changed the ground; survey their chunks again.
		Set<Long> done = new HashSet<>();
		for (BoundingBox b : cleared) {
			// The shift floors toward negative infinity, so negative block coordinates map to the
			// right chunk.
			for (int cx = b.minX() >> 4; cx <= b.maxX() >> 4; cx++) {
				for (int cz = b.minZ() >> 4; cz <= b.maxZ() >> 4; cz++) {
					if (done.add(ChunkPos.asLong(cx, cz))) {
						columns(job.level.getChunk(cx, cz, ChunkStatus.FULL, true), new int[] { cx, cz });
					}
				}
			}
		}
		// A copy, so later writes to heights leave this snapshot of the surveyed ground unchanged.
		job.surveyed = job.heights.clone();
	}

	void columns(ChunkAccess chunk, int[] c) {
		FoldArea area = job.area;
		for (int lz = 0; lz < 16; lz++) {
			for (int lx = 0; lx < 16; lx++) {
				int x = c[0] * 16 + lx;
				int z = c[1] * 16 + lz;
				int gx = x - area.x0();
				int gz = z - area.z0();
				if (!job.inGrid(gx, gz)) {
					continue;
				}
				// Find a real surface, not a tree top or the thing on it: thin
				// layers with an open gap below are stepped through.
				int y = groundBelow(chunk, x, chunk.getHeight(Heightmap.Types.OCEAN_FLOOR, lx, lz), z);
				// At most six step-throughs, and never within 8 blocks of the build floor.
				for (int guard = 0; guard < 6 && y > chunk.getMinBuildHeight() + 8; guard++) {
					int thick = 0;
					// Three terrain blocks in a row count as real ground.
					while (thick < 3 && !notTerrain(chunk.getBlockState(new BlockPos(x, y - thick, z)))) {
						thick++;
					}
					if (thick >= 3) {
						break;
					}
					int gap = 0;
					// The gap must be four dry non-terrain blocks. A one-block roof over four air
					// blocks is stepped through; water or a shorter gap ends the search.
					while (gap < 4 && notTerrain(chunk.getBlockState(new BlockPos(x, y - thick - gap, z))) && chunk.getFluidState(new BlockPos(x, y - thick - gap, z)).isEmpty()) {
						gap++;
					}
					if (gap < 4) {
						break;
					}
					y = groundBelow(chunk, x, y - thick - gap, z);
				}
				int i = job.index(gx, gz);
				job.heights[i] = y;
				job.tops[i] = chunk.getBlockState(new BlockPos(x, y, z));
				// How high water stands above the ground, if any.
				int top = y;
				// Water is measured at most 64 blocks above the ground.
				while (top < y + 64 && chunk.getFluidState(new BlockPos(x, top + 1, z)).is(FluidTags.WATER)) {
					top++;
				}
				// MIN_VALUE marks a dry column; wet() tests for it.
				job.waterLevel[i] = top > y ? top : Integer.MIN_VALUE;
			}
		}
	}

	boolean wet(int i) {
		return job.waterLevel[i] != Integer.MIN_VALUE;
	}

	/**
	 * Wears the margin back where MarginWear selects it, removing those cells
	 * from the mask; returns how many were worn.
	 */
	int wearMargin() {
		FoldArea area = job.area;
		boolean[] mask = area.mask();
		if (area.margin() == null) {
			return 0;
		}
		int w = area.w();
		// Columns with standing water.
		boolean[] wet = new boolean[mask.length];
		for (int i = 0; i < wet.length; i++) {
			wet[i] = wet(i);
		}
		boolean[] wear = MarginWear.select(w, area.h(), area.x0(), area.z0(), mask, area.margin(),
				job.heights, wet,
				job.level.getSeaLevel() - 1, job.seed,
				i -> naturalColumn(area.x0() + i % w, job.heights[i], area.z0() + i / w, job.tops[i]),
				i -> flatColumn(area.x0() + i % w, job.heights[i], area.z0() + i / w));
		int worn = 0;
		for (int i = 0; i < wear.length; i++) {
			if (wear[i]) {
				mask[i] = false;
				worn++;
			}
		}
		return worn;
	}

	boolean flatColumn(int x, int y, int z) {
		BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
		// The 8 blocks above the ground must all be landish.
		for (int dy = 1; dy <= 8; dy++) {
			if (!landish(job.level.getBlockState(p.set(x, y + dy, z)))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Whether the ground here is natural: checked at the surface and for a few
	 * blocks below and above it.
	 */
	boolean naturalColumn(int x, int y, int z, BlockState top) {
		if (top == null || !landish(top)) {
			return false;
		}
		BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
		// Thirteen blocks are checked, from 4 below the surface to 8 above.
		for (int dy = -4; dy <= 8; dy++) {
			if (!landish(job.level.getBlockState(p.set(x, y + dy, z)))) {
				return false;
			}
		}
		return true;
	}

	static boolean landish(BlockState s) {
		return s.isAir() || !s.getFluidState().isEmpty() || Palette.natural(s) || Trees.woody(s)
				|| s.is(BlockTags.LEAVES) || s.canBeReplaced() || s.is(DecorBlocks.GROUND_CLUTTER) || s.is(BlockTags.FLOWERS)
				|| s.is(BlockTags.BASE_STONE_OVERWORLD) || s.is(Tags.Blocks.ORES)
				|| s.is(BlockTags.SNOW) || s.is(BlockTags.ICE) || s.is(Blocks.BEDROCK) || s.is(Blocks.MOSS_BLOCK)
				|| s.is(Blocks.POINTED_DRIPSTONE) || s.is(Blocks.DRIPSTONE_BLOCK) || s.is(Blocks.CALCITE)
				|| s.is(Blocks.TUFF) || s.is(Blocks.AMETHYST_BLOCK) || s.is(Blocks.BUDDING_AMETHYST);
	}

	/**
	 * Counts the non-natural blocks in the box from a little below sea level
	 * up, stopping once the cap is reached.
	 */
	int builtBlocks(BoundingBox b, int cap) {
		ServerLevel level = job.level;
		int n = 0;
		// Blocks more than 4 below sea level are never counted, matching clearSmall().
		for (int y = Math.max(b.minY(), level.getSeaLevel() - 4); y <= Math.min(b.maxY(), level.getMaxBuildHeight() - 1); y++) {
			for (int x = b.minX(); x <= b.maxX(); x++) {
				for (int z = b.minZ(); z <= b.maxZ(); z++) {
					if (!landish(level.getBlockState(new BlockPos(x, y, z)))) {
						if (++n >= cap) {
							return n;
						}
					}
				}
			}
		}
		return n;
	}

	void clearSmall(BoundingBox b) {
		ServerLevel level = job.level;
		for (int y = Math.max(b.minY(), level.getSeaLevel() - 4); y <= Math.min(b.maxY(), level.getMaxBuildHeight() - 1); y++) {
			for (int x = b.minX(); x <= b.maxX(); x++) {
				for (int z = b.minZ(); z <= b.maxZ(); z++) {
					BlockPos p = new BlockPos(x, y, z);
					// Only non-landish blocks become air; terrain inside the box stays.
					if (!landish(level.getBlockState(p))) {
						job.set(p, Blocks.AIR.defaultBlockState());
					}
				}
			}
		}
	}

	boolean livedIn(BoundingBox b) {
		for (int cx = b.minX() >> 4; cx <= b.maxX() >> 4; cx++) {
			for (int cz = b.minZ() >> 4; cz <= b.maxZ() >> 4; cz++) {
				// One lived-in chunk under the box is enough; each chunk is loaded to FULL to read
				// it.
				if (job.level.getChunk(cx, cz, ChunkStatus.FULL, true).getInhabitedTime() > 6000) {
					return true;
				}
			}
		}
		return false;
	}

	static boolean notTerrain(BlockState s) {
		return s.is(BlockTags.LEAVES) || Trees.woody(s) || s.is(Blocks.BARRIER) || s.canBeReplaced()
				|| s.is(BlockTags.FLOWERS) || s.is(Blocks.SNOW) || s.is(Blocks.BAMBOO) || s.is(Blocks.CACTUS) || s.isAir();
	}

	static int groundBelow(ChunkAccess chunk, int x, int y, int z) {
		while (y > chunk.getMinBuildHeight() && notTerrain(chunk.getBlockState(new BlockPos(x, y, z)))) {
			y--;
		}
		return y;
	}
}
