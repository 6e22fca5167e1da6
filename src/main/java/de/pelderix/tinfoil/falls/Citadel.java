package de.pelderix.tinfoil.falls;

import de.pelderix.tinfoil.Tinfoil;
import de.pelderix.tinfoil.block.LeyCrystal;
import de.pelderix.tinfoil.config.TinfoilConfig;
import de.pelderix.tinfoil.fold.FoldArea;
import de.pelderix.tinfoil.fold.FoldJob;
import de.pelderix.tinfoil.fold.Ground;
import de.pelderix.tinfoil.logic.fold.Bonsai;
import de.pelderix.tinfoil.logic.statue.Noise;
import de.pelderix.tinfoil.logic.statue.StatueOptions;
import de.pelderix.tinfoil.logic.statue.VoxelModel;
import de.pelderix.tinfoil.mystery.Mystery;
import de.pelderix.tinfoil.registry.BoardRegistry;
import de.pelderix.tinfoil.registry.DecorBlocks;
import de.pelderix.tinfoil.registry.FamilyBlocks;
import de.pelderix.tinfoil.registry.ModRegistry;
import de.pelderix.tinfoil.relic.RelicCacheBlockEntity;
import de.pelderix.tinfoil.statue.StatueScheme;
import de.pelderix.tinfoil.statue.StatueSchemes;
import de.pelderix.tinfoil.world.BonsaiFeature;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.SeaPickleBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * A citadel on a grown mound: an outer marble wall ring, a raised acropolis reached by a staircase, a vault and a
 * crystal grotto under it, a water channel on the grotto side, ruin pieces and a mural on the ring, and the
 * founder's statue on top.
 */
public final class Citadel {

    /**
     * Loot for the vault's chest.
     */
    public static final ResourceKey<LootTable> VAULT_LOOT =
            ResourceKey.create(Registries.LOOT_TABLE, Tinfoil.id("chests/ley_falls_vault"));

    /** Loot for the relic caches in the vault. */
    public static final ResourceKey<LootTable> CACHE_LOOT =
            ResourceKey.create(Registries.LOOT_TABLE, Tinfoil.id("chests/ley_falls_cache"));

    /** Height of the acropolis above the mound top. */
    static final int ACRO = 7;

    final ServerLevel level;
    final BlockPos center;
    final int radius;
    final long seed;
    final double ph1, ph2;
    final Direction stairs, grotto;

    int placed;
    /** Statistics of the build: crystal blocks placed and the grotto's size. */
    public int crystals, roomSize;

    /** Edge phases and the stairs/grotto sides all derive from the seed. */
    public Citadel(ServerLevel level, BlockPos center, int radius, long seed) {
        this.level = level;
        this.center = center;
        this.radius = radius;
        this.seed = seed;
        // The draw order is ph1, ph2, then the stairs side. Reordering changes the layout every
        // seed produces.
        var r = new java.util.SplittableRandom(seed);
        // Two lobe phases shared by ALL the rings: one silhouette, not concentric circles.
        ph1 = r.nextDouble() * Math.PI * 2;
        ph2 = r.nextDouble() * Math.PI * 2;
        stairs = Direction.from2DDataValue(r.nextInt(4));
        // The grotto is always on the side opposite the stairs.
        grotto = stairs.getOpposite();
    }

    /** Mound top for a citadel of this radius: the 80th-percentile ground height over a 3-block grid of the
     *  footprint, at least four over sea level, plus ten. */
    public static int topFor(ServerLevel level, int cx, int cz, int radius) {
        List<Integer> g = new java.util.ArrayList<>();
        for (int x = cx - radius; x <= cx + radius; x += 3)
            for (int z = cz - radius; z <= cz + radius; z += 3)
                if (Math.hypot(x - cx, z - cz) <= radius) g.add(Ground.at(level, x, z));
        g.sort(Integer::compare);
        // Sorted ascending, so index size*0.8 is the 80th percentile and always in range: ten
        // samples give index 8, the ninth lowest. No samples falls back to sea level.
        int p80 = g.isEmpty() ? level.getSeaLevel() : g.get((int) (g.size() * 0.8));
        // For a percentile of 70 at sea level 63: max(70, 67) + 10 = 80.
        return Math.max(p80, level.getSeaLevel() + 4) + 10;
    }

    /** Outer edge of the mound in a direction: a circle with gentle 3- and 5-fold lobes so it reads as terrain,
     *  not a stamp. */
    double edge(double angle) {
        // The lobes add at most 0.14 + 0.07, so the edge stays within 0.79 to 1.21 times the
        // radius. Radius 20 gives 15.8 to 24.2.
        return radius * (1.0 + 0.14 * Math.sin(3 * angle + ph1) + 0.07 * Math.sin(5 * angle + ph2));
    }

    double dist(int x, int z) {return Math.hypot(x - center.getX(), z - center.getZ());}

    double angle(int x, int z) {return Math.atan2(z - center.getZ(), x - center.getX());}

    public BlockPos center() {return center;}

    public boolean inside(int x, int z) {return dist(x, z) <= edge(angle(x, z));}

    /** The acropolis: the innermost ring. */
    boolean acropolis(int x, int z) {return dist(x, z) <= edge(angle(x, z)) * 0.6;}

