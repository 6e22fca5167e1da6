// Stand-in for DataFixerUpper's RecordBuilder: collects the fields of a map being encoded, with their errors.
package com.mojang.serialization;

import java.util.LinkedHashMap;
import java.util.Map;

public interface RecordBuilder<T> {
    DynamicOps<T> ops();

    RecordBuilder<T> add(T key, DataResult<T> value);

    RecordBuilder<T> add(DataResult<T> key, DataResult<T> value);

    RecordBuilder<T> withErrorsFrom(DataResult<?> result);

    DataResult<T> build(T prefix);

    default RecordBuilder<T> add(String key, DataResult<T> value) { return add(ops().createString(key), value); }

    /** The plain builder: keeps the entries in insertion order and merges them into the prefix map. */
    final class MapBuilder<T> implements RecordBuilder<T> {
        private final DynamicOps<T> ops;
        private final Map<T, T> entries = new LinkedHashMap<>();
        private DataResult<?> errors = DataResult.success(Boolean.TRUE);

        public MapBuilder(DynamicOps<T> ops) { this.ops = ops; }

        @Override public DynamicOps<T> ops() { return ops; }

        @Override
        public RecordBuilder<T> add(T key, DataResult<T> value) {
            value.resultOrPartial().ifPresent(v -> entries.put(key, v));
            return withErrorsFrom(value);
        }

        @Override
        public RecordBuilder<T> add(DataResult<T> key, DataResult<T> value) {
            key.resultOrPartial().ifPresent(k -> value.resultOrPartial().ifPresent(v -> entries.put(k, v)));
            withErrorsFrom(key);
            return withErrorsFrom(value);
        }

        @Override
        public RecordBuilder<T> withErrorsFrom(DataResult<?> result) {
            if (result.isError()) errors = errors.apply2((a, b) -> a, result);
            return this;
        }

        @Override
        public DataResult<T> build(T prefix) {
            // Entries and errors stay after build, so a second build repeats them; DFU's builder
            // resets to empty after each build.
            DataResult<T> merged = ops.mergeToMap(prefix, entries);
            if (errors instanceof DataResult.Error<?> e) {
                return DataResult.error(e::message, merged.resultOrPartial().orElse(null));
            }
            return merged;
        }
    }
}
