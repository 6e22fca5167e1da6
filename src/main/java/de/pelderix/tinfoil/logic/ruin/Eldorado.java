package de.pelderix.tinfoil.logic.ruin;

import de.pelderix.tinfoil.logic.statue.Noise;
import de.pelderix.tinfoil.logic.statue.VoxelModel;
import de.pelderix.tinfoil.logic.statue.VoxelModel.Cell;
import de.pelderix.tinfoil.logic.statue.VoxelModel.Dir;
import de.pelderix.tinfoil.logic.statue.VoxelModel.Form;
import de.pelderix.tinfoil.logic.statue.VoxelModel.Role;
import de.pelderix.tinfoil.logic.statue.VoxelModel.Shape;

import java.util.ArrayList;
import java.util.List;
import java.util.SplittableRandom;

/**
 * Builds the Eldorado ruin pieces: each piece lays out its temple design, then {@link #weather}
 * ages it, {@link #settle} drops what has lost its support, and {@link #vines} drapes the open walls.
 */
public final class Eldorado {

    public static final String TILE        = "tile";
    public static final String MOSSY       = "mossy_tile";
    public static final String CRACKED     = "cracked_tile";
    public static final String BRICK       = "brick";
    public static final String FRET        = "fret";
    public static final String SUN         = "sun";
    public static final String GOLD_INLAY  = "gold_inlay";
    public static final String JADE        = "jade";
    public static final String PILLAR      = "pillar";
    public static final String IDOL        = "idol";
    public static final String BRAZIER     = "brazier";
    public static final String VINE        = "vine";
    public static final String MOSS_CARPET = "moss_carpet";

    /** Parts that count as gold. */
    public static final List<String> GOLDEN = List.of(GOLD_INLAY, IDOL);

    final VoxelModel m;
    final SplittableRandom r;
    /**
     * The noise fields are keyed by seed rather than r, so moss, cracks, plants and vines stay the
     * same for a seed no matter how many random draws the design used.
     */
    final long seed;

    private Eldorado(VoxelModel m, SplittableRandom r, long seed) {
        this.m = m;
        this.r = r;
        this.seed = seed;
    }

    /**
     * Parts without their own case, such as fret, sun and jade, get the ornament role.
     */
    static Role fallback(String part) {
        return switch (part) {
            case TILE, CRACKED -> Role.PLINTH;
            case MOSSY -> Role.MOSS;
            case BRICK, PILLAR -> Role.CORE;
            case GOLD_INLAY -> Role.GOLD;
            case BRAZIER -> Role.GLOW;
            case IDOL, VINE, MOSS_CARPET -> Role.FLORA;
            default -> Role.ORNAMENT;
        };
    }

    /** The full block of a part. Idols and vines use flora variants. */
    static Cell block(String part) {
        if (part.equals(IDOL)) return new Cell(Role.FLORA, VoxelModel.FLORA_IDOL, IDOL, Form.facing(Dir.SOUTH));
        if (part.equals(VINE)) return new Cell(Role.FLORA, VoxelModel.FLORA_FERN, VINE, Form.BLOCK);
        return Cell.part(part, fallback(part), Form.BLOCK);
    }

    static Cell facing(String part, Dir d) {
        return block(part).with(Form.facing(d));
    }

    static Cell stairs(String part, Dir up) {
        return Cell.part(part, fallback(part), Form.stairs(up, false));
    }

    static Cell corbel(String part, Dir toWall) {
        return Cell.part(part, fallback(part), Form.stairs(toWall, true));
    }

    static Cell slab(String part, boolean top) {
        return Cell.part(part, fallback(part), Form.slab(top));
    }

    static Cell wall(String part) {
        return Cell.part(part, fallback(part), Form.wall());
    }

    static Cell pillar(Dir along) {
        return block(PILLAR).with(Form.facing(along));
    }

    void put(int x, int y, int z, Cell c) { m.put(x, y, z, c); }
    void clear(int x, int y, int z) { m.remove(x, y, z); }
    boolean has(int x, int y, int z) { return m.has(x, y, z); }
    /**
     * Every call draws from r, so adding, removing or reordering a chance call shifts every later
     * outcome for the same seed.
     */
    boolean chance(double p) { return r.nextDouble() < p; }

