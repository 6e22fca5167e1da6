// Stand-in for Minecraft's ComponentSerialization: text components in the JSON text format ({"text"|"translate", "with", style keys, "extra"}).
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapLike;
import net.minecraft.ChatFormatting;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public final class ComponentSerialization {
    /**
     * A component in any format: a plain string is a literal; a map holds "text" or "translate"
     * (with "with" arguments), the style keys and "extra" siblings. A literal without style or
     * siblings is written as a plain string.
     */
    public static final Codec<Component> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(Component input, DynamicOps<T> ops, T prefix) {
            return ops.mergeToPrimitive(prefix, write(ops, input));
        }

        @Override
        public <T> DataResult<Pair<Component, T>> decode(DynamicOps<T> ops, T input) {
            return read(ops, input).map(c -> Pair.of(c, ops.empty()));
        }

        @Override
        public String toString() { return "Component"; }
    };

    /** A component as a string holding its JSON text, the way item names are stored. */
    public static final Codec<Component> FLAT_CODEC = Codec.STRING.flatXmap(text -> {
        try {
            return CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(text));
        } catch (RuntimeException e) {
            return DataResult.error(() -> "Not a JSON text component: " + text);
        }
    }, c -> CODEC.encodeStart(JsonOps.INSTANCE, c).map(JsonElement::toString));

    private ComponentSerialization() {
    }

    private static <T> T write(DynamicOps<T> ops, Component c) {
        // Minecraft writes a component's own contents type, such as keybind or score; here any
        // other Component is written as a literal of its getString() text.
        MutableComponent m = c instanceof MutableComponent mc ? mc : Component.literal(c.getString());
        Style style = c.getStyle();
        if (m.literalText() != null && style.isEmpty() && c.getSiblings().isEmpty()) {
            return ops.createString(m.literalText());
        }
        List<Pair<T, T>> entries = new ArrayList<>();
        if (m.literalText() != null) {
            entries.add(Pair.of(ops.createString("text"), ops.createString(m.literalText())));
        } else {
            entries.add(Pair.of(ops.createString("translate"), ops.createString(m.translationKey())));
            if (m.translationArgs().length > 0) {
                List<T> args = new ArrayList<>();
                for (Object a : m.translationArgs()) {
                    if (a instanceof Component ac) args.add(write(ops, ac));
                    else if (a instanceof Number n) args.add(ops.createNumeric(n));
                    else if (a instanceof Boolean b) args.add(ops.createBoolean(b));
                    else args.add(ops.createString(String.valueOf(a)));
                }
                entries.add(Pair.of(ops.createString("with"), ops.createList(args.stream())));
            }
        }
        // Only color and the five flags are written here; Minecraft's serializer also writes other
        // style fields such as font, insertion, click and hover events.
        if (style.getColor() != null) entries.add(Pair.of(ops.createString("color"), ops.createString(style.getColor().serialize())));
        if (style.isBold()) entries.add(Pair.of(ops.createString("bold"), ops.createBoolean(true)));
        if (style.isItalic()) entries.add(Pair.of(ops.createString("italic"), ops.createBoolean(true)));
        if (style.isUnderlined()) entries.add(Pair.of(ops.createString("underlined"), ops.createBoolean(true)));
        if (style.isStrikethrough()) entries.add(Pair.of(ops.createString("strikethrough"), ops.createBoolean(true)));
        if (style.isObfuscated()) entries.add(Pair.of(ops.createString("obfuscated"), ops.createBoolean(true)));
        if (!c.getSiblings().isEmpty()) {
            entries.add(Pair.of(ops.createString("extra"), ops.createList(c.getSiblings().stream().map(s -> write(ops, s)))));
        }
        return ops.createMap(entries.stream());
    }

    private static <T> DataResult<Component> read(DynamicOps<T> ops, T input) {
        DataResult<String> plain = ops.getStringValue(input);
        if (plain.isSuccess()) return DataResult.success(Component.literal(plain.getOrThrow()));
        DataResult<Stream<T>> list = ops.getStream(input);
        if (list.isSuccess()) {
            // A list is its first element with the others appended.
            List<T> items = list.getOrThrow().toList();
            if (items.isEmpty()) return DataResult.error(() -> "Empty component list");
            DataResult<Component> first = read(ops, items.get(0));
            for (int i = 1; i < items.size(); i++) {
                DataResult<Component> next = read(ops, items.get(i));
                first = first.flatMap(f -> next.map(n -> (Component) f.copy().append(n)));
            }
            return first;
        }
        DataResult<MapLike<T>> map = ops.getMap(input);
        if (map.isError()) return DataResult.error(() -> "Not a text component: " + input);
        MapLike<T> m = map.getOrThrow();
        MutableComponent result;
        T text = m.get("text");
        T translate = m.get("translate");
        // Only "text" and "translate" contents are read, and "text" is taken when both are
        // present; Minecraft also reads other contents such as "score", "selector", "keybind" and
        // "nbt".
        if (text != null) {
            DataResult<String> s = ops.getStringValue(text);
            if (s.isError()) return DataResult.error(() -> "\"text\" is not a string: " + text);
            result = Component.literal(s.getOrThrow());
        } else if (translate != null) {
            DataResult<String> key = ops.getStringValue(translate);
            if (key.isError()) return DataResult.error(() -> "\"translate\" is not a string: " + translate);
            List<Object> args = new ArrayList<>();
            T with = m.get("with");
            if (with != null) {
                for (T a : ops.getStream(with).result().orElse(Stream.empty()).toList()) {
                    DataResult<Number> n = ops.getNumberValue(a);
                    DataResult<String> str = ops.getStringValue(a);
                    if (str.isSuccess()) args.add(str.getOrThrow());
                    else if (n.isSuccess()) args.add(n.getOrThrow());
                    else args.add(read(ops, a).result().orElse(Component.empty()));
                }
            }
            result = Component.translatable(key.getOrThrow(), args.toArray());
        } else {
            return DataResult.error(() -> "A text component needs \"text\" or \"translate\": " + input);
        }
        Style style = Style.EMPTY;
        T color = m.get("color");
        if (color != null) {
            String name = ops.getStringValue(color).result().orElse("");
            ChatFormatting f = ChatFormatting.getByName(name);
            if (f != null && f.isColor()) {
                style = style.withColor(f);
            } else if (name.startsWith("#")) {
                try {
                    style = style.withColor(Integer.parseInt(name.substring(1), 16));
                } catch (NumberFormatException e) {
                    return DataResult.error(() -> "Invalid color " + name);
                }
            }
        }
        style = style.withBold(flag(ops, m, "bold")).withItalic(flag(ops, m, "italic"))
                .withUnderlined(flag(ops, m, "underlined")).withStrikethrough(flag(ops, m, "strikethrough"))
                .withObfuscated(flag(ops, m, "obfuscated"));
        result.setStyle(style);
        T extra = m.get("extra");
        if (extra != null) {
            for (T e : ops.getStream(extra).result().orElse(Stream.empty()).toList()) {
                DataResult<Component> sib = read(ops, e);
                if (sib.isError()) return sib;
                result.append(sib.getOrThrow());
            }
        }
        return DataResult.success(result);
    }

    private static <T> Boolean flag(DynamicOps<T> ops, MapLike<T> m, String key) {
        T v = m.get(key);
        return v == null ? null : ops.getBooleanValue(v).result().orElse(null);
    }
}
