package de.pelderix.tinfoil.fold;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.storage.LevelResource;

/**
 * The square a fold works on: world columns [x0, x0 + w) × [z0, z0 + h), row-major at
 * {@code gz * w + gx}. {@code mask} marks the kept columns and is written into by the job, so every
 * load and window makes a fresh one. {@code fade} blends the plan back into the ground over that
 * many blocks at the square's border; {@code margin}, when not null, marks the masked columns that
 * were not built and may be worn away.
 */
public record FoldArea(String dimension, int x0, int z0, int w, int h,
                       boolean[] mask, int band, int fade, boolean[] margin) {

    /** A window's cut edges blend back into the ground over this many blocks. */
    static final int WINDOW_FADE = 16;

    /** An area without fade and margin. */
    public FoldArea(String dimension, int x0, int z0, int w, int h, boolean[] mask, int band) {
        this(dimension, x0, z0, w, h, mask, band, 0, null);
    }

    static Path masks(MinecraftServer server) {
        return server.getWorldPath(LevelResource.ROOT).resolve("tinfoil").resolve("masks");
    }

    /** The masks in &lt;world>/tinfoil/masks, sorted, without ".json". */
    public static List<String> names(MinecraftServer server) {
        Path dir = masks(server);
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> files = Files.list(dir)) {
            return files.map(f -> f.getFileName().toString()).filter(n -> n.endsWith(".json"))
                    .map(n -> n.substring(0, n.length() - 5)).sorted().toList();
        } catch (IOException e) {
            return List.of();
        }
    }

    /**
     * Reads &lt;world>/tinfoil/masks/&lt;name>.json: {@code {"chunks": [[cx, cz], ...]}}, with an
     * optional {@code "margin"} list of the same form and an optional {@code "dimension"}. Without
     * one, a name such as {@code minecraft__the_nether} tells the dimension, else it is the
     * overworld. The square is the chunks' bounds padded by {@code band} on every side.
     */
    public static FoldArea load(MinecraftServer server, String name, int band) throws IOException {
        JsonObject json = new Gson().fromJson(Files.readString(masks(server).resolve(name + ".json")),
                JsonObject.class);
        Set<Long> chunks = chunks(json.getAsJsonArray("chunks"));
        if (chunks.isEmpty()) throw new IOException("the mask " + name + " lists no chunks");
        int minX = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
        for (long c : chunks) {
            minX = Math.min(minX, ChunkPos.getX(c)); maxX = Math.max(maxX, ChunkPos.getX(c));
            minZ = Math.min(minZ, ChunkPos.getZ(c)); maxZ = Math.max(maxZ, ChunkPos.getZ(c));
        }
        int x0 = minX * 16 - band, z0 = minZ * 16 - band;
        int w = (maxX - minX + 1) * 16 + 2 * band, h = (maxZ - minZ + 1) * 16 + 2 * band;
        Set<Long> margin = json.has("margin") ? chunks(json.getAsJsonArray("margin")) : null;
        boolean[] mask = new boolean[w * h];
        boolean[] marginMask = margin == null ? null : new boolean[w * h];
        for (int gz = 0; gz < h; gz++)
            for (int gx = 0; gx < w; gx++) {
                long c = ChunkPos.asLong((x0 + gx) >> 4, (z0 + gz) >> 4);
                mask[gz * w + gx] = chunks.contains(c);
                if (marginMask != null) marginMask[gz * w + gx] = mask[gz * w + gx] && margin.contains(c);
            }
        String dimension = json.has("dimension") ? json.get("dimension").getAsString()
                : name.contains("__") ? name.replaceFirst("__", ":") : "minecraft:overworld";
        return new FoldArea(dimension, x0, z0, w, h, mask, band, 0, marginMask);
    }

    private static Set<Long> chunks(JsonArray list) {
        Set<Long> out = new HashSet<>();
        if (list != null)
            for (JsonElement c : list)
                out.add(ChunkPos.asLong(c.getAsJsonArray().get(0).getAsInt(), c.getAsJsonArray().get(1).getAsInt()));
        return out;
    }

    /**
     * The size × size square whose north-west corner is world (x, z), clipped to this area, with
     * copies of its mask and margin and a fade on its cut edges.
     */
    public FoldArea window(int x, int z, int size) {
        int gx0 = Math.max(0, x - x0), gz0 = Math.max(0, z - z0);
        int cw = Math.max(0, Math.min(size - (gx0 - (x - x0)), w - gx0));
        int ch = Math.max(0, Math.min(size - (gz0 - (z - z0)), h - gz0));
        boolean[] m = new boolean[cw * ch];
        boolean[] mg = margin == null ? null : new boolean[cw * ch];
        for (int gz = 0; gz < ch; gz++)
            for (int gx = 0; gx < cw; gx++) {
                int i = (gz0 + gz) * w + gx0 + gx;
                m[gz * cw + gx] = mask[i];
                if (mg != null) mg[gz * cw + gx] = margin[i];
            }
        return new FoldArea(dimension, x0 + gx0, z0 + gz0, cw, ch, m, band, WINDOW_FADE, mg);
    }
}