    /** Distance from centre along a direction to the acropolis RIM. One definition; the staircase, the grotto
     *  and the acropolis building all have to meet there, and this is what makes them. */
    int acroEdge(Direction d) {
        double a = Math.atan2(d.getStepZ(), d.getStepX());
        // Floored, so every feature meeting at the rim uses the same whole-block distance. An edge
        // of 20 gives 12.
        return (int) Math.floor(edge(a) * 0.6);
    }

    /** The hull's column map at {@link TinfoilConfig#FOLD_BAND}. */
    public FoldArea area() {return area(TinfoilConfig.FOLD_BAND.get());}

    /** The hull's column map at a given band, as a mask: the lobed edge means the irregular footprint is only
     *  known per column, so the job carries exactly that. */
    public FoldArea area(int band) {
        // 1.25 times the radius covers the widest lobe (1.21). Radius 20 gives a reach of 26;
        // build and walls scan with the same formula.
        int reach = (int) Math.ceil(radius * 1.25) + 1;
        int x0 = center.getX() - reach - band;
        int z0 = center.getZ() - reach - band;
        // Square side, with the mask row-major at gz * w + gx. Radius 20 and band 4 give w = 2 *
        // 30 + 1 = 61.
        int w = 2 * (reach + band) + 1;
        boolean[] mask = new boolean[w * w];
        for (int gz = 0; gz < w; gz++)
            for (int gx = 0; gx < w; gx++) mask[gz * w + gx] = inside(x0 + gx, z0 + gz);
        return new FoldArea("minecraft:overworld", x0, z0, w, w, mask, band);
    }

    void set(BlockPos p, BlockState s) {
        // Flag 2 sends the change to clients without neighbour updates. placed counts every call,
        // air included.
        level.setBlock(p, s, Block.UPDATE_CLIENTS);
        placed++;
    }

    /** Belly stone with mossy pockets from 3D noise. */
    BlockState rock(int x, int y, int z) {
        double n = Noise.value3(seed + 151, x / 7.0, y / 5.0, z / 7.0);
        return n > 0.62 ? FoldJob.mossyStone() : Blocks.STONE.defaultBlockState();
    }

    /** A family member by id, falling back to vanilla when it is not registered. */
    static BlockState fam(String id, BlockState fallback) {
        // An id missing from the registry gives the fallback state.
        var b = FamilyBlocks.BLOCKS.get(id);
        return b == null ? fallback : b.get().defaultBlockState();
    }

    /** A decor block with its facing set when it has one. */
    static BlockState decor(String id, Direction facing) {
        BlockState s = DecorBlocks.block(id).defaultBlockState();
        return s.hasProperty(HorizontalDirectionalBlock.FACING) ? s.setValue(HorizontalDirectionalBlock.FACING, facing) : s;
    }

    /** Build everything. Column by column for the terrain, then feature by feature. Returns blocks placed, for
     *  the log and the statistics. */
    public int build() {
        // The centre's Y is taken as the mound top.
        int top = center.getY();
        int reach = (int) Math.ceil(radius * 1.25) + 1;
        for (int x = center.getX() - reach; x <= center.getX() + reach; x++)
            for (int z = center.getZ() - reach; z <= center.getZ() + reach; z++) {
                if (!inside(x, z)) continue;
                int g = Ground.at(level, x, z);
                // Acropolis columns are raised by ACRO.
                int t = acropolis(x, z) ? top + ACRO : top;
                // clear everything above the surface up to 40 over the higher of ground and surface, then fill
                // the column from the ground (or 6 under the surface) up with grass, dirt and rock, leaving
                // solid blocks deep under the ground alone.
                for (int y = t + 1; y <= Math.max(g, t) + 40; y++) {
                    BlockPos p = new BlockPos(x, y, z);
                    if (!level.getBlockState(p).isAir()) set(p, Blocks.AIR.defaultBlockState());
                }
                // Fills from at least six under the surface, so even a column whose ground is
                // already high gets seven fresh layers.
                for (int y = Math.min(g, t - 6); y <= t; y++) {
                    BlockPos p = new BlockPos(x, y, z);
                    BlockState s = y == t ? Blocks.GRASS_BLOCK.defaultBlockState()
                            : (y >= t - 2 && t == top ? Blocks.DIRT.defaultBlockState() : rock(x, y, z));
                    // Solid blocks are kept only when they are below the old ground and more than
                    // three under the new surface. The top three layers under the surface are
                    // always rewritten.
                    if (y < g && level.getBlockState(p).isSolid() && y < t - 3) continue;
                    set(p, s);
                }
            }
        // The order matters: stairs refill and clear over the wall openings, portalAndChannel
        // tiles only the cells the grotto's pool left as water at top, and the ring checks for air
        // on grass after all of these have built.
        walls(top);
        stairs(top);
        grottoAndVault(top);
        portalAndChannel(top);
        ring(top);
        acropolisTop(top);
        Tinfoil.LOGGER.info("Ley Falls: citadel at {} {} {} (radius {}, {} blocks)",
                center.getX(), top, center.getZ(), radius, placed);
        return placed;
    }

    /** Place a block with its shape updated from its neighbours. */
    void shaped(BlockPos p, BlockState s) {
        set(p, Block.updateFromNeighbourShapes(s, level, p));
    }

    /** A stair from a family, facing up the flight (falls back to vanilla stairs). */
    static BlockState stair(String id, Direction up) {
        BlockState s = fam(id, Blocks.STONE_BRICK_STAIRS.defaultBlockState());
        return s.hasProperty(StairBlock.FACING) ? s.setValue(StairBlock.FACING, up) : s;
    }