    /** The side a flight or corbel climbs toward, from any cell of a square plan. */
    static Dir inward(int x, int z) {
        // Ties, such as a square's corners, go to the z axis. The centre (0, 0) yields SOUTH.
        if (Math.abs(x) > Math.abs(z)) return x > 0 ? Dir.WEST : Dir.EAST;
        return z > 0 ? Dir.NORTH : Dir.SOUTH;
    }

    void box(int x0, int x1, int y0, int y1, int z0, int z1, String part) {
        for (int x = x0; x <= x1; x++)
            for (int y = y0; y <= y1; y++)
                for (int z = z0; z <= z1; z++) put(x, y, z, block(part));
    }

    /** One terrace tier: tile inside a ring of inward-facing tile stairs, optionally with a
     *  fret-edged tile course on top. */
    void tier(int x0, int x1, int z0, int z1, int y, boolean tablero) {
        for (int x = x0; x <= x1; x++)
            for (int z = z0; z <= z1; z++) {
                boolean edge = x == x0 || x == x1 || z == z0 || z == z1;
                // Doubled offsets keep uneven plans centred in whole numbers. For x -3..3 and z
                // -4..2, cell (3, -1) gives (6, 0), which faces WEST. Cell (0, 2) gives (0, 6),
                // which faces NORTH.
                int cx = 2 * x - x0 - x1, cz = 2 * z - z0 - z1;
                put(x, y, z, edge ? stairs(TILE, inward(cx, cz)) : block(TILE));
                // With tablero, a second course sits on the tier: fret on the rim and tile inside.
                if (tablero) put(x, y + 1, z, edge ? block(FRET) : block(TILE));
            }
    }

    /**
     * The order matters. The design and its random damage come first. Weathering then adds moss
     * carpet and plants, settle removes what the damage left unsupported, and vines only hang on
     * the walls that remain. connect runs last, over the final cells.
     */
    public static void build(RuinBuilder.Piece piece, VoxelModel m, SplittableRandom r, long seed) {
        Eldorado e = new Eldorado(m, r, seed);
        switch (piece) {
            case STEP_PYRAMID -> e.stepPyramid();
            case IDOL_SHRINE -> e.idolShrine();
            case SUN_TERRACE -> e.sunTerrace();
            case FRET_GATEWAY -> e.fretGateway();
            case OBSERVATORY -> e.observatory();
            case STELA_COURT -> e.stelaCourt();
            // Pieces of other ruin styles are rejected here.
            default -> throw new IllegalArgumentException(piece + " is no Eldorado piece");
        }
        e.weather();
        e.settle();
        e.vines();
        RuinShapes.connect(m);
    }

