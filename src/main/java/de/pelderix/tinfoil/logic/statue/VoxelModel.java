package de.pelderix.tinfoil.logic.statue;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

/** The editable model. Every cell trades in a {@link Role}, not a concrete block,
 *  except the parts that name their own block ({@link Cell#part}). */
public final class VoxelModel {

    /** What a voxel is, materially — not which vanilla block realises it. */
    public enum Role {
        CORE, SHADE, ORNAMENT, GLOW, MOSS, PLINTH, PLINTH_TRIM, METAL, METAL_DARK,
        RUBBLE, MARK, WATER, FLORA, GOLD, AIR
    }

    // Flora variants.
    public static final int FLORA_SHRUB  = 0;
    public static final int FLORA_FLOWER = 1;
    public static final int FLORA_POT    = 2;
    public static final int FLORA_LILY   = 3;
    public static final int FLORA_FERN   = 4;
    public static final int FLORA_IDOL   = 5;

    public enum Dir {
        NORTH(0, -1), EAST(1, 0), SOUTH(0, 1), WEST(-1, 0), UP(0, 0);
        public final int dx, dz;
        Dir(int dx, int dz) { this.dx = dx; this.dz = dz; }
        public static final Dir[] HORIZONTAL = { NORTH, EAST, SOUTH, WEST };
        /**
         * This relies on NORTH, EAST, SOUTH, WEST being the first four constants in clockwise
         * order, so +2 is the opposite and +1 is clockwise. UP maps to itself.
         */
        public Dir opposite() { return this == UP ? UP : HORIZONTAL[(ordinal() + 2) % 4]; }
        public Dir clockwise() { return this == UP ? UP : HORIZONTAL[(ordinal() + 1) % 4]; }
        public Dir counterClockwise() { return this == UP ? UP : HORIZONTAL[(ordinal() + 3) % 4]; }
        public boolean horizontal() { return this != UP; }
        public boolean sameAxis(Dir other) {
            // True when both point along x, or both along z. UP never shares an axis, not even
            // with itself.
            return this != UP && other != UP && (dx == 0) == (other.dx == 0);
        }
    }

    /** The silhouette of a voxel. */
    public enum Shape { BLOCK, STAIRS, SLAB, WALL, PANE }

    public enum Corner { STRAIGHT, INNER_LEFT, INNER_RIGHT, OUTER_LEFT, OUTER_RIGHT }

    /**
     * Everything a cell needs to be a particular die rather than a generic one.
     *
     * @param shape  the silhouette
     * @param facing STAIRS: the way it climbs · BLOCK: the way it faces
     * @param top    STAIRS upside-down · SLAB in the top half
     * @param bits   STAIRS: the {@link Corner} index · WALL/PANE: arms in bits 0–3,
     *               tall sides in bits 4–7, post at 0x100
     */
    public record Form(Shape shape, Dir facing, boolean top, int bits) {
        public static final Form BLOCK = new Form(Shape.BLOCK, Dir.UP, false, 0);

        public static Form stairs(Dir up, boolean top) { return new Form(Shape.STAIRS, up, top, 0); }
        public static Form slab(boolean top) { return new Form(Shape.SLAB, Dir.UP, top, 0); }
        public static Form wall() { return new Form(Shape.WALL, Dir.UP, false, 0); }
        public static Form pane() { return new Form(Shape.PANE, Dir.UP, false, 0); }
        /** A full block that merely faces a way. */
        public static Form facing(Dir d) { return new Form(Shape.BLOCK, d, false, 0); }

        public Form withBits(int b) { return new Form(shape, facing, top, b); }

        /**
         * Any shape other than STAIRS always reads STRAIGHT. For STAIRS, bits must be 0–4.
         */
        public Corner corner() { return Corner.values()[shape == Shape.STAIRS ? bits : 0]; }
        /**
         * The bit is the Dir ordinal, so arm(EAST) tests 0x2 and tall(EAST) tests 0x20. Only the
         * horizontal directions fit the four arm bits.
         */
        public boolean arm(Dir d) { return (bits & (1 << d.ordinal())) != 0; }
        public boolean tall(Dir d) { return (bits & (1 << (4 + d.ordinal()))) != 0; }
        public boolean post() { return (bits & 0x100) != 0; }
    }

    /**
     * A cell always has a role. It may carry an explicit {@code part} (a specific block)
     * and a {@code form} (its silhouette); copies of a cell must preserve both, hence
     * {@link #with}.
     */
    public record Cell(Role role, int shade, String part, Form form) {
        public static final Cell CORE = new Cell(Role.CORE, 0);
        /** A full block with no particular shape or part. */
        public Cell(Role role, int shade) { this(role, shade, null, Form.BLOCK); }

