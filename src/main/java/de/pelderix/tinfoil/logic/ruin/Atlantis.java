package de.pelderix.tinfoil.logic.ruin;

import de.pelderix.tinfoil.logic.statue.VoxelModel;
import de.pelderix.tinfoil.logic.statue.VoxelModel.Cell;
import de.pelderix.tinfoil.logic.statue.VoxelModel.Dir;
import de.pelderix.tinfoil.logic.statue.VoxelModel.Form;
import de.pelderix.tinfoil.logic.statue.VoxelModel.Role;

import java.util.SplittableRandom;

/**
 * The Atlantis pieces: ruined sunken architecture with shells, pebbles and marine
 * growth scattered around it.
 */
final class Atlantis extends Carver {

  private Atlantis(VoxelModel m, SplittableRandom r, long seed) {
    super(m, r, seed);
  }

  static void build(RuinBuilder.Piece piece, VoxelModel m, SplittableRandom r, long seed) {
    Atlantis a = new Atlantis(m, r, seed);
    switch (piece) {
      case BROKEN_ARCH: a.brokenArch(); break;
      case COLONNADE:   a.colonnade(); break;
      case FOUNTAIN:    a.fountain(); break;
      case TEMPLE_STEPS: a.templeSteps(); break;
      case AMMONITE:    a.ammonite(); break;
      default:          throw new IllegalArgumentException(piece + " is no Atlantis piece");
    }
  }

  /** A full column: pillar shaft from y0 up to below top, a capital at top. */
  void column(int x, int z, int y0, int top) {
    // With top <= y0 only the capital is placed.
    for (int y = y0; y < top; y++) put(x, y, z, axis("pillar", Dir.UP));
    put(x, top, z, block("capital"));
  }

  /** A broken column: h shaft blocks only, half the time capped by a stone slab. */
  void stump(int x, int z, int y0, int h) {
    for (int y = y0; y < y0 + h; y++) put(x, y, z, axis("pillar", Dir.UP));
    // With h = 0 at most the slab is placed, at y0.
    if (chance(0.5)) put(x, y0 + h, z, slab("stone", false));
  }

  /**
   * Scatters n shells, pebbles and plants over the ground (x -4..4, z -4..4) at
   * height 0, then tries up to 40 more spots until at least three plants stand on
   * free grounded cells.
   */
  void strew(int n) {
    int plants = 0;
    // && binds tighter than ||, so the loop always runs n scatter steps, then keeps going while
    // fewer than three plants have been counted, stopping at n + 40 at most. Plants from the
    // scatter pass are not counted, so up to three more are tried even after a green scatter. With
    // n = 0 only the plant pass runs.
    for (int i = 0; i < n || plants < 3 && i < n + 40; i++) {
      if (i >= n) {
        // The plant pass that promises a minimum of greenery.
        int x = pick(9) - 4, z = pick(9) - 4;
        if (grounded(x, 0, z) && !has(x, 0, z)) {
          plant(x, 0, z, VoxelModel.FLORA_FERN);
          plants++;
        }
      } else {
        int x = pick(9) - 4, z = pick(9) - 4;
        double k = r.nextDouble();
        if (k < 0.25) {
          thing(x, 0, z, "shell");
        } else if (k < 0.45) {
          thing(x, 0, z, chance(0.5) ? "pebbles" : "mossy_pebbles");
        } else if (k < 0.75) {
          plant(x, 0, z, VoxelModel.FLORA_FERN);
        } else {
          plant(x, 0, z, VoxelModel.FLORA_FLOWER);
        }
      }
    }
  }

