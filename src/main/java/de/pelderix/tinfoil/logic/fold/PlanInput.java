/*
 * Holds one region's planning inputs as flat row-major arrays, where cell (x, z) sits at index z*w
 * + x, and passes them to FoldPlanner.plan, crops them, or saves and loads them as a gzipped
 * stream. write and read must keep the same order: the magic, the header ints and seed, then every
 * height, then every water level, then one flag byte per cell. read also accepts the older magic,
 * whose files have no water-level block.
 */
package de.pelderix.tinfoil.logic.fold;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Everything the planner needs for a region: the foot print (mask + floor +
 * water level), which cells to leave alone, and the knobs. Stored as a
 * gzipped binary file.
 */
public record PlanInput(
        int x0, int z0, int w, int h,
        boolean[] mask,
        int[] heights,
        int[] waterLevel,
        boolean[] protect,
        int band,
        long seed,
        int lagoonWidth, int trench, int seaLevel) {

    /** The older format without stored water levels; still readable. */
    static final int MAGIC_V1 = 520221;
    /**
     * Only this magic is written; MAGIC_V1 is still accepted by read.
     */
    static final int MAGIC = 520222;

    public FoldPlanner.Plan plan() {
        return plan(band, lagoonWidth);
    }

    /** The same foot print with other knobs. */
    public FoldPlanner.Plan plan(int band, int lagoonWidth) {
        // The three seam values travel to the planner bundled as one Seam, while the other knobs
        // are passed singly.
        return FoldPlanner.plan(w, h, mask, heights, waterLevel, protect, band, seed,
                new FoldPlanner.Seam(lagoonWidth, trench, seaLevel));
    }

    /** The sub rectangle starting at world (wx/wz), clipped to this region. */
    public PlanInput crop(int wx, int wz, int cw, int ch) {
        int gx0 = Math.max(0, wx - x0);
        int gz0 = Math.max(0, wz - z0);
        // The width shrinks by however far the request starts left of the region, then is capped
        // at the region's right edge: with x0=100, w=50, wx=90 and cw=30, gx0 is 0 and cw becomes
        // min(30-10, 50) = 20.
        cw = Math.min(cw - (gx0 - (wx - x0)), w - gx0);
        ch = Math.min(ch - (gz0 - (wz - z0)), h - gz0);
        boolean[] m = new boolean[cw * ch];
        boolean[] pr = new boolean[cw * ch];
        int[] hs = new int[cw * ch];
        int[] wl = new int[cw * ch];
        for (int z = 0; z < ch; z++)
            for (int x = 0; x < cw; x++) {
                // i indexes the full region and j the cropped copy; both are row-major with their
                // own widths.
                int i = (gz0 + z) * w + gx0 + x, j = z * cw + x;
                m[j] = mask[i];
                hs[j] = heights[i];
                wl[j] = waterLevel[i];
                // A null protect array reads as no protected cells, so the crop always carries a
                // non-null array.
                pr[j] = protect != null && protect[i];
            }
        return new PlanInput(x0 + gx0, z0 + gz0, cw, ch, m, hs, wl, pr,
                band, seed, lagoonWidth, trench, seaLevel);
    }

    public void write(Path file) throws IOException {
        Files.createDirectories(file.getParent());
        try (var out = new DataOutputStream(new GZIPOutputStream(Files.newOutputStream(file), 1 << 16))) {
            out.writeInt(MAGIC);
            out.writeInt(x0);
            out.writeInt(z0);
            out.writeInt(w);
            out.writeInt(h);
            out.writeInt(band);
            out.writeLong(seed);
            out.writeInt(lagoonWidth);
            out.writeInt(trench);
            out.writeInt(seaLevel);
            // Each of the w*h cells gets a four-byte int here, and again in the water-level loop
            // that follows.
            for (int i = 0; i < w * h; i++) out.writeInt(heights[i]);
            for (int i = 0; i < w * h; i++) out.writeInt(waterLevel[i]);
            for (int i = 0; i < w * h; i++)
                out.writeByte((mask[i] ? 1 : 0) | (protect != null && protect[i] ? 2 : 0));
        }
    }

    public static PlanInput read(Path file) throws IOException {
        try (var in = new DataInputStream(new GZIPInputStream(Files.newInputStream(file), 1 << 16))) {
            int magic = in.readInt();
            if (magic != MAGIC && magic != MAGIC_V1)
                throw new IOException(file + ": not a plan input");
            int x0 = in.readInt(), z0 = in.readInt(), w = in.readInt(), h = in.readInt();
            int band = in.readInt();
            long seed = in.readLong();
            int lw = in.readInt(), trench = in.readInt(), sea = in.readInt();
            int[] heights = new int[w * h], wl = new int[w * h];
            for (int i = 0; i < w * h; i++) heights[i] = in.readInt();
            for (int i = 0; i < w * h; i++)
                // v1 carries no water levels: anything below sea level gets the sea
                // as its surface, everything else none; v2 carries the real waterline.
                wl[i] = magic == MAGIC ? in.readInt() : heights[i] < sea ? sea : Integer.MIN_VALUE;
            boolean[] mask = new boolean[w * h], protect = new boolean[w * h];
            for (int i = 0; i < w * h; i++) {
                // readByte sign-extends, but only the two low bits are tested, so this does not
                // matter.
                int flags = in.readByte();
                mask[i] = (flags & 1) != 0;
                protect[i] = (flags & 2) != 0;
            }
            return new PlanInput(x0, z0, w, h, mask, heights, wl, protect,
                    band, seed, lw, trench, sea);
        }
    }
}
