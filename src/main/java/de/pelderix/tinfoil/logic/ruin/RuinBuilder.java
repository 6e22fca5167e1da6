package de.pelderix.tinfoil.logic.ruin;

import de.pelderix.tinfoil.logic.statue.VoxelModel;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SplittableRandom;

/**
 * Builds small ruins as voxel models. Every ruin is a deterministic function of its seed.
 *
 * <ul>
 *   <li><b>Constructed ruins</b> are delegated to {@link Stones}, {@link Wrecks} and {@link Atlantis}.
 *   <li><b>Markings</b> ({@link Piece#CROP_CIRCLE}, {@link Piece#GEOGLYPH}) are laid flat on the ground
 *       from a pattern of {@code '#'} rows (see {@link CropFormations}) and tagged with the
 *       {@link #LAID}/{@link #NEST}/{@link #TRAMLINE} and {@link #LINE}/{@link #BERM} parts.
 *   <li><b>El Dorado ruins</b> (see {@link #eldorado}) are built by {@link Eldorado}.
 * </ul>
 */
public final class RuinBuilder
{
  private RuinBuilder() {}

  public enum Piece
  {
    // stone relics
    FALLEN_COLUMN, WALL_FRAGMENT, RUBBLE_PILE, MONOLITH, MOAI_HEAD, STONE_SPHERE,
    // wrecks and markings
    SAUCER_WRECK, ANTENNA_MAST, BUNKER_HATCH, CROP_CIRCLE, GEOGLYPH,
    BLACK_SATELLITE, PLANE_WRECK,
    // Atlantis
    BROKEN_ARCH, COLONNADE, FOUNTAIN, TEMPLE_STEPS, AMMONITE,
    // El Dorado
    SUN_TERRACE, IDOL_SHRINE, STEP_PYRAMID, FRET_GATEWAY, OBSERVATORY, STELA_COURT
  }

  /** The pieces a fold draws from; repeated entries weight the pick. */
  public static final List<Piece> FOLD_PIECES = List.of(
      Piece.STEP_PYRAMID, Piece.STEP_PYRAMID, Piece.STEP_PYRAMID,
      Piece.IDOL_SHRINE, Piece.IDOL_SHRINE, Piece.IDOL_SHRINE,
      Piece.SUN_TERRACE, Piece.SUN_TERRACE, Piece.SUN_TERRACE,
      Piece.FRET_GATEWAY, Piece.FRET_GATEWAY, Piece.FRET_GATEWAY,
      Piece.OBSERVATORY, Piece.OBSERVATORY,
      Piece.STELA_COURT, Piece.STELA_COURT,
      Piece.TEMPLE_STEPS, Piece.BROKEN_ARCH, Piece.COLONNADE, Piece.FOUNTAIN, Piece.AMMONITE,
      Piece.FALLEN_COLUMN, Piece.WALL_FRAGMENT, Piece.STONE_SPHERE);

  /** Number of shade levels. */
  static final int SHADES = 5;

  /** Part tags of the marking cells. */
  public static final String LAID = "laid";
  public static final String NEST = "nest";
  public static final String TRAMLINE = "tramline";
  public static final String LINE = "line";
  public static final String BERM = "berm";

  /** Whether {@code p} is one of the El Dorado pieces built by {@link Eldorado}. */
  public static boolean eldorado(Piece p)
  {
    return switch (p)
    {
      // This list must match the El Dorado group of Piece, or build would reach the switch's
      // default.
      case SUN_TERRACE, IDOL_SHRINE, STEP_PYRAMID, FRET_GATEWAY, OBSERVATORY, STELA_COURT -> true;
      default -> false;
    };
  }