  void brokenArch() {
    int r1 = 4;
    // Tile paving under the arch, some tiles missing, some cracked.
    for (int z = -r1; z <= r1; z++)
      for (int x = -1; x <= 1; x++) {
        if (chance(0.22)) continue;
        put(x, -1, z, block(chance(0.2) ? "cracked_brick" : "tile"));
      }
    int top = 4;
    for (int s : new int[] {-1, 1}) {
      // Pier: polished base, brick body, pilasters with capitals at its ends.
      for (int x = 2; x <= 4; x++) {
        for (int z = -1; z <= 0; z++) {
          int xx = s * x;
          put(xx, -1, z, block("polished"));
          put(xx, 0, z, block("polished"));
          // Both z rows give the same test, so every cell at x 2 or 4 becomes a pilaster and x 3
          // stays brick.
          boolean pilaster = (z == 0 && (x == 2 || x == 4)) || (z == -1 && (x == 2 || x == 4));
          for (int y = 1; y < top; y++)
            put(xx, y, z, pilaster ? axis("pillar", Dir.UP) : block("brick"));
          put(xx, top, z, pilaster ? block("capital") : block("brick"));
        }
      }
      // Steps along both faces of the pier.
      for (int x = 2; x <= 4; x++) {
        put(s * x, 0, 1, stairs("polished", Dir.NORTH));
        put(s * x, 0, -2, stairs("polished", Dir.SOUTH));
      }
      // Niche in the pier with an amphora or a lantern under a carved block.
      clear(s * 3, 2, 0);
      if (chance(0.5)) put(s * 3, 2, 0, block("amphora"));
      else put(s * 3, 2, 0, block("lantern"));
      put(s * 3, 3, 0, block("carved"));
      // Corbels springing from the piers toward the span.
      for (int z = -1; z <= 0; z++) {
        put(s, top, z, corbel("brick", s > 0 ? Dir.EAST : Dir.WEST));
      }
    }
    // Lintel across the span: brick with a carved keystone, a frieze and a slab cap.
    for (int x = -r1; x <= r1; x++)
      for (int z = -1; z <= 0; z++) {
        put(x, top + 1, z, x == 0 ? block("carved") : block("brick"));
        put(x, top + 2, z, axis("frieze", Dir.EAST));
        put(x, top + 3, z, slab("polished", false));
      }
    for (int x = -r1; x <= r1; x++) {
      // Corbels under the frieze on both faces.
      put(x, top + 2, 1, corbel("polished", Dir.NORTH));
      put(x, top + 2, -2, corbel("polished", Dir.SOUTH));
    }
    // A lantern hanging under the keystone.
    put(0, top, 0, hanging("lantern"));
    // Raised crown above the keystone.
    put(0, top + 3, -1, block("polished"));
    put(0, top + 3, 0, stairs("polished", Dir.NORTH));

    double collapse = 0.7;
    int s = side();
    if (chance(collapse)) {
      // The span broke off on one side along a jagged line.
      for (int x = 0; x <= r1; x++) {
        // The break line drops one level per step outward. At x = 0 it clears from 7 or 8, and at
        // x = 4 from 3 or 4, which reaches into the pier top.
        int from = top + 3 - x + pick(2);
        for (int y = from; y <= top + 3; y++) for (int z = -2; z <= 1; z++) clear(s * x, y, z);
      }
      if (chance(0.5)) clear(0, top + 1, chance(0.5) ? 0 : -1);
      // Fallen drums, a capital, a slab and rubble below the break.
      drum(s * r1, 0, 2, s > 0 ? Dir.WEST : Dir.EAST, 2, "frieze");
      put(s * 3, 0, -3, block("capital"));
      add(s * 2, 0, -3, slab("polished", false));
      rubble(s * 3, 0, 3, 1);
    } else {
      // Otherwise only single stones are missing from the top.
      for (int x = -r1; x <= r1; x++) {
        if (chance(0.25)) clear(x, top + 3, chance(0.5) ? 0 : -1);
      }
      for (int x = -r1; x <= r1; x++) {
        if (chance(0.2)) clear(x, top + 2, chance(0.5) ? 1 : -2);
      }
    }
    // An amphora and vases left by the piers.
    thing(-s * 2, 0, 2, "amphora");
    thing(-s * 4, 0, -3, "vases");
    strew(10);
    finish(0.55, 0.0);
  }

