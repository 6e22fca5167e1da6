package de.pelderix.tinfoil.logic.ruin;

import de.pelderix.tinfoil.logic.statue.Noise;
import de.pelderix.tinfoil.logic.statue.VoxelModel;
import de.pelderix.tinfoil.logic.statue.VoxelModel.Dir;
import de.pelderix.tinfoil.logic.statue.VoxelModel.Form;
import de.pelderix.tinfoil.logic.statue.VoxelModel.Role;
import de.pelderix.tinfoil.logic.statue.VoxelModel.Shape;

import java.util.ArrayList;
import java.util.List;
import java.util.SplittableRandom;

import static de.pelderix.tinfoil.logic.statue.VoxelModel.Dir.HORIZONTAL;

abstract class Carver {

  static final String STONE = "stone", BRICK = "brick", MOSSY = "mossy_brick",
      CRACKED = "cracked_brick", SMALL = "small_brick", TILE = "tile", POLISHED = "polished",
      PILLAR = "pillar", FRIEZE = "frieze", CARVED = "carved", CAPITAL = "capital";
  static final String LAMP = "lamp", LANTERN = "lantern", AMPHORA = "amphora",
      VASES = "vases", BOWL = "offering_bowl", SHELL = "shell",
      PEBBLES = "pebbles", MOSSY_PEBBLES = "mossy_pebbles", VINE = "vine",
      MOSS_CARPET = "moss_carpet", PICKLE = "sea_pickle", SEAGRASS = "seagrass", LICHEN = "lichen";
  static final String EARTH = "earth", GRAVEL = "gravel";
  static final String HULL = "hull", PLATE = "plate", FRAME = "frame", GLASS = "glass";
  static final String BULB = "bulb", ROD = "rod", CHAIN = "chain";
  static final String BARS = "bars", GRATE = "grate", CONCRETE = "concrete", HATCH = "hatch", LADDER = "ladder";
  static final String BEACON = "beacon", DISH = "dish", RADIO = "radio", DESK = "desk", CHAIR = "chair";
  static final String HAZARD = "hazard_sign", WARNING = "warning_lamp";
  static final String CRATE = "crate", FIRE = "fire", WHEEL = "wheel", PANEL = "solar_panel";
  static final String FOIL = "foil", SEAM = "seam", TRENCH = "trench", SCORCH = "scorch";
  static final String SOOTED = "sooted";
  static final String SUTURE = "suture", RED = "red_stone", RUBBLE = "rubble";

  /** Decorations standing on the floor, needing support. */
  static final List<String> STANDS = List.of(LANTERN, AMPHORA, VASES, BOWL,
      SHELL, PEBBLES, MOSSY_PEBBLES, MOSS_CARPET);
  /** Loose objects; they never count as support or as a stone face. */
  static final List<String> THINGS = List.of(LANTERN, AMPHORA, VASES, BOWL,
      SHELL, PEBBLES, MOSSY_PEBBLES, MOSS_CARPET, PICKLE, SEAGRASS,
      ROD, CHAIN, HATCH, LADDER, BEACON, DISH, RADIO, DESK, CHAIR, HAZARD, WARNING, CRATE, FIRE,
      PANEL, RUBBLE);

  /** The role a part takes by default; parts not listed here go to {@link #extraFallback}. */
  static Role fallback(String part) {
    return switch (part) {
      case STONE, RED, BRICK, CRACKED, SMALL, PILLAR, EARTH, GRAVEL -> Role.CORE;
      case MOSSY -> Role.MOSS;
      case TILE, POLISHED -> Role.PLINTH;
      case BULB -> Role.GLOW;
      case HULL, BARS, GRATE -> Role.METAL;
      case PLATE, FRAME, FOIL, SOOTED -> Role.METAL_DARK;
      case CONCRETE, WHEEL -> Role.PLINTH;
      case RUBBLE -> Role.RUBBLE;
      case TRENCH, SCORCH -> Role.MARK;
      case GLASS -> Role.ORNAMENT;
      case SEAGRASS, PICKLE -> Role.WATER;
      case SUTURE -> Role.CORE;
      case FRIEZE, CARVED, CAPITAL -> Role.ORNAMENT;
      case LAMP -> Role.GLOW;
      case SEAM -> Role.GLOW;
      default -> extraFallback(part);
    };
  }

