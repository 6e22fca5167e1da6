package de.pelderix.tinfoil.logic.statue;

import de.pelderix.tinfoil.logic.statue.VoxelModel.Cell;
import de.pelderix.tinfoil.logic.statue.VoxelModel.Role;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds a colossus from a player skin: each skin pixel becomes {@code scale}³ voxels of the
 * figure, which faces +z, is centred on x 0, z 0 (its right side at -x) and stands on a plinth
 * of two layers per scale step from y 0 up. The head's top is y 33 at scale 1; the hat and the
 * other overlay layers stand one voxel outside their part. Visible figure cells get role SHADE
 * with the pixel's brightness quantised into {@code shades} levels, 0 the darkest; hidden cells
 * are CORE. Pure and deterministic in its arguments, so worldgen threads may call it.
 */
public final class StatueBuilder {
    private StatueBuilder() {}

    /** The plinth's half width (x) and half depth (z) in blocks per scale step. */
    static final int PLINTH_X = 10, PLINTH_Z = 6;

    /** Places a part's local voxel (i across, j down from the top, k from back to front). */
    private interface Place { long at(int i, int j, int k); }

    public static VoxelModel build(Skin skin, StatueOptions opt) {
        int s = opt.scale();
        boolean ruined = opt.state() == StatueOptions.State.RUINED;
        Map<Long, Integer> figure = figure(skin, opt.pose());
        if (ruined) figure.keySet().removeIf(k -> Noise.value3(opt.seed(),
                VoxelModel.x(k) / 5.0, VoxelModel.y(k) / 5.0, VoxelModel.z(k) / 5.0)
                > 0.85 - VoxelModel.y(k) * 0.008);

        VoxelModel m = new VoxelModel();
        int top = 2 * s, hx = PLINTH_X * s, hz = PLINTH_Z * s;
        for (int y = 0; y < top; y++) for (int x = -hx; x < hx; x++) for (int z = -hz; z < hz; z++) {
            boolean rim = y == top - 1 && (x == -hx || x == hx - 1 || z == -hz || z == hz - 1);
            m.put(x, y, z, new Cell(rim ? Role.PLINTH_TRIM : Role.PLINTH, 0));
        }
        figure.forEach((k, argb) -> {
            Cell c = new Cell(Role.SHADE, shade(argb, opt.shades()));
            int x = VoxelModel.x(k) * s, y = top + VoxelModel.y(k) * s, z = VoxelModel.z(k) * s;
            for (int dx = 0; dx < s; dx++) for (int dy = 0; dy < s; dy++) for (int dz = 0; dz < s; dz++)
                m.put(x + dx, y + dy, z + dz, c);
        });
        if (ruined) {
            // Rubble heaps on the plinth where noise is high and the figure does not stand.
            for (int x = -hx; x < hx; x++) for (int z = -hz; z < hz; z++)
                if (!m.has(x, top, z) && Noise.value3(opt.seed() + 1, x / 3.0, 0, z / 3.0) > 0.7)
                    m.put(x, top, z, new Cell(Role.RUBBLE, 0));
        }

        // Hidden figure cells become core; on a ruin, some visible ones gather moss.
        Map<Long, Cell> roles = new LinkedHashMap<>();
        m.forEach((k, c) -> {
            if (c.role() != Role.SHADE) return;
            int x = VoxelModel.x(k), y = VoxelModel.y(k), z = VoxelModel.z(k);
            if (!m.exposed(x, y, z)) roles.put(k, Cell.CORE);
            else if (ruined && Noise.value3(opt.seed() + 2, x / 3.0, y / 3.0, z / 3.0) > 0.75 - 0.005 * y)
                roles.put(k, new Cell(Role.MOSS, 0));
        });
        roles.forEach((k, c) -> m.put(VoxelModel.x(k), VoxelModel.y(k), VoxelModel.z(k), c));
        if (ruined) m.keepGrounded(0);
        return m;
    }

    /** The brightness of a pixel as one of {@code shades} levels. */
    static int shade(int argb, int shades) {
        double lum = (0.299 * (argb >> 16 & 255) + 0.587 * (argb >> 8 & 255) + 0.114 * (argb & 255)) / 255.0;
        return Math.min(shades - 1, (int) (lum * shades));
    }

