// Stand-in for NeoForge's AttachmentHolder: the map attachment type -> value that entities carry; getData makes the
// default on first use; the values with a codec are saved into and read from the holder's NBT and copied on death.
package net.neoforged.neoforge.attachment;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Supplier;

import com.mojang.serialization.DynamicOps;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AttachmentHolder {
    private static final Logger LOGGER = LoggerFactory.getLogger("AttachmentHolder");

    private Map<AttachmentType<?>, Object> attachments;

    private Map<AttachmentType<?>, Object> map() {
        if (attachments == null) attachments = new IdentityHashMap<>(4);
        return attachments;
    }

    /** The value, made from the type's default (and kept) when there is none yet. */
    @SuppressWarnings("unchecked")
    public final <T> T getData(AttachmentType<T> type) {
        return (T) map().computeIfAbsent(type, t -> type.createDefault());
    }

    public final <T> T getData(Supplier<AttachmentType<T>> type) {
        return getData(type.get());
    }

    /** Sets the value; returns the previous one or null. */
    @SuppressWarnings("unchecked")
    public <T> T setData(AttachmentType<T> type, T data) {
        if (data == null) throw new NullPointerException("attachment data must not be null");
        return (T) map().put(type, data);
    }

    public final <T> T setData(Supplier<AttachmentType<T>> type, T data) {
        return setData(type.get(), data);
    }

    /** The values that have a codec, keyed by their type's registry id; null when there are none. */
    public final CompoundTag serializeAttachments(HolderLookup.Provider provider) {
        if (attachments == null || attachments.isEmpty()) return null;
        DynamicOps<Tag> ops = provider.createSerializationContext(NbtOps.INSTANCE);
        CompoundTag out = new CompoundTag();
        for (Map.Entry<AttachmentType<?>, Object> e : attachments.entrySet()) {
            ResourceLocation id = NeoForgeRegistries.ATTACHMENT_TYPES.getKey(e.getKey());
            if (id == null || e.getKey().codec() == null) continue;
            encode(e.getKey(), e.getValue(), ops).ifPresent(tag -> out.put(id.toString(), tag));
        }
        return out;
    }

    /** Reads values written by serializeAttachments; unknown or unreadable entries are skipped with a warning. */
    public final void deserializeAttachments(HolderLookup.Provider provider, CompoundTag tag) {
        DynamicOps<Tag> ops = provider.createSerializationContext(NbtOps.INSTANCE);
        for (String key : tag.getAllKeys()) {
            ResourceLocation id = ResourceLocation.tryParse(key);
            AttachmentType<?> type = id == null ? null : NeoForgeRegistries.ATTACHMENT_TYPES.get(id);
            if (type == null || type.codec() == null) {
                LOGGER.warn("Unknown or unsaved attachment type {}, skipped", key);
                continue;
            }
            decodeInto(type, tag.get(key), ops);
        }
    }

    /**
     * Copies the attachments of an old holder (a player before respawn) into this one: all of them when
     * {@code isDeath} is false, only the copyOnDeath ones after a death. Values are copied through their codec.
     */
    public final void copyAttachmentsFrom(AttachmentHolder from, HolderLookup.Provider provider, boolean isDeath) {
        if (from.attachments == null) return;
        DynamicOps<Tag> ops = provider.createSerializationContext(NbtOps.INSTANCE);
        for (Map.Entry<AttachmentType<?>, Object> e : from.attachments.entrySet()) {
            AttachmentType<?> type = e.getKey();
            if (isDeath && !type.copyOnDeath()) continue;
            if (type.codec() == null) {
                map().put(type, e.getValue());
                continue;
            }
            encode(type, e.getValue(), ops).ifPresent(t -> decodeInto(type, t, ops));
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> java.util.Optional<Tag> encode(AttachmentType<T> type, Object value, DynamicOps<Tag> ops) {
        return type.codec().encodeStart(ops, (T) value)
                .resultOrPartial(err -> LOGGER.warn("Cannot save attachment {}: {}", type, err));
    }

    private <T> void decodeInto(AttachmentType<T> type, Tag tag, DynamicOps<Tag> ops) {
        type.codec().parse(ops, tag)
                .resultOrPartial(err -> LOGGER.warn("Cannot read attachment {}: {}", type, err))
                .ifPresent(v -> map().put(type, v));
    }
}