  /**
   * A colonnade on a paved platform: two rows of four columns, some broken to
   * stumps, carrying frieze beams where they still can.
   */
  void colonnade() {
    int r1 = 4, f = 1;
    int top = f + 4;
    // Tile floor under a polished platform.
    box(-r1, r1, -1, -1, -(r1 - 1), r1 - 1, "tile");
    tier(-r1, r1, -(r1 - 1), r1 - 1, 0, "polished", "tile");
    // Column positions along x; the two rows stand at z = 2 and z = -2.
    int[] xs = {-r1 + 1, -1, 1, r1 - 1};
    int s = side();
    boolean[][] whole = new boolean[2][4];
    int[][] height = new int[2][4];
    for (int row = 0; row < 2; row++) for (int i = 0; i < 4; i++) {
      // Counted from one side: the first two columns stand, the third often, the last rarely.
      int along = s > 0 ? i : 3 - i;
      // Columns 0 and 1 counted from that side stand with chance 1.0, column 2 with 0.55, column 3
      // with 0.12.
      whole[row][i] = along <= 1 || along == 2 ? chance(along <= 1 ? 1.0 : 0.55) : chance(0.12);
      height[row][i] = whole[row][i] ? 4 : 1 + pick(3); // stump: 1..3 above the platform
    }
    for (int row = 0; row < 2; row++) {
      int z = row == 0 ? 2 : -2;
      // Whole columns get shafts at y 1..4 and the capital at 5, so the frieze at top + 1 rests on
      // the capitals.
      for (int i = 0; i < 4; i++) if (whole[row][i]) column(xs[i], z, f, top); else stump(xs[i], z, f, height[row][i]);
      // Frieze beam wherever full columns still carry it.
      for (int x = -r1; x <= r1; x++) if (beamHeld(whole[row], xs, x)) put(x, top + 1, z, axis("frieze", Dir.EAST));
      // Slab on the beam, mostly with a corbel on its outer face.
      for (int x = -r1; x <= r1; x++) if (has(x, top + 1, z)) {
        put(x, top + 2, z, slab("polished", false));
        if (chance(0.85)) put(x, top + 1, z + (z > 0 ? 1 : -1), corbel("polished", z > 0 ? Dir.NORTH : Dir.SOUTH));
      }
    }
    // Stone tie between opposite full columns.
    for (int i = 0; i < 4; i++) if (whole[0][i] && whole[1][i])
      for (int z = -1; z <= 1; z++) put(xs[i], top + 1, z, block("polished"));
    // Maybe a lantern hanging from the first tie.
    for (int i = 0; i < 4; i++) if (whole[0][i] && whole[1][i] && chance(0.6)) {
      put(xs[i], top, 0, hanging("lantern"));
      break;
    }
    // Lanterns on some of the stumps.
    for (int row = 0; row < 2; row++) for (int i = 0; i < 4; i++) {
      int z = row == 0 ? 2 : -2;
      // Skipped when the stump already carries its slab cap.
      if (!whole[row][i] && !has(xs[i], f + height[row][i], z) && chance(0.5)) put(xs[i], f + height[row][i], z, block("lantern"));
    }
    // A toppled shaft, a capital and a slab lying between the rows.
    int fx = s * 2;
    drum(fx, f, chance(0.5) ? 0 : 1, s > 0 ? Dir.WEST : Dir.EAST, 2, "pillar");
    add(s * 3, f, 0, block("capital"));
    add(s * 3, f, -1, slab("polished", false));
    // Holes in the platform, some grown over.
    for (int i = 0; i < 3; i++) {
      int x = pick(7) - 3, z = pick(3) - 1;
      // No hole is cut beneath something already standing on the platform.
      if (has(x, f, z)) continue;
      clear(x, f - 1, z);
      if (chance(0.6)) put(x, f - 1, z, flora(VoxelModel.FLORA_FERN));
    }
    // Amphorae and vases beside the columns, maybe an offering bowl.
    for (int i = 0; i < 3; i++) {
      int x = xs[pick(4)] + (r.nextBoolean() ? 1 : 0), z = r.nextBoolean() ? 1 : -1;
      if (!has(x, f, z)) thing(x, f, z, chance(0.65) ? "amphora" : "vases");
    }
    if (chance(0.5)) thing(-s * 2, f, 0, "offering_bowl");
    finish(0.5, 0.0);
  }

  /** Whether a beam at x is carried: over a full column, between two full columns, or past a full end column. */
  static boolean beamHeld(boolean[] whole, int[] xs, int x) {
    // <= 0 on an absolute value holds only for x == xs[i].
    for (int i = 0; i < xs.length; i++) if (whole[i] && Math.abs(x - xs[i]) <= 0) return true; // over a full column
    // xs must be ascending. A gap such as x = -2 between columns at -3 and -1 is carried only if
    // both are whole.
    for (int i = 0; i + 1 < xs.length; i++) if (x > xs[i] && x < xs[i + 1]) return whole[i] && whole[i + 1];
    if (x < xs[0]) return whole[0]; // overhang past the end columns
    if (x > xs[xs.length - 1]) return whole[xs.length - 1];
    // Reached when x sits exactly on a broken column, so no beam stands over a stump.
    return false;
  }

