// Stand-in for NeoForge's ModConfigSpec: a builder of typed config values (tables, comments, ranges, validators)
// whose values are read from and written to a plain TOML file, with defaults and correction of bad entries.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModConfigSpec {
    private static final Logger LOGGER = LoggerFactory.getLogger("ModConfigSpec");

    /** Tables and values in the order they were defined; a table entry has a null value. */
    private final List<Entry> entries;
    private final List<ConfigValue<?>> values;
    private Path file;
    private boolean loaded;

    private record Entry(List<String> path, List<String> comment, ConfigValue<?> value) {}

    private ModConfigSpec(List<Entry> entries) {
        this.entries = List.copyOf(entries);
        List<ConfigValue<?>> vs = new ArrayList<>();
        for (Entry e : entries) {
            if (e.value() != null) {
                e.value().spec = this;
                vs.add(e.value());
            }
        }
        this.values = List.copyOf(vs);
    }

    /** Every value of this spec, in definition order. */
    public List<ConfigValue<?>> getValues() {
        return values;
    }

    /**
     * Loads the values from a TOML file. Missing or invalid entries get their default (or are clamped
     * into range), and the file is then written back so it lists every value; a missing file is created.
     */
    public void load(Path path) {
        this.file = path;
        boolean rewrite;
        Map<String, Object> read;
        if (Files.exists(path)) {
            try {
                read = SimpleToml.parse(Files.readString(path, StandardCharsets.UTF_8));
                rewrite = false;
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot read config " + path, e);
            } catch (IllegalArgumentException e) {
                LOGGER.warn("Config {} is malformed ({}); using the defaults", path, e.getMessage());
                read = Map.of();
                rewrite = true;
            }
        } else {
            read = Map.of();
            rewrite = true;
        }
        for (ConfigValue<?> v : values) {
            String key = String.join(".", v.path);
            Object raw = read.get(key);
            if (!read.containsKey(key)) {
                v.reset();
                rewrite = true;
                continue;
            }
            if (!v.accept(raw)) {
                LOGGER.warn("Config {}: value {} = {} is invalid, corrected to {}", path, key, raw, v.get());
                rewrite = true;
            }
        }
        loaded = true;
        if (rewrite) save();
    }

    /** Writes every value with its comment to the file this spec was loaded from; does nothing before a load. */
    public void save() {
        if (file == null) return;
        try {
            if (file.getParent() != null) Files.createDirectories(file.getParent());
            Files.writeString(file, write(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot write config " + file, e);
        }
    }

    /** The TOML text of the current values. */
    public String write() {
        StringBuilder b = new StringBuilder();
        List<String> table = List.of();
        for (Entry e : entries) {
            if (e.value() == null) {
                // a table header, with the comment given at push
                if (b.length() > 0) b.append('\n');
                String indent = "\t".repeat(e.path().size() - 1);
                for (String c : e.comment()) b.append(indent).append('#').append(c).append('\n');
                b.append(indent).append('[');
                for (int i = 0; i < e.path().size(); i++) {
                    if (i > 0) b.append('.');
                    b.append(SimpleToml.key(e.path().get(i)));
                }
                b.append("]\n");
                table = e.path();
                continue;
            }
            List<String> parent = e.path().subList(0, e.path().size() - 1);
            if (!parent.equals(table)) {
                // values after a pop: reopen their table
                if (!parent.isEmpty()) {
                    b.append('\n').append("\t".repeat(parent.size() - 1)).append('[');
                    for (int i = 0; i < parent.size(); i++) {
                        if (i > 0) b.append('.');
                        b.append(SimpleToml.key(parent.get(i)));
                    }
                    b.append("]\n");
                }
                table = parent;
            }
            String indent = "\t".repeat(parent.size());
            for (String c : e.comment()) b.append(indent).append('#').append(c).append('\n');
            ConfigValue<?> v = e.value();
            for (String c : v.extraComment()) b.append(indent).append('#').append(c).append('\n');
            b.append(indent).append(SimpleToml.key(e.path().get(e.path().size() - 1)))
                    .append(" = ").append(SimpleToml.write(v.get())).append('\n');
        }
        return b.toString();
    }

    // ---------------------------------------------------------------- builder

    public static class Builder {
        private final List<Entry> entries = new ArrayList<>();
        private final List<String> current = new ArrayList<>();
        private final Set<String> paths = new LinkedHashSet<>();
        private List<String> comment = List.of();

        public Builder comment(String... comment) {
            List<String> lines = new ArrayList<>();
            for (String c : comment) lines.addAll(Arrays.asList(c.split("\n", -1)));
            this.comment = List.copyOf(lines);
            return this;
        }

        public Builder push(String path) {
            return push(split(path));
        }

        public Builder push(List<String> path) {
            current.addAll(path);
            entries.add(new Entry(List.copyOf(current), comment, null));
            comment = List.of();
            return this;
        }

        public Builder pop() {
            return pop(1);
        }

        public Builder pop(int count) {
            if (count > current.size()) throw new IllegalArgumentException("Attempted to pop " + count + " when only " + current.size() + " exist");
            for (int i = 0; i < count; i++) current.remove(current.size() - 1);
            return this;
        }

        private <V, C extends ConfigValue<V>> C add(String path, C value) {
            List<String> full = new ArrayList<>(current);
            full.addAll(split(path));
            String key = String.join(".", full);
            if (!paths.add(key)) throw new IllegalArgumentException("Config value " + key + " defined twice");
            value.path = List.copyOf(full);
            entries.add(new Entry(value.path, comment, value));
            comment = List.of();
            return value;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return define(path, defaultValue, o -> o != null && defaultValue.getClass().isInstance(o));
        }

        public <T> ConfigValue<T> define(String path, T defaultValue, Predicate<Object> validator) {
            @SuppressWarnings("unchecked")
            Class<T> type = (Class<T>) defaultValue.getClass();
            return add(path, new ConfigValue<>(() -> defaultValue, o -> type.isInstance(o) ? type.cast(o) : null, validator));
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(path, new BooleanValue(defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(path, new IntValue(defaultValue, min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(path, new DoubleValue(defaultValue, min, max));
        }

        /** A list whose entries must each pass the validator; an empty list is allowed. */
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue,
                Supplier<T> newElementSupplier, Predicate<Object> elementValidator) {
            return add(path, new ListValue<T>(defaultValue, elementValidator));
        }

        public ModConfigSpec build() {
            if (!current.isEmpty()) throw new IllegalStateException("Unbalanced push/pop: still inside " + current);
            return new ModConfigSpec(entries);
        }

        private static List<String> split(String path) {
            return Arrays.asList(path.split("\\."));
        }
    }

    // ---------------------------------------------------------------- values

    /** One config entry: its default, its loaded (or set) value, conversion from the file and validation. */
    public static class ConfigValue<T> implements Supplier<T> {
        List<String> path = List.of();
        ModConfigSpec spec;
        private final Supplier<T> defaultSupplier;
        private final Function<Object, T> convert;
        private final Predicate<Object> validator;
        T cached;

        ConfigValue(Supplier<T> defaultSupplier, Function<Object, T> convert, Predicate<Object> validator) {
            this.defaultSupplier = defaultSupplier;
            this.convert = convert;
            this.validator = validator;
        }

        public List<String> getPath() {
            return path;
        }

        /** The loaded value, the value last set, or the default when neither exists. */
        @Override
        public T get() {
            T v = cached;
            return v != null ? v : getDefault();
        }

        public T getDefault() {
            return defaultSupplier.get();
        }

        /** Sets the value in memory; {@link #save()} writes it to the file. */
        public void set(T value) {
            this.cached = value;
        }

        void reset() {
            cached = null;
        }

        /** Takes a value read from the file; returns false when it had to be corrected. */
        boolean accept(Object raw) {
            T v = raw == null ? null : convert.apply(raw);
            if (v == null || !validator.test(v)) {
                T fixed = raw == null ? null : correct(raw);
                cached = fixed;
                return false;
            }
            T fixed = correct(v);
            cached = fixed;
            return fixed != null && fixed.equals(v);
        }

        /** A corrected form of a value that failed, or null for the default. */
        T correct(Object raw) {
            T v = raw == null ? null : convert.apply(raw);
            return v != null && validator.test(v) ? v : null;
        }

        /** Comment lines the value adds itself (its range or allowed values). */
        List<String> extraComment() {
            return List.of();
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean defaultValue) {
            super(() -> defaultValue, o -> o instanceof Boolean b ? b : null, o -> o instanceof Boolean);
        }
    }

    private static Long asLong(Object o) {
        if (o instanceof Long || o instanceof Integer || o instanceof Short || o instanceof Byte) return ((Number) o).longValue();
        if (o instanceof Double d && d == Math.rint(d) && !d.isInfinite()) return d.longValue();
        if (o instanceof String s) {
            try { return Long.parseLong(s.trim()); } catch (NumberFormatException e) { return null; }
        }
        return null;
    }

    private static Double asDouble(Object o) {
        if (o instanceof Number n) return n.doubleValue();
        if (o instanceof String s) {
            try { return Double.parseDouble(s.trim()); } catch (NumberFormatException e) { return null; }
        }
        return null;
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min, max;

        IntValue(int defaultValue, int min, int max) {
            super(() -> defaultValue, o -> {
                Long l = asLong(o);
                return l == null ? null : (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, l));
            }, o -> o instanceof Integer i && i >= min && i <= max);
            this.min = min;
            this.max = max;
        }

        @Override
        Integer correct(Object raw) {
            Long l = asLong(raw);
            return l == null ? null : (int) Math.max(min, Math.min(max, l));
        }

        @Override
        List<String> extraComment() {
            return List.of("Range: " + (min == Integer.MIN_VALUE ? "< " + max : max == Integer.MAX_VALUE ? "> " + min : min + " ~ " + max));
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min, max;

        DoubleValue(double defaultValue, double min, double max) {
            super(() -> defaultValue, ModConfigSpec::asDouble, o -> o instanceof Double d && d >= min && d <= max);
            this.min = min;
            this.max = max;
        }

        @Override
        Double correct(Object raw) {
            Double d = asDouble(raw);
            return d == null || d.isNaN() ? null : Math.max(min, Math.min(max, d));
        }

        @Override
        List<String> extraComment() {
            return List.of("Range: " + min + " ~ " + max);
        }
    }

    /** A list value: entries failing the element validator are dropped when read from the file. */
    static class ListValue<T> extends ConfigValue<List<? extends T>> {
        private final Predicate<Object> elementValidator;

        ListValue(List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            super(() -> defaultValue, ListValue::asList,
                    o -> o instanceof List<?> l && l.stream().allMatch(elementValidator));
            this.elementValidator = elementValidator;
        }

        @SuppressWarnings("unchecked")
        private static <T> List<? extends T> asList(Object o) {
            return o instanceof List<?> l ? (List<? extends T>) Collections.unmodifiableList(new ArrayList<>(l)) : null;
        }

        @Override
        @SuppressWarnings("unchecked")
        List<? extends T> correct(Object raw) {
            if (!(raw instanceof List<?> l)) return null;
            List<Object> kept = new ArrayList<>();
            for (Object e : l) if (elementValidator.test(e)) kept.add(e);
            return (List<? extends T>) Collections.unmodifiableList(kept);
        }
    }
}
