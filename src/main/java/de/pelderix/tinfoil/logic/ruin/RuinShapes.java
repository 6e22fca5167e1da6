package de.pelderix.tinfoil.logic.ruin;

import de.pelderix.tinfoil.logic.statue.VoxelModel;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Joins the blocks of a {@link VoxelModel} into connected geometry. Stairs get
 * their corners, walls their side connections and posts, and panes their side
 * connections. Each result is baked into the block's {@link VoxelModel.Form}
 * shape bits.
 */
public final class RuinShapes {

    private RuinShapes() {}

    /**
     * Bakes every block's shape bits. Shapes are decided one kind at a time:
     * stairs first, then walls, then panes. Each pass computes all of its blocks
     * against the current grid and only then writes them back, so the later
     * passes see the results of the earlier ones.
     */
    public static void connect(VoxelModel m) {
        // Stairs go first because joins() reads a neighbouring stair's baked corner, which walls
        // and panes need. Walls go before panes.
        for (VoxelModel.Shape pass : new VoxelModel.Shape[] {
                VoxelModel.Shape.STAIRS, VoxelModel.Shape.WALL, VoxelModel.Shape.PANE }) {
            // Results are staged so that every block in a pass is judged against the grid as it
            // stood before this pass wrote anything.
            Map<Long, VoxelModel.Cell> out = new LinkedHashMap<>();
            m.forEach((k, c) -> {
                if (c.form().shape() != pass) return;
                int x = VoxelModel.x(k), y = VoxelModel.y(k), z = VoxelModel.z(k);
                // For stairs, the Corner ordinal itself becomes the stored bits.
                int bits = pass == VoxelModel.Shape.STAIRS
                        ? corner(m, x, y, z, c.form()).ordinal()
                        : pass == VoxelModel.Shape.WALL ? wall(m, x, y, z) : pane(m, x, y, z);
                out.put(k, c.with(c.form().withBits(bits)));
            });
            out.forEach((k, c) -> m.put(VoxelModel.x(k), VoxelModel.y(k), VoxelModel.z(k), c));
        }
    }

    /** What stands at the cell if it is stairs, whatever way they face. */
    static VoxelModel.Form stairAt(VoxelModel m, int x, int y, int z) {
        VoxelModel.Cell c = m.get(x, y, z);
        return c != null && c.form().shape() == VoxelModel.Shape.STAIRS ? c.form() : null;
    }

    /**
     * A stair's corner. Stairs in the facing direction, at the same half and
     * turned across this block's axis, make an outer corner; otherwise such stairs
     * behind this block make an inner corner. The outer corner is checked first.
     */
    static VoxelModel.Corner corner(VoxelModel m, int x, int y, int z, VoxelModel.Form f) {
        VoxelModel.Dir d = f.facing();
        VoxelModel.Form back = stairAt(m, x + d.dx, y, z + d.dz);
        // Stairs on the same axis, whether parallel or opposed, never form a corner. canTake()
        // rejects the corner when the side it would close holds stairs that continue this run.
        if (back != null && back.top() == f.top() && !back.facing().sameAxis(d)
                && canTake(m, x, y, z, f, back.facing().opposite()))
            return back.facing() == d.counterClockwise()
                    ? VoxelModel.Corner.OUTER_LEFT : VoxelModel.Corner.OUTER_RIGHT;
        VoxelModel.Form front = stairAt(m, x - d.dx, y, z - d.dz);
        if (front != null && front.top() == f.top() && !front.facing().sameAxis(d)
                && canTake(m, x, y, z, f, front.facing()))
            return front.facing() == d.counterClockwise()
                    ? VoxelModel.Corner.INNER_LEFT : VoxelModel.Corner.INNER_RIGHT;
        return VoxelModel.Corner.STRAIGHT;
    }

    /** A corner may form unless the block on that side is stairs facing the same way at the same half. */
    static boolean canTake(VoxelModel m, int x, int y, int z, VoxelModel.Form f, VoxelModel.Dir side) {
        VoxelModel.Form n = stairAt(m, x + side.dx, y, z + side.dz);
        return n == null || n.facing() != f.facing() || n.top() != f.top();
    }

