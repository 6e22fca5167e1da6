// Stand-in for Minecraft's ChunkMap: a level's chunk storage on disk, one compressed NBT file per chunk (chunks/c.X.Z.dat).
package net.minecraft.server.level;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;

public class ChunkMap {
    private final Path folder;

    ChunkMap(Path folder) {
        this.folder = folder;
    }

    private Path file(ChunkPos pos) {
        return folder.resolve("c." + pos.x + "." + pos.z + ".dat");
    }

    /** The chunk's saved tag, if it was ever saved. */
    public CompletableFuture<Optional<CompoundTag>> read(ChunkPos pos) {
        try {
            return CompletableFuture.completedFuture(readNow(pos));
        } catch (UncheckedIOException e) {
            return CompletableFuture.failedFuture(e);
        }
    }

    Optional<CompoundTag> readNow(ChunkPos pos) {
        Path f = file(pos);
        if (!Files.isRegularFile(f)) return Optional.empty();
        try {
            return Optional.of(NbtIo.readCompressed(f, NbtAccounter.unlimitedHeap()));
        } catch (IOException e) {
            throw new UncheckedIOException("could not read chunk " + f, e);
        }
    }

    boolean exists(ChunkPos pos) {
        return Files.isRegularFile(file(pos));
    }

    void write(ChunkPos pos, CompoundTag tag) {
        try {
            Files.createDirectories(folder);
            Path tmp = folder.resolve("c." + pos.x + "." + pos.z + ".tmp");
            NbtIo.writeCompressed(tag, tmp);
            Files.move(tmp, file(pos), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException("could not write chunk " + pos, e);
        }
    }

    /** Clients would get the chunks' new biomes; the stand-in has no network, so nothing is sent. */
    public void resendBiomesForChunks(List<ChunkAccess> chunks) {
    }
}
