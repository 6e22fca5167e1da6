// Stand-in for Minecraft's FormattedCharSequence: a line of styled code points that feeds itself to a sink.
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    /** Feeds each code point with its index and style; stops early when the sink answers false. */
    boolean accept(FormattedCharSink sink);
}
