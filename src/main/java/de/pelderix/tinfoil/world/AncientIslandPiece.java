/*
 * Raises a round island with a flat top at height top, centred on center, and drops it in a
 * stepped cliff skirt to the ground already there. The same piece also adds overgrowth, three
 * water grooves, a seed-picked statue, the founder's name carved into the deck and sanctuary ruins
 * behind the statue. postProcess runs once for each chunk box and recomputes the whole layout from
 * the stored fields, writing only blocks inside that box. Every facing, angle and choice comes
 * from seed, so each chunk pass and the public planning methods agree with one another. The fields
 * round-trip through the NBT tag, and built statue models are shared through MODELS by seed.
 */
package de.pelderix.tinfoil.world;

import de.pelderix.tinfoil.Tinfoil;
import de.pelderix.tinfoil.fold.Ground;
import de.pelderix.tinfoil.fold.Strata;
import de.pelderix.tinfoil.logic.ruin.RuinBuilder;
import de.pelderix.tinfoil.logic.statue.Glyphs;
import de.pelderix.tinfoil.logic.statue.Noise;
import de.pelderix.tinfoil.logic.statue.Skin;
import de.pelderix.tinfoil.logic.statue.StatueBuilder;
import de.pelderix.tinfoil.logic.statue.StatueOptions;
import de.pelderix.tinfoil.logic.statue.VoxelModel;
import de.pelderix.tinfoil.registry.ModRegistry;
import de.pelderix.tinfoil.ruin.RuinPlacer;
import de.pelderix.tinfoil.statue.StatuePlacer;
import de.pelderix.tinfoil.statue.StatueScheme;
import de.pelderix.tinfoil.statue.StatueSchemes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

public class AncientIslandPiece extends StructurePiece {

    /**
     * Width in blocks of the cliff ring past the noisy edge; AncientIslandStructure also adds it
     * to the higher of ground and sea level to set the lowest plateau height.
     */
    static final int SKIRT = 14;

    final BlockPos center;
    final int top, radius;
    final long seed;
    final String founder;
    /**
     * Skin pixels as ARGB ints; model() rebuilds the skin from them with a fixed width of 64 and
     * height skinH.
     */
    final int[] skin;
    final int skinH;
    final boolean slim, ruined;
    final String scheme;

    public AncientIslandPiece(BlockPos center, int top, int radius, long seed,
                              String founder, Skin skin, boolean ruined, String scheme) {
        // The box is computed from center, top and radius alone, so the load constructor only has
        // to restore those fields to match it.
        super(ModWorldgen.ISLAND_PIECE.get(), 0, box(center, top, radius));
        this.center = center;
        this.top = top;
        this.radius = radius;
        this.seed = seed;
        this.founder = founder;
        this.skin = skin.argb();
        this.skinH = skin.height();
        this.slim = skin.slim();
        this.ruined = ruined;
        this.scheme = scheme;
    }

    /**
     * Reads the keys that addAdditionalSaveData writes; a key renamed in one place and not the
     * other would load a default value.
     */
    public AncientIslandPiece(StructurePieceSerializationContext ctx, CompoundTag tag) {
        super(ModWorldgen.ISLAND_PIECE.get(), tag);
        this.center = BlockPos.of(tag.getLong("center"));
        this.top = tag.getInt("top");
        this.radius = tag.getInt("radius");
        this.seed = tag.getLong("seed");
        this.founder = tag.getString("founder");
        this.skin = tag.getIntArray("skin");
        this.skinH = tag.getInt("skin_h");
        this.slim = tag.getBoolean("slim");
        this.ruined = tag.getBoolean("ruined");
        this.scheme = tag.getString("scheme");
    }

    static BoundingBox box(BlockPos c, int top, int radius) {
        // Half-width is radius plus skirt plus 4 extra blocks: radius 20 gives 38, a box 77 blocks
        // wide. Vertically it spans from -64 to 48 above the plateau, which leaves room for the
        // statue.
        int r = radius + SKIRT + 4;
        return new BoundingBox(c.getX() - r, -64, c.getZ() - r,
                c.getX() + r, top + 48, c.getZ() + r);
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext ctx, CompoundTag tag) {
        tag.putLong("center", center.asLong());
        tag.putInt("top", top);
        tag.putInt("radius", radius);
        tag.putLong("seed", seed);
        tag.putString("founder", founder);
        tag.putIntArray("skin", skin);
        tag.putInt("skin_h", skinH);
        tag.putBoolean("slim", slim);
        tag.putBoolean("ruined", ruined);
        tag.putString("scheme", scheme);
    }

