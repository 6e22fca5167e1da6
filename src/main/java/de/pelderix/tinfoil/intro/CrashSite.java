package de.pelderix.tinfoil.intro;

import de.pelderix.tinfoil.Tinfoil;
import de.pelderix.tinfoil.config.TinfoilConfig;
import de.pelderix.tinfoil.logic.ruin.RuinBuilder;
import de.pelderix.tinfoil.logic.statue.VoxelModel;
import de.pelderix.tinfoil.ruin.RuinPlacer;
import de.pelderix.tinfoil.statue.StatuePlacer;
import de.pelderix.tinfoil.statue.StatueScheme;
import de.pelderix.tinfoil.statue.StatueSchemes;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Biome;

/**
 * The arrival spot: a plane wreck placed once per world, on flat dry ground clear
 * of the mask and of other structures. Arrivals wake beside it.
 */
public final class CrashSite {

  /** Search radii around spawn for the search without a biome. */
  static final int MIN_DIST = 32;
  static final int MAX_DIST = 1024;

  /** Side length of the plane wreck, in blocks. */
  public static final int FOOTPRINT = 17;

  /** When {@code crash_site_biome} is set: how far from spawn to search for it,
   *  before falling back to a site near spawn. */
  static final int BIOME_DIST = 6144;

  /** Candidates in the biome tested before the biome search gives up. */
  static final int BIOME_TRIES = 400;

  /** Blocks around the footprint that must be free of structure pieces. */
  static final int STRUCTURE_CLEARANCE = 24;

  private CrashSite() {}

  /**
   * Clearance from the mask, in chunks: the fold band plus the footprint, rounded
   * up to chunks, plus one.
   */
  static int maskClearance() {
    // A fold band of 40 gives ceilDiv(40 + 17, 16) + 1 = 4 + 1 = 5 chunks.
    return Math.ceilDiv(TinfoilConfig.FOLD_BAND.get() + FOOTPRINT, 16) + 1;
  }

  public static void ensure(MinecraftServer server) {
    if (!TinfoilConfig.INTRO.get() || !TinfoilConfig.CRASH_SITE.get()) return;
    // Once a site is recorded it is never searched for or built again.
    if (ArrivalSite.get(server).pos() != null) return;
    ServerLevel level = server.overworld();
    Optional<BlockPos> spot = findSpot(level, level.getSharedSpawnPos(),
        TinfoilConfig.CRASH_SITE_BIOME.get());
    if (spot.isEmpty()) {
      Tinfoil.LOGGER.warn(
          "Crash site: no flat dry ground within {} blocks of spawn; arrivals wake at spawn",
          MAX_DIST);
      return;
    }
    // The world seed is passed as the wreck model's seed.
    build(level, spot.get(), level.getSeed());
  }

  /**
   * Where the arrivals crash: a flat piece of ground under the footprint, clear of
   * the mask and of structures, in the configured biome if one is found within
   * {@link #BIOME_DIST}; otherwise near spawn.
   */
  public static Optional<BlockPos> findSpot(ServerLevel level, BlockPos spawn, String biome) {
    java.util.function.Predicate<net.minecraft.core.Holder<Biome>> wanted = biomeFilter(biome);
    // No usable biome filter skips the biome search entirely.
    if (wanted != null) {
      Optional<BlockPos> in = findInBiome(level, spawn, wanted);
      if (in.isPresent()) return in;
      Tinfoil.LOGGER.warn(
          "Crash site: no flat ground in {} within {} blocks of spawn; looking near spawn instead",
          biome, BIOME_DIST);
    }
    return findSpot(level, spawn);
  }

  /** {@code #jungle} is a tag; {@code jungle} is one biome. Anything that isn't an
   *  id is no filter. */
  static java.util.function.Predicate<net.minecraft.core.Holder<Biome>> biomeFilter(String s) {
    if (s == null || s.isBlank()) return null;
    boolean tag = s.startsWith("#");
    net.minecraft.resources.ResourceLocation id =
        net.minecraft.resources.ResourceLocation.tryParse(tag ? s.substring(1) : s);
    // A string that doesn't parse as an id means no filter rather than an error.
    if (id == null) return null;
    if (tag) {
      net.minecraft.tags.TagKey<Biome> key =
          net.minecraft.tags.TagKey.create(net.minecraft.core.registries.Registries.BIOME, id);
      return h -> h.is(key);
    }
    return h -> h.is(id);
  }

