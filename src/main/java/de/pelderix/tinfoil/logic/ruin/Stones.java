/*
 * Builds one of six stone ruin pieces into a voxel model, all relative to the origin. build makes
 * a Stones carver over the given model, random source and seed, then calls the piece's method.
 * Each piece method lays its main stonework first, then ground clutter through rubble, add and
 * strew, and most end with finish. side() picks a sign s that mirrors a piece along x, so one
 * layout serves both orientations.
 */
package de.pelderix.tinfoil.logic.ruin;

import de.pelderix.tinfoil.logic.statue.Noise;
import de.pelderix.tinfoil.logic.statue.VoxelModel;

import java.util.SplittableRandom;

/** Stone ruin pieces: fallen columns, wall fragments, spheres, rubble, monoliths and heads. */
final class Stones extends Carver {

    /**
     * Private, so a carver exists only for the length of one build call.
     */
    private Stones(VoxelModel w, SplittableRandom r, long seed) { super(w, r, seed); }

    /**
     * Each call gets a fresh carver, and any piece outside the six stone kinds throws
     * IllegalArgumentException rather than building nothing.
     */
    static void build(RuinBuilder.Piece piece, VoxelModel w, SplittableRandom r, long seed) {
        Stones s = new Stones(w, r, seed);
        switch (piece) {
            case FALLEN_COLUMN -> s.fallenColumn();
            case WALL_FRAGMENT -> s.wallFragment();
            case STONE_SPHERE -> s.stoneSphere();
            case RUBBLE_PILE -> s.rubblePile();
            case MONOLITH -> s.monolith();
            case MOAI_HEAD -> s.moaiHead();
            default -> throw new IllegalArgumentException(piece + " is no stone piece");
        }
    }

    /** Scatters stones and greenery on open ground near the piece. */
    void strew(int n, int reachOut) {
        // Counts only ferns planted in the extra phase, so ferns rolled among the first n items do
        // not count toward the three.
        int plants = 0;
        // The first n passes place one rolled item each; after that up to 40 more tries run until
        // three ferns take. With n = 10 the rolled passes are 0 to 9 and the extra passes run at
        // most to 49.
        for (int i = 0; i < n || (plants < 3 && i < n + 40); i++) {
            if (i >= n) { // after the rolled items, try extra spots until three plants have taken
                int x = pick(2 * reachOut + 1) - reachOut, z = pick(2 * reachOut + 1) - reachOut;
                // Extra ferns go only on grounded, empty spots inside the footprint, while the
                // rolled items below skip these checks here.
                if (grounded(x, 0, z) && !has(x, 0, z) && inside(x, z)) {
                    plant(x, 0, z, VoxelModel.FLORA_FERN);
                    plants++;
                }
                continue;
            }
            int x = pick(2 * reachOut + 1) - reachOut, z = pick(2 * reachOut + 1) - reachOut;
            // Splits the roll into 30% pebbles (half mossy), 40% fern and 30% flower.
            double k = r.nextDouble();
            if (k < 0.3) thing(x, 0, z, chance(0.5) ? "pebbles" : "mossy_pebbles");
            else if (k < 0.7) plant(x, 0, z, VoxelModel.FLORA_FERN);
            else plant(x, 0, z, VoxelModel.FLORA_FLOWER);
        }
    }

    /** A drum lying on the ground, its axis along x. */
    void lyingDrum(int x0, int x1, int z, String part) {
        // Needs x0 <= x1 or nothing is placed; lyingDrumMirrored orders the ends for this.
        for (int x = x0; x <= x1; x++) {
            if (!inside(x, z)) continue;
            for (int dz = -1; dz <= 1; dz++) {
                put(x, -1, z + dz, block("stone"));
                put(x, 0, z + dz, axis(part, VoxelModel.Dir.EAST));
            }
            // the round shoulders
            put(x, 1, z, axis(part, VoxelModel.Dir.EAST));
            // Stairs on both flanks of the top row round off the drum's profile.
            put(x, 1, z + 1, stairs("stone", VoxelModel.Dir.NORTH));
            put(x, 1, z - 1, stairs("stone", VoxelModel.Dir.SOUTH));
        }
    }