  /** Parts without a masonry role count as flora. */
  static Role extraFallback(String part) {
    return Role.FLORA;
  }

  /** Flora shade for a part that falls through to flora. */
  static int floraKind(String part) {
    return switch (part) {
      case AMPHORA, VASES, BOWL, LANTERN, CRATE, RADIO, DESK, CHAIR, DISH -> VoxelModel.FLORA_POT;
      case VINE, LICHEN -> VoxelModel.FLORA_FERN;
      default -> VoxelModel.FLORA_FLOWER;
    };
  }

  final VoxelModel m;
  final SplittableRandom r;
  final long seed;
  int reach = 4;

  Carver(VoxelModel m, SplittableRandom r, long seed) {
    this.m = m;
    this.r = r;
    this.seed = seed;
  }

  /** A full block of a part in its fallback role. */
  static VoxelModel.Cell block(String part) {
    Role role = fallback(part);
    // Flora parts take their shade from floraKind; all others keep the role from fallback.
    if (role == Role.FLORA) {
      return new VoxelModel.Cell(Role.FLORA, floraKind(part), part, Form.BLOCK);
    }
    return VoxelModel.Cell.part(part, role, Form.BLOCK);
  }

  /** A block turned to face a direction. */
  static VoxelModel.Cell facing(String part, Dir d) {
    return block(part).with(Form.facing(d));
  }

  /** A log or pillar along an axis. */
  static VoxelModel.Cell axis(String part, Dir along) {
    return block(part).with(Form.facing(along));
  }

  /** A staircase facing {@code up}. */
  static VoxelModel.Cell stairs(String part, Dir up) {
    return block(part).with(Form.stairs(up, false));
  }

  /** A corbel: an upside-down stair facing the wall. */
  static VoxelModel.Cell corbel(String part, Dir toWall) {
    return block(part).with(Form.stairs(toWall, true));
  }

  static VoxelModel.Cell slab(String part, boolean top) {
    return block(part).with(Form.slab(top));
  }

  static VoxelModel.Cell wall(String part) {
    return block(part).with(Form.wall());
  }

  static VoxelModel.Cell pane(String part) {
    return block(part).with(Form.pane());
  }

  /** Something that hangs from above. */
  static VoxelModel.Cell hanging(String part) {
    return block(part).with(new Form(Shape.BLOCK, Dir.UP, true, 0));
  }

  /** A part under water. */
  static VoxelModel.Cell wet(String part) {
    return new VoxelModel.Cell(Role.WATER, 0, part, Form.BLOCK);
  }

  static VoxelModel.Cell water() {
    return new VoxelModel.Cell(Role.WATER, 0);
  }

  static VoxelModel.Cell air() {
    return new VoxelModel.Cell(Role.AIR, 0);
  }

  static VoxelModel.Cell flora(int kind) {
    return new VoxelModel.Cell(Role.FLORA, kind);
  }

  void put(int x, int y, int z, VoxelModel.Cell c) {
    m.put(x, y, z, c);
  }

  void clear(int x, int y, int z) {
    m.remove(x, y, z);
  }

  boolean has(int x, int y, int z) {
    return m.has(x, y, z);
  }

  VoxelModel.Cell get(int x, int y, int z) {
    return m.get(x, y, z);
  }

  boolean chance(double p) {
    // nextDouble is below 1, so p 1 always succeeds and p 0 never does.
    return r.nextDouble() < p;
  }

  int pick(int n) {
    // n must be positive.
    return r.nextInt(n);
  }

  int side() {
    return r.nextBoolean() ? 1 : -1;
  }

  boolean inside(int x, int z) {
    // reach 4 gives a square of 9 by 9 columns around the origin.
    return Math.abs(x) <= reach && Math.abs(z) <= reach;
  }

  void add(int x, int y, int z, VoxelModel.Cell c) {
    // Places only into empty cells; put overwrites.
    if (!has(x, y, z)) {
      put(x, y, z, c);
    }
  }

