// Stand-in for Minecraft's Font: measures text as a fixed width per character and wraps it into lines; it draws nothing.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    /** Pixels per character: a 5 px glyph and 1 px spacing. */
    static final int CHAR_WIDTH = 6;

    public final int lineHeight = 9;

    public int width(String text) {
        return text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    /** Wraps at spaces so no line is wider than maxWidth (a single long word stays whole). */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ", -1)) {
                String candidate = line.isEmpty() ? word : line + " " + word;
                if (!line.isEmpty() && width(candidate) > maxWidth) {
                    lines.add(sequence(line.toString()));
                    line.setLength(0);
                    line.append(word);
                } else {
                    line.setLength(0);
                    line.append(candidate);
                }
            }
            lines.add(sequence(line.toString()));
        }
        return lines;
    }

    static FormattedCharSequence sequence(String s) {
        return sink -> {
            int[] cps = s.codePoints().toArray();
            for (int i = 0; i < cps.length; i++)
                if (!sink.accept(i, Style.EMPTY, cps[i])) return false;
            return true;
        };
    }
}