  void fountain() {
    int r1 = 4;
    double basin = 2.5, curb = 3.5, step = r1 + 0.3;
    int ground = -1;
    int s = side();
    // Basin with a checkered floor and lamps, a polished curb, a ring of slab steps
    // and a low wall on the -z side.
    for (int x = -r1; x <= r1; x++) for (int z = -r1; z <= r1; z++) {
      // The rings are the basin (≤ 2.5), the curb (≤ 3.5) and the step ring (≤ 4.3). The wall test
      // comes before the step ring, so on the -z side the wall replaces the steps and reaches out
      // to 4.75.
      double d = Math.hypot(x, z);
      if (d <= basin) {
        put(x, ground - 1, z, block("stone"));
        boolean lamp = (Math.abs(x) == 2 && z == 0) || (Math.abs(z) == 2 && x == 0);
        // For odd negative sums (x + z) % 2 is -1, which still fails == 0, so the checkering holds
        // across the origin.
        put(x, ground, z, lamp ? block("lamp") : block((x + z) % 2 == 0 ? "tile" : "polished"));
        // The centre cell stays dry because the pedestal stands there at f = 0 = ground + 1.
        if (x != 0 || z != 0) put(x, ground + 1, z, water());
      } else if (d <= curb) {
        put(x, ground, z, block("stone"));
        put(x, ground + 1, z, block("polished")); // coping
      } else if (z <= -2 && d <= step + 0.45) {
        // The wall, broken down toward one side.
        put(x, ground, z, block("stone"));
        // Sections with s * x >= 2 lose one or two courses. At x = 0 the wall always keeps its
        // full height of 3.
        int h = 3 - (s * x >= 2 ? 1 + pick(2) : 0);
        for (int y = 0; y < h; y++) put(x, ground + 1 + y, z, block(y == 0 ? "polished" : "brick"));
        if (h == 3) put(x, ground + 4, z, slab("polished", false));
      } else if (d <= step) {
        put(x, ground, z, block("tile"));
        put(x, ground + 1, z, slab("polished", false));
      }
    }
    // Centre pedestal: carved base, pillar, a ring of corbels and water on top.
    int ix = 0, iz = 0, f = 0;
    put(ix, f, iz, block("carved"));
    put(ix, f + 1, iz, axis("pillar", Dir.UP));
    put(ix, f + 2, iz, block("polished"));
    for (Dir d : Dir.HORIZONTAL) put(ix + d.dx, f + 2, iz + d.dz, corbel("polished", d.opposite()));
    put(ix, f + 3, iz, water());
    // Carved block in the wall and lanterns on its intact top.
    if (has(0, 1, -r1)) put(0, 1, -r1, block("carved"));
    // y = 3 is where the cap slab of a full wall section sits, and the lantern replaces that slab.
    for (int x : new int[] {-2, 0, 2}) if (has(x, 3, -r1) || (has(x, 2, -r1) && x == 0)) { clear(x, 3, -r1); put(x, 3, -r1, block("lantern")); }
    // One corbel broken off, lying wet in the basin.
    Dir lost = Dir.HORIZONTAL[pick(4)];
    if (chance(0.6)) {
      // The fallen slab lands two cells out in the water layer, still inside the basin.
      clear(lost.dx, f + 2, lost.dz);
      put(lost.dx * 2, f, lost.dz * 2, wet("polished").with(Form.slab(false)));
    }
    // Rubble at the rim.
    rubble(s * (r1 + 0), f, -1, 1);
    // Growth on the open basin water: plants above it, sea pickles or seagrass in it.
    for (int i = 0; i < 6; i++) {
      int x = pick(5) - 2, z = pick(5) - 2;
      Cell w = get(x, f, z);
      // Skips the pedestal and its four neighbours, any cell that is not plain water, and water
      // that is already covered.
      if (Math.abs(x) + Math.abs(z) <= 1 || w == null || w.part() != null || w.role() != Role.WATER || has(x, f + 1, z)) continue;
      // Skipped iterations still use up their index, so fewer than three plants may grow here.
      if (i < 3) put(x, f + 1, z, flora(VoxelModel.FLORA_LILY));
      else put(x, f, z, wet(i % 2 == 0 ? "sea_pickle" : "seagrass"));
    }
    // An amphora and vases outside the basin.
    thing(-s * 3, f, r1 - 1, "amphora");
    thing(s * r1, f, r1 - 2, "vases");
    // Two more plants over the basin.
    put(ix - 1, f + 1, iz + 2, flora(VoxelModel.FLORA_LILY));
    put(ix + 2, f + 1, iz - 1, flora(VoxelModel.FLORA_LILY));
    strew(12);
    finish(0.45, 0.05);
  }