  void box(int x0, int x1, int y0, int y1, int z0, int z1, String part) {
    for (int x = x0; x <= x1; x++) {
      for (int y = y0; y <= y1; y++) {
        for (int z = z0; z <= z1; z++) {
          put(x, y, z, block(part));
        }
      }
    }
  }

  /** The horizontal direction that leads toward the center from a cell. */
  static Dir inward(int x, int z) {
    // On ties, corners included, the z axis wins; the center itself yields SOUTH.
    if (Math.abs(x) > Math.abs(z)) {
      return x > 0 ? Dir.WEST : Dir.EAST;
    }
    return z > 0 ? Dir.NORTH : Dir.SOUTH;
  }

  static Dir outward(int x, int z) {
    return inward(x, z).opposite();
  }

  /** A step ring around a footprint: edges become stairs facing in. */
  void tier(int x0, int x1, int z0, int z1, int y, String edge, String inner) {
    for (int x = x0; x <= x1; x++) {
      for (int z = z0; z <= z1; z++) {
        boolean rim = x == x0 || x == x1 || z == z0 || z == z1;
        // Offsets are doubled so the center is exact for even and odd widths: with x0 0 and x1 3,
        // x 0 gives -3 and x 3 gives 3.
        int cx = x * 2 - (x0 + x1);
        int cz = z * 2 - (z0 + z1);
        put(x, y, z, rim ? stairs(edge, inward(cx, cz)) : block(inner));
      }
    }
  }

  /** Scattered broken masonry, thickest near the middle. */
  void rubble(int cx, int y, int cz, int rad) {
    for (int x = cx - rad; x <= cx + rad; x++) {
      for (int z = cz - rad; z <= cz + rad; z++) {
        if (!inside(x, z) || has(x, y, z)) {
          continue;
        }
        // Cells outside the diamond of radius rad are skipped 60% of the time, then every cell
        // 35%: about 65% filled inside, 26% outside.
        if (Math.abs(x - cx) + Math.abs(z - cz) > rad && chance(0.6)) {
          continue;
        }
        if (chance(0.35)) {
          continue;
        }
        // Mix: 30% cracked blocks, 35% bottom slabs, 20% pebbles, 15% stairs in a random
        // direction.
        double k = r.nextDouble();
        put(x, y, z, k < 0.30 ? block(CRACKED)
            : k < 0.65 ? slab(BRICK, false)
            : k < 0.85 ? block(PEBBLES)
            : stairs(BRICK, HORIZONTAL[pick(4)]));
      }
    }
  }

  /** A run of parts laid along a direction, skipping taken cells. */
  void drum(int x, int y, int z, Dir along, int len, String part) {
    // Taken or out-of-reach cells are skipped, not ended on, so a run can have gaps.
    for (int k = 0; k < len; k++) {
      int xx = x + along.dx * k;
      int zz = z + along.dz * k;
      if (inside(xx, zz) && !has(xx, y, zz)) {
        put(xx, y, zz, axis(part, along));
      }
    }
  }

  /** A plant, placed only where something holds it up. */
  void plant(int x, int y, int z, int kind) {
    if (inside(x, z) && !has(x, y, z) && grounded(x, y, z)) {
      put(x, y, z, flora(kind));
    }
  }

  /**
   * A loose object. It needs support, so it only lands on supported ground
   * like {@link #plant} does.
   */
  void thing(int x, int y, int z, String part) {
    if (inside(x, z) && !has(x, y, z) && grounded(x, y, z)) {
      put(x, y, z, block(part));
    }
  }

  boolean grounded(int x, int y, int z) {
    // At y 0 an empty cell below counts as ground; shade-3 flora on plain water also counts as
    // held.
    return (y == 0 && !has(x, -1, z)) || support(get(x, y - 1, z))
        || floats(get(x, y, z), get(x, y - 1, z));
  }

  /** Whether a cell is plain shade-3 flora floating on plain water. */
  static boolean floats(VoxelModel.Cell c, VoxelModel.Cell below) {
    return c != null && c.role() == Role.FLORA && c.part() == null
        && c.shade() == VoxelModel.FLORA_LILY && below != null
        && below.role() == Role.WATER && below.part() == null;
  }