        public static Cell part(String part, Role fallback, Form form) { return new Cell(fallback, 0, part, form); }

        public Cell with(Form f) { return new Cell(role, shade, part, f); }

        /** A solid full block: not shaped, not flora, water, air or vine. */
        public boolean full() {
            return form.shape() == Shape.BLOCK && role != Role.FLORA && role != Role.WATER
                    && role != Role.AIR && !"vine".equals(part);
        }
    }

    /**
     * Each axis gets 21 bits, so x, y and z round-trip only within -1048576 to 1048575; anything
     * outside is masked and lands on another cell's key. The OFFSET shift makes every field
     * non-negative, e.g. y = 0 is stored as 1048576.
     */
    private static final int BITS = 21, OFFSET = 1 << 20, MASK = (1 << BITS) - 1;
    private final Map<Long, Cell> cells = new LinkedHashMap<>();

    /** Packs x, y and z into one long, 21 bits each, x highest. */
    public static long pack(int x, int y, int z) {
        return ((long) ((x + OFFSET) & MASK) << (2 * BITS))
                | ((long) ((y + OFFSET) & MASK) << BITS)
                | ((long) ((z + OFFSET) & MASK));
    }

    /**
     * The unsigned shift keeps the sign bit from leaking in; subtracting OFFSET restores
     * negatives, e.g. a stored 1048573 reads back as -3.
     */
    public static int x(long k) { return (int) ((k >>> (2 * BITS)) & MASK) - OFFSET; }
    public static int y(long k) { return (int) ((k >>> BITS) & MASK) - OFFSET; }
    public static int z(long k) { return (int) (k & MASK) - OFFSET; }

    public void put(int x, int y, int z, Cell cell) { cells.put(pack(x, y, z), cell); }
    public Cell get(int x, int y, int z) { return cells.get(pack(x, y, z)); }
    public boolean has(int x, int y, int z) { return cells.containsKey(pack(x, y, z)); }
    public void remove(int x, int y, int z) { cells.remove(pack(x, y, z)); }
    public int size() { return cells.size(); }

    /**
     * Drop whatever is not connected to the ground, and return how much that was.
     * Cells at or below {@code groundY} are the ground; AIR cells are always kept.
     */
    public int keepGrounded(int groundY) {
        Set<Long> held = new HashSet<>();
        var queue = new ArrayDeque<Long>();
        for (var entry : cells.entrySet()) {
            // AIR cells are held, so they survive, but they are never queued. A solid cell joined
            // to the ground only through AIR is therefore dropped.
            if (entry.getValue().role() == Role.AIR) { held.add(entry.getKey()); continue; }
            if (y(entry.getKey()) <= groundY) { held.add(entry.getKey()); queue.add(entry.getKey()); }
        }
        int[][] dirs = { {1,0,0},{-1,0,0},{0,1,0},{0,-1,0},{0,0,1},{0,0,-1} };
        while (!queue.isEmpty()) {
            long k = queue.poll();
            for (int[] d : dirs) {
                long neighbour = pack(x(k) + d[0], y(k) + d[1], z(k) + d[2]);
                // held.add is false for a cell already seen, so each cell is queued at most once.
                // Neighbours that are not in the model are ignored.
                if (cells.containsKey(neighbour) && held.add(neighbour)) queue.add(neighbour);
            }
        }
        int before = cells.size();
        // Removing through the key set removes from the backing map and keeps the insertion order
        // of the survivors.
        cells.keySet().retainAll(held);
        return before - cells.size();
    }

    /** Read-only view, iterated in insertion order. */
    public Map<Long, Cell> cells() { return Collections.unmodifiableMap(cells); }

    public void forEach(BiConsumer<Long, Cell> action) { cells.forEach(action); }


    /** Does this cell touch free space on any side (i.e. can anyone see it)? */
    public boolean exposed(int x, int y, int z) {
        // Only key presence counts, so a neighbouring AIR-role cell still hides this side.
        return !has(x + 1, y, z) || !has(x - 1, y, z) || !has(x, y + 1, z)
                || !has(x, y - 1, z) || !has(x, y, z + 1) || !has(x, y, z - 1);
    }

    /**
     * @return {minX,minY,minZ,maxX,maxY,maxZ}, or null if empty.
     */
    public int[] bounds() {
        // Callers must handle null before reading the array.
        if (cells.isEmpty()) return null;
        int[] b = { Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE,
                Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE };
        for (long k : cells.keySet()) {
            int px = x(k), py = y(k), pz = z(k);
            b[0] = Math.min(b[0], px); b[1] = Math.min(b[1], py); b[2] = Math.min(b[2], pz);
            b[3] = Math.max(b[3], px); b[4] = Math.max(b[4], py); b[5] = Math.max(b[5], pz);
        }
        return b;
    }
}