    /** The figure in skin pixels, feet at y 0, head's top at y 31: position to colour. */
    static Map<Long, Integer> figure(Skin skin, StatueOptions.Pose pose) {
        Map<Long, Integer> out = new LinkedHashMap<>();
        boolean legacy = skin.height() == 32;
        int aw = skin.slim() ? 3 : 4;
        // Base layers first; overlays only fill cells the base left empty.
        for (int layer = 0; layer < 2; layer++) {
            boolean over = layer == 1;
            part(out, skin, over ? 32 : 0, 0, 8, 8, 8, over, false, standing(-4, 24, -4, 8));
            if (over && legacy) continue;
            part(out, skin, 16, over ? 32 : 16, 8, 12, 4, over, false, standing(-4, 12, -2, 12));
            part(out, skin, 0, over ? 32 : 16, 4, 12, 4, over, false, standing(-4, 0, -2, 12));
            part(out, skin, 40, over ? 32 : 16, aw, 12, 4, over, false, arm(pose, -4 - aw));
            if (legacy) {
                part(out, skin, 0, 16, 4, 12, 4, false, true, standing(0, 0, -2, 12));
                part(out, skin, 40, 16, aw, 12, 4, false, true, standing(4, 12, -2, 12));
            } else {
                part(out, skin, over ? 0 : 16, 48, 4, 12, 4, over, false, standing(0, 0, -2, 12));
                part(out, skin, over ? 48 : 32, 48, aw, 12, 4, over, false, standing(4, 12, -2, 12));
            }
        }
        return out;
    }

    /** An upright part whose low back right corner is (x0, y0, z0). */
    private static Place standing(int x0, int y0, int z0, int h) {
        return (i, j, k) -> VoxelModel.pack(x0 + i, y0 + h - 1 - j, z0 + k);
    }

    /** The right arm, turned about the shoulder by the pose. */
    private static Place arm(StatueOptions.Pose pose, int x0) {
        return switch (pose) {
            case STANDING -> standing(x0, 12, -2, 12);
            // Upside down: the shoulder row at y 22, the hand at the top; front and back swap.
            case RAISED -> (i, j, k) -> VoxelModel.pack(x0 + i, 22 + j, 1 - k);
            // Swung forward: the arm runs along +z at shoulder height; its front faces up.
            case POINTING -> (i, j, k) -> VoxelModel.pack(x0 + i, 20 + k, -2 + j);
        };
    }

    /**
     * One box of the standard skin layout with its texture at (u, v): w wide, h tall, d deep.
     * A base part fills the box; an overlay puts one voxel outside each opaque face pixel.
     * Mirrored parts, only base parts, read the texture flipped left to right (the legacy left
     * limbs).
     */
    private static void part(Map<Long, Integer> out, Skin skin, int u, int v, int w, int h, int d,
                             boolean overlay, boolean mirror, Place place) {
        for (int i = 0; i < w; i++) for (int j = 0; j < h; j++) for (int k = 0; k < d; k++) {
            int ti = mirror ? w - 1 - i : i;
            if (!overlay) {
                out.putIfAbsent(place.at(i, j, k), texel(skin, u, v, w, h, d, ti, j, k));
                continue;
            }
            // Each face of the shell: the texel and the cell just outside it.
            if (k == d - 1) shell(out, skin, u + d + ti, v + d + j, place.at(i, j, d));
            if (k == 0) shell(out, skin, u + 2 * d + w + (w - 1 - ti), v + d + j, place.at(i, j, -1));
            if (i == 0) shell(out, skin, u + k, v + d + j, place.at(-1, j, k));
            if (i == w - 1) shell(out, skin, u + d + w + (d - 1 - k), v + d + j, place.at(w, j, k));
            if (j == 0) shell(out, skin, u + d + ti, v + k, place.at(i, -1, k));
            if (j == h - 1) shell(out, skin, u + d + w + ti, v + k, place.at(i, h, k));
        }
    }

    private static void shell(Map<Long, Integer> out, Skin skin, int u, int v, long at) {
        int argb = skin.pixel(u, v);
        if ((argb >>> 24) != 0) out.putIfAbsent(at, argb);
    }

    /** The colour of a base voxel: the face it lies on, front and back first; inside, the front's. */
    private static int texel(Skin skin, int u, int v, int w, int h, int d, int i, int j, int k) {
        if (k == d - 1) return skin.pixel(u + d + i, v + d + j);
        if (k == 0) return skin.pixel(u + 2 * d + w + (w - 1 - i), v + d + j);
        if (i == 0) return skin.pixel(u + k, v + d + j);
        if (i == w - 1) return skin.pixel(u + d + w + (d - 1 - k), v + d + j);
        if (j == 0) return skin.pixel(u + d + i, v + k);
        if (j == h - 1) return skin.pixel(u + d + w + i, v + k);
        return skin.pixel(u + d + i, v + d + j);
    }
}