  /** What something may stand on: a full cell or a top slab or stair, never a loose object. */
  static boolean support(VoxelModel.Cell c) {
    if (c == null || (c.part() != null && THINGS.contains(c.part()))) {
      return false;
    }
    Form f = c.form();
    // Only top slabs and stairs offer a flat upper face to stand on.
    return c.full() || (f.top() && switch (f.shape()) {
      case SLAB, STAIRS -> true;
      default -> false;
    });
  }

  /**
   * Ages the structure along a noise field scaled by {@code moss}: bricks
   * turn mossy or cracked, open stone tops gather moss carpets, and low
   * mossy bricks sprout plants. Does nothing when {@code moss} is not positive.
   */
  void weather(double moss) {
    if (moss <= 0.0) {
      return;
    }
    // Keys are copied out before any put, because the loop adds moss carpets and replaces bricks.
    // Carpets added now are not in the copy and are never weathered themselves.
    List<long[]> cells = new ArrayList<>();
    m.forEach((k, cell) -> cells.add(new long[] {k}));
    for (long[] packed : cells) {
      long key = packed[0];
      int x = VoxelModel.x(key);
      int y = VoxelModel.y(key);
      int z = VoxelModel.z(key);
      VoxelModel.Cell c = get(x, y, z);
      if (c == null || c.part() == null) {
        continue;
      }
      double n = Noise.value3(seed ^ 0x6d6f7373L, x / 3.0, y / 2.5, z / 3.0);
      boolean open = !has(x, y + 1, z);
      // Low cells weather more, high ones less; a larger moss amount raises everything.
      double drift = n + (y <= 1 ? 0.12 : 0.0) - y * 0.02 + (moss - 0.5) * 0.4;
      String p = c.part();
      Shape sh = c.form().shape();
      if (p.equals(BRICK) && sh != Shape.WALL) {
        if ((open && drift > 0.55) || (!open && drift > 0.70)) {
          // The old form is kept, so brick stairs and slabs stay stairs and slabs once mossy.
          put(x, y, z, block(MOSSY).with(c.form()));
        } else if (sh == Shape.BLOCK
            && Noise.value3(seed + 5L, x / 2.0, y / 2.0, z / 2.0) > 0.70) {
          // Bricks that stay clean may crack instead.
          put(x, y, z, block(CRACKED));
        }
        continue;
      }
      // Open stone blocks gather a moss carpet on top.
      if ((p.equals(STONE) || p.equals(POLISHED) || p.equals(TILE) || p.equals(SMALL)
              || p.equals(FRIEZE) || p.equals(CAPITAL) || p.equals(MOSSY))
          && sh == Shape.BLOCK && c.form().facing() != Dir.NORTH
          && open && y >= 0 && drift > 0.60 && chance(0.5)) {
        put(x, y + 1, z, block(MOSS_CARPET));
      }
    }
    // Low, open mossy bricks sprout plants on top.
    for (long[] packed : cells) {
      int x = VoxelModel.x(packed[0]);
      int y = VoxelModel.y(packed[0]);
      int z = VoxelModel.z(packed[0]);
      VoxelModel.Cell c = get(x, y, z);
      if (c == null || !MOSSY.equals(c.part()) || c.form().shape() != Shape.BLOCK
          || has(x, y + 1, z) || y > 3) {
        continue;
      }
      // A larger moss lowers the bar: moss 1 gives 0.62 instead of 0.72.
      if (Noise.value3(seed + 9L, x / 1.7, y, z / 1.7) > 0.72 - moss * 0.1) {
        put(x, y + 1, z, flora(chance(0.6) ? VoxelModel.FLORA_FERN : VoxelModel.FLORA_FLOWER));
      }
    }
  }