  /** Rings outward from spawn every 32 blocks; the biome is checked at the centre
   *  and at four diagonal points a footprint away. */
  static Optional<BlockPos> findInBiome(ServerLevel level, BlockPos spawn,
      java.util.function.Predicate<net.minecraft.core.Holder<Biome>> wanted) {
    Set<Long> masked = maskChunks(level);
    int clearance = maskClearance();
    var source = level.getChunkSource().getGenerator().getBiomeSource();
    var sampler = level.getChunkSource().randomState().sampler();
    // Noise biomes are sampled in quart coordinates (block / 4), at one height four blocks above
    // sea level.
    int qy = net.minecraft.core.QuartPos.fromBlock(level.getSeaLevel() + 4);
    java.util.function.BiPredicate<Integer, Integer> at = (x, z) -> wanted.test(
        source.getNoiseBiome(net.minecraft.core.QuartPos.fromBlock(x), qy,
            net.minecraft.core.QuartPos.fromBlock(z), sampler));
    int tries = 0;
    for (int r = 32; r <= BIOME_DIST; r += 32) {
      // About one candidate per 32 blocks of circumference, never fewer than 8; r = 320 gives
      // ceil(62.8) = 63.
      int steps = Math.max(8, (int) Math.ceil(2 * Math.PI * r / 32));
      for (int i = 0; i < steps; i++) {
        double a = 2 * Math.PI * i / steps;
        int x = spawn.getX() + (int) Math.round(Math.cos(a) * r);
        int z = spawn.getZ() + (int) Math.round(Math.sin(a) * r);
        int e = FOOTPRINT; // diagonal offset of the biome samples around the centre
        // The noise-biome checks cost no chunk loads, so they filter before anything loads
        // terrain.
        if (!(at.test(x, z) && at.test(x - e, z - e) && at.test(x + e, z - e)
            && at.test(x - e, z + e) && at.test(x + e, z + e))) continue;
        if (nearMask(masked, x, z, clearance)) continue;
        // Only candidates that pass the biome and mask checks count toward the limit, since they
        // are the ones that load chunks.
        if (++tries > BIOME_TRIES) return Optional.empty();
        // Flat dry ground, still in the biome at the surface, and clear of structures.
        Optional<BlockPos> ok = flat(level, x, z);
        // The surface biome is checked again because the noise sample was taken at one height
        // only.
        if (ok.isPresent() && wanted.test(level.getBiome(ok.get()))
            && !nearStructure(level, ok.get())) {
          return ok;
        }
      }
    }
    return Optional.empty();
  }

  /** Places the plane at {@code at} and returns where arrivals wake, on the ground. */
  public static BlockPos build(ServerLevel level, BlockPos at, long seed) {
    VoxelModel model = RuinBuilder.build(RuinBuilder.Piece.PLANE_WRECK, seed, List.of());
    StatueScheme scheme = StatueSchemes.RUINS.get(Tinfoil.id("crash_site"))
        .orElseThrow(() -> new IllegalStateException("no crash_site scheme"));
    StatuePlacer.placeNow(level, RuinPlacer.plan(level, model, scheme, at, Direction.SOUTH));
    // Arrivals wake just off the wreck, on the surface.
    BlockPos wake = standable(level, at.offset(1, 0, 10));
    ArrivalSite.get(level.getServer()).set(at, wake);
    Tinfoil.LOGGER.info("Crash site at {}, arrivals wake at {}", at.toShortString(),
        wake.toShortString());
    return wake;
  }