    /** Noisy radius of the plateau at the given angle. The footprint and the skirt around it
     *  both read this, so the rim and the cliff line up. */
    double edge(double angle) {
        // The noise is sampled on a circle of radius 2 around (3, 3), so angles 0 and 2π meet at
        // the same value and the rim closes. A sample of 0.75 moves the edge 2 blocks out; 0.25
        // moves it 2 blocks in.
        return radius + (Noise.value3(seed, Math.cos(angle) * 2.0 + 3.0, 0.0,
                Math.sin(angle) * 2.0 + 3.0) - 0.5) * 8.0;
    }

    /** Profile shape in [0,1], staircased into ledges; taller drops get more ledges, up to five. */
    static double cliff(double t, int step) {
        // t is the fraction of the skirt crossed; past 0.6 the profile is already at ground, so
        // the outer 40% of the skirt, about 5.6 blocks, is left untouched.
        if (t <= 0.0) return 1.0;
        if (t >= 0.6) return 0.0;
        // Drops of 0 to 15 blocks get one ledge, and drops of 40 or more get five. For a drop of
        // 20 there are 2 ledges: t = 0.2 gives ceil(0.67) = 1, so the height fraction is 0.5, and
        // t = 0.4 gives 0.
        int ledges = Math.max(1, Math.min(5, step / 8));
        return 1.0 - Math.ceil(t / 0.6 * ledges) / ledges;
    }

    /** Column target top, or MIN_VALUE for outside the footprint and its skirt. */
    int target(int x, int z, int ground) {
        // Distance and angle from the centre, so the result depends on the noisy edge in this
        // column's direction.
        double dx = x - center.getX(), dz = z - center.getZ();
        double d = Math.sqrt(dx * dx + dz * dz);
        double e = edge(Math.atan2(dz, dx));
        // A column whose ground is already at or above top still returns top here; the fill loop
        // in postProcess then places nothing.
        if (d <= e) return top;                        // flat on the rock
        if (d > e + SKIRT) return Integer.MIN_VALUE;   // outside the skirt
        // Worked case: top 80, ground 62, three blocks past the edge. t = 3/14 ≈ 0.21 and the drop
        // of 18 gives 2 ledges, so f = 0.5 and the column rises to round(62 + 9) = 71.
        double f = cliff((d - e) / SKIRT, Math.max(0, top - ground));
        int t = (int) Math.round(ground + (top - ground) * f);
        // A height that does not rise above ground is reported as untouched, so postProcess skips
        // the column and overgrow treats it as bare ground.
        return t > ground ? t : Integer.MIN_VALUE;
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager structures, ChunkGenerator generator,
                            RandomSource random, BoundingBox chunkBox, ChunkPos chunkPos, BlockPos pivot) {
        // Sea level decides grass or sand on top, and below it overgrow does nothing.
        int sea = generator.getSeaLevel();
        for (int x = chunkBox.minX(); x <= chunkBox.maxX(); x++) {
            for (int z = chunkBox.minZ(); z <= chunkBox.maxZ(); z++) {
                int ground = Ground.at(level, x, z);
                int t = target(x, z, ground);
                if (t == Integer.MIN_VALUE) continue;
                // From the top down: grass or sand, then two dirt layers, then Strata stone keyed
                // by seed and position.
                for (int y = ground + 1; y <= t; y++) {
                    BlockState s = y == t
                            ? (t >= sea ? Blocks.GRASS_BLOCK.defaultBlockState() : Blocks.SAND.defaultBlockState())
                            : (y >= t - 2 ? Blocks.DIRT.defaultBlockState() : Strata.at(seed, x, y, z));
                    level.setBlock(new BlockPos(x, y, z), s, Block.UPDATE_CLIENTS);
                }
                // Clear loose plants left just above the new top
                for (int y = t + 1; y <= t + 3; y++) {
                    BlockPos p = new BlockPos(x, y, z);
                    BlockState s = level.getBlockState(p);
                    // Only replaceable plants or flowers that hold no fluid are cleared, so water
                    // and solid blocks above the new top stay.
                    if (!s.isAir() && s.getFluidState().isEmpty()
                            && (s.canBeReplaced() || s.is(BlockTags.FLOWERS))) {
                        level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                    }
                }
                overgrow(level, x, z, t, sea);
            }
        }
        // Streams off three edges.
        for (int k = 0; k < 3; k++) {
            // Each stream's angle is a seed-based whole degree plus k × 2.1 radians, which spreads
            // the three around the rim. Every chunk computes the same angles, and fall clips its
            // writes to the box.
            fall(level, chunkBox, Math.floorMod(seed + k * 7919L, 360) * Math.PI / 180.0 + k * 2.1, sea);
        }
        statue(level, chunkBox);
        // Ruins are written after the statue, so a ruin block replaces a statue block where both
        // claim a position.
        ruins(level, chunkBox);
    }

