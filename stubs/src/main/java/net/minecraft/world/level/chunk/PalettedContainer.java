// Stand-in for Minecraft's PalettedContainer: a cube of values (16^3 block states or 4^3 biomes) stored as a palette and indices.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PalettedContainer<T> {
    private final int bits;
    private final List<T> palette = new ArrayList<>();
    private final Map<T, Integer> ids = new HashMap<>();
    /** Palette index per cell; null while every cell holds palette entry 0. */
    private short[] data;

    /** A container of (1 << bits)^3 cells, all holding the given value. */
    PalettedContainer(int bits, T fill) {
        this.bits = bits;
        palette.add(fill);
        ids.put(fill, 0);
    }

    int size() {
        return 1 << (bits * 3);
    }

    int index(int x, int y, int z) {
        return (y << bits | z) << bits | x;
    }

    public T get(int x, int y, int z) {
        return get(index(x, y, z));
    }

    T get(int i) {
        return palette.get(data == null ? 0 : data[i]);
    }

    /** Sets a cell and returns its old value. */
    public T getAndSet(int x, int y, int z, T value) {
        int i = index(x, y, z);
        T old = get(i);
        if (old == value) return old;
        Integer id = ids.get(value);
        if (id == null) {
            if (palette.size() >= Short.MAX_VALUE) compact();
            id = palette.size();
            palette.add(value);
            ids.put(value, id);
        }
        if (data == null) data = new short[size()];
        data[i] = (short) (int) id;
        return old;
    }

    /** Fills every cell with one value. */
    void fill(T value) {
        palette.clear();
        ids.clear();
        palette.add(value);
        ids.put(value, 0);
        data = null;
    }

    /** Hands each value present to the consumer with the number of cells holding it. */
    public void count(CountConsumer<T> consumer) {
        int[] counts = new int[palette.size()];
        if (data == null) {
            counts[0] = size();
        } else {
            for (short s : data) counts[s]++;
        }
        for (int i = 0; i < counts.length; i++) {
            if (counts[i] > 0) consumer.accept(palette.get(i), counts[i]);
        }
    }

    /** The distinct values in use, in palette order, and each cell's index into that list (indices must hold every cell). */
    public List<T> compactPalette(int[] indices) {
        compact();
        for (int i = 0; i < size(); i++) indices[i] = data == null ? 0 : data[i];
        return List.copyOf(palette);
    }

    /** Replaces the content with the given palette and per-cell indices. */
    public void load(List<T> values, int[] indices) {
        palette.clear();
        ids.clear();
        for (T v : values) {
            ids.putIfAbsent(v, palette.size());
            palette.add(v);
        }
        if (values.size() <= 1) {
            data = null;
            return;
        }
        data = new short[size()];
        for (int i = 0; i < data.length; i++) data[i] = (short) ids.get(values.get(indices[i])).intValue();
    }

    private void compact() {
        int[] counts = new int[palette.size()];
        if (data == null) return;
        for (short s : data) counts[s]++;
        List<T> kept = new ArrayList<>();
        int[] remap = new int[palette.size()];
        for (int i = 0; i < palette.size(); i++) {
            if (counts[i] > 0) {
                remap[i] = kept.size();
                kept.add(palette.get(i));
            }
        }
        palette.clear();
        ids.clear();
        for (T v : kept) {
            ids.put(v, palette.size());
            palette.add(v);
        }
        if (palette.size() == 1) {
            data = null;
        } else {
            for (int i = 0; i < data.length; i++) data[i] = (short) remap[data[i]];
        }
    }

    @FunctionalInterface
    public interface CountConsumer<T> {
        void accept(T value, int count);
    }
}