    void fallenColumn() {
        int s = side();
        // Puts the base three cells from the origin on the side opposite s, so the column falls
        // toward the origin: for s = 1, bx = -3.
        int bx = -s * 3;
        // the base, with stairs on its corners
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++) {
                put(bx + dx, -1, dz, block("polished"));
                // The four corners of the 3x3 base, where |dx| + |dz| == 2, become stairs turned
                // inward.
                put(bx + dx, 0, dz, Math.abs(dx) + Math.abs(dz) == 2
                        ? stairs("polished", inward(dx, dz)) : block("polished"));
            }
        // the broken-off stump of the column
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++)
                if (Math.abs(dx) + Math.abs(dz) <= 1) {
                    // Only the centre and the four edge cells form the stump, and the centre
                    // always reaches height 3.
                    int h = 1 + (dx == 0 && dz == 0 ? 2 : pick(3));
                    for (int y = 1; y <= h; y++) put(bx + dx, y, dz, axis("pillar", VoxelModel.Dir.UP));
                    if (chance(0.4)) put(bx + dx, h + 1, dz, slab("stone", false));
                }
        // the long drum
        int x = bx + s * 2;
        // With s = 1, bx = -3: the drum covers x -1..0, the stub sits at x 2 and the capital at x
        // 4, leaving one-cell gaps at x 1 and 3 like broken joints.
        int len = 2;
        lyingDrumMirrored(x, len, 0, s);
        x += s * (len + 1);
        // a broken stub
        int zSide = chance(0.5) ? 1 : -1;
        // The stub is shifted one cell sideways in z, to a side chosen at random.
        lyingDrumMirrored(x, 1, zSide, s);
        x += s * 2;
        // The capital is only built if its column lies inside the footprint.
        if (inside(x, 0)) {
            for (int dz = -1; dz <= 1; dz++)
                for (int y = -1; y <= 1; y++)
                    put(x, y, dz + zSide * 0, y == -1 ? block("stone") : block("capital"));
            put(x, 2, 0, slab("polished", false));
        }

        // fragments scattered around
        put(bx + s, 0, -2, block("cracked_brick"));
        put(bx, 0, 2, slab("brick", false));
        // One rubble call falls near the base and one near the capital, so debris lies at both
        // ends of the fallen column.
        rubble(bx, 0, -3, 1);
        rubble(x, 0, 3, 1);
        strew(10, 4);
        finish(0.60, 0.20);
    }

    /**
     * Covers len cells from x in the direction of s, passing the lower end first to lyingDrum.
     */
    void lyingDrumMirrored(int x, int len, int z, int s) {
        int a = x, b = x + s * (len - 1);
        lyingDrum(Math.min(a, b), Math.max(a, b), z, "pillar");
    }

    void wallFragment() {
        int s = side();
        // a half-standing wall with a door in it, eroded to one side
        int[] h = new int[9];
        for (int i = 0; i < 9; i++) {
            int x = i - 4;
            // t runs from 0 at x = -4s to 1 at x = 4s, so the wall falls from about 7 to about 2.5
            // across its length, plus a noise term, and never drops below 2.
            double t = (s * x + 4) / 8.0;
            h[i] = Math.max(2, (int) Math.round(7 - t * 4.5 + (Noise.value3(seed, x / 1.7, 0, 0) - 0.5) * 2));
        }
        for (int i = 0; i < 9; i++) {
            int x = i - 4;
            for (int z = -1; z <= 0; z++) {
                put(x, -1, z, block("polished"));
                for (int y = 0; y < h[i]; y++) {
                    // The end column at x = -4s, the tall end, is a pillar instead of brick.
                    boolean pilaster = x == -s * 4;
                    // Row 0 is polished plinth and row 3 is a frieze band, except in the pilaster.
                    put(x, y, z, y == 0 ? block("polished") : pilaster
                            ? axis("pillar", VoxelModel.Dir.UP)
                            : (y == 3 ? axis("frieze", VoxelModel.Dir.EAST) : block("brick")));
                }
            }
            // Stairs on both faces of the wall form a sloped footing along the base.
            put(x, 0, 1, stairs("polished", VoxelModel.Dir.NORTH));
            put(x, 0, -2, stairs("polished", VoxelModel.Dir.SOUTH));
        }
        // stepped top
        for (int i = 0; i < 9; i++) {
            int x = i - 4, next = i + s;
            // Only where the neighbour toward s is lower does the top block become a stair falling
            // that way; the pilaster and the array ends are skipped.
            if (next < 0 || next > 8 || h[next] >= h[i] || x == -s * 4) continue;
            for (int z = -1; z <= 0; z++)
                if (chance(0.75)) put(x, h[i] - 1, z, stairs("brick", s > 0 ? VoxelModel.Dir.WEST : VoxelModel.Dir.EAST));
        }
        // the door
        int wx = 0;
        // The doorway's height follows the centre column: at 5 or more it is cut at rows 2 and 3
        // under a carved lintel with a raised slab step; otherwise it is cut at rows 1 and 2.
        if (h[4] >= 5) {
            for (int z = -1; z <= 0; z++) {
                clear(wx, 2, z);
                clear(wx, 3, z);
                put(wx, 4, z, block("carved"));
            }
            put(wx, 1, 1, slab("polished", true));
        } else {
            for (int z = -1; z <= 0; z++) {
                clear(wx, 1, z);
                clear(wx, 2, z);
            }
        }
        // a few of the stones have fallen away
        for (int k = 0; k < 4; k++) {
            int x = pick(7) - 3, y = 1 + pick(4);
            // Stones fall only off the door column, only below another block, and never from the
            // frieze row 3.
            if (Math.abs(x - wx) > 0 && has(x, y + 1, 0) && y != 3)
                clear(x, y, k % 2 == 0 ? -1 : 0);
        }
        drum(s * 3, 0, 2, VoxelModel.Dir.NORTH, 1, "frieze");
        rubble(s * 2, 0, 3, 1);
        add(-s * 2, 0, -3, slab("brick", false));
        add(-s * 1, 0, 2, block("cracked_brick"));
        strew(8, 4);
        finish(0.60, -0.04);
    }

    /**
     * Fills each cell within rad of the centre, cut off outside the footprint and below y = -2; a
     * second pass turns the upper rim into stairs.
     */
    void sphere(double cx, double cy, double cz, double rad, String part) {
        int r = (int) Math.ceil(rad);
        for (int x = (int) Math.floor(cx - r); x <= cx + r; x++)
            for (int y = (int) Math.floor(cy - r); y <= cy + r; y++)
                for (int z = (int) Math.floor(cz - r); z <= cz + r; z++) {
                    double d = Math.sqrt((x - cx) * (x - cx) + (y - cy) * (y - cy) + (z - cz) * (z - cz));
                    if (d <= rad && inside(x, z) && y >= -2) put(x, y, z, block(part));
                }
        // smoothen the dome a little with stairs
        for (int x = (int) Math.floor(cx - r); x <= cx + r; x++)
            for (int y = (int) Math.ceil(cy); y <= cy + r; y++)
                for (int z = (int) Math.floor(cz - r); z <= cz + r; z++) {
                    // Only the topmost cell of a column that holds this part is reshaped.
                    if (!has(x, y, z) || has(x, y + 1, z) || !part.equals(get(x, y, z).part())) continue;
                    // Only the upper part of the dome, above cy + 0.4 * rad, is smoothed, so the
                    // sides stay full blocks.
                    if (y < cy + rad * 0.4) continue;
                    VoxelModel.Dir in = inward((int) Math.round(x - cx), (int) Math.round(z - cz));
                    VoxelModel.Dir out = in.opposite();
                    if (Math.abs(x - cx) < 0.6 && Math.abs(z - cz) < 0.6) continue; // the crown stays bare
                    // A stair goes where the outward cell is open and the inward cell is filled,
                    // so it steps down toward the edge.
                    if (!has(x + out.dx, y, z + out.dz) && has(x + in.dx, y, z + in.dz))
                        put(x, y, z, stairs(part, in));
                }
    }

    void stoneSphere() {
        int s = side();
        // the round pedestal
        for (int x = -4; x <= 4; x++)
            for (int z = -4; z <= 4; z++) {
                // Makes a disc of radius 4.45: gravel inside 3.5, a stone rim beyond it, and a
                // slab ring on top past 3.55.
                double d = Math.hypot(x, z);
                if (d > 4.45) continue;
                put(x, -1, z, block(d > 3.5 ? "stone" : "gravel"));
                if (d > 3.55) put(x, 0, z, slab("stone", false));
            }

        // the great sphere
        sphere(0, 0.45, 0, 3.45, "polished");
        // two smaller ones beside it
        sphere(s * 3.6, -0.35, 3.6, 1.25, "polished");
        // The two small spheres sit low, partly below ground, on opposite diagonals mirrored by s.
        sphere(-s * 3.7, -0.50, -3.6, 0.95, "polished");

        add(s * 4, 0, -2, block("cracked_brick"));
        add(-s * 4, 0, 2, block("pebbles"));
        add(s * 2, 0, -4, block("mossy_pebbles"));

        // plants on the pedestal's edges
        int[][] corners = {{4, 4}, {-4, 4}, {4, -4}, {-4, -4}, {4, 3}, {-4, 3}, {3, -4},
                {-3, 4}, {4, -3}, {-4, -3}, {3, 4}, {-3, -4}};
        // Java keeps the sign in %, so only {-4, 4} and {4, -4}, whose sums are 0, get flowers; a
        // sum like -7 gives -1 and a fern.
        for (int[] c : corners) plant(c[0], 0, c[1], (c[0] + c[1]) % 3 == 0 ? VoxelModel.FLORA_FLOWER : VoxelModel.FLORA_FERN);

        strew(10, 4);
        finish(0.25, 1.0);
    }

    void rubblePile() {
        // Sets the carver's reach to 4 before anything is placed.
        reach = 4;
        int s = side();
        // The corner sits at (-3s, -3); one wall runs along x toward s and the other along +z.
        int cx = -s * 3, cz = -3;
        // two low walls meeting at a corner pillar
        for (int k = 0; k <= 6; k++) {
            // Each wall drops by one block every two steps from the corner, with a random extra
            // step down, but stays at least 1 high.
            int hx = Math.max(1, 3 - k / 2 - pick(2)), hz = Math.max(1, 3 - k / 2 - pick(2));
            for (int y = -1; y < hx; y++) put(cx + s * k, y, cz, y < 0 ? block("polished") : block("brick"));
            for (int y = -1; y < hz; y++) put(cx, y, cz + k, y < 0 ? block("polished") : block("brick"));
        }
        // The corner pillar is laid after the walls, so it replaces their bricks in that column.
        for (int y = 0; y <= 3; y++) put(cx, y, cz, axis("pillar", VoxelModel.Dir.UP));
        // At steps 2 and 4 the top block of each wall becomes a stair when the cell toward the
        // corner at that height is filled; the scan stops at the first filled cell.
        for (int k = 2; k <= 4; k += 2) {
            int x = cx + s * k, z = cz + k;
            for (int y = 3; y >= 0; y--)
                if (has(x, y, cz) && has(x - s, y, cz)) {
                    put(x, y, cz, stairs("brick", s > 0 ? VoxelModel.Dir.WEST : VoxelModel.Dir.EAST));
                    break;
                } else if (has(x, y, cz)) break;
            for (int y = 3; y >= 0; y--)
                if (has(cx, y, z) && has(cx, y, z - 1)) {
                    put(cx, y, z, stairs("brick", VoxelModel.Dir.NORTH));
                    break;
                } else if (has(cx, y, z)) break;
        }

        // a heap between the walls, highest at the corner
        for (int dx = 1; dx <= 5; dx++)
            for (int dz = 1; dz <= 5; dz++) {
                // The distance to the corner plus noise sets the heap height: at dx = dz = 1 with
                // neutral noise, d is about 0.71 and h = 2, while at dx = dz = 5 h is -2, so
                // nothing is placed.
                double d = Math.hypot(dx - 0.5, dz - 0.5) + (Noise.value3(seed, dx / 2.0, 0, dz / 2.0) - 0.5) * 1.4;
                int h = (int) Math.floor(3.2 - d * 0.75);
                int x = cx + s * dx, z = cz + dz;
                for (int y = 0; y < h; y++) put(x, y, z, block(chance(0.3) ? "cracked_brick" : "brick"));
                if (h >= 0 && chance(0.6) && !has(x, h, z))
                    put(x, Math.max(0, h), z, chance(0.5) ? slab("brick", false) : block("rubble"));
            }

        // turn the exposed brick tops of the heap into stairs
        for (int dx = 1; dx <= 5; dx++)
            for (int dz = 1; dz <= 5; dz++) {
                int x = cx + s * dx, z = cz + dz;
                for (int y = 3; y >= 0; y--) {
                    VoxelModel.Cell c = get(x, y, z);
                    if (c == null || has(x, y + 1, z) || c.form().shape() != VoxelModel.Shape.BLOCK
                            || (!"brick".equals(c.part()) && !"cracked_brick".equals(c.part()))) continue;
                    // The stair turns toward whichever wall the cell lies closer to, split along
                    // the diagonal dx = dz.
                    VoxelModel.Dir up = dz >= dx ? VoxelModel.Dir.NORTH : (s > 0 ? VoxelModel.Dir.WEST : VoxelModel.Dir.EAST);
                    if (has(x + up.dx, y, z + up.dz) && !has(x - up.dx, y, z - up.dz))
                        put(x, y, z, stairs("brick", up));
                    // Only the topmost brick of each column is looked at.
                    break;
                }
            }

        // what's fallen from the wall
        drum(cx + s * 1, 2, cz + 2, s > 0 ? VoxelModel.Dir.EAST : VoxelModel.Dir.WEST, 2, "frieze");
        // The lantern goes at the highest of rows 3 to 0 that is grounded and still empty.
        for (int y = 3; y >= 0; y--)
            if (grounded(cx + s * 2, y, cz + 1) && !has(cx + s * 2, y, cz + 1)) {
                put(cx + s * 2, y, cz + 1, block("lantern"));
                break;
            }
        for (int i = 0; i < 6; i++) {
            // Extra rubble lands only on empty ground cells between the walls.
            int x = cx + s * (2 + pick(5)), z = cz + 2 + pick(5);
            if (inside(x, z) && !has(x, 0, z)) put(x, 0, z, block("rubble"));
        }

        strew(8, 4);
        finish(0.55, 0.0);
    }

    void monolith() {
        reach = 5;
        // The slab is 3 wide and 2 deep and runs from 3 below ground up to row h - 1.
        int h = 7 + pick(2);
        for (int x = -1; x <= 1; x++)
            for (int z = -1; z <= 0; z++)
                for (int y = -3; y < h; y++) {
                    // The outer cells of the top row are stairs, so the top narrows.
                    boolean shoulder = y == h - 1 && Math.abs(x) == 1; // the shoulders bevel inward
                    if (shoulder)
                        put(x, y, z, stairs("stone", x > 0 ? VoxelModel.Dir.WEST : VoxelModel.Dir.EAST));
                    else
                        put(x, y, z, block(y < 0 ? "stone" : (x == 0 ? "polished" : "stone")));
                }
        // the cap and the carved stripe down the face
        put(0, h, 0, slab("polished", false));
        put(0, h, -1, slab("polished", false));
        // The stripe alternates carved blocks and frieze from row 1 to h - 2, replacing the
        // polished centre.
        for (int y = 1; y < h - 1; y++) put(0, y, 0, y % 2 == 0 ? block("carved") : axis("frieze", VoxelModel.Dir.EAST));
        put(0, 0, 1, stairs("polished", VoxelModel.Dir.NORTH));

        // a ring of smaller stones with one gap left open; one of them has fallen
        int n = 7, fallen = pick(n);
        for (int i = 0; i < n; i++) {
            // The circle is cut into n + 1 = 8 steps but only 7 are used, leaving one gap. Stone 0
            // sits at angle pi/2 + pi/8, which rounds to (-2, 4), and the unused slot rounds to
            // (2, 4).
            double a = Math.PI / 2 + (i + 0.5) * 2 * Math.PI / (n + 1);
            int x = (int) Math.round(Math.cos(a) * 4.6), z = (int) Math.round(Math.sin(a) * 4.6);
            if (i == fallen) {
                // The fallen stone lies along x where its angle is closer to the x axis, otherwise
                // along z.
                VoxelModel.Dir along = Math.abs(Math.cos(a)) > Math.abs(Math.sin(a)) ? VoxelModel.Dir.EAST : VoxelModel.Dir.NORTH;
                put(x, -1, z, block("stone"));
                put(x, 0, z, axis("pillar", along));
                if (inside(x + along.dx, z + along.dz)) put(x + along.dx, 0, z + along.dz, axis("pillar", along));
            } else {
                // Standing stones get 1 to 3 pillar cells and a cap that is a slab or an inward
                // stair.
                int sh = 1 + pick(3);
                put(x, -1, z, block("stone"));
                for (int y = 0; y < sh; y++) put(x, y, z, axis("pillar", VoxelModel.Dir.UP));
                put(x, sh, z, chance(0.5) ? slab("stone", false) : stairs("stone", inward(x, z)));
            }
        }
        put(-2, 0, 1, block("pebbles"));
        put(2, 0, -2, block("mossy_pebbles"));
        strew(10, 5);
        finish(0.35, 0.08);
    }

    /**
     * The head is a solid box from x -2..2, z -2..1 and y -2..7; the face is built onto the z = 2
     * plane.
     */
    void moaiHead() {
        // the solid head block
        for (int x = -2; x <= 2; x++)
            for (int z = -2; z <= 1; z++)
                for (int y = -2; y <= 7; y++)
                    put(x, y, z, block("stone"));
        // the lower face: a row of corbels with a slab ledge above
        for (int x = -1; x <= 1; x++) put(x, 1, 2, corbel("stone", VoxelModel.Dir.NORTH));
        for (int x = -1; x <= 1; x++) put(x, 2, 2, slab("stone", true));
        // the nose
        put(0, 3, 2, block("stone"));
        put(-1, 3, 2, stairs("stone", VoxelModel.Dir.EAST));
        put(1, 3, 2, stairs("stone", VoxelModel.Dir.WEST));
        put(0, 4, 2, block("stone"));
        // eye sockets, polished at the back
        clear(-1, 4, 1);
        clear(1, 4, 1);
        put(-1, 4, 0, block("polished"));
        put(1, 4, 0, block("polished"));
        // the brow
        for (int x = -2; x <= 2; x++) put(x, 5, 2, x == 0 ? block("stone") : corbel("stone", VoxelModel.Dir.NORTH));
        // crown of the head
        for (int x = -2; x <= 2; x++)
            put(x, 7, -2, stairs("stone", VoxelModel.Dir.SOUTH));
        for (int z = -1; z <= 0; z++) {
            put(-2, 7, z, stairs("stone", VoxelModel.Dir.EAST));
            put(2, 7, z, stairs("stone", VoxelModel.Dir.WEST));
        }
        // walls along both sides of the head
        for (int y = 3; y <= 6; y++) {
            // Walls one cell out on both sides at z = -1 stand for ears from row 3 to row 6.
            put(-3, y, -1, wall("stone"));
            put(3, y, -1, wall("stone"));
        }
        put(-2, 1, 1, stairs("stone", VoxelModel.Dir.EAST));
        put(2, 1, 1, stairs("stone", VoxelModel.Dir.WEST));

        // what there was beside it
        int s = side();
        // 45% of heads get a red stone top; otherwise the red stone lies on the ground to the side
        // given by s.
        if (chance(0.45)) {
            // a red stone top on the head
            for (int x = -1; x <= 1; x++)
                for (int z = -1; z <= 0; z++) put(x, 8, z, block("red_stone"));
            put(0, 9, -1, slab("red_stone", false));
            put(0, 9, 0, slab("red_stone", false));
        } else {
            // a red stone lying on the ground beside it
            int px = s * 4;
            for (int z = 1; z <= 3; z++) {
                put(px, -1, z, block("earth"));
                put(px, 0, z, axis("red_stone", VoxelModel.Dir.NORTH));
            }
            put(px - s, 0, 2, stairs("red_stone", s > 0 ? VoxelModel.Dir.EAST : VoxelModel.Dir.WEST));
        }
        // the mound it has half sunk into
        for (int x = -4; x <= 4; x++)
            for (int z = -4; z <= 1; z++) {
                // Columns already filled at ground level, the head and the fallen red stone, get
                // no mound.
                if (has(x, 0, z)) continue;
                // d is how far x lies beyond the head's sides, plus 0.8 per row behind z = -2. At
                // x = 4, z = -4 with neutral noise, d = 3.6 and top rounds to 0, while at x = 3, z
                // = 0 top is 2.
                double d = Math.max(Math.abs(x) - 2, 0) + Math.max(-2 - z, 0) * 0.8;
                int top = (int) Math.round(2.4 - d * 0.7 + (Noise.value3(seed, x / 2.0, 0, z / 2.0) - 0.5));
                // In the front row this only affects x = ±3, since the head fills columns -2..2.
                if (z == 1 && Math.abs(x) <= 3) top = Math.min(top, 0); // keep the ground in front of the face low
                for (int y = 0; y < top; y++)
                    if (!has(x, y, z)) put(x, y, z, block("earth"));
            }
        strew(10, 4);
        finish(0.35, -0.02);
        // Clears the sockets again after strew and finish, so they are left open as the very last
        // step.
        clear(-1, 4, 1);
        clear(1, 4, 1);
    }
}
