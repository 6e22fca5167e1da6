// Stand-in for Minecraft's FormattedCharSink: receives the code points of a FormattedCharSequence one at a time.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSink {
    /** False stops the feed. */
    boolean accept(int position, Style style, int codePoint);
}