  /**
   * Build the piece from its seed into a new model. {@code pattern} is the shape of a marking piece;
   * other pieces ignore it.
   */
  public static VoxelModel build(Piece piece, long seed, List<String> pattern)
  {
    SplittableRandom r = new SplittableRandom(seed);
    VoxelModel m = new VoxelModel();
    // El Dorado pieces return here, so the default below fires only for a constant that has no
    // branch.
    if (eldorado(piece)) { Eldorado.build(piece, m, r, seed); return m; }
    switch (piece)
    {
      case FALLEN_COLUMN, WALL_FRAGMENT, RUBBLE_PILE, MONOLITH, MOAI_HEAD, STONE_SPHERE ->
          Stones.build(piece, m, r, seed);
      case SAUCER_WRECK, ANTENNA_MAST, BUNKER_HATCH, BLACK_SATELLITE, PLANE_WRECK ->
          Wrecks.build(piece, m, r, seed);
      case BROKEN_ARCH, COLONNADE, FOUNTAIN, TEMPLE_STEPS, AMMONITE ->
          Atlantis.build(piece, m, r, seed);
      case CROP_CIRCLE -> cropCircle(m, pattern, seed);
      case GEOGLYPH -> geoglyph(m, pattern, seed);
      default -> throw new IllegalStateException(piece.name());
    }
    return m;
  }

  static VoxelModel.Cell mark(String part)
  {
    return new VoxelModel.Cell(VoxelModel.Role.MARK, 0, part, VoxelModel.Form.BLOCK);
  }

  /** Cells the pattern rows set, scaled into world cells ({@code scale} world cells per character). Centred. */
  static Set<Long> cells(List<String> rows, int scale)
  {
    // Insertion order is row-major, and cropCircle's random gaps consume draws in this order, so
    // the order keeps results tied to the seed.
    Set<Long> out = new LinkedHashSet<>();
    if (rows == null || rows.isEmpty()) return out;
    // Rows may differ in length. Centring uses the longest row: with 21 rows, h / 2 = 10, so rows
    // map to z = -10..10 at scale 1.
    int h = rows.size(), w = rows.stream().mapToInt(String::length).max().orElse(0);
    for (int j = 0; j < h; j++)
      for (int i = 0; i < rows.get(j).length(); i++)
        if (rows.get(j).charAt(i) == '#')
          for (int a = 0; a < scale; a++)
            for (int b = 0; b < scale; b++)
              out.add(key((i - w / 2) * scale + a, (j - h / 2) * scale + b));
    return out;
  }

  /**
   * The mask keeps a negative z from sign-extending into x's bits. For x = z = -1 the key is all
   * ones, and kx and kz each return -1.
   */
  static long key(int x, int z) { return ((long) x << 32) ^ (z & 0xffffffffL); }
  static int kx(long k) { return (int) (k >> 32); }
  static int kz(long k) { return (int) k; }