  void templeSteps() {
    int r1 = 4, f = 2, halfW = 2;
    // Brick footing under two stepped tiers.
    box(-r1, r1, -1, -1, -r1, r1, "brick");
    tier(-r1, r1, -r1, r1, 0, "polished", "tile");
    tier(-r1 + 1, r1 - 1, -(r1 - 1), r1 - 1, 1, "polished", "tile");
    // Checkered floor on the upper tier, four corner columns.
    for (int x = -halfW; x <= halfW; x++) for (int z = -halfW; z <= halfW; z++) put(x, f - 1, z, block((x + z) % 2 == 0 ? "tile" : "polished"));
    put(0, f - 1, 0, block("carved")); // centre marker
    for (int cx : new int[] {-halfW, halfW}) for (int cz : new int[] {-halfW, halfW}) column(cx, cz, f, f + 3);
    // Back wall between the rear columns with a niche holding an amphora.
    for (int x = -1; x <= 1; x++) for (int y = f; y < f + 3; y++) put(x, y, -halfW, block("brick"));
    clear(0, f + 1, -halfW); put(0, f + 1, -halfW, block("amphora"));
    // Carved blocks in the niche and at the centre, an offering bowl on the latter.
    put(0, f, -halfW, block("carved"));
    put(0, f, 0, block("carved"));
    put(0, f + 1, 0, block("offering_bowl"));
    // Roof slab framed by a frieze.
    for (int x = -halfW; x <= halfW; x++) for (int z = -halfW; z <= halfW; z++) {
      boolean edge = Math.abs(x) == halfW || Math.abs(z) == halfW;
      put(x, f + 4, z, edge ? axis("frieze", Math.abs(z) == halfW ? Dir.EAST : Dir.NORTH) : block("polished"));
    }
    // A lantern hanging inside, corbels along the front edge.
    put(0, f + 3, 0, hanging("lantern"));
    for (int x = -halfW; x <= halfW; x++) put(x, f + 4, halfW + 1, corbel("polished", Dir.NORTH));
    // Stepped gable roof of small bricks with carved and polished ends.
    for (int z = -halfW; z <= halfW + 1; z++) {
      put(-halfW, f + 5, z, stairs("small_brick", Dir.EAST));
      put(halfW, f + 5, z, stairs("small_brick", Dir.WEST));
      for (int x = -1; x <= 1; x++) put(x, f + 5, z, block(z == halfW + 1 || z == -halfW ? (x == 0 ? "carved" : "polished") : "small_brick"));
      put(-1, f + 6, z, stairs("small_brick", Dir.EAST));
      put(1, f + 6, z, stairs("small_brick", Dir.WEST));
      put(0, f + 6, z, block(z == halfW + 1 ? "carved" : "small_brick"));
      put(0, f + 7, z, slab("small_brick", false));
    }
    int s = side();
    // The capital and upper shaft of the rear corner column on side s always go. The lowest shaft
    // block goes half the time.
    clear(s * halfW, f + 3, -halfW); clear(s * halfW, f + 2, -halfW); if (chance(0.5)) clear(s * halfW, f + 1, -halfW); // rear corner column broken away
    // Roof broken away diagonally above the missing column.
    for (int y = f + 4; y <= f + 7; y++) for (int z = -halfW; z <= 0; z++) for (int x = 0; x <= halfW; x++) {
      // x - z >= 3 clears the corner cells (2,-1), (1,-2) and (2,-2) at every height. The diagonal
      // x - z == 2 is cleared only in the upper two layers, each cell with a 0.6 chance.
      if (x - z >= 3 || (x - z == 2 && y >= f + 6 && chance(0.6))) clear(s * x, y, z);
    }
    // A fallen drum, a stair and a slab inside the temple.
    drum(s * 1, f, -1, Dir.NORTH, 1, "pillar");
    add(s * 1, f, 1, stairs("small_brick", s > 0 ? Dir.WEST : Dir.EAST));
    add(-s * 1, f, -1, slab("small_brick", false));
    if (chance(0.6)) {
      clear(s * r1, 0, -r1); clear(s * r1, 0, -r1 + 1); clear(s * (r1 - 1), 0, -r1); // broken tread
      add(s * r1, 0, -r1, block("pebbles"));
    }
    // An amphora inside, lanterns at the front.
    thing(-s * 1, f, -1, "amphora");
    thing(-1, f, 2, "lantern"); thing(1, f, 2, "lantern");
    finish(0.5, 0.05);
  }

