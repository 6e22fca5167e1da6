package de.pelderix.tinfoil.relic;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/// What a relic holds. No live ItemStack here, stacks are opened from `data` on discovery
///
/// `data` is the old world's stack compound, stored as the real nbt subtree
public record RelicOrigin(String id, String state, CompoundTag data, int dataVersion) {

    /// data version of 1.20.1 - the default when a save has no data_version field
    public static final int DATA_VERSION_1_20_1 = 3465;

    /**
     * Only id is required. Missing fields default to empty state, an empty compound, and the
     * 1.20.1 data version.
     */
    public static final Codec<RelicOrigin> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("id").forGetter(RelicOrigin::id),
            Codec.STRING.optionalFieldOf("state", "").forGetter(RelicOrigin::state),
            CompoundTag.CODEC.optionalFieldOf("data", new CompoundTag()).forGetter(RelicOrigin::data),
            Codec.INT.optionalFieldOf("data_version", DATA_VERSION_1_20_1).forGetter(RelicOrigin::dataVersion)
    ).apply(i, RelicOrigin::new));

    /**
     * Field order here fixes the network layout. Both sides must use the same order.
     */
    public static final StreamCodec<ByteBuf, RelicOrigin> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, RelicOrigin::id,
            ByteBufCodecs.STRING_UTF8, RelicOrigin::state,
            ByteBufCodecs.COMPOUND_TAG, RelicOrigin::data,
            ByteBufCodecs.VAR_INT, RelicOrigin::dataVersion,
            RelicOrigin::new
    );

    public static final String KEY = "tinfoil_origin";

    /**
     * Copies data so the record never shares a tag with the caller. data() returns this held copy
     * itself, so changes to it change the record. A null data throws.
     */
    public RelicOrigin {
        data = data.copy();
    }
}
