/*
 * Discovers Ley Falls sites and builds them, with progress kept in overworld saved data. On chunk
 * load, onChunkLoad looks for LeyFallsPiece markers in the structure start and queues new sites in
 * a static in-memory deque. The tick method polls one site every 20 ticks, marks it started in
 * Data and calls build. build raises or reuses the citadel and starts a lived fold job. When that
 * job completes, finish paints the biome and marks the site done; the last callback passed to
 * startLived removes the started mark so that the site can be queued again.
 */
package de.pelderix.tinfoil.falls;

import de.pelderix.tinfoil.Tinfoil;
import de.pelderix.tinfoil.fold.FoldArea;
import de.pelderix.tinfoil.fold.FoldJob;
import de.pelderix.tinfoil.fold.FoldJobs;
import de.pelderix.tinfoil.logic.fold.FoldPlanner;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.BiPredicate;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.QuartPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.neoforge.event.level.ChunkEvent;

/** Finds Ley Falls structure sites as overworld chunks load and builds them one at a
 time from the server tick. */
public final class LeyFallsSites {

    private LeyFallsSites() {}

    /**
     * Looked up in the structure registry on every chunk load; if the key is missing, nothing is
     * queued.
     */
    public static final ResourceKey<Structure> STRUCTURE =
            ResourceKey.create(Registries.STRUCTURE,
                    Tinfoil.id("ley_falls"));
    /**
     * Painted by fillBiome; if the key is missing, no chunk is changed.
     */
    public static final ResourceKey<Biome> BIOME =
            ResourceKey.create(Registries.BIOME,
                    Tinfoil.id("ley_falls"));

    record Site(BlockPos center, int radius, long seed) {}

    /**
     * This queue is not saved, and stop clears it. A site left unstarted in the queue is found
     * again when its chunk loads next.
     */
    static final Deque<Site> QUEUE = new ArrayDeque<>();

    /** Per-site progress: which sites were started, which are done, and the height each
     citadel was built at. */
    public static final class Data extends SavedData {
        /**
         * Site keys from key(), added when tick starts a site.
         */
        final LongOpenHashSet started = new LongOpenHashSet();
        /**
         * Site keys added by finish; a key in started but not in done counts as in progress.
         */
        final LongOpenHashSet done = new LongOpenHashSet();
        /** Site key to the surface y the citadel was raised at, so a rebuild finds the
         same columns again. */
        final Long2IntOpenHashMap built = new Long2IntOpenHashMap();

        static Data get(MinecraftServer server) {
            // Stored on the overworld's data storage under "tinfoil_ley_falls", whichever level
            // asks for it.
            return server.overworld().getDataStorage().computeIfAbsent(new SavedData.Factory<Data>(
                    Data::new, (tag, regs) -> {
                var data = new Data();
                for (long key : tag.getLongArray("started")) {
                    data.started.add(key);
                }
                for (long key : tag.getLongArray("done")) {
                    data.done.add(key);
                }
                long[] keys = tag.getLongArray("built");
                int[] ys = tag.getIntArray("built_y");
                // "built" and "built_y" are parallel arrays. Reading only up to the shorter length
                // ignores any unpaired tail.
                for (int i = 0; i < Math.min(keys.length, ys.length); i++) {
                    data.built.put(keys[i], ys[i]);
                }
                return data;
            }), "tinfoil_ley_falls");
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            tag.put("started", new LongArrayTag(started.toLongArray()));
            tag.put("done", new LongArrayTag(done.toLongArray()));
            long[] keys = built.keySet().toLongArray();
            int[] ys = new int[keys.length];
            // The y values are filled in the order of the keys array, so the two saved arrays stay
            // paired index by index.
            for (int i = 0; i < keys.length; i++) {
                ys[i] = built.get(keys[i]);
            }
            tag.put("built", new LongArrayTag(keys));
            tag.putIntArray("built_y", ys);
            return tag;
        }
    }