    /**
     * One planned ruin: which piece, its base position on the deck, the side it faces and its own
     * build seed.
     */
    public record RuinSpot(RuinBuilder.Piece piece, BlockPos at, Direction facing, long seed) {}

    static final RuinBuilder.Piece[] SANCTUARY = {RuinBuilder.Piece.COLONNADE, RuinBuilder.Piece.BROKEN_ARCH,
            RuinBuilder.Piece.FOUNTAIN, RuinBuilder.Piece.TEMPLE_STEPS};

    /** The sanctuary pieces: on the deck behind the statue, each facing it. Pieces that would
     *  reach past the edge are left out. */
    public List<RuinSpot> ruinSpots(int statueReach) {
        // Same facing as colossus and statue (bits 3 and 4 of seed), so "behind" here is the side
        // away from the statue's front.
        Direction facing = Direction.from2DDataValue(Math.floorMod(seed >>> 3, 4));
        double front = Math.atan2(facing.getStepZ(), facing.getStepX());
        List<RuinSpot> out = new ArrayList<>();
        // Straight behind the statue and 45° to either side of that.
        double[] offsets = {Math.PI, 3 * Math.PI / 4, 5 * Math.PI / 4};
        for (int i = 0; i < offsets.length; i++) {
            double a = front + offsets[i];
            // Spacing is the statue's reach plus 7 plus 0 to 2 blocks, using a different seed bit
            // for each spot.
            double d = statueReach + 7 + Math.floorMod(seed >>> (5 + i), 3);
            // columns reach ~5 out from their centre; keep them clear of the skirt break
            if (d + 5 > edge(a) - 1) continue;
            BlockPos at = new BlockPos(center.getX() + (int) Math.round(Math.cos(a) * d), top + 1,
                    center.getZ() + (int) Math.round(Math.sin(a) * d));
            Direction toStatue = Direction.getNearest(-Math.cos(a), 0, -Math.sin(a));
            // Pieces can repeat, since the index is seed plus 7·i taken modulo the 4 sanctuary
            // pieces.
            RuinBuilder.Piece piece = SANCTUARY[Math.floorMod(seed + i * 7L, SANCTUARY.length)];
            out.add(new RuinSpot(piece, at, toStatue, seed * 31L + i));
        }
        return out;
    }

    void ruins(WorldGenLevel level, BoundingBox box) {
        // The full ruin plan is rebuilt on every chunk pass, and each pass writes only the
        // placements inside its box.
        for (StatuePlacer.Placement p : sanctuaryRuins())
            if (box.isInside(p.pos()))
                level.setBlock(p.pos(), p.state(), Block.UPDATE_CLIENTS);
    }

    public List<StatuePlacer.Placement> sanctuaryRuins() {
        StatueScheme s = StatueSchemes.INSTANCE.get(ResourceLocation.parse(scheme)).orElse(null);
        StatueScheme ruinScheme = StatueSchemes.RUINS.get(Tinfoil.id(RuinPlacer.atlantisScheme(seed))).orElse(null);
        List<StatuePlacer.Placement> out = new ArrayList<>();
        // Without both schemes, neither the statue reach nor the ruin blocks can be resolved, so
        // no ruins are placed.
        if (s == null || ruinScheme == null) return out;
        int[] b = model(s).bounds();
        // Reach is the largest absolute value among bounds entries 0, 2, 3 and 5, or 4 when the
        // model has no bounds.
        int reach = b == null ? 4 : Math.max(Math.max(Math.abs(b[0]), Math.abs(b[3])),
                Math.max(Math.abs(b[2]), Math.abs(b[5])));
        for (RuinSpot spot : ruinSpots(reach)) {
            VoxelModel model = RuinBuilder.build(spot.piece(), spot.seed(), List.of());
            out.addAll(RuinPlacer.solids(model, ruinScheme, spot.at(), spot.facing()));
        }
        return out;
    }