    /** A two-tier stepped pyramid with a stairway up its +z face, a shrine holding an idol on top
     *  under a sun crest, braziers before it, and random damage. */
    void stepPyramid() {
        // base: tile plinth and two stepped tiers
        box(-3, 3, -1, -1, -4, 2, TILE);
        tier(-3, 3, -4, 2, 0, true);
        tier(-2, 2, -3, 1, 2, true);
        // stairway up the +z face, cleared above each tread
        for (int k = 0; k <= 3; k++) {
            // Treads run from z = 4 at height 0 to z = 1 at height 3. Each is filled down to y =
            // -1 and cut clear up to y = 4 so it goes through both tiers.
            int z = 4 - k;
            for (int x = -1; x <= 1; x++) {
                for (int y = -1; y < k; y++) put(x, y, z, block(TILE));
                put(x, k, z, stairs(TILE, Dir.NORTH));
                for (int y = k + 1; y <= 4; y++) clear(x, y, z);
            }
            for (int x : new int[] {-2, 2}) { // brick side walls beside the stairway
                for (int y = -1; y <= k; y++) put(x, y, z, block(BRICK));
                put(x, k + 1, z, stairs(BRICK, Dir.NORTH));
            }
        }
        put(0, 3, 0, block(JADE));
        // shrine walls with a doorway at (0, -1)
        int f = 4;
        for (int x = -2; x <= 2; x++) {
            for (int z = -3; z <= -1; z++) {
                for (int y = f; y <= f + 1; y++) {
                    boolean shell = Math.abs(x) == 2 || z == -3 || z == -1;
                    // This skips the hollow inside and the doorway cell (0, -1).
                    if (!shell || (x == 0 && z == -1)) continue;
                    // Only the four shell corners get posts. The middle of each side wall is
                    // brick.
                    put(x, y, z, Math.abs(x) == 2 && z != -2
                            ? pillar(Dir.UP) // corner posts
                            : block(BRICK));
                }
            }
        }
        put(0, f - 1, -2, block(GOLD_INLAY)); // gold under the idol
        put(0, f, -2, block(IDOL));
        for (int x = -2; x <= 2; x++)
            for (int z = -3; z <= -1; z++)
                put(x, f + 2, z, Math.abs(x) == 2 || z != -2 ? block(FRET) : block(TILE));
        for (int x = -2; x <= 2; x++) put(x, f + 3, -1, slab(TILE, false));
        for (int x = -2; x <= 2; x++)
            put(x, f + 3, -2, Math.abs(x) == 1 ? wall(BRICK) : block(BRICK));
        put(0, f + 4, -2, facing(SUN, Dir.SOUTH));
        put(-1, f + 4, -2, stairs(BRICK, Dir.EAST));
        put(1, f + 4, -2, stairs(BRICK, Dir.WEST));
        for (int x = -2; x <= 2; x++) put(x, f + 3, -3, slab(TILE, false));
        put(-2, f, 0, block(BRAZIER));
        put(2, f, 0, block(BRAZIER));
        // side picks the damaged half, and -side places debris and plants on the other.
        int side = r.nextBoolean() ? 1 : -1;
        if (chance(0.7)) { // crest partly collapsed, a brick fallen to the ground
            clear(side, f + 4, -2);
            clear(side * 2, f + 3, -2);
            fallen(side * 4, 0, r.nextInt(2), BRICK);
        }
        if (chance(0.5)) { // roof edge broken away
            clear(side * 2, f + 3, -1);
            clear(side * 2, f + 3, -3);
            clear(side * 2, f + 2, -3);
        }
        if (chance(0.5)) clear(-side * 2, f + 1, -2); // hole in a side wall
        rubble(-side * 4, 0, 3, 1);
        lyingPillar(side * 4, 0, -3, Dir.SOUTH);
        flora(-side * 4, 0, 1, VoxelModel.FLORA_FERN);
        flora(-side * 4, 0, -3, VoxelModel.FLORA_SHRUB);
    }

    /** A walled shrine on a terrace: a corbelled doorway, an idol on a gold altar, a stepped roof
     *  under the sun, and random damage. */
    void idolShrine() {
        // plaza and terrace base
        box(-4, 4, -1, -1, -4, 3, TILE);
        tier(-4, 4, -4, 3, 0, false);
        // walls with corner pillars
        int f = 1;
        for (int x = -3; x <= 3; x++)
            for (int z = -4; z <= 0; z++) {
                boolean shell = Math.abs(x) == 3 || z == -4 || z == 0;
                for (int y = f; y <= f + 2; y++)
                    if (shell) {
                        boolean corner = Math.abs(x) == 3 && (z == -4 || z == 0);
                        put(x, y, z, corner ? pillar(Dir.UP) : block(BRICK));
                    }
            }
        for (int x = -1; x <= 1; x++) {
            clear(x, f, 0); // the doorway
            clear(x, f + 1, 0);
        }
        clear(0, f + 2, 0);
        put(-1, f + 2, 0, corbel(BRICK, Dir.WEST)); // the doorway arch springs from paired brackets
        put(1, f + 2, 0, corbel(BRICK, Dir.EAST));
        // half-height openings in the side walls
        put(-3, f + 1, -2, slab(BRICK, false));
        put(3, f + 1, -2, slab(BRICK, false));
        // fret-edged roof course
        for (int x = -3; x <= 3; x++)
            for (int z = -4; z <= 0; z++) {
                boolean edge = Math.abs(x) == 3 || z == -4 || z == 0;
                put(x, f + 3, z, edge ? block(FRET) : block(TILE));
            }
        // stepped roof crowned by the sun
        tier(-3, 3, -4, 0, f + 4, false);
        tier(-2, 2, -3, -1, f + 5, false);
        put(-1, f + 6, -2, stairs(BRICK, Dir.EAST));
        put(0, f + 6, -2, facing(SUN, Dir.SOUTH));
        put(1, f + 6, -2, stairs(BRICK, Dir.WEST));
        // idol on a gold altar at the back
        put(0, f, -3, block(GOLD_INLAY));
        put(0, f + 1, -3, block(IDOL));
        put(0, 0, -1, block(JADE));
        put(-2, f, 2, block(BRAZIER));
        put(2, f, 2, block(BRAZIER));
        int side = r.nextBoolean() ? 1 : -1;
        for (int y = f + 4; y <= f + 6; y++)
            for (int z = -4; z <= -3; z++)
                for (int x = 2; x <= 3; x++)
                    if (chance(0.8)) clear(side * x, y, z); // one back roof corner collapsed
        if (chance(0.6)) // gaps in the top of the back wall
            for (int x = -2; x <= 2; x++)
                if (chance(0.5)) clear(x, f + 2, -4);
        if (chance(0.5)) clear(side, f + 6, -2); // one stair beside the sun gone
        fallen(side * 3, f, 1, BRICK);
        if (chance(0.6)) lyingPillar(-side * 3, f, 1, Dir.SOUTH);
    }