    static BlockState along(String id, Direction.Axis axis) {
        BlockState s = fam(id, Blocks.STONE_BRICKS.defaultBlockState());
        return s.hasProperty(BlockStateProperties.AXIS) ? s.setValue(BlockStateProperties.AXIS, axis) : s;
    }

    /** Whether an angle lies near the stairs side or the grotto side. */
    boolean openSide(double a, double tolStairs, double tolGrotto) {
        double sa = Math.atan2(stairs.getStepZ(), stairs.getStepX());
        double ga = Math.atan2(grotto.getStepZ(), grotto.getStepX());
        return near(a, sa, tolStairs) || near(a, ga, tolGrotto);
    }

    /** The walls, both open toward the stairs and the grotto: on the outer rim a low marble course with a broken
     *  run of slabs; on the acropolis rim a full wall with pilasters, a broken parapet and vines hanging outside. */
    void walls(int top) {
        int reach = (int) Math.ceil(radius * 1.25) + 1;
        int crown = top + ACRO;
        final double acroR = radius * 0.6;
        for (int x = center.getX() - reach; x <= center.getX() + reach; x++)
            for (int z = center.getZ() - reach; z <= center.getZ() + reach; z++) {
                if (!inside(x, z)) continue;
                double a = angle(x, z);
                Direction out = null;
                boolean acro = acropolis(x, z);
                for (Direction d : Direction.Plane.HORIZONTAL) {
                    int nx = x + d.getStepX(), nz = z + d.getStepZ();
                    // A column is on the rim when one horizontal neighbour lies outside its own
                    // region. out is the first such side and points away from the wall.
                    if (acro ? !acropolis(nx, nz) : !inside(nx, nz)) {out = d; break;}
                }
                if (out == null) continue;

                if (!acro) {
                    // The outer course leaves a gap of 0.12 radians around the stairs and 0.2
                    // around the grotto. The acropolis wall leaves 0.3 on both.
                    if (openSide(a, 0.12, 0.2)) continue;
                    set(new BlockPos(x, top, z), fam("atlantean_marble_bricks", Blocks.STONE_BRICKS.defaultBlockState()));
                    if (Noise.value3(seed + 171, x / 3.0, 0, z / 3.0) < 0.72)
                        set(new BlockPos(x, top + 1, z), fam("polished_atlantean_marble_slab", Blocks.SMOOTH_STONE_SLAB.defaultBlockState()));
                    continue;
                }
                // The acropolis wall: weathered marble with pilasters, polished courses at foot and crown.
                if (openSide(a, 0.3, 0.3)) continue; // the stairs and the grotto own these
                Direction.Axis runs = out.getClockWise().getAxis();
                // Angle times the nominal acropolis radius is the arc length along the rim. Radius
                // 20 gives 12 blocks per radian, so a pilaster falls about every 0.42 radians.
                double pil = a * acroR / 5.0; // a pilaster every 5 blocks of wall
                // Only columns within 0.11 of a whole multiple of 5 blocks become pilasters.
                boolean pilaster = Math.abs(pil - Math.round(pil)) < 0.11;
                for (int y = top + 1; y <= crown; y++) {
                    BlockPos p = new BlockPos(x, y, z);
                    BlockState s = y == top + 1 ? fam("polished_atlantean_marble", Blocks.SMOOTH_STONE.defaultBlockState())
                            : y == crown ? fam("polished_atlantean_marble", Blocks.SMOOTH_STONE.defaultBlockState())
                            : y == crown - 1 ? (pilaster ? fam("chiseled_atlantean_marble_pillar", Blocks.CHISELED_STONE_BRICKS.defaultBlockState())
                                                         : along("atlantean_marble_lines", runs))
                            : pilaster ? fam("atlantean_marble_pillar", Blocks.QUARTZ_PILLAR.defaultBlockState())
                            : stoneSurface(seed + 173, x, y, z, top);
                    set(p, s);
                }
                // a broken parapet on the crown
                if (Noise.value3(seed + 177, x / 2.5, 0, z / 2.5) < 0.66)
                    shaped(new BlockPos(x, crown + 1, z), fam("atlantean_marble_brick_wall", Blocks.STONE_BRICK_WALL.defaultBlockState()));
                // vines hanging down the outer face
                BlockPos face = new BlockPos(x + out.getStepX(), crown - 1, z + out.getStepZ());
                // Vines hang only where the cell in front of the wall is outside the acropolis.
                if (!acropolis(face.getX(), face.getZ()) && Noise.value3(seed + 179, x / 2.0, 0, z / 2.0) > 0.68) {
                    // A noise of 0.5 gives 2 + 2 = 4 vines.
                    int len = 2 + (int) (Noise.value3(seed + 181, x, 1, z) * 4);
                    // Stops at the first block that is not air and never goes below top + 2.
                    for (int k = 0; k < len && face.getY() - k > top + 1; k++) {
                        BlockPos v = face.below(k);
                        if (!level.getBlockState(v).isAir()) break;
                        set(v, Blocks.VINE.defaultBlockState().setValue(VineBlock.getPropertyForFace(out.getOpposite()), true));
                    }
                }
            }
    }