    /**
     * A wall's shape: bits 0-3 for each horizontal side that joins, bits 4-7 for
     * the sides that are tall, and bit 8 for the post. {@link #wallPost} reads the
     * post bit back out.
     */
    static int wall(VoxelModel m, int x, int y, int z) {
        int bits = 0;
        VoxelModel.Cell above = m.get(x, y + 1, z);
        for (VoxelModel.Dir d : VoxelModel.Dir.HORIZONTAL) {
            if (!joins(m, x, y, z, d)) continue;
            bits |= 1 << d.ordinal();
            // A side is tall when the block above has a full lower face, or is a wall that joins
            // on that same side.
            boolean tall = above != null && (bottomFull(above)
                    || above.form().shape() == VoxelModel.Shape.WALL && joins(m, x, y + 1, z, d));
            if (tall) bits |= 1 << (4 + d.ordinal());
        }
        boolean n = (bits & 0b0001) != 0, e = (bits & 0b0010) != 0,
                s = (bits & 0b0100) != 0, w = (bits & 0b1000) != 0;
        boolean post;
        // The post passes down from a wall above. wallPost() calls wall() one cell higher, so the
        // recursion climbs the whole wall column.
        if (above != null && above.form().shape() == VoxelModel.Shape.WALL && wallPost(m, x, y + 1, z))
            post = true;
        else if (!n && !e && !s && !w) post = true;
        else if (n == s && e == w) {
            // A straight run only gets a post when something sits on it, and not
            // when both of its sides are tall.
            boolean tallLine = (n && (bits & (1 << 4 + 0)) != 0 && (bits & (1 << 4 + 2)) != 0)
                    || (e && (bits & (1 << 4 + 1)) != 0 && (bits & (1 << 4 + 3)) != 0);
            // The check (wall(...) & 0b1111) != 0 asks whether the wall above joins on any side.
            post = !tallLine && above != null && (bottomFull(above)
                    || above.form().shape() == VoxelModel.Shape.WALL && (wall(m, x, y + 1, z) & 0b1111) != 0);
        } else post = true;
        // A north-south run with both sides tall and no post gives 1 + 4 + 16 + 64 = 85.
        return bits | (post ? 1 << 8 : 0);
    }

    /** A pane's shape: a bit for each horizontal side that joins. */
    static int pane(VoxelModel m, int x, int y, int z) {
        int bits = 0;
        for (VoxelModel.Dir d : VoxelModel.Dir.HORIZONTAL)
            if (joins(m, x, y, z, d)) bits |= 1 << d.ordinal();
        return bits;
    }

    /** Whether the blocks join at {@code y}: solid, a wall or pane, or stairs turned to face. */
    static boolean joins(VoxelModel m, int x, int y, int z, VoxelModel.Dir d) {
        VoxelModel.Cell n = m.get(x + d.dx, y, z + d.dz);
        if (n == null) return false;
        if (n.full() || n.form().shape() == VoxelModel.Shape.WALL
                || n.form().shape() == VoxelModel.Shape.PANE) return true;
        VoxelModel.Form f = n.form();
        // Outer-corner stairs never join, and stairs join only when they face back toward this
        // block.
        return f.shape() == VoxelModel.Shape.STAIRS && f.facing() == d.opposite()
                && (f.corner() == VoxelModel.Corner.STRAIGHT || f.corner() == VoxelModel.Corner.INNER_LEFT
                        || f.corner() == VoxelModel.Corner.INNER_RIGHT);
    }

    /** A block whose whole lower face is surface — full, a bottom slab, or bottom-half stairs. */
    static boolean bottomFull(VoxelModel.Cell c) {
        VoxelModel.Form f = c.form();
        return c.full() || ((f.shape() == VoxelModel.Shape.SLAB || f.shape() == VoxelModel.Shape.STAIRS)
                && !f.top());
    }

    /** Whether the wall at the cell gets a post. */
    static boolean wallPost(VoxelModel m, int x, int y, int z) {
        return (wall(m, x, y, z) & 0b1_0000_0000) != 0;
    }
}
