// Stand-in for Minecraft's NbtOps: DynamicOps over NBT tags, so codecs really read and write NBT.
package net.minecraft.nbt;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapLike;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;
import java.util.stream.LongStream;
import java.util.stream.Stream;

public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    protected NbtOps() {
    }

    @Override
    public Tag empty() { return EndTag.INSTANCE; }

    @Override
    public <U> U convertTo(DynamicOps<U> outOps, Tag input) {
        if (outOps == this) {
            @SuppressWarnings("unchecked") U same = (U) input;
            return same;
        }
        return switch (input.getId()) {
            case Tag.TAG_END -> outOps.empty();
            case Tag.TAG_BYTE -> outOps.createByte(((NumericTag) input).getAsByte());
            case Tag.TAG_SHORT -> outOps.createShort(((NumericTag) input).getAsShort());
            case Tag.TAG_INT -> outOps.createInt(((NumericTag) input).getAsInt());
            case Tag.TAG_LONG -> outOps.createLong(((NumericTag) input).getAsLong());
            case Tag.TAG_FLOAT -> outOps.createFloat(((NumericTag) input).getAsFloat());
            case Tag.TAG_DOUBLE -> outOps.createDouble(((NumericTag) input).getAsDouble());
            case Tag.TAG_BYTE_ARRAY -> outOps.createByteList(ByteBuffer.wrap(((ByteArrayTag) input).getAsByteArray()));
            case Tag.TAG_STRING -> outOps.createString(input.getAsString());
            case Tag.TAG_LIST -> convertList(outOps, input);
            case Tag.TAG_COMPOUND -> convertMap(outOps, input);
            case Tag.TAG_INT_ARRAY -> outOps.createIntList(IntStream.of(((IntArrayTag) input).getAsIntArray()));
            case Tag.TAG_LONG_ARRAY -> outOps.createLongList(LongStream.of(((LongArrayTag) input).getAsLongArray()));
            default -> throw new IllegalStateException("Unknown tag type: " + input);
        };
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        if (input instanceof NumericTag n) return DataResult.success(n.getAsNumber());
        return DataResult.error(() -> "Not a number");
    }

    @Override public Tag createNumeric(Number value) { return DoubleTag.valueOf(value.doubleValue()); }

    @Override public Tag createByte(byte value) { return ByteTag.valueOf(value); }

    @Override public Tag createShort(short value) { return ShortTag.valueOf(value); }

    @Override public Tag createInt(int value) { return IntTag.valueOf(value); }

    @Override public Tag createLong(long value) { return LongTag.valueOf(value); }

    @Override public Tag createFloat(float value) { return FloatTag.valueOf(value); }

    @Override public Tag createDouble(double value) { return DoubleTag.valueOf(value); }

    @Override public Tag createBoolean(boolean value) { return ByteTag.valueOf(value); }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        if (input instanceof StringTag s) return DataResult.success(s.getAsString());
        return DataResult.error(() -> "Not a string");
    }

    @Override public Tag createString(String value) { return StringTag.valueOf(value); }

    @Override
    public DataResult<Tag> mergeToList(Tag list, Tag value) { return mergeToList(list, List.of(value)); }

    @Override
    public DataResult<Tag> mergeToList(Tag list, List<Tag> values) {
        if (!(list instanceof CollectionTag<?>) && list != EndTag.INSTANCE) {
            return DataResult.error(() -> "mergeToList called with not a list: " + list, list);
        }
        List<Tag> all = new ArrayList<>();
        if (list instanceof CollectionTag<?> c) getStream(c).getOrThrow().forEach(all::add);
        all.addAll(values);
        return DataResult.success(createList(all.stream()));
    }

    @Override
    public DataResult<Tag> mergeToMap(Tag map, Tag key, Tag value) { return mergeToMap(map, Map.of(key, value)); }

    @Override
    public DataResult<Tag> mergeToMap(Tag map, Map<Tag, Tag> values) {
        if (!(map instanceof CompoundTag) && map != EndTag.INSTANCE) {
            return DataResult.error(() -> "mergeToMap called with not a map: " + map, map);
        }
        CompoundTag out = new CompoundTag();
        if (map instanceof CompoundTag c) c.entries().forEach(out::put);
        for (Map.Entry<Tag, Tag> e : values.entrySet()) {
            if (!(e.getKey() instanceof StringTag)) {
                return DataResult.error(() -> "key is not a string: " + e.getKey(), out);
            }
            // End-tag values are skipped here, whereas Minecraft's NbtOps puts each value it is
            // given under its key.
            if (e.getValue() != EndTag.INSTANCE) out.put(e.getKey().getAsString(), e.getValue());
        }
        return DataResult.success(out);
    }

    @Override
    public DataResult<Stream<Pair<Tag, Tag>>> getMapValues(Tag input) {
        if (input instanceof CompoundTag c) {
            return DataResult.success(c.entries().entrySet().stream()
                    .map(e -> Pair.of((Tag) StringTag.valueOf(e.getKey()), e.getValue())));
        }
        return DataResult.error(() -> "Not a map: " + input);
    }

    @Override
    public DataResult<MapLike<Tag>> getMap(Tag input) {
        if (!(input instanceof CompoundTag c)) return DataResult.error(() -> "Not a map: " + input);
        return DataResult.success(new MapLike<>() {
            @Override public Tag get(String key) { return c.get(key); }

            @Override public Stream<Pair<Tag, Tag>> entries() { return getMapValues(c).getOrThrow(); }

            @Override public String toString() { return "MapLike[" + c + "]"; }
        });
    }

    @Override
    public Tag createMap(Stream<Pair<Tag, Tag>> map) {
        CompoundTag out = new CompoundTag();
        map.forEach(p -> {
            // Null and end-tag values are dropped here; Minecraft's NbtOps does not filter values,
            // so a null value there fails in CompoundTag.put.
            if (p.getSecond() != null && p.getSecond() != EndTag.INSTANCE) out.put(p.getFirst().getAsString(), p.getSecond());
        });
        return out;
    }

    /** The elements of a list or array; compounds that only wrap one element under "" are unwrapped. */
    @Override
    public DataResult<Stream<Tag>> getStream(Tag input) {
        if (input instanceof ListTag list) {
            if (list.getElementType() == Tag.TAG_COMPOUND) {
                return DataResult.success(list.stream().map(NbtOps::unwrap));
            }
            return DataResult.success(list.stream());
        }
        if (input instanceof CollectionTag<?> c) return DataResult.success(c.stream().map(t -> (Tag) t));
        return DataResult.error(() -> "Not a list");
    }

    private static Tag unwrap(Tag t) {
        if (t instanceof CompoundTag c && c.size() == 1) {
            Tag inner = c.get("");
            if (inner != null) return inner;
        }
        return t;
    }

    /**
     * All bytes make a byte array, all ints an int array, all longs a long array; one other type a
     * list; mixed types a list of compounds, each element wrapped under "".
     */
    @Override
    public Tag createList(Stream<Tag> input) {
        List<Tag> items = input.toList();
        if (items.isEmpty()) return new ListTag();
        byte type = items.get(0).getId();
        boolean same = items.stream().allMatch(t -> t.getId() == type);
        if (same) {
            switch (type) {
                case Tag.TAG_BYTE -> {
                    byte[] a = new byte[items.size()];
                    for (int i = 0; i < a.length; i++) a[i] = ((NumericTag) items.get(i)).getAsByte();
                    return new ByteArrayTag(a);
                }
                case Tag.TAG_INT -> {
                    int[] a = new int[items.size()];
                    for (int i = 0; i < a.length; i++) a[i] = ((NumericTag) items.get(i)).getAsInt();
                    return new IntArrayTag(a);
                }
                case Tag.TAG_LONG -> {
                    long[] a = new long[items.size()];
                    for (int i = 0; i < a.length; i++) a[i] = ((NumericTag) items.get(i)).getAsLong();
                    return new LongArrayTag(a);
                }
                default -> {
                    if (type == Tag.TAG_COMPOUND && items.stream().noneMatch(t -> unwrap(t) != t)) {
                        return new ListTag(new ArrayList<>(items), type);
                    }
                    if (type != Tag.TAG_COMPOUND) return new ListTag(new ArrayList<>(items), type);
                }
            }
        }
        List<Tag> wrapped = new ArrayList<>(items.size());
        for (Tag t : items) {
            if (t instanceof CompoundTag c && unwrap(c) == c) {
                wrapped.add(c);
            } else {
                CompoundTag w = new CompoundTag();
                w.put("", t);
                wrapped.add(w);
            }
        }
        return new ListTag(wrapped, Tag.TAG_COMPOUND);
    }

    @Override
    public Tag createByteList(ByteBuffer input) {
        ByteBuffer b = input.duplicate().clear();
        byte[] data = new byte[input.capacity()];
        b.get(0, data, 0, data.length);
        return new ByteArrayTag(data);
    }

    @Override
    public DataResult<IntStream> getIntStream(Tag input) {
        if (input instanceof IntArrayTag a) return DataResult.success(IntStream.of(a.getAsIntArray()));
        return DynamicOps.super.getIntStream(input);
    }

    @Override
    public Tag createIntList(IntStream input) { return new IntArrayTag(input.toArray()); }

    @Override
    public Tag createLongList(LongStream input) { return new LongArrayTag(input.toArray()); }

    @Override
    public String toString() { return "NBT"; }
}
