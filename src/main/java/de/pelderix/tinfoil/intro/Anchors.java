package de.pelderix.tinfoil.intro;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.datafixers.util.Pair;

import de.pelderix.tinfoil.Tinfoil;
import de.pelderix.tinfoil.config.TinfoilConfig;
import de.pelderix.tinfoil.mystery.Mystery;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;

/** Where an intro shot looks, resolved against the running world. */
public final class Anchors {
    private Anchors() {}

    /** How far an anchor is allowed to hunt for its structure. */
    static final int STRUCTURE_RADIUS = 32;

    /**
     * The point a shot looks at, relative to which its keys are placed.
     * Empty when there is nothing to look at.
     */
    public static Optional<Vec3> resolve(ServerLevel level, ServerPlayer player, IntroDef.Anchor anchor) {
        // The world origin, so a WORLD shot's keys stay in absolute coordinates.
        return switch (anchor.kind()) {
            case WORLD -> Optional.of(Vec3.ZERO);
            case SPAWN -> Optional.of(Vec3.atBottomCenterOf(level.getSharedSpawnPos()));
            // Only CRASH_SITE falls back here. A missing MURAL comes back empty and the caller
            // decides.
            case CRASH_SITE -> Optional.ofNullable(ArrivalSite.get(level.getServer()).pos())
                    .map(Vec3::atBottomCenterOf)
                    // No crash site recorded; fall back to spawn.
                    .or(() -> Optional.<Vec3>of(Vec3.atBottomCenterOf(level.getSharedSpawnPos())));
            // The mural uses the block centre (y + 0.5), while spawn and crash site use the bottom
            // centre.
            case MURAL -> Optional.ofNullable(Mystery.MuralData.get(level.getServer()).pos())
                    .map(Vec3::atCenterOf);
            case MASK -> mask(level, anchor.value());
            case STRUCTURE -> structure(level, anchor.value());
        };
    }

    /** The centre chunk of a cloud mask, resolved to the surface it sits on. */
    static Optional<Vec3> mask(ServerLevel level, String name) {
        // Masks are read from tinfoil/masks/<name>.json under the world folder. A missing file
        // means empty, with no warning.
        Path file = level.getServer().getWorldPath(LevelResource.ROOT)
                .resolve("tinfoil/masks/" + name + ".json");
        if (!Files.isRegularFile(file)) return Optional.empty();
        try {
            JsonObject json = new Gson().fromJson(Files.readString(file), JsonObject.class);
            JsonArray chunks = json.getAsJsonArray("chunks");
            // A missing "chunks" key yields null from Gson, so it is treated the same as an empty
            // list.
            if (chunks == null || chunks.isEmpty()) return Optional.empty();
            double sx = 0, sz = 0;
            // Each entry is a [chunkX, chunkZ] pair. A malformed entry throws and ends up in the
            // catch below.
            for (JsonElement c : chunks) { sx += c.getAsJsonArray().get(0).getAsInt(); sz += c.getAsJsonArray().get(1).getAsInt(); }
            // The mean chunk index becomes the centre block of that chunk. For example, chunks
            // (0,0) and (2,0) give 1 * 16 + 8 = x 24. The point can fall in a chunk the mask
            // doesn't list.
            int cx = (int) Math.round(sx / chunks.size() * 16 + 8);
            int cz = (int) Math.round(sz / chunks.size() * 16 + 8);
            return Optional.of(surface(level, cx, cz));
        } catch (Exception e) {
            Tinfoil.LOGGER.warn("Intro anchor: can't read mask {}", file, e);
            return Optional.empty();
        }
    }

    /** The nearest such structure to spawn. */
    static Optional<Vec3> structure(ServerLevel level, String id) {
        return structureNear(level, id, level.getSharedSpawnPos());
    }