    /** Queue Ley Falls sites found in loaded overworld chunks that are neither started
     nor already queued. */
    public static void onChunkLoad(ChunkEvent.Load event) {
        // Only full server chunks in the overworld are considered.
        if (!(event.getLevel() instanceof ServerLevel level)
                || level.dimension() != Level.OVERWORLD
                || !(event.getChunk() instanceof LevelChunk lc)) {
            return;
        }
        var structure = level.registryAccess()
                .registryOrThrow(Registries.STRUCTURE)
                .get(STRUCTURE);
        if (structure == null) {
            return;
        }
        // A null or invalid start means this chunk holds no Ley Falls start.
        StructureStart start = lc.getStartForStructure(structure);
        if (start == null || !start.isValid()) {
            return;
        }
        for (StructurePiece piece : start.getPieces()) {
            if (piece instanceof LeyFallsPiece fp) {
                var data = Data.get(level.getServer());
                // Sites are deduplicated by column key, against both the saved started set and the
                // current queue. The queue check is a linear scan.
                if (!data.started.contains(key(fp.center))
                        && QUEUE.stream().noneMatch(q -> key(q.center) == key(fp.center))) {
                    QUEUE.add(new Site(fp.center, fp.radius, fp.seed));
                }
            }
        }
    }

    public static void stop(MinecraftServer server) {
        QUEUE.clear();
    }

    /** Start at most one queued site every second. */
    public static void tick(MinecraftServer server) {
        // Runs only on ticks divisible by 20. For example, tick 40 proceeds and tick 41 returns.
        if (QUEUE.isEmpty() || server.getTickCount() % 20 != 0) {
            return;
        }
        Site site = QUEUE.poll();
        var data = Data.get(server);
        // A site started after it was queued is dropped here, and that uses up this second's slot.
        if (data.started.contains(key(site.center))) {
            return;
        }
        // The site is marked started and saved before building begins, so a later chunk load will
        // not queue it again.
        data.started.add(key(site.center));
        data.setDirty();
        ServerLevel level = server.overworld();
        build(level, site.center, site.radius, site.seed, msg -> Tinfoil.LOGGER.info(msg.getString()));
    }

    static long key(BlockPos center) {
        // Y is set to 0, so two centres in the same column share a key. For example, (100,70,-20)
        // and (100,12,-20) both map to asLong(100,0,-20).
        return BlockPos.asLong(center.getX(), 0, center.getZ());
    }

    static String name(BlockPos center) {
        // For example, a centre of (100,64,-20) gives "ley_falls_100_-20", the name given to the
        // fold job.
        return "ley_falls_" + center.getX() + "_" + center.getZ();
    }

    /** Begin, or resume, a Ley Falls: the citadel is built once (a resume reuses its
     recorded height), then a lived fold job shapes the falls around it. */
    public static void build(ServerLevel level, BlockPos center, int radius, long seed,
                             Consumer<Component> report) {
        var data = Data.get(level.getServer());
        Citadel citadel;
        var key = key(center);
        // On resume the citadel is not built again; it is rebuilt in memory at the recorded y so
        // that the area matches the one used before.
        if (data.built.containsKey(key)) {
            citadel = new Citadel(level, new BlockPos(center.getX(), data.built.get(key),
                    center.getZ()), radius, seed);
            report.accept(Component.literal("Ley Falls: shaping the falls around the citadel at "
                    + citadel.center.toShortString() + " again."));
        } else {
            // First run: topFor picks the y and the citadel is built. The y is recorded before the
            // fold job starts, so any later resume reuses it.
            citadel = citadel(level, center, radius, seed);
            citadel.build();
            data.built.put(key, citadel.center.getY());
            data.setDirty();
            report.accept(Component.literal("Ley Falls: the citadel stands at " + citadel.center.toShortString()
                    + "; the falls are being shaped around it."));
        }
        var area = citadel.area();
        FoldJobs.startLived(level, area, name(center), report,
                job -> finish(level, citadel, area, job, report),
                // forget the start so the site can be queued again
                () -> {
                    var d = Data.get(level.getServer());
                    d.started.remove(key);
                    d.setDirty();
                });
    }

    /** Builds a Ley Falls immediately, running the fold job at once. */
    public static Citadel buildNow(ServerLevel level, BlockPos center, int radius, long seed, int band) {
        // Uses the given centre as is, without topFor, and never touches started or built. Only
        // finish records the site as done.
        var citadel = new Citadel(level, center, radius, seed);
        citadel.build();
        FoldJobs.runNow(level, citadel.area(band), name(center),
                msg -> {}, job -> finish(level, citadel, citadel.area(band), job, msg -> {}));
        return citadel;
    }

