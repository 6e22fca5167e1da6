// Stand-in for DataFixerUpper's RecordCodecBuilder: builds a record codec from field codecs with getters and a constructor.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.Products;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.MapLike;
import com.mojang.serialization.RecordBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

/** One field of a record (its getter and map codec), or after apply a whole record. */
public final class RecordCodecBuilder<O, F> {
    private final Function<O, F> getter;
    private final MapCodec<F> codec;

    private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) {
        this.getter = getter;
        this.codec = codec;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(getter, codec);
    }

    /**
     * The codec of a record built by {@code builder}. The builder's Instance is typed with a
     * wildcard, so the record type is inferred from what the builder returns (this also works when
     * the call is the receiver of another call, e.g. {@code create(...).validate(...)}).
     */
    public static <O> Codec<O> create(Function<Instance<?>, ? extends RecordCodecBuilder<?, O>> builder) {
        return mapCodec(builder).codec();
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<?>, ? extends RecordCodecBuilder<?, O>> builder) {
        RecordCodecBuilder<?, O> built = builder.apply(new Instance<>());
        return built.codec;
    }

    /** Joins field builders into one that decodes every field and hands the values to {@code make}. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <O, R> RecordCodecBuilder<O, R> combine(List<RecordCodecBuilder<O, ?>> fields,
                                                         Function<Object[], R> make) {
        MapCodec<R> joined = new MapCodec<>() {
            @Override
            public <T> DataResult<R> decode(DynamicOps<T> ops, MapLike<T> input) {
                Object[] values = new Object[fields.size()];
                List<String> errors = new ArrayList<>();
                boolean partial = true;
                for (int n = 0; n < values.length; n++) {
                    DataResult<?> r = fields.get(n).codec.decode(ops, input);
                    Optional<?> v = r.resultOrPartial();
                    if (v.isPresent()) values[n] = v.get();
                    else partial = false;
                    r.error().ifPresent(e -> errors.add(e.message()));
                }
                if (errors.isEmpty()) return DataResult.success(make.apply(values));
                String msg = String.join("; ", errors);
                R partialValue = null;
                if (partial) {
                    try {
                        partialValue = make.apply(values);
                    } catch (RuntimeException ignored) {
                        partialValue = null;
                    }
                }
                return DataResult.error(() -> msg, partialValue);
            }

            @Override
            public <T> RecordBuilder<T> encode(R input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                for (RecordCodecBuilder<O, ?> f : fields) {
                    RecordCodecBuilder<R, Object> field = (RecordCodecBuilder) f;
                    field.codec.encode(field.getter.apply(input), ops, prefix);
                }
                return prefix;
            }

            @Override
            public String toString() { return "RecordCodec" + fields.stream().map(f -> f.codec).toList(); }
        };
        return new RecordCodecBuilder<>(o -> {
            throw new UnsupportedOperationException("a whole record has no getter");
        }, joined);
    }

    /**
     * Offers group only for two to six, eight and thirteen fields; DataFixerUpper's Instance has
     * an overload for every count from one to sixteen.
     */
    public static final class Instance<O> {
        public <R, T1, T2> Products.P2<R, T1, T2> group(RecordCodecBuilder<R, T1> t1, RecordCodecBuilder<R, T2> t2) {
            return new Products.P2<>(List.of(t1, t2));
        }

        public <R, T1, T2, T3> Products.P3<R, T1, T2, T3> group(RecordCodecBuilder<R, T1> t1, RecordCodecBuilder<R, T2> t2, RecordCodecBuilder<R, T3> t3) {
            return new Products.P3<>(List.of(t1, t2, t3));
        }

        public <R, T1, T2, T3, T4> Products.P4<R, T1, T2, T3, T4> group(RecordCodecBuilder<R, T1> t1, RecordCodecBuilder<R, T2> t2, RecordCodecBuilder<R, T3> t3, RecordCodecBuilder<R, T4> t4) {
            return new Products.P4<>(List.of(t1, t2, t3, t4));
        }

        public <R, T1, T2, T3, T4, T5> Products.P5<R, T1, T2, T3, T4, T5> group(RecordCodecBuilder<R, T1> t1, RecordCodecBuilder<R, T2> t2, RecordCodecBuilder<R, T3> t3, RecordCodecBuilder<R, T4> t4, RecordCodecBuilder<R, T5> t5) {
            return new Products.P5<>(List.of(t1, t2, t3, t4, t5));
        }

        public <R, T1, T2, T3, T4, T5, T6> Products.P6<R, T1, T2, T3, T4, T5, T6> group(RecordCodecBuilder<R, T1> t1, RecordCodecBuilder<R, T2> t2, RecordCodecBuilder<R, T3> t3, RecordCodecBuilder<R, T4> t4, RecordCodecBuilder<R, T5> t5, RecordCodecBuilder<R, T6> t6) {
            return new Products.P6<>(List.of(t1, t2, t3, t4, t5, t6));
        }

        public <R, T1, T2, T3, T4, T5, T6, T7, T8> Products.P8<R, T1, T2, T3, T4, T5, T6, T7, T8> group(RecordCodecBuilder<R, T1> t1, RecordCodecBuilder<R, T2> t2, RecordCodecBuilder<R, T3> t3, RecordCodecBuilder<R, T4> t4, RecordCodecBuilder<R, T5> t5, RecordCodecBuilder<R, T6> t6, RecordCodecBuilder<R, T7> t7, RecordCodecBuilder<R, T8> t8) {
            return new Products.P8<>(List.of(t1, t2, t3, t4, t5, t6, t7, t8));
        }

        public <R, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13> Products.P13<R, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13> group(RecordCodecBuilder<R, T1> t1, RecordCodecBuilder<R, T2> t2, RecordCodecBuilder<R, T3> t3, RecordCodecBuilder<R, T4> t4, RecordCodecBuilder<R, T5> t5, RecordCodecBuilder<R, T6> t6, RecordCodecBuilder<R, T7> t7, RecordCodecBuilder<R, T8> t8, RecordCodecBuilder<R, T9> t9, RecordCodecBuilder<R, T10> t10, RecordCodecBuilder<R, T11> t11, RecordCodecBuilder<R, T12> t12, RecordCodecBuilder<R, T13> t13) {
            return new Products.P13<>(List.of(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12, t13));
        }
    }
}
