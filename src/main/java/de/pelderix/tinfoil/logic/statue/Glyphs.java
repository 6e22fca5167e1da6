package de.pelderix.tinfoil.logic.statue;

import java.util.Locale;

/**
 * A 3×5 letter font for carvings. A glyph is a 15-bit mask, bit {@code row * 3 + col}, with
 * col 0..2 left to right and row 0..4 top to bottom. Letters ignore case; digits and '_' are
 * drawn too, any other character is blank.
 */
public final class Glyphs {
    private Glyphs() {}

    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789_";
    /** One entry per character of CHARS, its five rows joined by '/'. */
    private static final String[] ROWS = {
            ".#./#.#/###/#.#/#.#", "##./#.#/##./#.#/##.", ".##/#../#../#../.##", "##./#.#/#.#/#.#/##.",
            "###/#../##./#../###", "###/#../##./#../#..", ".##/#../#.#/#.#/.##", "#.#/#.#/###/#.#/#.#",
            "###/.#./.#./.#./###", "..#/..#/..#/#.#/.#.", "#.#/#.#/##./#.#/#.#", "#../#../#../#../###",
            "#.#/###/###/#.#/#.#", "##./#.#/#.#/#.#/#.#", ".#./#.#/#.#/#.#/.#.", "##./#.#/##./#../#..",
            ".#./#.#/#.#/##./.##", "##./#.#/##./#.#/#.#", ".##/#../.#./..#/##.", "###/.#./.#./.#./.#.",
            "#.#/#.#/#.#/#.#/###", "#.#/#.#/#.#/#.#/.#.", "#.#/#.#/###/###/#.#", "#.#/#.#/.#./#.#/#.#",
            "#.#/#.#/.#./.#./.#.", "###/..#/.#./#../###", "###/#.#/#.#/#.#/###", ".#./##./.#./.#./###",
            "##./..#/.#./#../###", "##./..#/.#./..#/##.", "#.#/#.#/###/..#/..#", "###/#../##./..#/##.",
            ".##/#../###/#.#/###", "###/..#/.#./.#./.#.", "###/#.#/###/#.#/###", "###/#.#/###/..#/##.",
            ".../.../.../.../###"};
    private static final int[] MASKS = new int[ROWS.length];

    static {
        for (int g = 0; g < ROWS.length; g++) {
            String bits = ROWS[g].replace("/", "");
            for (int i = 0; i < bits.length(); i++) if (bits.charAt(i) == '#') MASKS[g] |= 1 << i;
        }
    }

    /** One glyph per character of the text. */
    public static int[] of(String text) {
        String up = text.toUpperCase(Locale.ROOT);
        int[] out = new int[up.length()];
        for (int i = 0; i < out.length; i++) {
            int at = CHARS.indexOf(up.charAt(i));
            out[i] = at < 0 ? 0 : MASKS[at];
        }
        return out;
    }

    /** Whether the glyph is cut at this column and row. */
    public static boolean carved(int glyph, int col, int row) {
        return (glyph >> (row * 3 + col) & 1) != 0;
    }
}