  /**
   * A crop circle laid on the ground: laid cells, nests at local depth maxima, and tramlines
   * crossing the field around it.
   */
  static void cropCircle(VoxelModel m, List<String> pattern, long seed)
  {
    // laid flat on the ground (y = -1)
    Set<Long> laid = cells(pattern, 1);
    if (laid.isEmpty()) return;
    // Derived from the seed, so the gaps and tramlines depend only on the seed.
    SplittableRandom r = new SplittableRandom(seed ^ 0xc0c0L);

    // depth = distance from the outside of the laid area, rim cells being 1
    Map<Long, Integer> depth = new HashMap<>();
    ArrayDeque<Long> q = new ArrayDeque<>();
    for (long k : laid)
    {
      int x = kx(k), z = kz(k);
      boolean rim = !laid.contains(key(x + 1, z)) || !laid.contains(key(x - 1, z))
          || !laid.contains(key(x, z + 1)) || !laid.contains(key(x, z - 1));
      if (rim) { depth.put(k, 1); q.add(k); }
    }
    while (!q.isEmpty())
    {
      long k = q.poll();
      int x = kx(k), z = kz(k), d = depth.get(k);
      for (long n : new long[] {key(x + 1, z), key(x - 1, z), key(x, z + 1), key(x, z - 1)})
        if (laid.contains(n) && !depth.containsKey(n))
        {
          depth.put(n, d + 1);
          q.add(n);
        }
    }

    int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, minZ = Integer.MAX_VALUE, maxZ = Integer.MIN_VALUE;
    for (long k : laid)
    {
      int x = kx(k), z = kz(k), d = depth.get(k);
      minX = Math.min(minX, x); maxX = Math.max(maxX, x); minZ = Math.min(minZ, z); maxZ = Math.max(maxZ, z);
      // a nest is a cell at least 3 deep with no deeper neighbour
      boolean peak = d >= 3;
      for (int dx = -1; dx <= 1 && peak; dx++)
        for (int dz = -1; dz <= 1; dz++)
          if (depth.getOrDefault(key(x + dx, z + dz), 0) > d) { peak = false; break; }
      if (peak) m.put(x, -1, z, mark(NEST));
      else if (d >= 3 && r.nextInt(70) == 0) continue; // a few random gaps, never at the rim
      else m.put(x, -1, z, mark(LAID));
    }

    // tramlines: pairs of parallel strips every gap cells across the field, left out where crop is laid
    int span = Math.max(maxX - minX, maxZ - minZ);
    // The spacing is a third of the extent, held to 9..16: a span of 21 gives 9, and 60 gives 16.
    int gap = Math.max(9, Math.min(16, span / 3));
    int off = r.nextInt(gap);
    // The strips start one gap before the figure and run 5 cells past it top and bottom. Each pair
    // has one cell between its tracks.
    for (int t = minX - gap + off; t <= maxX + gap - 2; t += gap)
      for (int z = minZ - 5; z <= maxZ + 5; z++)
        for (int x : new int[] {t, t + 2}) // the two tracks
          if (!laid.contains(key(x, z))) m.put(x, -1, z, mark(TRAMLINE));
  }

  /**
   * A geoglyph laid on the ground: the pattern at double scale plus a straight tail off one side,
   * edged by berms.
   */
  static void geoglyph(VoxelModel m, List<String> pattern, long seed)
  {
    Set<Long> line = cells(pattern, 2);
    if (line.isEmpty()) return;
    SplittableRandom r = new SplittableRandom(seed ^ 0x9e0L);

    int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, minZ = Integer.MAX_VALUE, maxZ = Integer.MIN_VALUE;
    for (long k : line)
    {
      minX = Math.min(minX, kx(k)); maxX = Math.max(maxX, kx(k));
      minZ = Math.min(minZ, kz(k)); maxZ = Math.max(maxZ, kz(k));
    }

    // the tail: a slightly sloped line leading away from the figure's left or right side
    int dir = r.nextBoolean() ? 1 : -1;
    // Tail length is 18..30 cells, and the slope lies in [-0.25, 0.25), so the tail drifts at most
    // about 7 rows.
    int len = 18 + r.nextInt(13);
    double slope = (r.nextDouble() - 0.5) * 0.5;
    int z0 = (minZ + maxZ) / 2;
    // Starting two cells past the extreme column leaves one column between figure and tail. The
    // tail joins line, so it gets berms too.
    int start = dir > 0 ? maxX + 2 : minX - 2;
    for (int k = 0; k < len; k++)
      line.add(key(start + dir * k, z0 + (int) Math.round(k * slope)));

    // Lines are placed before berms, and m.has keeps a berm from overwriting a line or another
    // berm.
    for (long k : line) m.put(kx(k), -1, kz(k), mark(LINE));
    // berm: every free cell beside the line
    for (long k : line)
      for (int[] d : new int[][] {{1, 0}, {-1, 0}, {0, 1}, {0, -1}})
      {
        int x = kx(k) + d[0], z = kz(k) + d[1];
        if (!line.contains(key(x, z)) && !m.has(x, -1, z)) m.put(x, -1, z, mark(BERM));
      }
  }
}