    void stairs(int top) {
        int e = acroEdge(stairs);
        var side = stairs.getClockWise();
        var up = stairs.getOpposite();
        BlockState fill = fam("atlantean_marble_bricks", Blocks.STONE_BRICKS.defaultBlockState());
        BlockState landing = fam("polished_atlantean_marble", Blocks.SMOOTH_STONE.defaultBlockState());
        // the processional way: eight rows, 7 wide, dropping 1 per row away from the acropolis; foundation filled
        // to each row's own underside, headroom cleared above it.
        for (int k = 0; k <= 7; k++) {
            int h = top + ACRO - k; // tread level
            for (int w = -3; w <= 3; w++) {
                // Row 0 starts one block inside the acropolis rim, so the landing sits in the
                // wall's opening. Each further row steps one block outward.
                BlockPos col = center.relative(stairs, e - 1 + k).relative(side, w);
                boolean cheek = Math.abs(w) == 3;
                // Example: on row 3 the tread is at top + 4 and the cheeks cap at top + 5.
                int capY = cheek ? h + 1 : h; // cheek walls cap one higher: solid sides, no wedge underneath
                for (int y = top + 1; y < capY; y++) set(col.atY(y), fill);
                for (int y = capY + 1; y <= top + ACRO + 4; y++) set(col.atY(y), Blocks.AIR.defaultBlockState());
                // Only the bottom tread's middle five reach this: tread level is top, so the
                // mound's grass serves as the last step.
                if (capY <= top) continue;
                if (k == 0) // the top row: flat landing
                    set(col.atY(capY), cheek ? fill : landing);
                else
                    shaped(col.atY(capY),
                            stair(cheek ? "atlantean_marble_brick_stairs" : "polished_atlantean_marble_stairs", up));
            }
        }
        // lanterns: a pair at the foot, a pair at the landing
        for (int s = -1; s <= 1; s += 2) {
            // One block past the last row (e + 6), on the cheek lines, and placed only on air.
            BlockPos foot = center.relative(stairs, e + 7).relative(side, s * 3).atY(top + 1);
            if (level.getBlockState(foot).isAir()) set(foot, decor("stone_glyph_lantern", stairs));
            // The landing's cheeks cap at top + 8, so these lanterns stand on them.
            BlockPos head = center.relative(stairs, e - 1).relative(side, s * 3).atY(top + ACRO + 2);
            set(head, decor("stone_glyph_lantern", stairs));
        }
        // The gate: pillars framing the landing, exactly in the processional line.
        int g = top + ACRO;
        for (int s = -1; s <= 1; s += 2) {
            // Two rows further in than the landing row, on the same cheek lines. Pillars rise from
            // top + 8 to top + 11 under a capital and the lintel.
            BlockPos col = center.relative(stairs, e - 3).relative(side, s * 3);
            for (int y = g + 1; y <= g + 4; y++) set(col.atY(y), along("atlantean_marble_pillar", Direction.Axis.Y));
            set(col.atY(g + 5), fam("chiseled_atlantean_marble_pillar", Blocks.CHISELED_STONE_BRICKS.defaultBlockState()));
        }
        for (int w = -3; w <= 3; w++) {
            BlockPos lintel = center.relative(stairs, e - 3).relative(side, w).atY(g + 6);
            set(lintel, w == 0 ? fam("chiseled_atlantean_marble", Blocks.CHISELED_STONE_BRICKS.defaultBlockState())
                    : along("atlantean_marble_lines", side.getAxis()));
            if (Math.abs(w) <= 2) set(lintel.above(), fam("polished_atlantean_marble_slab", Blocks.SMOOTH_STONE_SLAB.defaultBlockState()));
        }
    }

    void portalAndChannel(int top) {
        // The portal: two pillars and a lintel at the channel's mouth.
        int e = acroEdge(grotto);
        var side = grotto.getClockWise();
        for (int s = -1; s <= 1; s += 2) {
            // The jambs stand at two out from the middle, just outside the 3-wide passage the
            // grotto cuts through the rim.
            BlockPos jamb = center.relative(grotto, e).relative(side, s * 2);
            for (int y = top + 1; y <= top + 4; y++) set(jamb.atY(y), along("atlantean_marble_pillar", Direction.Axis.Y));
        }
        for (int w = -2; w <= 2; w++) {
            BlockPos l = center.relative(grotto, e).relative(side, w).atY(top + 5);
            set(l, w == 0 ? fam("chiseled_atlantean_marble", Blocks.CHISELED_STONE_BRICKS.defaultBlockState())
                    : along("atlantean_marble_lines", side.getAxis()));
        }
        // The channel: tiles under the water, sea pickles along its sides and scattered lily pads.
        var r = new java.util.SplittableRandom(seed ^ 0xC4A7);
        // Same formula as the pool in grotto, so the channel tiles cover exactly the pool's cells:
        // one block inside the lobed edge on the grotto side.
        int outer = (int) Math.floor(edge(Math.atan2(grotto.getStepZ(), grotto.getStepX()))) - 1;
        BlockState kerb = fam("polished_atlantean_marble", Blocks.SMOOTH_STONE.defaultBlockState());
        for (int k = e + 1; k <= outer; k++)
            for (int w = -1; w <= 1; w++) {
                BlockPos c = center.relative(grotto, k).relative(side, w);
                // Tiles go under cells that are still water, replacing the pool's moss bed.
                if (level.getBlockState(c.atY(top)).is(Blocks.WATER)) {
                    set(c.atY(top - 1), fam("atlantean_marble_tiles", Blocks.STONE_BRICKS.defaultBlockState()));
                }
                // The draws depend on the cell order and on w, so changing the loop or the
                // conditions reshuffles every later pickle and lily pad for a seed.
                if (w != 0 && r.nextInt(5) == 0) set(c.atY(top), Blocks.SEA_PICKLE.defaultBlockState()
                        .setValue(SeaPickleBlock.PICKLES, 1 + r.nextInt(3)).setValue(BlockStateProperties.WATERLOGGED, true));
                else if (r.nextInt(6) == 0 && level.getBlockState(c.atY(top + 1)).isAir())
                    set(c.atY(top + 1), Blocks.LILY_PAD.defaultBlockState());
            }
        // banks: marble kerb two out from the channel's middle, wherever the cell is not water
        for (int k = e + 1; k <= outer; k++)
            for (int s = -1; s <= 1; s += 2) {
                // The kerb replaces any block that is not water at two out from the middle,
                // including the moss the grotto put there.
                BlockPos bank = center.relative(grotto, k).relative(side, s * 2).atY(top);
                if (!level.getBlockState(bank).is(Blocks.WATER)) set(bank, kerb);
            }
    }