    /** All statue placements, standing on the island centre and facing by seed. */
    public List<StatuePlacer.Placement> colossus() {
        StatueScheme s = StatueSchemes.INSTANCE.get(ResourceLocation.parse(scheme)).orElse(null);
        if (s == null) return List.of();
        Direction facing = Direction.from2DDataValue(Math.floorMod(seed >>> 3, 4));
        return StatuePlacer.plan(model(s), s, new BlockPos(center.getX(), top + 1, center.getZ()), facing);
    }

    void overgrow(WorldGenLevel level, int x, int z, int t, int sea) {
        if (t < sea) return; // nothing grows below sea level
        // This noise picks the plant on top of this column; a separate seed + 5 noise places the
        // wall plants.
        double n = Noise.value3(seed + 3, x / 4.0, t / 4.0, z / 4.0);
        // vines and moss on the neighbouring drop, attached to the wall of this column
        for (Direction d : Direction.Plane.HORIZONTAL) {
            int nx = x + d.getStepX(), nz = z + d.getStepZ();
            // Only neighbours in this column's own chunk are written.
            if ((nx >> 4) != (x >> 4) || (nz >> 4) != (z >> 4)) continue;
            int ng = Ground.at(level, nx, nz);
            int nt = target(nx, nz, ng);
            // The neighbour's height after building: its target if the island changes it,
            // otherwise its natural ground.
            int neighbour = nt == Integer.MIN_VALUE ? ng : nt;
            // Fills the exposed air face between the neighbour's height and one below this
            // column's top. Vines go where the noise is above 0.66, and moss where it is between
            // 0.61 and 0.66, each attached to the side facing this column.
            for (int y = neighbour + 1; y < t; y++) {
                BlockPos p = new BlockPos(nx, y, nz);
                double v = Noise.value3(seed + 5, nx / 3.0, y / 4.0, nz / 3.0);
                if (!level.getBlockState(p).isAir()) continue;
                Direction toWall = d.getOpposite();
                if (v > 0.66) {
                    level.setBlock(p, Blocks.VINE.defaultBlockState()
                            .setValue(VineBlock.getPropertyForFace(toWall), true), Block.UPDATE_CLIENTS);
                } else if (v > 0.61) {
                    level.setBlock(p, ModRegistry.SIGNAL_MOSS.get().defaultBlockState()
                            .setValue(MultifaceBlock.getFaceProperty(toWall), true), Block.UPDATE_CLIENTS);
                }
            }
        }
        BlockPos above = new BlockPos(x, t + 1, z);
        // Plants are only set on grass with air above, once the noise passes 0.6: azalea above
        // 0.85, fern above 0.75, otherwise moss carpet.
        if (n > 0.6 && level.getBlockState(above).isAir()
                && level.getBlockState(above.below()).is(Blocks.GRASS_BLOCK)) {
            level.setBlock(above, n > 0.85 ? Blocks.FLOWERING_AZALEA.defaultBlockState()
                    : n > 0.75 ? Blocks.FERN.defaultBlockState()
                    : Blocks.MOSS_CARPET.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    /** Water laid down at the edge where the rock gives way, barrier one block back so it only
     *  moves outward. */
    void fall(WorldGenLevel level, BoundingBox box, double angle, int sea) {
        // One block inside the edge, so the groove is cut into the plateau's own top layer.
        double e = edge(angle) - 1;
        int gx = center.getX() + (int) Math.round(Math.cos(angle) * e);
        int gz = center.getZ() + (int) Math.round(Math.sin(angle) * e);
        // The stream's outward direction is snapped to the nearest axis, and the groove runs three
        // blocks wide across it.
        Direction out = Direction.getNearest(Math.cos(angle), 0, Math.sin(angle));
        Direction along = out.getClockWise();
        for (int k = -1; k <= 1; k++) {
            BlockPos groove = new BlockPos(gx + along.getStepX() * k, top, gz + along.getStepZ() * k);
            if (box.isInside(groove)) {
                level.setBlock(groove, Blocks.WATER.defaultBlockState(), Block.UPDATE_CLIENTS);
                // The scheduled tick makes the placed water start flowing once the world ticks.
                level.scheduleTick(groove, net.minecraft.world.level.material.Fluids.WATER, 1);
            }
            BlockPos behind = groove.relative(out.getOpposite());
            // The stone backing is only placed into air, so existing rock or statue blocks are
            // kept.
            if (box.isInside(behind) && level.getBlockState(behind).isAir())
                level.setBlock(behind, Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
        int fx = center.getX() + (int) Math.round(Math.cos(angle) * (e + SKIRT + 1));
        int fz = center.getZ() + (int) Math.round(Math.sin(angle) * (e + SKIRT + 1));
        if (fx < box.minX() || fx > box.maxX() || fz < box.minZ() || fz > box.maxZ()) return;
    }

    /** Built statue models by seed. Soft references, so memory pressure can drop them.
     */
    public static final java.util.Map<Long, java.lang.ref.SoftReference<VoxelModel>> MODELS =
            new java.util.concurrent.ConcurrentHashMap<>();

    VoxelModel model(StatueScheme s) {
        var ref = MODELS.get(seed);
        VoxelModel m = ref == null ? null : ref.get();
        if (m == null) {
            StatueOptions opt = new StatueOptions(
                    ruined ? StatueOptions.State.RUINED : StatueOptions.State.PRISTINE,
                    StatueOptions.Pose.values()[Math.floorMod(seed, 3)], 1, s.shades().size(), seed);
            m = StatueBuilder.build(new Skin(64, skinH, skin, slim), opt);
            MODELS.put(seed, new java.lang.ref.SoftReference<>(m));
        }
        return m;
    }

    void statue(WorldGenLevel level, BoundingBox box) {
        StatueScheme s = StatueSchemes.INSTANCE.get(ResourceLocation.parse(scheme)).orElse(null);
        if (s == null) return;
        Direction facing = Direction.from2DDataValue(Math.floorMod(seed >>> 3, 4));
        BlockPos base = new BlockPos(center.getX(), top + 1, center.getZ());
        // The statue stands on the deck one block above top and is clipped to this chunk's box.
        for (StatuePlacer.Placement p : StatuePlacer.plan(model(s), s, base, facing))
            if (box.isInside(p.pos()))
                level.setBlock(p.pos(), p.state(), Block.UPDATE_CLIENTS);
        // The founder's name carved into the deck in front of the statue, in one or two lines.
        int[] g = Glyphs.of(founder);
        // More than 8 glyphs are split into two lines, the first taking the larger half. With 11
        // glyphs that is 6 per line, a patch 25 wide and 13 deep.
        int perLine = g.length > 8 ? (g.length + 1) / 2 : g.length;
        int lines = g.length > 8 ? 2 : 1;
        int width = 4 * perLine + 1, depth = 6 * lines + 1;
        Direction along = facing.getClockWise();
        BlockPos origin = new BlockPos(center.getX(), top, center.getZ())
                .relative(facing, 12);
        BlockState carved = s.plinth().defaultBlockState();
        for (int i = 0; i < width; i++) for (int j = 0; j < depth; j++) {
            BlockPos p = origin.relative(along, width / 2 - i).relative(facing, j);
            // Cells with no block to carve, or covered by a solid block, are skipped.
            if (!box.isInside(p) || level.getBlockState(p).isAir()
                    || level.getBlockState(p.above()).isSolid()) continue;
            int line = (j - 1) / 6, row = (j - 1) % 6;
            int gi = line * perLine + (i - 1) / 4, col = (i - 1) % 4;
            boolean cut = j >= 1 && i >= 1 && row < 5 && col < 3
                    && line < lines && gi < g.length && Glyphs.carved(g[gi], col, row);
            if (!cut) continue;
            // On a ruined island, cells where the noise passes 0.8 stay uncut, which leaves gaps
            // in the letters.
            if (ruined && Noise.value3(seed, i / 2.0, j / 2.0, 0) > 0.8) continue;
            level.setBlock(p, carved, Block.UPDATE_CLIENTS);
            // keep the carving open above
            if (!level.getBlockState(p.above()).isAir())
                level.setBlock(p.above(), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
    }
}
