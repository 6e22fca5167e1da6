/*
 * Driven by the server tick. Every tick it advances active flybys, and every 200 ticks it may
 * start night flybys, give static to hatless players near the recorded satellite, and, once per
 * in-game day around dawn, stamp crop circles near players. Flybys live only in a static in-memory
 * list and are drawn with particles sent only to their own player. The satellite position persists
 * per level through SatelliteData. Both placement methods build a ruin model, plan it against a
 * scheme from StatueSchemes.RUINS, and place it through StatuePlacer.
 */
package de.pelderix.tinfoil.anomaly;

import de.pelderix.tinfoil.Tinfoil;
import de.pelderix.tinfoil.command.RuinCommands;
import de.pelderix.tinfoil.config.TinfoilConfig;
import de.pelderix.tinfoil.logic.ruin.RuinBuilder;
import de.pelderix.tinfoil.registry.HatRegistry;
import de.pelderix.tinfoil.ruin.RuinPlacer;
import de.pelderix.tinfoil.statue.StatuePlacer;
import de.pelderix.tinfoil.statue.StatueSchemes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;

// Ambient anomalies: night-time flybys, crop circles and the black satellite,
// whose surroundings give players without a hat signal static.
public final class Anomalies {
    private Anomalies() {}

    /**
     * One pass for one player. tick runs from 0 to LENGTH, so 121 frames are drawn and the last
     * frame lands exactly on to.
     */
    public static final class Flyby {
        final ServerPlayer player; final Vec3 from, to; int tick;
        static final int LENGTH = 120; // 6s
        Flyby(ServerPlayer p, Vec3 a, Vec3 b) { player = p; from = a; to = b; }
    }

    /**
     * In-memory only, so passes in progress are lost when the server stops.
     */
    private static final List<Flyby> FLYBYS = new ArrayList<>();
    /**
     * -1 means no dawn has been handled yet, so the first dawn window after a start or stop can
     * roll crop circles.
     */
    private static long lastDay = -1;

    public static void stop() { lastDay = -1; }