  void ammonite() {
    // Ammonite shell standing on edge: suture grooves along a logarithmic spiral on a
    // polished disc, a lamp at the centre, and ribbed faces on the outer whorl.
    double cy = 3.2, r0 = 0.75, rMax = 4.45, grow = 2.2;
    // b makes the radius grow by the factor grow on each full turn, and a puts the radius rMax at
    // t = 4π. With grow 2.2 and rMax 4.45, b ≈ 0.1255 and a ≈ 4.45 / 4.84 ≈ 0.92.
    double b = Math.log(grow) / (2 * Math.PI), a = rMax / Math.exp(b * 4 * Math.PI);
    int ribs = 14;
    double turn = r.nextDouble() * 2 * Math.PI;
    for (int x = -4; x <= 4; x++) for (int y = -1; y <= 8; y++) {
      double dx = x, dy = y - cy, d = Math.hypot(dx, dy);
      if (d > rMax) continue;
      if (d < r0) {
        // Lamp at the centre of the spiral.
        put(x, y, 0, block("lamp"));
        put(x, y, -1, block("polished"));
        put(x, y, 1, block("polished"));
        continue;
      }
      // Distance to the nearest spiral turn, and the largest turn radius inside d.
      double t = Math.atan2(dy, dx) + turn, best = Double.MAX_VALUE, inner = 0;
      // t lies between -π and 3π, so k from -2 to 3 yields turn radii both below and above every d
      // up to rMax. inner stays 0 when no turn lies inside d.
      for (int k = -2; k <= 3; k++) {
        double rk = a * Math.exp(b * (t + 2 * Math.PI * k));
        if (Math.abs(d - rk) < best) best = Math.abs(d - rk);
        if (rk <= d) inner = Math.max(inner, rk);
      }
      // The bound 1.2 (r0 + 0.45) keeps grooves out of the ring around the centre lamp.
      if (best < 0.48 && d > r0 + 0.45) {
        // On the spiral: a suture groove in the middle layer, left open near the rim.
        if (d < rMax - 0.5) put(x, y, 0, block("suture"));
      } else {
        // Shell body.
        put(x, y, 0, block("polished"));
        // Java's % keeps the sign, so t is shifted by 2π and reduced again to land in [0, 2π)
        // before scaling to 0..ribs. For example t = π gives sector 7.
        double sector = ((t % (2 * Math.PI) + 2 * Math.PI) % (2 * Math.PI)) / (2 * Math.PI) * ribs;
        // The outer whorl gets alternating stone ribs on both faces.
        boolean outer = inner > rMax / grow - 0.3;
        String face = outer && ((int) sector) % 2 == 0 ? "stone" : "polished";
        put(x, y, -1, block(face));
        put(x, y, 1, block(face));
      }
    }
    // Round off the exposed upper edges with stairs.
    for (int z = -1; z <= 1; z++) for (int x = -4; x <= 4; x++) for (int y = 4; y <= 8; y++) {
      Cell c = get(x, y, z);
      // Only top cells with an empty outward neighbour and a filled inward one become stairs. The
      // x = 0 column and the lamp are left square.
      if (c != null && !has(x, y + 1, z) && c.part() != null && !c.part().equals("lamp")
          && x != 0 && !has(x + Integer.signum(x), y, z) && has(x - Integer.signum(x), y, z))
        put(x, y, z, stairs(c.part(), x > 0 ? Dir.WEST : Dir.EAST));
    }
    // Broken stones, a shell and pebbles on the ground around it.
    int s = side();
    for (int i = 0; i < 4; i++) {
      int x = pick(9) - 4, z = (r.nextBoolean() ? 1 : -1) * (2 + pick(3));
      if (!has(x, 0, z)) put(x, 0, z, chance(0.5) ? slab("polished", false) : stairs("polished", Dir.HORIZONTAL[pick(4)]));
    }
    add(s * 3, 0, 3, block("polished"));
    put(s * 2, 0, -3, slab("polished", false));
    put(-s * 3, 0, -2, block("shell"));
    put(-s * 2, 0, 3, block("mossy_pebbles"));
    strew(10);
    finish(0.4, 0.1);
  }
}
