// Stand-in for Minecraft's Component: a text (literal or translatable) with a style and siblings, rendered to a plain string.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

import java.util.List;

public interface Component extends Message {
    /** The whole text: this component's own text followed by its siblings'. */
    @Override
    String getString();

    Style getStyle();

    List<Component> getSiblings();

    /** A copy of this component's own contents, without style or siblings. */
    MutableComponent plainCopy();

    /** A copy with the same contents, style and siblings. */
    MutableComponent copy();

    static MutableComponent literal(String text) { return MutableComponent.ofLiteral(text); }

    static MutableComponent translatable(String key) { return MutableComponent.ofTranslatable(key, new Object[0]); }

    static MutableComponent translatable(String key, Object... args) { return MutableComponent.ofTranslatable(key, args); }

    static MutableComponent empty() { return MutableComponent.ofLiteral(""); }
}
