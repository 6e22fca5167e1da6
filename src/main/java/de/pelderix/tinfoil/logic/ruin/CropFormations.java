package de.pelderix.tinfoil.logic.ruin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.SplittableRandom;
import java.util.function.BiPredicate;
import java.util.function.DoubleFunction;

/**
 * Geometric crop-circle formations: rings, arms, arcs and pictograms, drawn centred on a
 * {@code size²} square of {@code '#'} (laid) and {@code '.'} (standing crop) rows, which is what
 * {@link RuinBuilder#build} reads.
 */
public final class CropFormations
{
  private CropFormations() {}

  public static final List<String> TYPES =
      List.of("ringed", "julia", "triple_julia", "galaxy", "pictogram", "ratchet", "flower", "koch");

  static double sq(double v)
  {
    return v * v;
  }

  /**
   * Draw {@code type} from {@code seed} onto a square canvas of {@code size} cells, clamped to
   * 21..81, centred.
   */
  public static List<String> draw(String type, int size, long seed)
  {
    // Sizes outside 21..81 are pulled to the nearest bound, so 15 draws at 21 and 120 at 81.
    int n = Math.max(21, Math.min(81, size));
    SplittableRandom r = new SplittableRandom(seed);
    Field f = new Field(n);
    // Leaves at least one standing cell around the edge: for n = 21, c = 10 and R = 9, so shapes
    // reaching R stop at column 1 or 19.
    double R = (n - 3) / 2.0;
    // This draw comes before any per-type draw, so reordering the random calls in this method
    // changes every formation for a given seed.
    double turn = r.nextDouble() * 2 * Math.PI;

    // Locale.ROOT keeps matching independent of the default locale's case rules.
    switch (type.toLowerCase(Locale.ROOT))
    {
      case "ringed":
      {
        // a solid centre disc, two concentric rings, and three or four satellite discs on the outer ring
        f.disc(0, 0, R * 0.32);
        f.ring(0, 0, R * 0.55, 1.4);
        f.ring(0, 0, R * 0.80, 1.4);
        int sats = r.nextBoolean() ? 4 : 3;
        for (int k = 0; k < sats; k++)
        {
          double a = turn + k * 2 * Math.PI / sats;
          f.disc(Math.cos(a) * R * 0.80, Math.sin(a) * R * 0.80, R * 0.13);
        }
        break;
      }
      case "julia":
      {
        // a core disc with one tapering spiral arm of shrinking discs
        double core = R * 0.24;
        f.disc(0, 0, core);
        int dir = r.nextBoolean() ? 1 : -1;
        taperedArm(f, core, R, turn, dir, R * 0.16, 5.0);
        break;
      }
      case "triple_julia":
      {
        // a smaller core with three tapering arms, all coiling the same way
        double core = R * 0.16;
        f.disc(0, 0, core);
        int dir = r.nextBoolean() ? 1 : -1;
        for (int k = 0; k < 3; k++)
        {
          taperedArm(f, core, R, turn + k * 2 * Math.PI / 3, dir, R * 0.10, 3.4);
        }
        break;
      }
      case "galaxy":
      {
        // a small core and six spiral arms of discs that thin towards the edge
        f.disc(0, 0, R * 0.12);
        int dir = r.nextBoolean() ? 1 : -1;
        for (int arm = 0; arm < 6; arm++)
        {
          double a0 = turn + arm * Math.PI / 3;
          // The loop gives about eleven discs per arm, each 1.4 - t cells in radius, so 1.2 at t =
          // 0.2, never below 0.6.
          for (double t = 0.20; t <= 1.0; t += 0.075)
          {
            // Each arm turns through 2.2 radians from the core to the edge.
            double a = a0 + dir * t * 2.2;
            double rad = R * t;
            f.disc(Math.cos(a) * rad, Math.sin(a) * rad, Math.max(0.6, 1.4 - t));
          }
        }
        break;
      }
      case "pictogram":
      {
        // a long straight line through the centre carrying discs and side strokes
        double half = R * 0.92;
        double ca = Math.cos(turn), sa = Math.sin(turn);
        f.path(-half * ca, -half * sa, half * ca, half * sa, 1.6);
        // three discs along the line, the middle one ringed
        double[] at = {-0.80, -0.05, 0.72};
        double[] radii = {0.14, 0.20, 0.11};
        for (int k = 0; k < 3; k++)
        {
          double x = at[k] * half * ca, z = at[k] * half * sa;
          f.disc(x, z, R * radii[k]);
          // The ring's inner edge sits 1.9 cells beyond the disc's edge, leaving standing crop
          // between them.
          if (k == 1) f.ring(x, z, R * radii[k] + 2.5, 1.2);
        }
        // two short side strokes on opposite sides of the line, each ending in a box
        for (double t : new double[] {-0.45, 0.38})
        {
          double x = t * half * ca, z = t * half * sa;
          // The first stroke (t = -0.45) goes to one side of the line and the second (t = 0.38) to
          // the other.
          double side = t < 0 ? 1 : -1;
          double off = R * 0.20;
          // (-sa, ca) is perpendicular to the line direction (ca, sa).
          f.path(x, z, x - sa * side * off, z + ca * side * off, 1.4);
          // The box takes the line's angle, so its long side is parallel to the main line.
          f.box(x - sa * side * off, z + ca * side * off, 1.2, R * 0.12, turn);
        }
        break;
      }
      case "ratchet":
      {
        // a stepped spiral of arcs whose radius steps follow the digits of pi, each arc closed by a
        // short radial stroke
        int[] pi = {3, 1, 4, 1, 5, 9, 2, 6, 5, 3};
        double rad = R * 0.18;
        f.disc(0, 0, R * 0.08);
        for (int k = 0; k < pi.length; k++)
        {
          // Over all ten digits (sum 39), the radius grows to 0.18R + 0.468R + 0.25R = 0.898R. For
          // R = 9 that is about 8.08, which the clamp to R - 1 brings back to 8.
          rad += pi[k] * R * 0.012 + R * 0.025;
          double a0 = turn + k * Math.PI / 5;
          // Each arc spans pi/5, so the ten arcs make one full turn.
          double a1 = a0 + Math.PI / 5;
          f.arc(0, 0, Math.min(rad, R - 1), 1.6, a0, a1);
          double a = a1;
          // The stroke starts one cell inside the arc and reaches 0.08R beyond it, and is also
          // held within R - 1.
          f.path(Math.cos(a) * (rad - 1), Math.sin(a) * (rad - 1),
              Math.cos(a) * Math.min(rad + R * 0.08, R - 1),
              Math.sin(a) * Math.min(rad + R * 0.08, R - 1), 1.4);
        }
        break;
      }
      case "flower":
      {
        // a ring with six equal rings centred on it (flower of life), an outer ring and a centre dot
        double rr = R * 0.33;
        f.ring(0, 0, rr, 1.4);
        for (int k = 0; k < 6; k++)
        {
          double a = turn + k * Math.PI / 3;
          // Each petal ring has the same radius as the ring its centre sits on, so every petal
          // passes through the origin.
          f.ring(Math.cos(a) * rr, Math.sin(a) * rr, rr, 1.4);
        }
        // Twice rr is the outermost reach of the petal rings.
        f.ring(0, 0, rr * 2.0, 1.6);
        f.disc(0, 0, R * 0.06);
        break;
      }
      case "koch":
      {
        // a depth-2 Koch snowflake outline around a filled hexagon
        List<double[]> pts = koch(R * 0.82, turn, 2);
        for (int k = 0; k < pts.size(); k++)
        {
          // The modulo closes the outline back to the first point.
          double[] a = pts.get(k), b = pts.get((k + 1) % pts.size());
          f.path(a[0], a[1], b[0], b[1], 1.5);
        }
        double hex = R * 0.42;
        f.each((x, z) ->
        {
          double ang = Math.atan2(z, x) - turn, d = Math.sqrt(x * x + z * z);
          double sector = Math.PI / 3;
          // Java's % keeps the sign of the dividend, so the angle is shifted into [0, sector)
          // before taking its distance from the middle of the sector.
          double local = Math.abs((ang % sector + sector) % sector - sector / 2);
          // hex * cos(30°) is the apothem, so hex is the corner radius, and the corners point
          // along turn + k·60°.
          return d * Math.cos(local) <= hex * Math.cos(sector / 2);
        });
        break;
      }
      default:
        throw new IllegalArgumentException("unknown formation " + type + "; known: " + TYPES);
    }
    return f.rows();
  }