    /** A square terrace with alternating slabs on its rim, a front stair, a sun shrine between
     *  pillars, and two outer columns of which one has fallen. */
    void sunTerrace() {
        box(-4, 4, -1, -1, -4, 4, TILE);
        tier(-4, 4, -4, 4, 0, true); // 9x9 base terrace
        // alternating slabs along the outer rim
        for (int x = -4; x <= 4; x++)
            for (int z = -4; z <= 4; z++)
                if ((Math.abs(x) == 4 || Math.abs(z) == 4) && (x + z) % 2 == 0)
                    put(x, 2, z, slab(TILE, false));
        // front stair through a gap in the rim
        for (int x = -1; x <= 1; x++) {
            put(x, 1, 3, stairs(TILE, Dir.NORTH));
            clear(x, 1, 4);
            clear(x, 2, 4);
        }
        put(-2, 2, 4, block(BRAZIER)); // braziers flanking the stair
        put(2, 2, 4, block(BRAZIER));
        // sun shrine on a brick base at z = -2
        int z = -2, b = 2;
        for (int x = -1; x <= 1; x++) put(x, b, z, block(BRICK));
        // steps up to the shrine
        for (int x = -1; x <= 1; x++) put(x, b, z + 1, stairs(TILE, Dir.NORTH));
        for (int y = b + 1; y <= b + 3; y++) { put(-1, y, z, pillar(Dir.UP)); put(1, y, z, pillar(Dir.UP)); }
        put(0, b + 1, z, block(JADE)); // jade below the sun
        put(0, b + 2, z, facing(SUN, Dir.SOUTH));
        put(0, b + 3, z, block(GOLD_INLAY));
        for (int x = -1; x <= 1; x++) put(x, b + 4, z, block(FRET)); // fret lintel
        put(-1, b + 5, z, stairs(BRICK, Dir.EAST));
        put(0, b + 5, z, wall(BRICK));
        put(1, b + 5, z, stairs(BRICK, Dir.WEST));
        // outer columns: one stands whole, the other has fallen
        int snappedAt = r.nextBoolean() ? 3 : -3;
        for (int x : new int[] {-3, 3}) {
            boolean snapped = x == snappedAt;
            put(x, 2, -3, pillar(Dir.UP));
            if (!snapped) {
                put(x, 3, -3, pillar(Dir.UP));
                put(x, 4, -3, slab(BRICK, false));
            } else lyingPillar(x - Integer.signum(x), 2, -1, Dir.SOUTH); // the fallen column
        }
        // one front corner broken away
        int side = r.nextBoolean() ? 1 : -1;
        for (int x = 3; x <= 4; x++)
            for (int zz = 3; zz <= 4; zz++)
                for (int y = 1; y <= 2; y++)
                    if (x + zz > 6 || chance(0.5)) clear(side * x, y, zz);
        clear(side * 4, 0, 4);
        rubble(side * 4, 0, 4, 1);
        flora(-side * 4, 1, -4, VoxelModel.FLORA_SHRUB);
    }

