// Stand-in for Brigadier's Suggestion: a text to put over a range of the command line.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;

public record Suggestion(StringRange range, String text) {

    public StringRange getRange() { return range; }

    public String getText() { return text; }

    /** This suggestion widened to a larger range, filling in the command text it now covers. */
    public Suggestion expand(String command, StringRange wider) {
        if (wider.equals(range)) return this;
        StringBuilder b = new StringBuilder();
        if (wider.getStart() < range.getStart()) b.append(command, wider.getStart(), range.getStart());
        b.append(text);
        if (wider.getEnd() > range.getEnd()) b.append(command, range.getEnd(), wider.getEnd());
        return new Suggestion(wider, b.toString());
    }
}