  /** The surface of the column, by the motion-blocking heightmap that ignores leaves. */
  static BlockPos standable(ServerLevel level, BlockPos p) {
    level.getChunk(p.getX() >> 4, p.getZ() >> 4); // loads the chunk so its heightmap exists
    return new BlockPos(p.getX(),
        level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
            p.getX(), p.getZ()),
        p.getZ());
  }

  static Optional<BlockPos> findSpot(ServerLevel level, BlockPos spawn) {
    Set<Long> masked = maskChunks(level);
    int clearance = maskClearance();
    // Rings every 16 blocks from 32 to 1024; candidates within the clearance of the mask are
    // skipped before any terrain is loaded.
    for (int r = MIN_DIST; r <= MAX_DIST; r += 16) {
      // r = 32 gives 5, raised to 8; r = 1024 gives 170.
      int steps = Math.max(8, r / 6);
      for (int i = 0; i < steps; i++) {
        double a = 2 * Math.PI * i / steps;
        int x = spawn.getX() + (int) Math.round(Math.cos(a) * r);
        int z = spawn.getZ() + (int) Math.round(Math.sin(a) * r);
        if (nearMask(masked, x, z, clearance)) continue;
        Optional<BlockPos> ok = flat(level, x, z);
        if (ok.isPresent() && !nearStructure(level, ok.get())) return ok;
      }
    }
    return Optional.empty();
  }

  /** Whether any structure piece reaches into the clearance box around the spot;
   *  the starts are found through the nearby chunks' structure references. */
  static boolean nearStructure(ServerLevel level, BlockPos at) {
    // 24 + 17 = 41 blocks on each side of the spot; the box starts at sea level, so pieces
    // entirely below it are ignored.
    int r = STRUCTURE_CLEARANCE + FOOTPRINT;
    var box = new net.minecraft.world.level.levelgen.structure.BoundingBox(
        at.getX() - r, level.getSeaLevel(), at.getZ() - r,
        at.getX() + r, level.getMaxBuildHeight(), at.getZ() + r);
    Set<Long> seen = new HashSet<>();
    // Shift binds looser than minus, so this is (x - r) >> 4, the chunk range covering the box.
    for (int cx = at.getX() - r >> 4; cx <= at.getX() + r >> 4; cx++) {
      for (int cz = at.getZ() - r >> 4; cz <= at.getZ() + r >> 4; cz++) {
        // Structure references are all that's needed here, so the chunk is only generated up to
        // that stage.
        var refs = level.getChunk(cx, cz,
            net.minecraft.world.level.chunk.status.ChunkStatus.STRUCTURE_REFERENCES)
            .getAllReferences();
        for (var e : refs.entrySet()) {
          for (long packed : e.getValue()) {
            // A start referenced from several chunks is checked once per structure.
            if (!seen.add(packed * 31 + System.identityHashCode(e.getKey()))) continue;
            var cp = new net.minecraft.world.level.ChunkPos(packed);
            var start = level.getChunk(cp.x, cp.z,
                net.minecraft.world.level.chunk.status.ChunkStatus.STRUCTURE_STARTS)
                .getStartForStructure(e.getKey());
            // Missing or invalid starts have no pieces to collide with.
            if (start == null || !start.isValid()) continue;
            for (var piece : start.getPieces()) {
              if (piece.getBoundingBox().intersects(box)) return true;
            }
          }
        }
      }
    }
    return false;
  }

  static Optional<BlockPos> flat(ServerLevel level, int x, int z) {
    int lo = Integer.MAX_VALUE, hi = Integer.MIN_VALUE;
    // a grid every 3 blocks under the footprint: all dry, at most 4 blocks of height difference
    for (int dx = -9; dx <= 9; dx += 3) {
      for (int dz = -9; dz <= 9; dz += 3) {
        BlockPos s = standable(level, new BlockPos(x + dx, 0, z + dz));
        // Fluid in the surface block or just below it rejects the spot.
        if (!level.getFluidState(s.below()).isEmpty() || !level.getFluidState(s).isEmpty()) {
          return Optional.empty(); // a wreck wants dry land
        }
        lo = Math.min(lo, s.getY());
        hi = Math.max(hi, s.getY());
      }
    }
    // The returned position is the surface at the centre column.
    return hi - lo <= 4 ? Optional.of(standable(level, new BlockPos(x, 0, z))) : Optional.empty();
  }

  static boolean nearMask(Set<Long> masked, int x, int z, int clearance) {
    // Without a mask, every spot is clear.
    if (masked.isEmpty()) return false;
    int cx = x >> 4, cz = z >> 4;
    // Checks (2 × clearance + 1)² chunks, 121 for a clearance of 5.
    for (int dx = -clearance; dx <= clearance; dx++) {
      for (int dz = -clearance; dz <= clearance; dz++) {
        if (masked.contains(net.minecraft.world.level.ChunkPos.asLong(cx + dx, cz + dz))) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * One cache for the whole server process, keyed by file path and modification time; synchronized
   * because it is shared.
   */
  private static Set<Long> cached = Set.of();
  private static Path cachedFile;
  private static long cachedTime;

  /** The overworld's masked chunks, read from the world's mask file and cached
   *  until the file changes. */
  public static synchronized Set<Long> maskChunks(ServerLevel level) {
    Path f = level.getServer().getWorldPath(net.minecraft.world.level.storage.LevelResource.ROOT)
        .resolve("tinfoil/masks/minecraft__overworld.json");
    // A missing file gives an empty mask without touching the cache.
    if (!java.nio.file.Files.isRegularFile(f)) return Set.of();
    try {
      long t = java.nio.file.Files.getLastModifiedTime(f).toMillis();
      if (f.equals(cachedFile) && t == cachedTime) return cached;
      cachedFile = f;
      // If the time can't be read, the cache key isn't updated, so the next call parses again.
      cachedTime = t;
    } catch (java.io.IOException ignored) {
      // parse below
    }
    Set<Long> out = new HashSet<>();
    try {
      com.google.gson.JsonObject o =
          new com.google.gson.Gson().fromJson(java.nio.file.Files.readString(f),
              com.google.gson.JsonObject.class);
      // Each entry is a [x, z] pair of chunk coordinates.
      for (var c : o.getAsJsonArray("chunks")) {
        out.add(net.minecraft.world.level.ChunkPos.asLong(
            c.getAsJsonArray().get(0).getAsInt(), c.getAsJsonArray().get(1).getAsInt()));
      }
    } catch (Exception e) {
      // Chunks read before the failure are kept and cached.
      Tinfoil.LOGGER.warn("Crash site: can't read {}", f, e);
    }
    // Unmodifiable, since every caller gets the same cached set.
    cached = java.util.Collections.unmodifiableSet(out);
    return cached;
  }
}
