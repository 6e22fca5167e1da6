// Stand-in for Minecraft's MutableComponent: the one Component implementation; literal text or a translation key with arguments.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MutableComponent implements Component {
    /**
     * Any letter after % is taken as a conversion and filled with the next argument. The game
     * accepts only %s and %%, and shows the pattern unformatted for any other conversion.
     */
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");

    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    private MutableComponent(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    static MutableComponent ofLiteral(String text) { return new MutableComponent(text, null, null); }

    static MutableComponent ofTranslatable(String key, Object[] args) { return new MutableComponent(null, key, args.clone()); }

    /** The literal text, or null for a translatable component (for ComponentSerialization). */
    String literalText() { return literal; }

    String translationKey() { return key; }

    Object[] translationArgs() { return args; }

    /**
     * A literal's text; a translation from the language files with its arguments filled in; or,
     * without a translation, the key followed by its arguments in parentheses.
     */
    private String ownText() {
        if (literal != null) return literal;
        String pattern = Language.getInstance().getOrDefault(key, null);
        if (pattern == null) {
            // Without a translation this gives the key and then its arguments in parentheses, e.g.
            // "a.b(x, y)". The game instead uses the key itself as the pattern, so the arguments
            // appear only where the key holds placeholders.
            if (args.length == 0) return key;
            StringBuilder b = new StringBuilder(key).append('(');
            for (int i = 0; i < args.length; i++) {
                if (i > 0) b.append(", ");
                b.append(argText(args[i]));
            }
            return b.append(')').toString();
        }
        StringBuilder out = new StringBuilder();
        Matcher m = FORMAT.matcher(pattern);
        int next = 0;
        int last = 0;
        while (m.find()) {
            out.append(pattern, last, m.start());
            last = m.end();
            if (m.group(2).equals("%")) {
                out.append('%');
                continue;
            }
            int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            // An index out of range adds an empty string here. The game instead shows the whole
            // pattern unformatted.
            out.append(index >= 0 && index < args.length ? argText(args[index]) : "");
        }
        return out.append(pattern.substring(last)).toString();
    }

    private static String argText(Object arg) {
        return arg instanceof Component c ? c.getString() : String.valueOf(arg);
    }

    @Override
    public String getString() {
        StringBuilder b = new StringBuilder(ownText());
        for (Component c : siblings) b.append(c.getString());
        return b.toString();
    }

    @Override
    public Style getStyle() { return style; }

    @Override
    public List<Component> getSiblings() { return siblings; }

    @Override
    public MutableComponent plainCopy() { return new MutableComponent(literal, key, args); }

    @Override
    public MutableComponent copy() {
        MutableComponent c = plainCopy();
        c.style = style;
        c.siblings.addAll(siblings);
        return c;
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting... formats) { return setStyle(style.applyFormats(formats)); }

    public MutableComponent withStyle(ChatFormatting format) { return setStyle(style.applyFormat(format)); }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent m && Objects.equals(m.literal, literal) && Objects.equals(m.key, key)
                && Arrays.equals(m.args, args) && m.style.equals(style) && m.siblings.equals(siblings);
    }

    @Override
    public int hashCode() { return Objects.hash(literal, key, Arrays.hashCode(args), style, siblings); }

    @Override
    public String toString() {
        String own = literal != null ? "literal{" + literal + "}" : "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
        return own + (style.isEmpty() ? "" : "[style=" + style + "]") + (siblings.isEmpty() ? "" : ", siblings=" + siblings);
    }
}
