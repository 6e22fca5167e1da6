// Stand-in for Minecraft's StringTag: an NBT string (written as modified UTF-8).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Objects;

public final class StringTag implements Tag {
    private static final StringTag EMPTY = new StringTag("");
    private final String data;

    private StringTag(String data) {
        this.data = Objects.requireNonNull(data, "Null string not allowed");
    }

    public static StringTag valueOf(String value) { return value.isEmpty() ? EMPTY : new StringTag(value); }

    @Override
    public void write(DataOutput output) throws IOException { output.writeUTF(data); }

    @Override public byte getId() { return TAG_STRING; }

    @Override public StringTag copy() { return this; }

    @Override public String getAsString() { return data; }

    @Override public String toString() { return quoteAndEscape(data); }

    /** The SNBT form of a string: in double quotes (single if it holds double quotes), backslashes escaped. */
    public static String quoteAndEscape(String s) {
        // When a string holds both quote kinds, this stub always picks double quotes; Minecraft
        // picks the quote opposite to whichever kind appears first.
        char quote = s.indexOf('"') >= 0 && s.indexOf('\'') < 0 ? '\'' : '"';
        StringBuilder b = new StringBuilder().append(quote);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' || c == quote) b.append('\\');
            b.append(c);
        }
        return b.append(quote).toString();
    }

    @Override
    public boolean equals(Object o) { return o instanceof StringTag t && t.data.equals(data); }

    @Override
    public int hashCode() { return data.hashCode(); }
}