    /** Weathered marble brick for the acropolis wall: noise picks mossy or cracked bricks, cracks growing with
     *  height. */
    BlockState stoneSurface(long s, int x, int y, int z, int top) {
        // Each block above top lowers the noise by 0.03. At top + 6 that is 0.18, which pushes
        // bricks toward cracked (below 0.2) and away from mossy (above 0.62).
        double n = Noise.value3(s, x / 3.0, y / 2.5, z / 3.0) - (y - top) * 0.03;
        return fam(n > 0.62 ? "mossy_atlantean_marble_bricks"
                : n < 0.2 ? "cracked_atlantean_marble_bricks" : "atlantean_marble_bricks",
                Blocks.STONE_BRICKS.defaultBlockState());
    }

    /** The vault under the centre first, then the crystal grotto beside it toward the grotto side. */
    void grottoAndVault(int top) {
        vault(top);
        grotto(top);
    }

    /** The vault: a 9x9 room with a ceiling and a ley-tile floor, three relic caches, a loot chest, the board,
     *  lamps and two keepsakes. */
    void vault(int top) {
        var side = grotto.getClockWise();
        var back = grotto.getOpposite();
        BlockState wall = fam("bermuda_stone_bricks", Blocks.STONE_BRICKS.defaultBlockState());
        BlockState floor = fam("chiseled_ley_tiles", Blocks.POLISHED_DEEPSLATE.defaultBlockState());
        for (int dx = -4; dx <= 4; dx++)
            for (int dz = -4; dz <= 4; dz++)
                for (int y = top; y <= top + 5; y++) {
                    // The shell spans top to top + 5, and the floor replaces the mound's surface.
                    BlockPos p = center.offset(dx, 0, dz).atY(y);
                    boolean shell = Math.abs(dx) == 4 || Math.abs(dz) == 4 || y == top || y == top + 5;
                    set(p, !shell ? Blocks.AIR.defaultBlockState() : (y == top ? floor : wall));
                }
        // a line course in the walls and a polished floor border, the room's only ornament
        for (int dx = -4; dx <= 4; dx++)
            for (int dz = -4; dz <= 4; dz++) {
                // The line course sits at top + 4. Walls at dx = ±4 run along Z, the others along
                // X.
                if (Math.abs(dx) == 4 || Math.abs(dz) == 4)
                    set(center.offset(dx, 0, dz).atY(top + 4),
                            along("bermuda_stone_lines", Math.abs(dx) == 4 ? Direction.Axis.Z : Direction.Axis.X));
                else if (Math.abs(dx) == 3 || Math.abs(dz) == 3)
                    set(center.offset(dx, 0, dz).atY(top), fam("polished_bermuda_stone", Blocks.POLISHED_DEEPSLATE.defaultBlockState()));
            }
        // three relic caches along the back, a chest against the side, the board on the opposite side
        BlockPos far = center.relative(back, 3);
        // Caches sit at offsets -2, 0 and 2, each seeded seed + w so they differ.
        for (int w = -2; w <= 2; w += 2) {
            BlockPos cache = far.relative(side, w).atY(top + 1);
            set(cache, ModRegistry.RELIC_CACHE.get().defaultBlockState());
            // The loot table is set only when the placed block carries a relic cache entity.
            if (level.getBlockEntity(cache) instanceof RelicCacheBlockEntity be) be.setLootTable(CACHE_LOOT, seed + w);
        }
        // The chest faces back toward the centre.
        BlockPos chest = center.relative(side, 3).atY(top + 1);
        set(chest, Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, side.getOpposite()));
        if (level.getBlockEntity(chest) instanceof net.minecraft.world.level.block.entity.ChestBlockEntity c)
            c.setLootTable(VAULT_LOOT, seed);
        BlockPos board = center.relative(side.getOpposite(), 3).atY(top + 2);
        var boardState = BoardRegistry.BOARD.get().defaultBlockState();
        if (boardState.hasProperty(BlockStateProperties.HORIZONTAL_FACING))
            boardState = boardState.setValue(BlockStateProperties.HORIZONTAL_FACING, side);
        set(board, boardState);
        // four ley lamps in the corners, a specimen tank and a star map tablet toward the grotto side
        for (int[] o : new int[][]{{-3, -3}, {3, -3}, {-3, 3}, {3, 3}}) {
            BlockPos lamp = center.offset(o[0], 0, o[1]).atY(top + 1);
            // Corner lamps are placed only where the cell is still air.
            if (level.getBlockState(lamp).isAir()) set(lamp, decor("ley_lamp", back));
        }
        set(center.relative(grotto, 2).relative(side, 3).atY(top + 1), decor("specimen_tank", side.getOpposite()));
        set(center.relative(grotto, 2).relative(side, -3).atY(top + 1), decor("star_map_tablet", side));
    }

    /** The grotto: a noisy ellipsoid carved toward the grotto side, its walls lined with ley crystal of one hue
     *  and clusters and buds growing into it, opened by a passage to the portal, with a water lip at crown height
     *  and a pool channel out to the rim. */
    void grotto(int top) {
        // Each feature XORs the seed with its own constant, so each draws from its own stream and
        // reordering one does not shift the others.
        var r = new java.util.SplittableRandom(seed ^ 0x6A0770);
        int e = acroEdge(grotto);
        var side = grotto.getClockWise();
        // The room centre is at least 5 out from the centre and 3 above the mound top.
        BlockPos g = center.relative(grotto, Math.max(5, e - 5)).atY(top + 3);
        BlockState crystal = ModRegistry.LEY_CRYSTAL_BLOCK.get().defaultBlockState();
        // one hue per room, shared by the crystal blocks and the clusters
        var hues = LeyCrystal.Hue.values();
        LeyCrystal.Hue hue = hues[r.nextInt(hues.length)];
        if (crystal.hasProperty(LeyCrystal.HUE)) crystal = crystal.setValue(LeyCrystal.HUE, hue);
        // carve: an ellipsoid with noise wobble, kept above the mound top
        java.util.List<BlockPos> room = new java.util.ArrayList<>();
        for (int dx = -4; dx <= 4; dx++)
            for (int dy = -2; dy <= 3; dy++)
                for (int dz = -4; dz <= 4; dz++) {
                    // An ellipsoid with semi-axes of 4, about 2.65 and 4 blocks. The noise term
                    // shifts the boundary by up to a quarter each way.
                    double v = (dx * dx) / 16.0 + (dy * dy) / 7.0 + (dz * dz) / 16.0
                            + (Noise.value3(seed + 161, (g.getX() + dx) / 2.0, (g.getY() + dy) / 2.0, (g.getZ() + dz) / 2.0) - 0.5) * 0.5;
                    if (v > 1.0 || g.getY() + dy <= top) continue;
                    BlockPos p = g.offset(dx, dy, dz);
                    set(p, Blocks.AIR.defaultBlockState());
                    room.add(p);
                }
        // every solid face touching the room: two in three become crystal, and one in six grows a cluster or bud
        // into the room in front of it
        java.util.Set<Long> air = new java.util.HashSet<>();
        for (BlockPos p : room) air.add(p.asLong());
        roomSize = room.size();
        for (BlockPos p : room)
            for (Direction d : Direction.values()) {
                BlockPos s = p.relative(d);
                // Skips room cells and any other air, such as the vault's interior.
                if (air.contains(s.asLong()) || level.getBlockState(s).isAir()) continue;
                if (r.nextInt(3) != 0) {set(s, crystal); crystals++;}
                // Both draws happen for every solid face. A growth is placed only while its room
                // cell is still air, so a cell holds at most one.
                if (r.nextInt(6) == 0 && level.getBlockState(p).isAir())
                    set(p, cluster(r, d.getOpposite(), hue)); // the bud's head points AWAY from the wall it grows from
            }
        // the mouth: a 3-wide passage out to the portal, sparing any clusters already grown
        for (int k = 4; k <= e; k++)
            for (int w = -1; w <= 1; w++)
                for (int y = top + 1; y <= top + 4; y++) {
                    BlockPos p = center.relative(grotto, k).relative(side, w).atY(y);
                    // Growths are recognised by their block class's simple name. A growth class
                    // without "Cluster" in its name would be cleared here.
                    if (level.getBlockState(p).getBlock().getClass().getSimpleName().contains("Cluster")) continue;
                    set(p, Blocks.AIR.defaultBlockState());
                }
        // the lip at crown height: water held by stone behind and below, stone jambs at both ends
        BlockState wall = fam("polished_bermuda_stone", Blocks.POLISHED_ANDESITE.defaultBlockState());
        for (int w = -2; w <= 2; w++) {
            // At crown height on the rim, water is walled behind toward the centre and underneath.
            // The side toward the grotto is left open.
            BlockPos lip = center.relative(grotto, e).relative(side, w).atY(top + ACRO);
            if (Math.abs(w) == 2) {
                set(lip.above(), wall); set(lip, wall);
            } else {
                set(lip, Blocks.WATER.defaultBlockState());
                set(lip.relative(grotto.getOpposite()), wall); set(lip.below(), wall);
            }
        }
        // the pool: 3 wide, water over moss, with a moss bank one block out on each side
        int outer = (int) Math.floor(edge(Math.atan2(grotto.getStepZ(), grotto.getStepX()))) - 1;
        for (int k = e + 1; k <= outer; k++)
            for (int w = -1; w <= 1; w++) {
                BlockPos c = center.relative(grotto, k).relative(side, w);
                set(c.atY(top), Blocks.WATER.defaultBlockState());
                set(c.atY(top - 1), Blocks.MOSS_BLOCK.defaultBlockState());
                for (int s = -1; s <= 1; s += 2) {
                    BlockPos bank = c.relative(side, s * 1);
                    // With w and s both at the outer edge, |w + s| is 2, so the bank lands two out
                    // from the middle.
                    if (Math.abs(w + s) == 2) set(bank.atY(top), Blocks.MOSS_BLOCK.defaultBlockState()); // banks only on the outer edges
                }
            }
    }

    /** A wall growth: a ley crystal cluster or a large, medium or small bud, picked evenly, facing out and in the
     *  room's hue. */
    BlockState cluster(java.util.SplittableRandom r, Direction facing, LeyCrystal.Hue hue) {
        var pick = switch (r.nextInt(4)) {
            case 0 -> ModRegistry.LEY_CRYSTAL_CLUSTER;
            case 1 -> ModRegistry.LARGE_LEY_CRYSTAL_BUD;
            case 2 -> ModRegistry.MEDIUM_LEY_CRYSTAL_BUD;
            default -> ModRegistry.SMALL_LEY_CRYSTAL_BUD;
        };
        BlockState s = pick.get().defaultBlockState();
        if (s.hasProperty(BlockStateProperties.FACING)) s = s.setValue(BlockStateProperties.FACING, facing);
        if (s.hasProperty(LeyCrystal.HUE)) s = s.setValue(LeyCrystal.HUE, hue);
        return s;
    }

    /** The ring between the acropolis and the outer wall: the mural, ruin pieces, and lanterns and bonsai near
     *  the rim. */
    void ring(int top) {
        var r = new java.util.SplittableRandom(seed ^ 0x51A6);
        var pieces = new de.pelderix.tinfoil.logic.ruin.RuinBuilder.Piece[]{
                de.pelderix.tinfoil.logic.ruin.RuinBuilder.Piece.COLONNADE,
                de.pelderix.tinfoil.logic.ruin.RuinBuilder.Piece.BROKEN_ARCH,
                de.pelderix.tinfoil.logic.ruin.RuinBuilder.Piece.FOUNTAIN,
                de.pelderix.tinfoil.logic.ruin.RuinBuilder.Piece.COLONNADE,
                de.pelderix.tinfoil.logic.ruin.RuinBuilder.Piece.BROKEN_ARCH};
        double stairsA = Math.atan2(stairs.getStepZ(), stairs.getStepX());
        double grottoA = Math.atan2(grotto.getStepZ(), grotto.getStepX());
        double muralA = stairsA + Math.PI / 2; // a quarter turn from the stairs
        int k = 0, slots = pieces.length;
        // the one mural: placed only while none has been recorded yet, facing the centre
        if (Mystery.MuralData.get(level.getServer()).pos() == null) {
            // Equal to three quarters of the edge plus 2. An edge of 20 gives 17, outside the
            // acropolis at 12.
            double d = (edge(muralA) * 0.5 + edge(muralA)) / 2 + 2;
            BlockPos at = new BlockPos(center.getX() + (int) Math.round(Math.cos(muralA) * d), top + 1,
                    center.getZ() + (int) Math.round(Math.sin(muralA) * d));
            Direction face = Direction.getNearest(-Math.cos(muralA), 0, -Math.sin(muralA));
            // The mural's own block count is added to placed.
            placed += Mystery.placeMural(level, at, face);
        }
        // the five pieces, facing outward, each between the acropolis and the rim; up to 18 random draws, and a
        // piece that does not fit is retried at the next draw
        var claimed = new java.util.HashSet<Long>();
        // The loop stops after five fitted pieces or 18 draws. Fewer than five pieces is possible.
        for (int i = 0; i < 18 && k < slots; i++) {
            double a = r.nextDouble() * Math.PI * 2;
            // Draws within 0.7 radians of the stairs or the grotto, or 0.6 of the mural, are
            // dropped before any plan is made.
            if (near(a, stairsA, 0.7) || near(a, grottoA, 0.7) || near(a, muralA, 0.6)) continue;
            // An edge of 20 gives 0.8 * 20 = 16.
            double d = (edge(a) * 0.6 + edge(a)) / 2; // halfway between the acropolis rim and the outer edge
            BlockPos at = new BlockPos(center.getX() + (int) Math.round(Math.cos(a) * d),
                    top + 1, center.getZ() + (int) Math.round(Math.sin(a) * d));
            // an atlantis ruin scheme per draw; without one the ring stops
            StatueScheme scheme = StatueSchemes.RUINS.get(Tinfoil.id(
                    de.pelderix.tinfoil.ruin.RuinPlacer.atlantisScheme(seed + i))).orElse(null);
            if (scheme == null) break;
            // pieces[k] advances only when a piece fits. The order is therefore always colonnade,
            // arch, fountain, colonnade, arch.
            var model = de.pelderix.tinfoil.logic.ruin.RuinBuilder.build(pieces[k], seed + i, java.util.List.of());
            var plan = de.pelderix.tinfoil.ruin.RuinPlacer.plan(level, model, scheme, at,
                    Direction.getNearest(Math.cos(a), 0, Math.sin(a)));
            boolean fits = true;
            for (var p : plan) { // inside the ring, clear of the open sides and of earlier pieces' padded footprints
                int px = p.pos().getX(), pz = p.pos().getZ();
                // ChunkPos.asLong is used only to pack block x and z into one key. These are not
                // chunks.
                if (!inside(px, pz) || acropolis(px, pz) || openSide(angle(px, pz), 0.25, 0.3)
                        || claimed.contains(net.minecraft.world.level.ChunkPos.asLong(px, pz))) {fits = false; break;}
            }
            if (!fits) continue;
            k++;
            // Each placed column claims its 3x3 neighbourhood, so later pieces keep at least a
            // one-block gap.
            for (var p : plan)
                for (int dx = -1; dx <= 1; dx++)
                    for (int dz = -1; dz <= 1; dz++)
                        claimed.add(net.minecraft.world.level.ChunkPos.asLong(p.pos().getX() + dx, p.pos().getZ() + dz));
            // Blocks are placed only after the whole plan passed, so a piece is never half built.
            for (var p : plan) set(p.pos(), p.state());
        }
        // near the rim: sixteen slots on grass, every third a bonsai, the rest lanterns facing inward
        for (int i = 0; i < 16; i++) {
            // Sixteen slots 22.5 degrees apart, offset by 0.2 radians.
            double a = i * Math.PI / 8 + 0.2;
            if (near(a, grottoA, 0.25) || near(a, stairsA, 0.3)) continue;
            double d = edge(a) - 2.5;
            BlockPos at = new BlockPos(center.getX() + (int) Math.round(Math.cos(a) * d),
                    top + 1, center.getZ() + (int) Math.round(Math.sin(a) * d));
            // Needs air over grass, so slots taken by walls, ruins or water are skipped.
            if (!level.getBlockState(at).isAir() || !level.getBlockState(at.below()).is(Blocks.GRASS_BLOCK)) continue;
            // Slots 1, 4, 7, 10 and 13 get bonsai unless they were skipped.
            if (i % 3 == 1) bonsai(at, seed + i);
            else set(at, decor("stone_glyph_lantern", Direction.getNearest(-Math.cos(a), 0, -Math.sin(a)))); // facing IN
        }
    }

    static boolean near(double a, double b, double tol) {
        // Wraps the difference into -pi..pi, so 3.1 and -3.1 are about 0.08 apart, not 6.2. The
        // test is strict.
        double d = Math.abs(Math.atan2(Math.sin(a - b), Math.cos(a - b)));
        return d < tol;
    }

    void bonsai(BlockPos at, long s) {
        // The variant is seed mod 4, 0 to 3. A null plan places nothing.
        var blocks = BonsaiFeature.plan(level, at, s, Bonsai.Style.INFORMAL_UPRIGHT, Math.floorMod(s, 4));
        if (blocks != null) blocks.forEach(this::set);
    }

    static boolean natural(BlockState s) {
        return s.is(BlockTags.LOGS) || s.is(BlockTags.LEAVES);
    }

    void acropolisTop(int top) {
        int t = top + ACRO;
        // Temple steps from the ruin builder on the grotto side, facing the stairs.
        StatueScheme scheme = StatueSchemes.RUINS.get(Tinfoil.id(de.pelderix.tinfoil.ruin.RuinPlacer.atlantisScheme(seed))).orElse(null);
        // Without a scheme the temple steps are left out.
        if (scheme != null) {
            var model = de.pelderix.tinfoil.logic.ruin.RuinBuilder.build(
                    de.pelderix.tinfoil.logic.ruin.RuinBuilder.Piece.TEMPLE_STEPS, seed, java.util.List.of());
            for (var p : de.pelderix.tinfoil.ruin.RuinPlacer.plan(level, model, scheme, center.relative(grotto, 3).atY(t + 1), stairs))
                set(p.pos(), p.state());
        }
        // The statue stands at least 3 out, four inside the rim on the stairs side.
        statue(center.relative(stairs, Math.max(3, acroEdge(stairs) - 4)).atY(t + 1));
        // two bonsai, one to each side of the stairs axis
        bonsai(center.relative(stairs.getClockWise(), Math.max(4, acroEdge(stairs.getClockWise()) - 3)).atY(t + 1), seed + 77);
        bonsai(center.relative(stairs.getCounterClockWise(), Math.max(4, acroEdge(stairs.getCounterClockWise()) - 3)).atY(t + 1), seed + 78);
    }

    /**
     * The founder statue: a pristine atlantean marble statue built from a configured founder's skin, facing the
     * stairs. The founder and the pose are chosen by seed; a failure only logs a warning.
     */
    void statue(BlockPos base) {
        java.util.List<? extends String> configured = TinfoilConfig.FOUNDERS.get();
        // An empty config still yields one founder name.
        java.util.List<? extends String> founders = configured.isEmpty() ? java.util.List.of("Founder") : configured;
        // The unsigned shift keeps the value non-negative. floorMod keeps the index within the
        // list.
        String founder = founders.get(Math.floorMod(seed >>> 7, founders.size()));
        StatueScheme s = StatueSchemes.INSTANCE.get(ResourceLocation.parse("tinfoil:atlantean_marble")).orElse(null);
        // Without the marble scheme there is no statue and no warning.
        if (s == null) return;
        try {
            StatueOptions opt = new StatueOptions(StatueOptions.State.PRISTINE,
                    StatueOptions.Pose.values()[Math.floorMod(seed, 3)], 1, s.shades().size(), seed);
            VoxelModel model = de.pelderix.tinfoil.logic.statue.StatueBuilder.build(
                    de.pelderix.tinfoil.statue.SkinCache.get(founder), opt);
            for (var p : de.pelderix.tinfoil.statue.StatuePlacer.plan(model, s, base, stairs)) set(p.pos(), p.state());
        } catch (RuntimeException e) {
            Tinfoil.LOGGER.warn("Ley Falls: no statue for {}: {}", founder, e.toString());
        }
    }

}