  /**
   * Removes stairs with nothing on the side they face and flora with nothing
   * to stand on or hang from, then lets the model drop ungrounded cells.
   * Repeats until stable, because removing one layer can unsupport the next.
   */
  void settle() {
    // Runs passes until one removes nothing and keepGrounded reports no drop; each removal can
    // leave a neighbor or the cell above unsupported.
    boolean changed = true;
    while (changed) {
      // Removals are collected first and applied after the walk, so the model is never changed
      // while forEach runs over it.
      List<Long> loose = new ArrayList<>();
      m.forEach((k, c) -> {
        int x = VoxelModel.x(k);
        int y = VoxelModel.y(k);
        int z = VoxelModel.z(k);
        Form f = c.form();
        if (f.shape() == Shape.STAIRS) {
          // A stair needs a cell on the side it faces.
          if (!has(x + f.facing().dx, y, z + f.facing().dz)) {
            loose.add(k);
          }
        } else if (c.role() == Role.FLORA && (c.part() == null || STANDS.contains(c.part()))
            && (f.top()
            ? !holds(get(x, y + 1, z))
            : (!grounded(x, y, z) && !MOSS_CARPET.equals(c.part()))
            || (MOSS_CARPET.equals(c.part()) && !has(x, y - 1, z) && y != 0))) {
          loose.add(k);
        }
      });
      loose.forEach(k -> clear(VoxelModel.x(k), VoxelModel.y(k), VoxelModel.z(k)));
      changed = !loose.isEmpty();
      changed |= m.keepGrounded(0) > 0;
    }
  }

  /** A cell a decoration may hang from: matter, not another object. */
  static boolean holds(VoxelModel.Cell c) {
    return c != null && (c.part() == null || !THINGS.contains(c.part()))
        && (c.full() || (!c.form().top() && switch (c.form().shape()) {
      case SLAB, STAIRS -> true;
      default -> false;
    }));
  }

  /**
   * Vines hanging down open stone faces where a noise field allows; a
   * higher {@code amount} means fewer vines.
   */
  void vines(double amount) {
    // Starts are gathered first so placing vines cannot disturb the walk over the model.
    List<int[]> starts = new ArrayList<>();
    m.forEach((key, c) -> {
      int x = VoxelModel.x(key);
      int y = VoxelModel.y(key);
      int z = VoxelModel.z(key);
      if (y < 1 || !stoneFace(c)) {
        return;
      }
      for (Dir d : HORIZONTAL) {
        int vx = x + d.dx;
        int vz = z + d.dz;
        if (!inside(vx, vz) || has(vx, y, vz) || has(vx, y + 1, vz)) {
          continue;
        }
        if (Noise.value3(seed ^ 0x76696e65L, vx / 2.2, y / 3.0, vz / 2.2)
            > 0.66 + amount) {
          // Stores the direction back toward the wall as an ordinal; the vine faces the cell it
          // grew from.
          starts.add(new int[] {vx, y, vz, d.opposite().ordinal()});
        }
      }
    });
    for (int[] s : starts) {
      Dir toWall = Dir.values()[s[3]];
      // Example: noise 0.5 gives 2 + 1 = 3 blocks at most.
      int len = 2 + (int) (Noise.value3(seed + 3L, s[0], s[1], s[2]) * 3.0);
      int n = 0;
      // Walks down no lower than y 0, stopping at a taken cell or where the face behind ends.
      while (n < len && s[1] - n >= 0) {
        int y = s[1] - n;
        // Each vine block needs its own stone face behind it.
        if (has(s[0], y, s[2]) || !stoneFace(get(s[0] + toWall.dx, y, s[2] + toWall.dz))) {
          break;
        }
        n++;
      }
      // Runs shorter than two blocks are dropped entirely.
      if (n < 2) {
        continue;
      }
      for (int k = 0; k < n; k++) {
        put(s[0], s[1] - k, s[2], block(VINE).with(Form.facing(toWall)));
      }
    }
  }

  static boolean stoneFace(VoxelModel.Cell c) {
    return c != null && c.full() && c.part() != null && !c.part().equals(LAMP)
        && !THINGS.contains(c.part()) && c.role() != Role.GLOW
        && c.role() != Role.METAL && c.role() != Role.METAL_DARK;
  }

  /** The shared tail: weathering, settling, vines, then connecting shapes. */
  void finish(double moss, double vines) {
    // Order matters: settle removes plants and carpets weathering placed without support, and
    // vines are added afterwards so they hang only from masonry that stayed.
    weather(moss);
    settle();
    // An amount of 1 or more skips vines.
    if (vines < 1) {
      vines(vines);
    }
    RuinShapes.connect(m);
  }
}