  /**
   * A spiral arm from the core outwards: a chain of discs along the spiral, each smaller than the
   * last and spaced so they don't touch, stopping once a disc would cross {@code edge}.
   */
  static void taperedArm(Field f, double core, double edge, double a0, int dir, double first,
      double curl)
  {
    // The arm runs from one cell outside the core out to edge.
    double span = edge - core - 1.0;
    DoubleFunction<double[]> at = u ->
    {
      // u in [0, 1] moves the point linearly in radius and through curl radians of angle.
      double d = core + 1 + u * span, a = a0 + dir * curl * u;
      return new double[] {Math.cos(a) * d, Math.sin(a) * d};
    };
    double t = 0, rad = first;
    double[] p = at.apply(0);
    // walk out until the first disc clears the core
    while (t < 1 && Math.hypot(p[0], p[1]) - core < rad + 0.6) { t += 0.002; p = at.apply(t); }
    while (t < 1 && rad >= 0.7)
    {
      f.disc(p[0], p[1], rad);
      // The next radius shrinks linearly with t and is floored at 0.7, so the loop ends only on t
      // or on the edge test. For first = 1.44 at t = 0.5, next is 1.284.
      double next = Math.max(0.7, first * (1 - t) * 0.95 + 0.60);
      double[] from = p;
      // Advance until the next disc would leave at least 0.7 cells of standing crop after this
      // one.
      while (t < 1 && Math.hypot(p[0] - from[0], p[1] - from[1]) < rad + next + 0.7)
      {
        t += 0.002;
        p = at.apply(t);
      }
      rad = next;
      if (Math.hypot(p[0], p[1]) + rad > edge) break;
    }
  }

