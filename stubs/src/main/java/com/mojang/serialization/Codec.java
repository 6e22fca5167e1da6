// Stand-in for DataFixerUpper's Codec: a two-way conversion between a value and any DynamicOps format, with the combinators the code calls.
package com.mojang.serialization;

import com.mojang.datafixers.util.Either;
import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.IntStream;

public interface Codec<A> extends Encoder<A>, Decoder<A> {

    // ---- building codecs from functions ----

    static <A> Codec<A> of(Encoder<A> encoder, Decoder<A> decoder, String name) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return encoder.encode(input, ops, prefix);
            }

            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return decoder.decode(ops, input);
            }

            @Override
            public String toString() { return name; }
        };
    }

    /** A codec for a primitive value: reads with {@code read}, writes with {@code write}. */
    private static <A> Codec<A> primitive(String name, PrimitiveRead<A> read, PrimitiveWrite<A> write) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return ops.mergeToPrimitive(prefix, write.write(ops, input));
            }

            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return read.read(ops, input).map(a -> Pair.of(a, ops.empty()));
            }

            @Override
            public String toString() { return name; }
        };
    }

    interface PrimitiveRead<A> { <T> DataResult<A> read(DynamicOps<T> ops, T input); }

    interface PrimitiveWrite<A> { <T> T write(DynamicOps<T> ops, A value); }

    Codec<Boolean> BOOL = primitive("Bool", new PrimitiveRead<>() {
        public <T> DataResult<Boolean> read(DynamicOps<T> ops, T in) { return ops.getBooleanValue(in); }
    }, new PrimitiveWrite<>() {
        public <T> T write(DynamicOps<T> ops, Boolean v) { return ops.createBoolean(v); }
    });

    Codec<Integer> INT = primitive("Int", new PrimitiveRead<>() {
        public <T> DataResult<Integer> read(DynamicOps<T> ops, T in) { return ops.getNumberValue(in).map(Number::intValue); }
    }, new PrimitiveWrite<>() {
        public <T> T write(DynamicOps<T> ops, Integer v) { return ops.createInt(v); }
    });

    Codec<Double> DOUBLE = primitive("Double", new PrimitiveRead<>() {
        public <T> DataResult<Double> read(DynamicOps<T> ops, T in) { return ops.getNumberValue(in).map(Number::doubleValue); }
    }, new PrimitiveWrite<>() {
        public <T> T write(DynamicOps<T> ops, Double v) { return ops.createDouble(v); }
    });

    Codec<String> STRING = primitive("String", new PrimitiveRead<>() {
        public <T> DataResult<String> read(DynamicOps<T> ops, T in) { return ops.getStringValue(in); }
    }, new PrimitiveWrite<>() {
        public <T> T write(DynamicOps<T> ops, String v) { return ops.createString(v); }
    });

    Codec<IntStream> INT_STREAM = primitive("IntStream", new PrimitiveRead<>() {
        public <T> DataResult<IntStream> read(DynamicOps<T> ops, T in) { return ops.getIntStream(in); }
    }, new PrimitiveWrite<>() {
        public <T> T write(DynamicOps<T> ops, IntStream v) { return ops.createIntList(v); }
    });

    // ---- ranges ----

    private static <N extends Number & Comparable<N>> Function<N, DataResult<N>> checkRange(N min, N max) {
        return value -> value.compareTo(min) >= 0 && value.compareTo(max) <= 0
                ? DataResult.success(value)
                : DataResult.error(() -> "Value " + value + " outside of range [" + min + ":" + max + "]", value);
    }

    static Codec<Integer> intRange(int min, int max) {
        Function<Integer, DataResult<Integer>> check = checkRange(min, max);
        return INT.flatXmap(check, check);
    }

    // ---- collections ----

    static <E> Codec<List<E>> list(Codec<E> element) { return list(element, 0, Integer.MAX_VALUE); }

    static <E> Codec<List<E>> list(Codec<E> element, int min, int max) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(List<E> input, DynamicOps<T> ops, T prefix) {
                if (input.size() < min || input.size() > max) {
                    return DataResult.error(() -> "List must have between " + min + " and " + max
                            + " elements, has " + input.size());
                }
                List<T> out = new ArrayList<>();
                DataResult<?> errors = DataResult.success(Boolean.TRUE);
                for (E e : input) {
                    DataResult<T> r = element.encodeStart(ops, e);
                    r.resultOrPartial().ifPresent(out::add);
                    if (r.isError()) errors = errors.apply2((a, b) -> a, r);
                }
                DataResult<T> merged = ops.mergeToList(prefix, out);
                if (errors instanceof DataResult.Error<?> err) {
                    return DataResult.error(err::message, merged.resultOrPartial().orElse(null));
                }
                return merged;
            }

            @Override
            public <T> DataResult<Pair<List<E>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getList(input).flatMap(items -> {
                    List<E> out = new ArrayList<>();
                    List<String> errors = new ArrayList<>();
                    for (T item : items) {
                        DataResult<E> r = element.parse(ops, item);
                        r.resultOrPartial().ifPresent(out::add);
                        r.error().ifPresent(e -> errors.add(e.message()));
                    }
                    if (!errors.isEmpty()) {
                        String msg = String.join("; ", errors);
                        return DataResult.error(() -> msg, Pair.of(List.copyOf(out), input));
                    }
                    if (out.size() < min || out.size() > max) {
                        return DataResult.error(() -> "List must have between " + min + " and " + max
                                + " elements, has " + out.size(), Pair.of(List.copyOf(out), input));
                    }
                    return DataResult.success(Pair.of(List.copyOf(out), ops.empty()));
                });
            }

            @Override
            public String toString() { return "ListCodec[" + element + "]"; }
        };
    }

    default Codec<List<A>> listOf() { return list(this); }

    default Codec<List<A>> listOf(int min, int max) { return list(this, min, max); }

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> elementCodec) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(Map<K, V> input, DynamicOps<T> ops, T prefix) {
                RecordBuilder<T> b = ops.mapBuilder();
                for (Map.Entry<K, V> e : input.entrySet()) {
                    b.add(keyCodec.encodeStart(ops, e.getKey()), elementCodec.encodeStart(ops, e.getValue()));
                }
                return b.build(prefix);
            }

            @Override
            public <T> DataResult<Pair<Map<K, V>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(m -> {
                    Map<K, V> out = new LinkedHashMap<>();
                    List<String> errors = new ArrayList<>();
                    m.entries().forEach(p -> {
                        DataResult<K> k = keyCodec.parse(ops, p.getFirst());
                        DataResult<V> v = elementCodec.parse(ops, p.getSecond());
                        k.error().ifPresent(e -> errors.add(e.message()));
                        v.error().ifPresent(e -> errors.add(e.message()));
                        if (k.isSuccess() && v.isSuccess()) out.put(k.getOrThrow(), v.getOrThrow());
                    });
                    Map<K, V> result = java.util.Collections.unmodifiableMap(out);
                    if (!errors.isEmpty()) {
                        String msg = String.join("; ", errors);
                        return DataResult.error(() -> msg, Pair.of(result, input));
                    }
                    // On success this stub gives ops.empty() as the remainder, while
                    // DataFixerUpper's unbounded map codec pairs the decoded map with the input
                    // itself.
                    return DataResult.success(Pair.of(result, ops.empty()));
                });
            }

            @Override
            public String toString() { return "UnboundedMapCodec[" + keyCodec + " -> " + elementCodec + "]"; }
        };
    }

    // ---- alternatives ----

    /** Decodes with the first codec, else the second; encodes the side the Either holds. */
    static <F, S> Codec<Either<F, S>> either(Codec<F> first, Codec<S> second) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(Either<F, S> input, DynamicOps<T> ops, T prefix) {
                return input.map(l -> first.encode(l, ops, prefix), r -> second.encode(r, ops, prefix));
            }

            @Override
            public <T> DataResult<Pair<Either<F, S>, T>> decode(DynamicOps<T> ops, T input) {
                DataResult<Pair<Either<F, S>, T>> l = first.decode(ops, input).map(p -> p.mapFirst(Either::left));
                if (l.isSuccess()) return l;
                DataResult<Pair<Either<F, S>, T>> r = second.decode(ops, input).map(p -> p.mapFirst(Either::right));
                if (r.isSuccess()) return r;
                // When both sides fail, this stub returns only an error joining both messages and
                // carries no partial value; DataFixerUpper's either codec first returns a partial
                // result from the first codec, or failing that from the second, and only then
                // gives this error.
                String lm = l.error().get().message();
                String rm = r.error().get().message();
                return DataResult.error(() -> "Failed to parse either. First: " + lm + "; Second: " + rm);
            }

            @Override
            public String toString() { return "EitherCodec[" + first + ", " + second + "]"; }
        };
    }

    /** Decodes with the primary codec, else the alternative; always encodes with the primary. */
    static <T> Codec<T> withAlternative(Codec<T> primary, Codec<? extends T> alternative) {
        return either(primary, alternative).xmap(e -> e.map(Function.identity(), Function.identity()), Either::left);
    }

    // ---- mapping ----

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return of(new Encoder<S>() {
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                return self.encode(from.apply(input), ops, prefix);
            }
        }, new Decoder<S>() {
            public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                return self.decode(ops, input).map(p -> p.mapFirst(to));
            }
        }, this + "[xmapped]");
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to,
                                      Function<? super S, ? extends A> from) {
        // Because this goes through flatXmap, the codec's toString ends in [flatXmapped];
        // DataFixerUpper's comapFlatMap names its codec with a [comapFlatMapped] suffix.
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
                                  Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> self = this;
        return of(new Encoder<S>() {
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                return narrow(from.apply(input)).flatMap(a -> self.encode(a, ops, prefix));
            }
        }, new Decoder<S>() {
            public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                return self.decode(ops, input).flatMap(p -> Codec.<S>narrow(to.apply(p.getFirst()))
                        .map(s -> Pair.of(s, p.getSecond())));
            }
        }, this + "[flatXmapped]");
    }

    default Codec<A> validate(Function<A, DataResult<A>> check) {
        return flatXmap(check, check);
    }

    @SuppressWarnings("unchecked")
    private static <S> DataResult<S> narrow(DataResult<? extends S> r) { return (DataResult<S>) r; }

    // ---- fields ----

    default MapCodec<A> fieldOf(String name) { return MapCodec.field(name, this); }

    default MapCodec<Optional<A>> optionalFieldOf(String name) { return MapCodec.optionalField(name, this, false); }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return MapCodec.optionalField(name, this, false).xmap(o -> o.orElse(defaultValue),
                a -> java.util.Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }

    // ---- dispatch ----

    /**
     * A codec for a family of values told apart by a type field: {@code typeKey} holds this codec's
     * value ({@code type} of the element), and the element's own fields sit beside it.
     */
    default <E> Codec<E> dispatch(String typeKey, Function<? super E, ? extends A> type,
                                  Function<? super A, ? extends MapCodec<? extends E>> codec) {
        return partialDispatch(typeKey, e -> DataResult.success(type.apply(e)),
                a -> DataResult.success(codec.apply(a)));
    }

    default <E> Codec<E> partialDispatch(String typeKey, Function<? super E, ? extends DataResult<? extends A>> type,
                                         Function<? super A, ? extends DataResult<? extends MapCodec<? extends E>>> codec) {
        Codec<A> self = this;
        return new MapCodec<E>() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> DataResult<E> decode(DynamicOps<T> ops, MapLike<T> input) {
                T typeValue = input.get(typeKey);
                if (typeValue == null) return DataResult.error(() -> "Input does not contain a key [" + typeKey + "]: " + input);
                return self.parse(ops, typeValue).flatMap(a -> Codec.<MapCodec<? extends E>>narrow(codec.apply(a))
                        .flatMap(c -> ((MapCodec<E>) c).decode(ops, input)));
            }

            @SuppressWarnings("unchecked")
            @Override
            public <T> RecordBuilder<T> encode(E input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                DataResult<A> t = Codec.<A>narrow(type.apply(input));
                if (t.isError()) return prefix.withErrorsFrom(t);
                A a = t.getOrThrow();
                DataResult<MapCodec<? extends E>> c = Codec.narrow(codec.apply(a));
                if (c.isError()) return prefix.withErrorsFrom(c);
                prefix.add(typeKey, self.encodeStart(ops, a));
                return ((MapCodec<E>) c.getOrThrow()).encode(input, ops, prefix);
            }

            @Override
            public String toString() { return "Dispatch[" + self + "]"; }
        }.codec();
    }

    // ---- misc ----

    static <A> Codec<A> unit(A value) { return MapCodec.unit(value).codec(); }

    static <A> Codec<A> unit(Supplier<A> value) { return MapCodec.<A>unit(value).codec(); }

}