    /** Places the citadel at the height Citadel.topFor picks for this site. */
    static Citadel citadel(ServerLevel level, BlockPos center, int radius, long seed) {
        int y = Citadel.topFor(level, center.getX(), center.getZ(), radius);
        return new Citadel(level, new BlockPos(center.getX(), y, center.getZ()), radius, seed);
    }

    static void finish(ServerLevel level, Citadel c, FoldArea a, FoldJob job,
                       Consumer<Component> report) {
        // The biome covers the masked area plus the plan's seams and shore band.
        var plan = job.plan();
        // The test gets world x and z and converts them to coordinates local to the area.
        int chunks = fillBiome(level, a, (x, z) -> {
            int lx = x - a.x0(), lz = z - a.z0();
            // Positions outside the area's rectangle never get the biome, even inside a touched
            // chunk.
            if (lx < 0 || lz < 0 || lx >= a.w() || lz >= a.h()) {
                return false;
            }
            // The mask is row-major with width w. For example, with w=64, lx=3 and lz=2, the index
            // is 2*64+3=131. With no plan, only the mask counts.
            return a.mask()[lz * a.w() + lx]
                    || (plan != null && (plan.seam(lx, lz)
                            || plan.zone(lx, lz) == FoldPlanner.Zone.SHORE));
        });
        var data = Data.get(level.getServer());
        data.done.add(key(c.center));
        data.setDirty();
        report.accept(Component.literal("Ley Falls at " + c.center.toShortString()
                + " is done (" + chunks + " chunks of Ley Falls biome)."));
    }

    /** Sets the Ley Falls biome at every position in the area's chunks that passes the
     predicate, resends the changed chunks and returns how many there were. */
    static int fillBiome(ServerLevel level, FoldArea a, BiPredicate<Integer, Integer> in) {
        Registry<Biome> reg = level.registryAccess().registryOrThrow(Registries.BIOME);
        Holder<Biome> holder = reg.getHolder(BIOME).orElse(null);
        if (holder == null) {
            return 0;
        }
        List<ChunkAccess> changed = new ArrayList<>();
        // floorDiv maps block bounds to chunk indices, negatives included. For example, x0=-5 and
        // w=40 cover blocks -5..34, so cx runs from -1 to 2.
        for (int cz = Math.floorDiv(a.z0(), 16); cz <= Math.floorDiv(a.z0() + a.h() - 1, 16); cz++) {
            for (int cx = Math.floorDiv(a.x0(), 16); cx <= Math.floorDiv(a.x0() + a.w() - 1, 16); cx++) {
                LevelChunk chunk = level.getChunk(cx, cz);
                // A one-element array lets the resolver lambda record whether any cell took the
                // biome.
                boolean[] any = {false};
                chunk.fillBiomesFromNoise((qx, qy, qz, sampler) -> {
                    // Biome cells are 4 blocks wide, so each cell is tested at its centre block.
                    // For example, qx=25 gives 100+2=102. The test ignores qy, so a whole column
                    // either takes the biome or keeps its old one.
                    if (in.test(QuartPos.toBlock(qx) + 2, QuartPos.toBlock(qz) + 2)) {
                        any[0] = true;
                        return holder;
                    }
                    // Cells that fail the test keep the chunk's current biome, so the refill
                    // changes only the cells that match.
                    return chunk.getNoiseBiome(qx, qy, qz);
                }, level.getChunkSource().randomState().sampler());
                // Only chunks that actually changed are marked unsaved, resent and counted.
                if (any[0]) {
                    chunk.setUnsaved(true);
                    changed.add(chunk);
                }
            }
        }
        // Sends the new biomes of the changed chunks to clients.
        level.getChunkSource().chunkMap.resendBiomesForChunks(changed);
        return changed.size();
    }

    /** True while a site is queued or a fold job is running. */
    public static boolean busy() {
        // True while the queue holds a site or while FoldJobs reports any status other than
        // "idle".
        return !QUEUE.isEmpty() || !FoldJobs.status().equals("idle");
    }

    public static String status(MinecraftServer server) {
        var data = Data.get(server);
        // "In progress" counts the started keys that are not in done.
        return "Ley Falls: " + data.done.size() + " built, "
                + data.started.longStream().filter(k -> !data.done.contains(k)).count() + " in progress, "
                + QUEUE.size() + " queued";
    }
}