    public static void tick(MinecraftServer server) {
        // Checked before the cadence return so that flyby motion updates every tick.
        if (!FLYBYS.isEmpty()) advanceFlybys();
        if (server.getTickCount() % 200 != 0) return;      // 10s cadence
        ServerLevel overworld = server.overworld();
        // For example, a day time of 50500 gives day 2 and time of day 2500.
        long day = overworld.getDayTime() / 24000L;
        long time = overworld.getDayTime() % 24000L;
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            // Each qualifying player is rolled once per check during the 8000-tick night window,
            // which gives about 40 rolls a night.
            if (TinfoilConfig.FLYBYS.get() && p.level().dimension() == Level.OVERWORLD
                    && time > 14_000 && time < 22_000
                    && p.getRandom().nextDouble() < TinfoilConfig.FLYBY_CHANCE.get()) {
                startFlyby(p);
            }
            // Uses the satellite recorded in the player's own level. The 240-tick effect outlasts
            // the 200-tick cadence, so static stays continuous while the player is in range.
            if (p.level() instanceof ServerLevel l
                    && SatelliteData.get(l).near(p.blockPosition(), 48)
                    && !HatRegistry.wearsHat(p)) {
                p.addEffect(new MobEffectInstance(HatRegistry.signalStatic(), 240, 0, true, true));
            }
        }
        // The 1000-tick dawn window holds about five checks. Setting lastDay before rolling limits
        // circles to the first check of each day.
        if (TinfoilConfig.CROP_CIRCLES.get()
                && day != lastDay && time >= 0 && time < 1000) {
            lastDay = day;
            // Rolled per player, near that player's position.
            for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                if (p.level() instanceof ServerLevel l && l.dimension() == Level.OVERWORLD
                        && p.getRandom().nextDouble() < TinfoilConfig.CROP_CIRCLE_CHANCE.get()) {
                    cropCircleNear(l, p.blockPosition(), p.getRandom().nextLong());
                }
            }
        }
    }

    public static void startFlyby(ServerPlayer p) {
        // Starts 160 blocks out on a random bearing and ends at the opposite point, so the path
        // crosses above where the player stood. The height is 40 to 64 blocks above the player and
        // climbs 10 more over the pass.
        double angle = p.getRandom().nextDouble() * Math.PI * 2;
        double height = p.getY() + 40 + p.getRandom().nextInt(25);
        Vec3 c = p.position();
        Vec3 from = new Vec3(c.x + Math.cos(angle) * 160, height, c.z + Math.sin(angle) * 160);
        Vec3 to = new Vec3(c.x - Math.cos(angle) * 160, height + 10, c.z - Math.sin(angle) * 160);
        FLYBYS.add(new Flyby(p, from, to));
        if (!HatRegistry.wearsHat(p)) {
            // Players without a hat pick up static.
            p.addEffect(new MobEffectInstance(HatRegistry.signalStatic(), 200, 0, true, true));
        }
    }

    static void advanceFlybys() {
        Iterator<Flyby> it = FLYBYS.iterator();
        while (it.hasNext()) {
            Flyby f = it.next();
            // Drops passes whose player has been removed or is no longer in a server level.
            if (f.player.isRemoved() || !(f.player.level() instanceof ServerLevel level)) {
                it.remove(); continue;
            }
            // Tracing the easing: s reaches 0.48 at tick 54, creeps to 0.52 by tick 72, then rises
            // quadratically to 1 at tick 120. At tick 60, t is 0.5 and s is about 0.493.
            double t = (double) f.tick / Flyby.LENGTH;
            // Steady approach, brief hover overhead, accelerating departure.
            double s = t < 0.45 ? (t / 0.45) * 0.48
                    : t < 0.60 ? 0.48 + ((t - 0.45) / 0.15) * 0.04
                    : 0.52 + Math.pow((t - 0.6) / 0.4, 2) * 0.48;
            Vec3 p = f.from.lerp(f.to, s);
            for (int k = 0; k < 6; k++) {               // rotating ring of six particles
                // Angle advances 0.4 radians per tick, and the six particles sit 60 degrees apart
                // on a radius of 2.5.
                double a = f.tick * 0.4 + k * Math.PI / 3;
                // This overload sends only to the flyby's player. The true flag lets the packet
                // reach them at long range.
                level.sendParticles(f.player, ParticleTypes.END_ROD, true,
                        p.x + Math.cos(a) * 2.5, p.y, p.z + Math.sin(a) * 2.5, 1, 0, 0, 0, 0);
            }
            level.sendParticles(f.player, ParticleTypes.GLOW, true, p.x, p.y - 0.5, p.z, 2, 0.4, 0.1, 0.4, 0);
            // Low-pitched beacon hum halfway through the pass.
            if (f.tick == 60) level.playSound(null, f.player.blockPosition(),
                    SoundEvents.BEACON_AMBIENT, SoundSource.AMBIENT, 0.6f, 0.5f);
            if (++f.tick > Flyby.LENGTH) it.remove();
        }
    }

    // ---- crop circle --------------------------------------------------

    /** Stamps a crop circle on grass near pos. Returns the number of blocks placed, or 0 if none. */
    public static int cropCircleNear(ServerLevel level, BlockPos pos, long seed) {
        // Seeded, so the same seed tries the same offsets in the same order.
        var r = new Random(seed);
        var scheme = StatueSchemes.RUINS.get(Tinfoil.id("crop_circle")).orElse(null);
        if (scheme == null) return 0;
        attempts: for (int attempt = 0; attempt < 8; attempt++) {
            // Distance is 24 to 79 blocks in any direction from pos.
            double a = r.nextDouble() * Math.PI * 2, d = 24 + r.nextInt(56);
            BlockPos at = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    pos.offset((int) (Math.cos(a) * d), 0, (int) (Math.sin(a) * d)));
            // The circle must sit on grass.
            if (!level.getBlockState(at.below()).is(Blocks.GRASS_BLOCK)) continue;
            // The model depends only on seed, so every attempt builds the same shape, and only the
            // location changes.
            var model = RuinBuilder.build(RuinBuilder.Piece.CROP_CIRCLE, seed,
                    RuinCommands.pattern(RuinBuilder.Piece.CROP_CIRCLE, seed));
            var plan = RuinPlacer.plan(level, model, scheme, at, Direction.NORTH);
            if (!TinfoilConfig.CROP_CIRCLES_IN_FARMS.get()) {
                // Leave farmland and crops untouched.
                plan.removeIf(p -> level.getBlockState(p.pos()).is(Blocks.FARMLAND)
                        || level.getBlockState(p.pos()).is(BlockTags.CROPS));
            }
            // Fewer than 20 blocks left means another spot is tried. After 8 failed attempts the
            // method returns 0.
            if (plan.size() < 20) continue attempts;
            StatuePlacer.placeNow(level, plan);
            return plan.size();
        }
        return 0;
    }

    // ---- satellite ----------------------------------------------------

    /** Places the black satellite at pos and records it as the static source. Returns the number of blocks placed. */
    public static int placeSatellite(ServerLevel level, BlockPos pos) {
        var scheme = StatueSchemes.RUINS.get(Tinfoil.id("black_satellite")).orElse(null);
        if (scheme == null) return 0;
        // Seeded from the packed position, so the same pos always gives the same model.
        var model = RuinBuilder.build(RuinBuilder.Piece.BLACK_SATELLITE, pos.asLong(), List.of());
        var plan = StatuePlacer.plan(model, scheme, pos, Direction.NORTH);
        StatuePlacer.placeNow(level, plan);
        // The static radius is measured from 6 blocks above pos. Placing another satellite in the
        // same level replaces this record.
        SatelliteData.get(level).set(pos.above(6));
        return plan.size();
    }

    /** Remembers the position of the last placed satellite. */
    public static final class SatelliteData extends SavedData {
        /**
         * Stays null until a satellite is placed, and near() is false while it is null.
         */
        BlockPos pos;
        static SatelliteData get(ServerLevel level) {
            // Loads or creates the record in this level's data storage under the name
            // tinfoil_black_satellite. A missing key leaves pos null.
            return level.getDataStorage().computeIfAbsent(new SavedData.Factory<>(SatelliteData::new,
                    (t, h) -> { SatelliteData d = new SatelliteData();
                        if (t.contains("pos")) d.pos = BlockPos.of(t.getLong("pos"));
                        return d; }), "tinfoil_black_satellite");
        }
        /**
         * Marking dirty makes the level write the record on its next save.
         */
        void set(BlockPos p) { pos = p; setDirty(); }
        /**
         * Compares squared 3D distance with r squared. For r = 48 that is below 2304, so a point
         * exactly 48 blocks away is outside.
         */
        boolean near(BlockPos p, int r) { return pos != null && pos.distSqr(p) < (double) r * r; }
        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider r) {
            // Nothing is written while pos is null, which matches the load path.
            if (pos != null) tag.putLong("pos", pos.asLong());
            return tag;
        }
    }
}