  /** The closed outline of a Koch snowflake, subdivided {@code depth} times. */
  static List<double[]> koch(double r, double turn, int depth)
  {
    List<double[]> p = new ArrayList<>();
    for (int k = 0; k < 3; k++) // the three corners of an equilateral triangle
    {
      double a = turn - Math.PI / 2 + k * 2 * Math.PI / 3;
      p.add(new double[] {Math.cos(a) * r, Math.sin(a) * r});
    }
    for (int d = 0; d < depth; d++) // each segment becomes four
    {
      List<double[]> q = new ArrayList<>();
      for (int k = 0; k < p.size(); k++)
      {
        double[] a = p.get(k), b = p.get((k + 1) % p.size());
        double dx = (b[0] - a[0]) / 3, dz = (b[1] - a[1]) / 3;
        double[] s = {a[0] + dx, a[1] + dz}, t = {a[0] + 2 * dx, a[1] + 2 * dz};
        // This rotates the third (dx, dz) by -60°. Since the corners go in increasing angle, the
        // bump falls outside the outline.
        double[] peak = {s[0] + dx * 0.5 + dz * Math.sqrt(3) / 2,
            s[1] + dz * 0.5 - dx * Math.sqrt(3) / 2}; // the bump
        q.add(a); q.add(s); q.add(peak); q.add(t);
      }
      p = q;
    }
    return p;
  }

  /** A square field of crop, centred on its origin, drawn by membership tests. */
  static final class Field
  {
    final int n;

    /** Which cells are laid. */
    final boolean[] laid;

    /** Centre. */
    final double c;

    Field(int n)
    {
      this.n = n;
      laid = new boolean[n * n];
      // For even n the centre lies between cells, for example n = 22 gives c = 10.5.
      c = (n - 1) / 2.0;
    }

    /** Lay every cell satisfying {@code in} (passed centred coordinates). */
    void each(BiPredicate<Double, Double> in)
    {
      // Cells are only ever set, never cleared, so shapes combine as a union and drawing order
      // does not matter.
      for (int z = 0; z < n; z++)
        for (int x = 0; x < n; x++)
          if (in.test(x - c, z - c)) laid[z * n + x] = true;
    }

    /** A filled disc. */
    void disc(double x, double z, double r)
    {
      // The +0.25 widens the disc slightly. A radius of 0.9 gives 1.06 >= 1, so the four
      // neighbours join the centre cell, while 0.7 gives only the centre.
      each((px, pz) -> sq(px - x) + sq(pz - z) <= r * r + 0.25);
    }

    /** A ring {@code w} wide. */
    void ring(double x, double z, double r, double w)
    {
      each((px, pz) -> Math.abs(Math.sqrt(sq(px - x) + sq(pz - z)) - r) <= w / 2);
    }

    /** A ring segment swept from angle {@code a0} to {@code a1}. */
    void arc(double x, double z, double r, double w, double a0, double a1)
    {
      double span = a1 - a0;
      each((px, pz) ->
      {
        double da = Math.atan2(pz - z, px - x) - a0;
        // Normalises to [0, 2pi), so the arc runs from a0 through increasing angle. A negative
        // span lays nothing.
        da = (da % (2 * Math.PI) + 2 * Math.PI) % (2 * Math.PI);
        return da <= span && Math.abs(Math.sqrt(sq(px - x) + sq(pz - z)) - r) <= w / 2;
      });
    }

    /** A stroke from one point to another, {@code w} wide. */
    void path(double x0, double z0, double x1, double z1, double w)
    {
      double dx = x1 - x0, dz = z1 - z0, len2 = dx * dx + dz * dz;
      each((px, pz) ->
      {
        // Projecting onto the segment with t clamped to [0, 1] gives rounded ends. A zero-length
        // stroke becomes a dot w across.
        double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, ((px - x0) * dx + (pz - z0) * dz) / len2));
        return sq(px - (x0 + t * dx)) + sq(pz - (z0 + t * dz)) <= w * w / 4;
      });
    }

    /** An oriented rectangle. */
    void box(double x, double z, double hw, double hl, double a)
    {
      double ca = Math.cos(a), sa = Math.sin(a);
      each((px, pz) ->
      {
        // u is measured along angle a and bounded by hl; v is measured across it and bounded by
        // hw.
        double u = (px - x) * ca + (pz - z) * sa, v = -(px - x) * sa + (pz - z) * ca;
        return Math.abs(u) <= hl && Math.abs(v) <= hw;
      });
    }

    /** {@code '#'} where crop is laid, {@code '.'} where it is standing. */
    List<String> rows()
    {
      List<String> out = new ArrayList<>(n);
      for (int z = 0; z < n; z++)
      {
        StringBuilder sb = new StringBuilder(n);
        for (int x = 0; x < n; x++) sb.append(laid[z * n + x] ? '#' : '.');
        out.add(sb.toString());
      }
      return out;
    }
  }
}