    /** A gateway of two pillar pylons over a paved causeway, with a fret lintel and a sun crest;
     *  the top of one pylon has broken off. */
    void fretGateway() {
        // paved causeway with missing slabs
        for (int z = -4; z <= 4; z++)
            for (int x = -1; x <= 1; x++) {
                put(x, -1, z, block(TILE));
                // About 12% of the causeway slabs are left out, so the tile below shows.
                if (!chance(0.12)) put(x, 0, z, slab(TILE, false));
            }
        for (int side : new int[] {-1, 1}) {
            // pillar pylon backed by brick with a fret band
            for (int z = -1; z <= 0; z++) {
                put(side * 2, -1, z, block(TILE));
                for (int y = 0; y <= 3; y++) put(side * 2, y, z, pillar(Dir.UP));
                for (int y = -1; y <= 3; y++) put(side * 3, y, z, y == 2 ? block(FRET) : block(BRICK));
                // corbel under the lintel
                put(side * 1, 3, z, corbel(TILE, side < 0 ? Dir.WEST : Dir.EAST));
            }
            for (int z = -1; z <= 0; z++) {
                put(side * 4, -1, z, block(BRICK)); // low outer wall
                put(side * 4, 0, z, block(BRICK));
                if (chance(0.7)) put(side * 4, 1, z, wall(BRICK));
            }
            put(side * 3, -1, 3, block(TILE)); // pedestal in front of the pylon
            put(side * 3, 0, 3, pillar(Dir.UP));
            // topped with jade or a brick slab
            if (chance(0.6)) put(side * 3, 1, 3, block(JADE));
            else put(side * 3, 1, 3, slab(BRICK, false));
            put(side * 2, 0, 2, block(BRAZIER));
        }
        // lintel with a gold centre
        for (int x = -3; x <= 3; x++) put(x, 4, 0, x == 0 ? block(GOLD_INLAY) : block(FRET));
        for (int x = -3; x <= 3; x++) {
            put(x, 4, -1, block(BRICK));
            if (Math.abs(x) <= 2) put(x, 5, -1, slab(BRICK, false));
        }
        // crest with the sun head in the middle
        put(-3, 5, 0, slab(BRICK, false));
        put(3, 5, 0, slab(BRICK, false));
        put(-2, 5, 0, stairs(BRICK, Dir.EAST));
        put(-1, 5, 0, stairs(BRICK, Dir.EAST));
        put(0, 5, 0, facing(SUN, Dir.SOUTH));
        put(1, 5, 0, stairs(BRICK, Dir.WEST));
        put(2, 5, 0, stairs(BRICK, Dir.WEST));
        put(0, 6, 0, wall(BRICK)); // finial post over the arch

        int side = r.nextBoolean() ? 1 : -1;
        // one pylon's top broken off
        for (int y = 3; y <= 6; y++)
            for (int z = -1; z <= 0; z++) {
                clear(side * 3, y, z);
                // The outer brick column loses y >= 3, and the inner pillar loses only y >= 4,
                // which keeps its lintel corbel.
                if (y >= 4) clear(side * 2, y, z);
            }
        clear(side, 5, 0); // and the crest stair beside the sun
        lyingPillar(side * 3, 0, 1, Dir.EAST); // the fallen shaft
        fallen(side * 4, 0, 2, FRET);
        fallen(side * 2, 0, -3, BRICK);
        rubble(side * 4, 0, -3, 1);
        flora(-side * 4, 0, -3, VoxelModel.FLORA_SHRUB);
        flora(-side * 4, 0, 2, VoxelModel.FLORA_FERN);
    }

