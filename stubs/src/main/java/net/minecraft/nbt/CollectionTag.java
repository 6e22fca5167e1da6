// Stand-in for Minecraft's CollectionTag: the list-like tags (lists and the three array tags) as Java lists.
package net.minecraft.nbt;

import java.util.AbstractList;

public abstract class CollectionTag<T extends Tag> extends AbstractList<T> implements Tag {
    protected CollectionTag() {
    }

    /** Replaces the element at index if the tag fits this collection; false otherwise. */
    public abstract boolean setTag(int index, Tag tag);

    /** Inserts the tag at index if it fits this collection; false otherwise. */
    public abstract boolean addTag(int index, Tag tag);

    /** The type id of the elements (0 for an empty list). */
    public abstract byte getElementType();

    @Override
    public abstract T set(int index, T tag);

    @Override
    public abstract void add(int index, T tag);

    @Override
    public abstract T remove(int index);
}
