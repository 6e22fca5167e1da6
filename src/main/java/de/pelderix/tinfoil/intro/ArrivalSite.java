/*
 * Holds two block positions, where the ship came down and the wake-up point, as saved data on the
 * overworld under one key. get loads them from the stored tag or makes an empty instance. Both
 * start null, and a null one is not written, so it reads back as null. Callers change them only
 * through set, which marks the data for saving.
 */
package de.pelderix.tinfoil.intro;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Where the ship came down and the wake-up point, saved with the overworld.
 */
public final class ArrivalSite extends SavedData {
    private BlockPos pos;
    private BlockPos wake;

    public static ArrivalSite get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(ArrivalSite::new, (tag, lookup) -> {
                    ArrivalSite a = new ArrivalSite();
                    // Each position is packed into a single long with BlockPos.asLong and unpacked
                    // with BlockPos.of.
                    if (tag.contains("pos")) a.pos = BlockPos.of(tag.getLong("pos"));
                    if (tag.contains("wake")) a.wake = BlockPos.of(tag.getLong("wake"));
                    return a;
                }),
                "tinfoil_arrival_site");
    }

    public BlockPos pos() { return pos; }
    public BlockPos wake() { return wake; }

    public void set(BlockPos p, BlockPos w) {
        pos = p;
        wake = w;
        // Without setDirty the new positions would not be written when the world saves.
        setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        if (pos != null) tag.putLong("pos", pos.asLong());
        if (wake != null) tag.putLong("wake", wake.asLong());
        return tag;
    }
}