    /** A round observatory: two stepped tile discs, a small tower of pillars and brick under a sun
     *  crest, and four pedestals, one of them topped with gold. */
    void observatory() {
        // round foundation
        for (int x = -4; x <= 4; x++)
            for (int z = -4; z <= 4; z++)
                if (Math.hypot(x, z) <= 4.3) put(x, -1, z, block(TILE));
        disc(4.3, 0);
        disc(2.9, 1);
        // tower ring around a hollow centre
        for (int x = -1; x <= 1; x++)
            for (int z = -1; z <= 1; z++) {
                if (x == 0 && z == 0) continue;
                boolean corner = x != 0 && z != 0;
                for (int y = 2; y <= 4; y++)
                    put(x, y, z, corner ? pillar(Dir.UP) : block(BRICK)); // pillars at the corners
                put(x, 5, z, block(FRET));
                put(x, 6, z, stairs(TILE, inward(x, z)));
            }
        put(0, 5, 0, block(TILE));
        put(0, 6, 0, block(TILE));
        put(0, 7, 0, facing(SUN, Dir.SOUTH));
        // window and door openings in the tower
        clear(0, 3, -1);
        clear(1, 3, 0);
        clear(-1, 3, 0);
        clear(0, 2, 1);
        clear(0, 3, 1);
        put(0, 2, 0, block(BRAZIER)); // brazier inside the tower
        // pedestals where the lower disc is a full block
        int[][] spots = {{-3, -1}, {3, -1}, {1, -3}, {-1, 3}};
        // The gold index is drawn before spots are checked, so if its spot is skipped, no pedestal
        // gets gold.
        int gold = r.nextInt(spots.length);
        for (int i = 0; i < spots.length; i++) {
            int x = spots[i][0], z = spots[i][1];
            // The null check must come first. Pedestals stand only where the lower disc is a full
            // block, not a rim stair.
            if (m.get(x, 0, z) == null || m.get(x, 0, z).form().shape() != Shape.BLOCK) continue;
            put(x, 1, z, pillar(Dir.UP));
            // Even indices get jade, and odd ones a second pillar, capped with a slab below.
            put(x, 2, z, i == gold ? block(GOLD_INLAY) : (i % 2 == 0 ? block(JADE) : pillar(Dir.UP)));
            if (i != gold && i % 2 == 1) put(x, 3, z, slab(BRICK, false));
        }
        int side = r.nextBoolean() ? 1 : -1;
        clear(side, 6, -1);
        clear(side, 6, 0);
        clear(side, 6, 1);
        if (chance(0.5)) clear(0, 7, 0);
        if (chance(0.6)) {
            clear(side, 5, 0);
            clear(side, 4, 0);
        }
        fallen(side * 3, 1, 0, FRET);
        rubble(side * 4, 0, -3, 1);
        flora(-side * 3, 1, 1, VoxelModel.FLORA_FERN);
    }

    /** A walled court with an entrance gap to the south: a central stela bearing the sun, one
     *  standing and one fallen side stela, and an altar before them. */
    void stelaCourt() {
        // tile floor and low walls with corner pillars
        box(-4, 4, -1, -1, -4, 4, TILE);
        for (int x = -4; x <= 4; x++)
            for (int z = -4; z <= 4; z++) {
                boolean edge = Math.abs(x) == 4 || Math.abs(z) == 4;
                if (edge) {
                    boolean corner = Math.abs(x) == 4 && Math.abs(z) == 4;
                    if (z == 4 && Math.abs(x) <= 1) continue; // entrance gap
                    if (corner) for (int y = 0; y <= 2; y++) put(x, y, z, pillar(Dir.UP));
                    else {
                        put(x, 0, z, block(BRICK));
                        if (!chance(0.25)) put(x, 1, z, wall(BRICK)); // some wall tops missing
                    }
                }
            }
        for (int x = -1; x <= 1; x++) put(x, 0, 4, slab(TILE, false)); // threshold slabs
        for (int x = -3; x <= 3; x++) // row of steps before the stela
            put(x, 0, -3, stairs(TILE, Dir.NORTH));
        for (int y = 0; y <= 2; y++) put(0, y, -3, pillar(Dir.UP)); // central stela
        put(0, 3, -3, facing(SUN, Dir.SOUTH));
        put(0, 4, -3, slab(BRICK, false));
        // standing side stela
        int side = r.nextBoolean() ? 1 : -1;
        put(-side * 2, 0, -3, pillar(Dir.UP));
        put(-side * 2, 1, -3, pillar(Dir.UP));
        put(-side * 2, 2, -3, block(JADE));
        // fallen side stela
        lyingPillar(side * 2, 0, -1, Dir.SOUTH);
        // The fallen stela's sun head lies face up beside its shaft.
        put(side * 2, 0, 1, block(SUN).with(Form.facing(Dir.UP)));
        // altar with gold and a brazier
        put(0, 0, -1, block(GOLD_INLAY));
        put(0, 1, -1, block(BRAZIER));
        put(-1, 0, -1, stairs(BRICK, Dir.EAST));
        put(1, 0, -1, stairs(BRICK, Dir.WEST));
        rubble(side * 3, 0, 3, 1);
        flora(-side * 3, 0, 2, VoxelModel.FLORA_FERN);
        flora(side * 3, 0, -2, VoxelModel.FLORA_FLOWER);
    }