    /**
     * The nearest such structure to a position, at the chunk's middle lifted to
     * the highest surface within 8 blocks. Empty when that stays below sea
     * level + 12.
     */
    public static Optional<Vec3> structureNear(ServerLevel level, String id, BlockPos from) {
        ResourceLocation rl = ResourceLocation.tryParse(id);
        if (rl == null) return Optional.empty();
        // With islands turned off in the config, the island structure is reported absent without
        // searching.
        if (rl.equals(de.pelderix.tinfoil.Tinfoil.id("ancient_island"))
                && !de.pelderix.tinfoil.config.TinfoilConfig.ISLANDS.get())
            return Optional.empty(); // no island to visit, so don't pretend there is one
        var registry = level.registryAccess().registryOrThrow(Registries.STRUCTURE);
        Optional<Holder.Reference<Structure>> holder =
                registry.getHolder(ResourceKey.create(Registries.STRUCTURE, rl));
        if (holder.isEmpty()) return Optional.empty();

        Pair<BlockPos, Holder<Structure>> found = level.getChunkSource().getGenerator()
                .findNearestMapStructure(level, HolderSet.direct(holder.get()), from, STRUCTURE_RADIUS, false);
        if (found == null) return Optional.empty();

        ChunkPos chunk = new ChunkPos(found.getFirst());
        BlockPos p = new BlockPos(chunk.getMiddleBlockX(), 0, chunk.getMiddleBlockZ());
        Vec3 top = surface(level, p.getX(), p.getZ());
        // Scans the 17 by 17 columns around the chunk middle. Each one loads its chunk through
        // surface().
        for (int dx = -8; dx <= 8; dx++)
            for (int dz = -8; dz <= 8; dz++) {
                Vec3 s = surface(level, p.getX() + dx, p.getZ() + dz);
                // Only the height is taken from the tallest column. x and z stay at the chunk
                // middle.
                if (s.y > top.y) top = new Vec3(p.getX() + .5, s.y, p.getZ() + .5);
            }
        // Too low to be the structure: treat it as not generated here.
        if (top.y < level.getSeaLevel() + 12) {
            Tinfoil.LOGGER.info("Intro anchor {}: {} is only at y {}, no structure there; skipped",
                    id, p.toShortString(), (int) top.y);
            return Optional.empty();
        }
        return Optional.of(top);
    }

    /** Top of the world surface at a column, loading its chunk first. */
    public static Vec3 surface(ServerLevel level, int x, int z) {
        // Forces the chunk to load (and generate if needed) so the heightmap holds real terrain.
        level.getChunk(x >> 4, z >> 4);
        // WORLD_SURFACE counts any non-air block, so water and leaves raise the result.
        int y = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
        return new Vec3(x + .5, y, z + .5);
    }

    /** Is this player in the config's founders list? Matched by name. */
    public static boolean isFounder(ServerPlayer player) {
        String name = player.getGameProfile().getName();
        // Matching is by profile name and ignores case, so a renamed account stops matching.
        return TinfoilConfig.FOUNDERS.get().stream().anyMatch(name::equalsIgnoreCase);
    }

    /**
     * Resolve a playlist: anchors become points and keys are offset to them.
     * Shots whose anchor has nothing to look at drop out (or look at spawn,
     * when they say so).
     */
    public static ResolvedIntro resolveIntro(ServerLevel level, ServerPlayer player,
                                             ResourceLocation id, IntroDef def) {
        return resolveIntro(level, player, id, def, false);
    }

    /** Same; {@code others} picks each shot's other caption where it has one. */
    public static ResolvedIntro resolveIntro(ServerLevel level, ServerPlayer player,
                                             ResourceLocation id, IntroDef def, boolean others) {
        boolean founder = isFounder(player);
        List<ResolvedIntro.Shot> shots = new ArrayList<>();
        for (IntroDef.Shot shot : def.shots()) {
            Optional<Vec3> at = resolve(level, player, shot.anchor());
            // SPAWN is only tried after the shot's own anchor failed, and only when the shot opts
            // in.
            if (at.isEmpty() && shot.fallback() == IntroDef.Fallback.SPAWN)
                at = resolve(level, player, IntroDef.Anchor.SPAWN);
            if (at.isEmpty()) {
                Tinfoil.LOGGER.info("Intro {}: anchor {} not found, shot skipped", id, shot.anchor());
                continue;
            }
            Vec3 origin = at.get();
            Tinfoil.LOGGER.info("Intro {}: anchor {} at {} {} {}",
                    id, shot.anchor().kind(), (int) origin.x, (int) origin.y, (int) origin.z);
            // The founder caption wins. Next comes the other caption when others is set, then the
            // plain caption, else null.
            String caption = founder && shot.founderCaption().isPresent()
                    ? shot.founderCaption().get()
                    : others && shot.anotherCaption().isPresent()
                            ? shot.anotherCaption().get()
                    : shot.caption().orElse(null);
            shots.add(new ResolvedIntro.Shot(
                    shot.keys().stream().map(k -> k.offset(origin.x, origin.y, origin.z)).toList(),
                    caption, shot.sound().orElse(null), shot.events()));
        }
        // The end point always falls back to spawn, whatever any shot's fallback says.
        Vec3 end = resolve(level, player, def.end())
                .orElseGet(() -> Vec3.atBottomCenterOf(level.getSharedSpawnPos()));
        return new ResolvedIntro(id, def.letterbox(), def.fade(), shots, end, founder);
    }
}