    /** Removes stairs with nothing in the direction they face and lets the model drop ungrounded
     *  cells, repeating until nothing changes. */
    void settle() {
        boolean changed = true;
        while (changed) {
            // Loose stairs are collected first and removed after forEach finishes, so the model is
            // never changed while it is being walked.
            List<long[]> loose = new ArrayList<>();
            m.forEach((k, c) -> {
                if (c.form().shape() != Shape.STAIRS) return;
                Dir d = c.form().facing();
                if (!has(VoxelModel.x(k) + d.dx, VoxelModel.y(k), VoxelModel.z(k) + d.dz))
                    loose.add(new long[] {k});
            });
            loose.forEach(k -> clear(VoxelModel.x(k[0]), VoxelModel.y(k[0]), VoxelModel.z(k[0])));
            // The non-short-circuit | makes keepGrounded run on every pass, even when loose stairs
            // were already found. Dropping cells can leave a stair facing air, and removing a
            // stair can unground cells, so the loop only ends once a pass changes neither.
            changed = !loose.isEmpty() | m.keepGrounded(0) > 0;
        }
    }

    /** A disc of tile; cells on its rim are inward-facing stairs. */
    void disc(double rad, int y) {
        // The loops span only the 9x9 plot, so a larger radius is clipped to it.
        for (int x = -4; x <= 4; x++)
            for (int z = -4; z <= 4; z++) {
                if (Math.hypot(x, z) > rad) continue;
                boolean rim = false;
                // A cell is on the rim if any horizontal neighbour falls outside the radius. With
                // radius 2.9, cell (2, 1) is inside (2.24), but its neighbour (3, 1) is at 3.16,
                // so it becomes a stair.
                for (Dir d : Dir.HORIZONTAL) if (Math.hypot(x + d.dx, z + d.dz) > rad) rim = true;
                put(x, y, z, rim ? stairs(TILE, inward(x, z)) : block(TILE));
            }
    }

    /** A fallen block, with a slab beside it half of the time. */
    void fallen(int x, int y, int z, String part) {
        // The block overwrites whatever is at its cell. Only the slab beside it needs a free cell.
        if (!inside(x, z)) return;
        put(x, y, z, block(part));
        // A fret block falls with a tile slab, and any other part with a slab of the same part.
        if (chance(0.5) && inside(x, z + 1) && !has(x, y, z + 1))
            put(x, y, z + 1, slab(part.equals(FRET) ? TILE : part, false));
    }

    /** A two-block pillar lying along the given direction, on free cells only. */
    void lyingPillar(int x, int y, int z, Dir along) {
        for (int k = 0; k < 2; k++) {
            int xx = x + along.dx * k, zz = z + along.dz * k;
            if (inside(xx, zz) && !has(xx, y, zz)) put(xx, y, zz, pillar(along));
        }
    }

    /** Scattered slabs and cracked tile on free cells around a point. */
    void rubble(int cx, int y, int cz, int rad) {
        for (int x = cx - rad; x <= cx + rad; x++)
            for (int z = cz - rad; z <= cz + rad; z++) {
                // Occupied cells are kept, and free cells are skipped 45% of the time.
                if (!inside(x, z) || has(x, y, z) || chance(0.45)) continue;
                put(x, y, z, chance(0.5) ? slab(TILE, false) : block(CRACKED));
            }
    }

    /** A plant of the given kind on a free cell. */
    void flora(int x, int y, int z, int kind) {
        if (inside(x, z) && !has(x, y, z)) put(x, y, z, new Cell(Role.FLORA, kind));
    }

    /**
     * This is the 9x9 plot, -4..4 on both axes. Debris, plants and vines never go outside it.
     */
    static boolean inside(int x, int z) { return Math.abs(x) <= 4 && Math.abs(z) <= 4; }

    /** Turns tile mossy or cracked by noise, with more moss on the low courses and where open to
     *  the sky; lays moss carpet on open brick, fret and pillar tops; grows plants on mossy tile. */
    void weather() {
        List<long[]> cells = new ArrayList<>();
        // This snapshots the keys before any changes, because weathering puts new cells (mossy
        // tile, carpet, plants) during the walk.
        m.forEach((k, c) -> cells.add(new long[] {k}));
        for (long[] raw : cells) {
            long k = raw[0];
            // The cell is read again by key because the snapshot holds only keys.
            Cell c = m.get(VoxelModel.x(k), VoxelModel.y(k), VoxelModel.z(k));
            if (c == null || c.part() == null) continue;
            int x = VoxelModel.x(k), y = VoxelModel.y(k), z = VoxelModel.z(k);
            // Dividing the coordinates spreads moss patches over about three cells sideways and
            // two and a half upward. Mixing the seed keeps this field apart from the crack and
            // plant fields.
            double n = Noise.value3(seed ^ 0x6d6f7373L, x / 3.0, y / 2.5, z / 3.0);
            boolean open = !has(x, y + 1, z);
            // Low courses get a bonus, and every level up costs 0.02. With n = 0.5, y = 0 gives
            // 0.62, which is mossy if open. y = 5 gives 0.40, which is not.
            double moss = n + (y <= 1 ? 0.12 : 0.0) - y * 0.02;
            if (c.part().equals(TILE)) {
                // && binds before ||. Open tile needs moss above 0.55, while covered tile needs
                // above 0.72.
                if (open && moss > 0.55 || !open && moss > 0.72)
                    put(x, y, z, Cell.part(MOSSY, fallback(MOSSY), c.form()));
                else if (c.form().shape() == Shape.BLOCK && Noise.value3(seed + 5L, x / 2.0, y / 2.0, z / 2.0) > 0.68)
                    put(x, y, z, block(CRACKED));
            } else if (c.part().equals(BRICK) || c.part().equals(FRET) || c.part().equals(PILLAR)) {
                // Only cells facing UP get carpet, so a lying pillar, which faces along its axis,
                // never does.
                if (c.form().shape() == Shape.BLOCK && open && y >= 0 && moss > 0.62
                        && c.form().facing() == Dir.UP && chance(0.45))
                    put(x, y + 1, z, block(MOSS_CARPET));
            }
        }
        // plants on open mossy tile away from the centre line
        for (long[] raw : cells) {
            int x = VoxelModel.x(raw[0]), y = VoxelModel.y(raw[0]), z = VoxelModel.z(raw[0]);
            Cell c = m.get(x, y, z);
            if (c == null || !MOSSY.equals(c.part()) || c.form().shape() != Shape.BLOCK) continue;
            // Plants go only on free-topped tile no higher than y = 3, and the three middle
            // columns stay clear.
            if (has(x, y + 1, z) || y > 3 || Math.abs(x) <= 1) continue;
            if (Noise.value3(seed + 9L, x / 1.7, y, z / 1.7) > 0.7)
                put(x, y + 1, z, new Cell(Role.FLORA, chance(0.6) ? VoxelModel.FLORA_FERN : VoxelModel.FLORA_FLOWER));
        }
    }

    /** Hangs vines down open wall faces where noise allows; a vine needs at least two blocks of
     *  full wall behind it. */
    void vines() {
        List<int[]> starts = new ArrayList<>();
        m.forEach((k, c) -> {
            int x = VoxelModel.x(k), y = VoxelModel.y(k), z = VoxelModel.z(k);
            // Starts come only from full blocks with a part, at y >= 1. Braziers and moss carpet
            // never carry vines.
            if (y < 1 || !c.full() || c.part() == null || c.part().equals(BRAZIER)
                    || c.part().equals(MOSS_CARPET)) return;
            for (Dir d : Dir.HORIZONTAL) {
                int vx = x + d.dx, vz = z + d.dz;
                // A start needs two free cells, at y and at y + 1, on the outer side of the wall.
                if (inside(vx, vz) && !has(vx, y, vz) && !has(vx, y + 1, vz)
                        && Noise.value3(seed ^ 0x76696e65L, vx / 2.2, y / 3.0, vz / 2.2) > 0.66)
                    starts.add(new int[] {vx, y, vz, d.opposite().ordinal()});
            }
        });
        for (int[] s : starts) {
            Dir toWall = Dir.values()[s[3]];
            // The run length is 2 plus the scaled noise cut down to an integer. For example, noise
            // 0.7 gives 2 + 2 = 4.
            int len = 2 + (int) (Noise.value3(seed + 3L, s[0], s[1], s[2]) * 3);
            int n = 0;
            // The run stops at y = 0, at an occupied cell, or where the block behind it is not a
            // full block with a part.
            for (; n < len && s[1] - n >= 0; n++) {
                int y = s[1] - n;
                Cell wallCell = m.get(s[0] + toWall.dx, y, s[2] + toWall.dz);
                if (has(s[0], y, s[2]) || wallCell == null || !wallCell.full() || wallCell.part() == null) break;
            }
            // Runs shorter than two are dropped entirely, not placed as a single vine.
            if (n >= 2) for (int k = 0; k < n; k++)
                put(s[0], s[1] - k, s[2], block(VINE).with(Form.facing(toWall)));
        }
    }
}
