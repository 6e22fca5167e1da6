package de.pelderix.tinfoil.fold;

import de.pelderix.tinfoil.Tinfoil;
import de.pelderix.tinfoil.config.TinfoilConfig;
import de.pelderix.tinfoil.logic.fold.Bonsai;
import de.pelderix.tinfoil.logic.fold.FoldPlanner;
import de.pelderix.tinfoil.logic.fold.Tuning;
import de.pelderix.tinfoil.logic.ruin.RuinBuilder;
import de.pelderix.tinfoil.logic.statue.Noise;
import de.pelderix.tinfoil.logic.statue.VoxelModel;
import de.pelderix.tinfoil.registry.DecorBlocks;
import de.pelderix.tinfoil.registry.Ficus;
import de.pelderix.tinfoil.registry.ModRegistry;
import de.pelderix.tinfoil.ruin.RuinPlacer;
import de.pelderix.tinfoil.statue.StatuePlacer;
import de.pelderix.tinfoil.statue.StatueScheme;
import de.pelderix.tinfoil.statue.StatueSchemes;
import de.pelderix.tinfoil.world.BonsaiFeature;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SplittableRandom;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CocoaBlock;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.neoforged.neoforge.common.Tags;

/** Everything that grows and stands on the designed ground: vines, lichen and signal moss
 *  on wall faces, ground cover, plants and trees, the bonsai, the ruins, and the boulders
 *  in the shallows and on the bank. Random choices are derived from positions and the seed. */
final class Growth
{
  final FoldJob job;

  /**
   * Running counts. faces() adds one per block it dresses; the other placers add one per feature
   * or vine strand.
   */
  int plants;
  int trees;
  int ficus;
  int ruins;
  int boulders;

  /** Positions just above the tops of the trees placed so far. */
  final List<BlockPos> treeSpots = new ArrayList<>();

  /** Distance (columns, 8-connected) of every column from planned water, up to the band width. */
  float[] fromWater;

  Growth(FoldJob job)
  {
    this.job = job;
  }

  /** Dressing in one chunk: faces reaching up out of the fill, and the ground's growth. */
  void chunk(int[] c)
  {
    // Built once, on the first chunk, and reused for every later chunk.
    if (this.fromWater == null)
      this.fromWater = this.fromWater(this.job.band);

    FoldArea area = this.job.area;
    double density = TinfoilConfig.OVERGROWTH.get();

    for (int lz = 0; lz < 16; lz++)
      for (int lx = 0; lx < 16; lx++) {
        int gx = c[0] * 16 + lx - area.x0();
        int gz = c[1] * 16 + lz - area.z0();

        if (! this.job.inBand(gx, gz))
          continue;

        int x = gx + area.x0(), z = gz + area.z0();
        int y = this.job.height(gx, gz);
        int i = this.job.index(gx, gz);
        this.faces(gx, gz, x, y, z, density);

        BlockPos at = new BlockPos(x, y, z);
        BlockPos above = at.above();
        BlockState ground = this.job.level.getBlockState(at);
        // Integer.MIN_VALUE in the water plan means the column has no planned water.
        int lv = this.job.plan.water()[i];

        if (lv != Integer.MIN_VALUE)
          this.flooded(gx, gz, new BlockPos(x, this.bed(i), z), lv);
        else {
          // Dry ground: steps of 3 or more turn to rock, steps of 2 where the noise says so;
          // islets keep their ground. Everything else grows forest.
          boolean dry = ! this.job.survey.wet(i);
          int steep = this.steepness(gx, gz, y);

          // && binds tighter than ||, so the noise only decides steps of exactly 2. Islets and
          // non-natural ground never turn to rock.
          if (dry && (steep >= 3
                || steep == 2 && Noise.value3(this.job.seed + 81, x / 6.0, y / 4.0, z / 6.0) > 0.55)
                && this.job.plan.zone()[i] != FoldPlanner.Zone.ISLET && Palette.natural(ground))
            this.job.set(at, Palette.rock(this.job.seed, x, y, z));
          else if (dry && this.job.level.getBlockState(above).isAir() && Palette.natural(ground))
            this.forest(gx, gz, at, this.fromWater[i]);
        }
      }
  }

  /** Ruins on a seed-offset regular grid over the band - deterministic per cell. */
  void ruins()
  {
    int spacing = TinfoilConfig.RUIN_SPACING.get();

    if (spacing <= 0)
      return;

    for (int gz = 0; gz < this.job.area.h(); gz++)
      for (int gx = 0; gx < this.job.area.w(); gx++) {
        int x = gx + this.job.area.x0(), z = gz + this.job.area.z0();

        if (Math.floorMod(x, spacing) != Math.floorMod((int) (this.job.seed >>> 8), spacing)
            || Math.floorMod(z, spacing) != Math.floorMod((int) (this.job.seed >>> 16), spacing)
            || ! this.job.inBand(gx, gz))
          continue;

        this.ruin(gx, gz);
      }
  }

  /** Growth weight by distance from water: 1.0 within the seam belt, falling off beyond it
   *  to no less than 0.33; 0.0 when the belt is switched off. */
  double weight(float fromWater)
  {
    int belt = TinfoilConfig.SEAM_BELT.get();

    if (belt <= 0)
      return 0.0;

    if (fromWater <= belt)
      return 1.0;

    // Linear fall-off over max(16, band - belt) columns past the belt. With belt 6 and band 30,
    // distance 14 gives 1 - 8/24 * 0.67 ≈ 0.78, and the 0.33 floor is reached at distance 30.
    return Math.max(0.33, 1.0 - (fromWater - belt) / Math.max(16.0, this.job.band - belt) * 0.67);
  }

  /** Whether a rarity roll passes, scaled by the column's weight. */
  static boolean roll(long h, int rarity, double weight)
  {
    // The rarity is divided by the weight, so rarity 40 at weight 0.5 passes one hash in 80. The
    // modulus is at least 1, so rarity 0 always passes. floorMod keeps negative hashes in range.
    return weight > 0.0 && Math.floorMod(h, Math.max(1, (int) Math.round(rarity / weight))) == 0;
  }

  /** 8-connected distance field over the whole grid from planned water, up to reach. */
  float[] fromWater(int reach)
  {
    FoldPlanner.Plan plan = this.job.plan;
    int w = plan.w(), h = plan.h(), n = w * h;
    float[] d = new float[n];
    Arrays.fill(d, Float.MAX_VALUE);
    ArrayDeque<Integer> q = new ArrayDeque<>();

    for (int i = 0; i < n; i++)
      if (plan.water()[i] != Integer.MIN_VALUE) {
        d[i] = 0;
        q.add(i);
      }

    int[] dx = {1, -1, 0, 0, 1, 1, -1, -1};
    int[] dz = {0, 0, 1, -1, 1, -1, 1, -1};

    // A plain FIFO with re-relaxation: a column is queued again whenever a shorter path reaches
    // it. This lets diagonal steps of 1.4142 settle even when they arrive out of order.
    while (! q.isEmpty()) {
      int i = q.poll();
      int x = i % w, z = i / w;

      for (int k = 0; k < 8; k++) {
        int nx = x + dx[k], nz = z + dz[k];

        if (nx < 0 || nz < 0 || nx >= w || nz >= h)
          continue;

        int j = nz * w + nx;
        float nd = d[i] + (k < 4 ? 1f : 1.4142f);

        // Only improvements are queued, which ends the loop. Columns past reach keep
        // Float.MAX_VALUE.
        if (nd >= d[j] || nd > reach)
          continue;

        d[j] = nd;
        q.add(j);
      }
    }

    return d;
  }

  /** The largest height difference to a horizontal neighbour outside the mask. */
  int steepness(int gx, int gz, int y)
  {
    // Neighbours off the grid or inside the mask are ignored. With none left, the column counts as
    // flat (0).
    int steep = 0;

    for (Direction d : Direction.Plane.HORIZONTAL) {
      int nx = gx + d.getStepX(), nz = gz + d.getStepZ();

      if (! this.job.inGrid(nx, nz) || this.job.inMask(nx, nz))
        continue;

      steep = Math.max(steep, Math.abs(this.job.height(nx, nz) - y));
    }

    return steep;
  }

  /** Growth clinging to walls that reach up out of the fill: vines, signal moss and glow
   *  lichen by noise; walls at the bare-cliff height or more are stripped to stone instead. */
  void faces(int gx, int gz, int x, int y, int z, double density)
  {
    for (Direction d : Direction.Plane.HORIZONTAL) {
      int nx = gx + d.getStepX(), nz = gz + d.getStepZ();

      if (! this.job.inGrid(nx, nz) || this.job.inMask(nx, nz))
        continue;

      int wallTop = this.job.height(nx, nz);

      if (wallTop - y >= Tuning.current.bareCliff()) { // steep wall: bare rock
        // Only walls inside the band whose top is not kept get stripped. The span runs from one
        // above this column's ground to one below the wall's top block, on the wall column itself.
        if (this.job.inBand(nx, nz) && ! this.job.keep(this.job.pos(nx, wallTop, nz)))
          this.bareFace(nx + this.job.area.x0(), nz + this.job.area.z0(), y + 1, wallTop - 1);

        continue;
      }

      // Dressing reaches at most 24 blocks above the ground, even on taller walls below the
      // bare-cliff height.
      for (int wy = y + 1; wy <= Math.min(wallTop, y + 24); wy++) {
        BlockPos p = new BlockPos(x, wy, z);

        if (! this.job.level.getBlockState(p).isAir())
          continue;

        // Bands of scaled noise: above 0.62 vine, 0.58 to 0.62 signal moss, 0.55 to 0.58 glow
        // lichen. Each attaches on its face toward d, the wall. Density 0 dresses nothing.
        double v = Noise.value3(this.job.seed + 11, x / 3.0, wy / 4.0, z / 3.0) * density;

        if (v > 0.62)
          this.job.set(p, Blocks.VINE.defaultBlockState().setValue(VineBlock.getPropertyForFace(d), true));
        else if (v > 0.58)
          this.job.set(p, ModRegistry.SIGNAL_MOSS.get().defaultBlockState().setValue(MultifaceBlock.getFaceProperty(d), true));
        else if (v > 0.55)
          this.job.set(p, Blocks.GLOW_LICHEN.defaultBlockState().setValue(MultifaceBlock.getFaceProperty(d), true));
        else
          continue;

        this.plants++;
      }
    }
  }

  /** Turns the natural rock and soil of a wall column into plain stone, deepslate below y 0. */
  void bareFace(int x, int z, int from, int to)
  {
    for (int y = from; y <= to; y++) {
      BlockPos p = new BlockPos(x, y, z);
      BlockState s = this.job.level.getBlockState(p);
      boolean rock = s.is(BlockTags.BASE_STONE_OVERWORLD) || s.is(Tags.Blocks.ORES)
          || s.is(BlockTags.DIRT) || s.is(Blocks.GRAVEL) || s.is(Blocks.MOSSY_COBBLESTONE)
          || s.is(Palette.MOSSY_STONE.get().getBlock()) || s.is(Blocks.CLAY) || s.is(Blocks.CALCITE);
      BlockState clean = y < 0 ? Blocks.DEEPSLATE.defaultBlockState() : Blocks.STONE.defaultBlockState();

      if (! rock || s.is(clean.getBlock()))
        continue; // not natural ground, or already clean

      this.job.set(p, clean);
    }
  }

  /** One dry column: its ground cover, then reeds, an islet lantern, a tree or a small
   *  plant, scaled by the distance weight. */
  void forest(int gx, int gz, BlockPos at, float fromWater)
  {
    BlockPos above = at.above();
    int x = at.getX(), z = at.getZ();
    // One hash per column. Its shifted slices act as separate rolls, so the choices below do not
    // all pass or fail together.
    long h = FoldJob.mix(x, z);
    boolean islet = this.job.plan.zone(gx, gz) == FoldPlanner.Zone.ISLET;

    // Islets grow at full weight.
    double w = islet ? 1.0 : this.weight(fromWater);

    // The ground is replaced first, so the cane's survival check and the trees' solid-ground
    // checks see the new block. Within 2.5 columns of water it becomes bank.
    this.job.set(at, fromWater <= 2.5 ? Palette.bank(this.job.seed, x, z)
        : Palette.forest(this.job.seed, x, z));

    // Off the islets, a seam belt of 0 leaves the ground recoloured but bare.
    if (w <= 0.0)
      return;

    // Reeds at the waterline.
    if (fromWater <= 1.5 && Math.floorMod(h >>> 9, 23) == 0
        && Blocks.SUGAR_CANE.defaultBlockState().canSurvive(this.job.level, above)) {
      // A stand of 1 to 3 canes, cut short by the first non-air block.
      for (int k = 0, tall = 1 + Math.floorMod(h >>> 13, 3); k < tall; k++) {
        if (! this.job.level.getBlockState(above.above(k)).isAir())
          break;

        this.job.set(above.above(k), Blocks.SUGAR_CANE.defaultBlockState());
      }

      this.plants++;
      return;
    }

    // One islet column in 29 gets a lantern on moss. The caller has already checked that the block
    // above the ground is air.
    if (islet && Math.floorMod(h >>> 9, 29) == 0 && this.job.level.getBlockState(above.above()).isAir()) {
      this.job.set(at, Blocks.MOSS_BLOCK.defaultBlockState());
      this.job.set(above, DecorBlocks.block("stone_glyph_lantern").defaultBlockState());
      return;
    }

    // Trees, the biggest first, each kept a distance from the water and the mask.
    Tuning T = Tuning.current;

    // Tried biggest first. The first kind that both rolls and fits ends the column, and a failed
    // fit falls through to the next smaller kind. Mask clearance shrinks with size, from 8 columns
    // down to 3.
    if (fromWater >= 4 && ! islet && roll(h >>> 31, T.giantRarity(), w)
        && this.job.clearOfMask(gx, gz, 8) && this.giant(above, h >>> 3))
      return;

    if (fromWater >= 2 && roll(h, islet ? 30 : T.bonsaiRarity(), w)
        && this.job.clearOfMask(gx, gz, 5) && this.bonsai(above, h >>> 3))
      return;

    if (fromWater >= 2 && roll(h >>> 17, T.canopyRarity(), w)
        && this.job.clearOfMask(gx, gz, 5) && this.canopyTree(above, h >>> 5, false))
      return;

    // Small jungle trees with cocoa.
    if (fromWater >= 1 && roll(h >>> 41, T.jungleRarity(), w)
        && this.job.clearOfMask(gx, gz, 4) && this.jungleTree(above, h >>> 7))
      return;

    // Jungle bushes, right down to the water.
    if (roll(h >>> 23, T.bushRarity(), w)
        && this.job.clearOfMask(gx, gz, 3) && this.jungleBush(above, h >>> 7))
      return;

    // pick runs 0 to 99 and its ranges are shared. Flowers take picks below 12 in high-noise
    // patches, tall plants below 8, ficus at 8. Small plants fill up to 12 + round(56 * w): 68 at
    // full weight, 30 at the 0.33 floor.
    int pick = Math.floorMod(h >>> 12, 100);

    if (Noise.value3(this.job.seed + 33, x / 9.0, 0.0, z / 9.0) > 0.7 && pick < 12)
      this.flower(above);
    else if (pick < 8 && this.job.level.getBlockState(above.above()).isAir())
      this.tall(above, pick < 6 ? Blocks.LARGE_FERN : Blocks.TALL_GRASS);
    else if (pick == 8 && (islet || Math.floorMod(h >>> 29, 2) == 0) && this.job.level.getBlockState(above.above()).isAir())
      this.ficus(above);
    else if (pick < 12 + (int) Math.round(56 * w)) {
      // Small plants, thinning out as the weight drops.
      BlockState plant = pick < 36 ? Blocks.FERN.defaultBlockState()
          : pick < 52 ? Blocks.SHORT_GRASS.defaultBlockState()
          : pick < 60 ? Blocks.MOSS_CARPET.defaultBlockState()
          : pick < 64 ? Blocks.AZALEA.defaultBlockState() : Blocks.FLOWERING_AZALEA.defaultBlockState();

      // Picks 9 to 11, and an 8 that failed the ficus roll, land here as ferns. Flowering azalea
      // (64 and up) appears only when the weight is above about 0.94.
      this.job.set(above, plant);
      this.plants++;
    }
  }

  /** In water one or two blocks deep within three columns of the shore, the odd canopy
   *  tree standing in the water. */
  void flooded(int gx, int gz, BlockPos floor, int lv)
  {
    // Only water 1 or 2 deep over the floor block qualifies.
    int depth = lv - floor.getY();

    if (depth < 1 || depth > 2 || this.fromWater == null)
      return;

    // Scaled coordinates give a hash unrelated to forest()'s mix(x, z).
    long h = FoldJob.mix(floor.getX() * 5, floor.getZ() * 3);
    boolean nearShore = false;

    // Looks up to 3 columns straight out along each side for a column without planned water.
    for (Direction d : Direction.Plane.HORIZONTAL)
      for (int k = 1; k <= 3 && ! nearShore; k++)
        nearShore = this.job.plan.in(gx + d.getStepX() * k, gz + d.getStepZ() * k)
            && this.job.plan.water()[this.job.index(gx + d.getStepX() * k, gz + d.getStepZ() * k)] == Integer.MIN_VALUE;

    if (nearShore && roll(h, Tuning.current.canopyRarity() * 2, 1.0)
        && this.job.clearOfMask(gx, gz, 5)) {
      this.canopyTree(floor.above(), h >>> 5, true);
      return;
    }
  }

  /** A two-block plant: lower half here, upper half above. */
  void tall(BlockPos at, Block block)
  {
    BlockState st = block.defaultBlockState();

    this.job.set(at, st.setValue(DoublePlantBlock.HALF, DoubleBlockHalf.LOWER));
    this.job.set(at.above(), st.setValue(DoublePlantBlock.HALF, DoubleBlockHalf.UPPER));
    this.plants++;
  }

  /** A flower picked by noise; tall flowers only where there is room above. */
  void flower(BlockPos at)
  {
    // Noise at scale 14 is shared by nearby columns, so flowers come in patches of one kind.
    String id = Palette.FLOWERS[Math.floorMod((long) (Noise.value3(this.job.seed + 35,
        at.getX() / 14.0, 0.0, at.getZ() / 14.0) * 1000), Palette.FLOWERS.length)];
    BlockState st = Palette.opt(id, Blocks.BLUE_ORCHID.defaultBlockState());

    // A tall flower with no room above is dropped and not counted.
    if (st.hasProperty(DoublePlantBlock.HALF)) {
      if (this.job.level.getBlockState(at.above()).isAir())
        this.tall(at, st.getBlock());

      return;
    }

    this.job.set(at, st);
    this.plants++;
  }

  /** A small jungle tree with a crown and the odd cocoa pod; false where it lacks room. */
  boolean jungleTree(BlockPos base, long h)
  {
    int height = 4 + Math.floorMod(h, 4);

    // Needs room in the trunk column from the base to height + 1, and in the full 5x5 for the top
    // three layers where the crown sits.
    for (int y = 0; y <= height + 1; y++)
      for (int dx = -2; dx <= 2; dx++)
        for (int dz = -2; dz <= 2; dz++)
          if ((y >= height - 1 || dx == 0 && dz == 0) && ! this.free(base.offset(dx, y, dz)))
            return false;

    for (int y = 0; y < height; y++)
      this.job.set(base.above(y), Blocks.JUNGLE_LOG.defaultBlockState());

    this.crown(base.above(height - 1), 2);

    for (Direction d : Direction.Plane.HORIZONTAL) {
      if (Math.floorMod(h >>> (8 + d.get2DDataValue() * 3), 5) != 0)
        continue;

      // The pod sits on the side opposite d and faces d, back toward the trunk. Its level runs
      // from 1 to height - 3, and is always 1 at height 4.
      BlockPos at = base.above(1 + Math.floorMod(h >>> 20, Math.max(1, height - 3))).relative(d.getOpposite());

      if (this.job.level.getBlockState(at).isAir())
        this.job.set(at, Blocks.COCOA.defaultBlockState().setValue(CocoaBlock.FACING, d)
            .setValue(CocoaBlock.AGE, Math.floorMod(h >>> 24, 3)));
    }

    this.treeSpots.add(base.above(height + 1));
    this.trees++;
    return true;
  }

  /** A single log under a small crown; false where it lacks room. */
  boolean jungleBush(BlockPos base, long h)
  {
    // Needs a free 3x3 at the log's level and one above.
    for (int dx = -1; dx <= 1; dx++)
      for (int dz = -1; dz <= 1; dz++)
        for (int y = 0; y <= 1; y++)
          if (! this.free(base.offset(dx, y, dz)))
            return false;

    this.job.set(base, Blocks.JUNGLE_LOG.defaultBlockState());
    this.crown(base, 1);
    this.plants++;
    return true;
  }

  /**
   * Persistent, so the leaves do not decay where no log is near.
   */
  static final BlockState LEAF = Blocks.JUNGLE_LEAVES.defaultBlockState().setValue(LeavesBlock.PERSISTENT, true);

  static BlockState log(Direction.Axis axis)
  {
    return Blocks.JUNGLE_LOG.defaultBlockState().setValue(RotatedPillarBlock.AXIS, axis);
  }

  /** Free for wood, or water when the tree may stand in it. */
  boolean room(BlockPos p, boolean water)
  {
    BlockState st = this.job.level.getBlockState(p);

    // Water counts only when asked for; free() alone rejects any block holding fluid.
    return this.free(p) || water && st.is(Blocks.WATER);
  }

  /** A giant: a 2x2 trunk on solid ground, buttress roots, branches with leaf blobs and a
   *  broad crown; false where it lacks room. */
  boolean giant(BlockPos base, long h)
  {
    // Remixed so the height and shape bits do not follow the bits that passed the roll.
    h ^= FoldJob.mix((int) h, (int) (h >>> 32));
    int height = 16 + Math.floorMod(h, 11);

    for (int dx = 0; dx <= 1; dx++)
      for (int dz = 0; dz <= 1; dz++) {
        // All four trunk columns need solid ground below and room for the full height, or nothing
        // is built.
        if (! this.job.level.getBlockState(base.offset(dx, -1, dz)).isSolid())
          return false;

        for (int y = 0; y < height; y++)
          if (! this.room(base.offset(dx, y, dz), false))
            return false;
      }

    for (int dx = 0; dx <= 1; dx++)
      for (int dz = 0; dz <= 1; dz++)
        for (int y = 0; y < height; y++)
          this.job.set(base.offset(dx, y, dz), log(Direction.Axis.Y));

    // Buttress roots on most sides, stepping down away from the trunk.
    for (Direction d : Direction.Plane.HORIZONTAL) {
      // Each side is skipped one time in three. Roots run 2 or 3 out, and side picks which of the
      // two trunk columns on that face they leave from.
      if (Math.floorMod(h >>> (40 + d.get2DDataValue() * 2), 3) == 0)
        continue;

      int len = 2 + Math.floorMod(h >>> (44 + d.get2DDataValue()), 2);
      int side = Math.floorMod(h >>> (48 + d.get2DDataValue()), 2);
      BlockPos start = base.offset(d.getStepX() > 0 ? 1 : 0, 0, d.getStepZ() > 0 ? 1 : 0)
          .offset(d.getAxis() == Direction.Axis.X ? 0 : side, 0, d.getAxis() == Direction.Axis.Z ? 0 : side);

      // A staircase: at step k the root stands len - k + 1 blocks high, so it drops toward the
      // tip. The lowest block needs solid ground beneath it; higher blocks need only room.
      for (int k = 1; k <= len; k++)
        for (int y = 0; y <= len - k; y++) {
          BlockPos p = start.relative(d, k).above(y);

          if (this.room(p, false) && this.job.level.getBlockState(p.below()).isSolid() || y > 0 && this.room(p, false))
            this.job.set(p, y == 0 ? log(d.getAxis()) : log(Direction.Axis.Y));
        }
    }

    // Branches spread around the upper trunk, each ending in a leaf blob.
    double cx = base.getX() + 1.0, cz = base.getZ() + 1.0;
    int branches = 3 + Math.floorMod(h >>> 8, 3);

    for (int b = 0; b < branches; b++) {
      // Evenly spaced angles, each pushed on by up to 0.6 of a step.
      double a = (b + Math.floorMod(h >>> (12 + b), 100) / 100.0 * 0.6) * 2.0 * Math.PI / branches;
      // Branch starts climb from 62% toward 92% of the height. Height 20 with 4 branches starts
      // them 12, 14, 15 and 17 above the base.
      int y0 = base.getY() + (int) Math.round(height * (0.62 + 0.3 * b / branches));
      int len = 3 + Math.floorMod(h >>> (20 + b * 2), 3);
      BlockPos end = null;

      for (int k = 1; k <= len; k++) {
        // Centred between the four trunk columns. The branch rises one block every two steps.
        BlockPos p = BlockPos.containing(cx + Math.cos(a) * (k + 0.5), y0 + k / 2, cz + Math.sin(a) * (k + 0.5));

        if (! this.room(p, false))
          break;

        // Logs lie along whichever of X or Z the branch runs closer to.
        this.job.set(p, log(Math.abs(Math.cos(a)) > Math.abs(Math.sin(a)) ? Direction.Axis.X : Direction.Axis.Z));
        end = p;
      }

      // A branch blocked at its first step gets no blob.
      if (end != null)
        this.blob(end.above(), 2.4, 1.5, h >>> b);
    }

    this.blob(BlockPos.containing(cx, base.getY() + height, cz), 4.6, 2.2, h >>> 5);
    this.cocoa(base, h, height);
    this.treeSpots.add(base.above(height + 3));
    this.trees++;
    return true;
  }

  /** A canopy tree: a trunk on solid ground with one or two short arms and leaf blobs;
   *  a flooded one may stand in water. False where it lacks room. */
  boolean canopyTree(BlockPos base, long h, boolean flooded)
  {
    h ^= FoldJob.mix((int) h, (int) (h >>> 32));
    // Height 8 to 12.
    int height = 8 + Math.floorMod(h, 5);

    // Solid ground is required even when flooded. A flooded trunk may replace water; its arms may
    // not.
    if (! this.job.level.getBlockState(base.below()).isSolid())
      return false;

    for (int y = 0; y < height; y++)
      if (! this.room(base.above(y), flooded))
        return false;

    for (int y = 0; y < height; y++)
      this.job.set(base.above(y), log(Direction.Axis.Y));

    for (int b = 0; b < 1 + Math.floorMod(h >>> 7, 2); b++) {
      Direction d = Direction.from2DDataValue(Math.floorMod(h >>> (9 + b * 3), 4));
      // The first arm leaves 3 below the top and a second 5 below. Each reaches two blocks out,
      // the second block one higher.
      BlockPos p = base.above(height - 3 - b * 2);

      for (int k = 1; k <= 2; k++) {
        p = p.relative(d).above(k - 1);

        if (! this.room(p, false))
          break;

        this.job.set(p, log(d.getAxis()));
      }

      // The blob sits above the last position stepped to, whether or not a log went there.
      this.blob(p.above(), 2.0, 1.3, h >>> (b + 2));
    }

    this.blob(base.above(height), 3.4, 1.8, h >>> 3);
    this.cocoa(base, h, height);
    this.treeSpots.add(base.above(height + 2));
    this.trees++;
    return true;
  }

  /** The odd cocoa pod on the trunk, only where it has a log to hang on. */
  void cocoa(BlockPos base, long h, int height)
  {
    for (Direction d : Direction.Plane.HORIZONTAL) {
      // One side in six. The pod goes only into air with a log on its facing side, 2 to 1 + height
      // / 2 above the base.
      if (Math.floorMod(h >>> (8 + d.get2DDataValue() * 3), 6) != 0)
        continue;

      BlockPos at = base.above(2 + Math.floorMod(h >>> 20, Math.max(1, height / 2))).relative(d.getOpposite());

      if (this.job.level.getBlockState(at).isAir() && this.job.level.getBlockState(at.relative(d)).is(BlockTags.LOGS))
        this.job.set(at, Blocks.COCOA.defaultBlockState().setValue(CocoaBlock.FACING, d)
            .setValue(CocoaBlock.AGE, Math.floorMod(h >>> 24, 3)));
    }
  }

  /** A ragged ellipsoid of leaves, with vines hanging from some of its lowest leaves. */
  void blob(BlockPos c, double rx, double ry, long h)
  {
    // Bounds reach one block past each radius so the ragged edge fits.
    int R = (int) Math.ceil(rx) + 1, H = (int) Math.ceil(ry) + 1;

    for (int dy = -H; dy <= H; dy++)
      for (int dx = -R; dx <= R; dx++)
        for (int dz = -R; dz <= R; dz++) {
          double e = (dx * dx + dz * dz) / (rx * rx) + dy * dy / (ry * ry);
          long v = FoldJob.mix(c.getX() + dx * 3, c.getZ() + dz * 7 + dy * 31);

          // Ragged edge: one position in 5 reaches 0.25 further out, and one in 7 is cut 0.3 in.
          // Both can apply.
          if (e > 1.0 + (Math.floorMod(v >>> 9, 5) == 0 ? 0.25 : 0.0)
              - (Math.floorMod(v >>> 13, 7) == 0 ? 0.3 : 0.0))
            continue;

          BlockPos p = c.offset(dx, dy, dz);

          if (this.free(p))
            this.job.set(p, LEAF);
        }

    for (int dx = -R; dx <= R; dx++)
      for (int dz = -R; dz <= R; dz++) {
        // One column in 4 hangs a vine of 2 to 6 blocks from its lowest jungle leaf, on a side
        // picked from the same hash.
        long v = FoldJob.mix(c.getX() + dx * 7, c.getZ() + dz * 13) ^ h;

        if (Math.floorMod(v, 4) != 0)
          continue;

        BlockPos leaf = null;

        for (int dy = -H; dy <= H && leaf == null; dy++)
          if (this.job.level.getBlockState(c.offset(dx, dy, dz)).is(Blocks.JUNGLE_LEAVES))
            leaf = c.offset(dx, dy, dz);

        if (leaf == null)
          continue;

        Direction d = Direction.from2DDataValue(Math.floorMod(v >>> 3, 4));
        BlockPos out = leaf.relative(d);

        if (! this.job.level.getBlockState(out).isAir())
          continue;

        // The vine's face points back at the leaf it hangs from.
        BlockState vine = Blocks.VINE.defaultBlockState().setValue(VineBlock.getPropertyForFace(d.getOpposite()), true);
        int len = 2 + Math.floorMod(v >>> 5, 5);

        for (int k = 0; k < len && this.job.level.getBlockState(out.below(k)).isAir(); k++)
          this.job.set(out.below(k), vine);

        this.plants++;
      }
  }

  /** Whether a block is air or replaceable and holds no fluid. */
  boolean free(BlockPos p)
  {
    BlockState st = this.job.level.getBlockState(p);

    // A block holding fluid is never free, so growth placed through this check never replaces
    // water.
    return (st.isAir() || st.canBeReplaced()) && st.getFluidState().isEmpty();
  }

  /** A round leaf crown around a trunk top, with vines hanging from its lower layer. */
  void crown(BlockPos top, int r)
  {
    for (int dy = -1; dy <= 1; dy++) {
      // Layer radii are r + 0.1 below, r + 0.4 level with the top log, and r - 0.8 above. One
      // column in 7 counts 0.6 further out and may drop, so for r = 2 the top layer is at most a
      // plus shape.
      double rr = dy == 1 ? r - 0.8 : dy == 0 ? r + 0.4 : r + 0.1;

      for (int dx = -r - 1; dx <= r + 1; dx++)
        for (int dz = -r - 1; dz <= r + 1; dz++) {
          double d = Math.hypot(dx, dz) + (Math.floorMod(FoldJob.mix(top.getX() + dx, top.getZ() + dz * 3 + dy) >>> 9, 7) == 0 ? 0.6 : 0.0);

          if (d > rr || dx == 0 && dz == 0 && dy < 1)
            continue; // keep the trunk's column clear below the top layer

          BlockPos p = top.offset(dx, dy, dz);

          if (this.free(p))
            this.job.set(p, LEAF);
        }
    }

    for (int dx = -r - 1; dx <= r + 1; dx++)
      for (int dz = -r - 1; dz <= r + 1; dz++) {
        BlockPos leafAt = top.offset(dx, -1, dz);

        if (! this.job.level.getBlockState(leafAt).is(Blocks.JUNGLE_LEAVES))
          continue;

        // One lower-layer leaf in 3 gets a vine of 1 to 4 blocks on its first open side.
        long v = FoldJob.mix(leafAt.getX() * 7, leafAt.getZ() * 13);

        if (Math.floorMod(v, 3) != 0)
          continue;

        for (Direction d : Direction.Plane.HORIZONTAL) {
          BlockPos out = leafAt.relative(d);

          if (this.job.level.getBlockState(out).isAir()) {
            int len = 1 + Math.floorMod(v >>> 5, 4);
            BlockState vine = Blocks.VINE.defaultBlockState().setValue(VineBlock.getPropertyForFace(d.getOpposite()), true);

            for (int k = 0; k < len && this.job.level.getBlockState(out.below(k)).isAir(); k++)
              this.job.set(out.below(k), vine);

            this.plants++;
            break;
          }
        }
      }
  }

  /** A ficus plant. */
  void ficus(BlockPos at)
  {
    this.tall(at, Ficus.FICUS.get());
    this.ficus++;
  }

  /** One bonsai in the style picked for its site, falling back to informal upright. */
  boolean bonsai(BlockPos base, long h)
  {
    Bonsai.Style st = BonsaiFeature.style(this.job.level, base, h);
    // The variant, 0 to 3, comes from bits 44 and up and is reused for the fallback style.
    Map<BlockPos, BlockState> blocks = BonsaiFeature.plan(this.job.level, base, h, st, Math.floorMod(h >>> 44, 4));

    if (blocks == null && st != Bonsai.Style.INFORMAL_UPRIGHT)
      blocks = BonsaiFeature.plan(this.job.level, base, h, Bonsai.Style.INFORMAL_UPRIGHT, Math.floorMod(h >>> 44, 4));

    if (blocks == null)
      return false;

    blocks.forEach(this.job::set);
    this.treeSpots.add(base.above(3));

    // trees counts every kind of tree, so this logs a bonsai when the count before it is a
    // multiple of 25.
    if (this.trees++ % 25 == 0)
      Tinfoil.LOGGER.info("Fold {}: bonsai at {} ({})", this.job.name, base.toShortString(), st);

    return true;
  }

  /** Rock boulders in the shallows and on the bank, mossy on top; dry columns they cover
   *  take the boulder's top as their height. */
  void boulders()
  {
    FoldPlanner.Plan plan = this.job.plan;
    int br = Tuning.current.boulderRarity();

    for (int gz = 0; gz < this.job.area.h(); gz++)
      for (int gx = 0; gx < this.job.area.w(); gx++) {
        int i = this.job.index(gx, gz);
        boolean wet = plan.water()[i] != Integer.MIN_VALUE;

        // Shallow means the water level is at most 3 above the bed.
        if (! (wet && plan.water()[i] - this.bed(i) <= 3 || plan.zone()[i] == FoldPlanner.Zone.BANK))
          continue; // shallow water, or the bank - never deeper water

        int x = gx + this.job.area.x0(), z = gz + this.job.area.z0();
        long h = FoldJob.mix(x * 7, z * 13);

        // Clustered where the noise is high, rare elsewhere.
        if (Math.floorMod(h, Noise.value3(this.job.seed + 121, x / 11.0, 0.0, z / 11.0) > 0.72 ? br : br * 8) != 0)
          continue;

        // rx and rz run 1.4 to 3.38 and ry 1.2 to 2.78, each from its own hash slice.
        double rx = 1.4 + Math.floorMod(h >>> 12, 100) / 50.0;
        double rz = 1.4 + Math.floorMod(h >>> 20, 100) / 50.0;
        double ry = 1.2 + Math.floorMod(h >>> 28, 100) / 62.5;
        int cy = wet ? plan.water()[i] : this.job.heights[i]; // centered on the waterline, or the bank's surface
        // rx 3.38 gives R = 5, so the margin check covers a 15x15 square.
        int R = (int) Math.ceil(Math.max(rx, rz)) + 1;

        // Only where the footprint and a margin around it lie in the grid and outside the mask.
        boolean ok = true;

        for (int dz = -R - 2; dz <= R + 2 && ok; dz++)
          for (int dx = -R - 2; dx <= R + 2; dx++)
            if (! this.job.inGrid(gx + dx, gz + dz) || this.job.inMask(gx + dx, gz + dz)) {
              ok = false;
              break;
            }

        if (! ok)
          continue;

        for (int dz = -R; dz <= R; dz++)
          for (int dx = -R; dx <= R; dx++) {
            int top = Integer.MIN_VALUE, bottom = Integer.MAX_VALUE;

            // A noise-roughened ellipsoid, reaching a little deeper than it rises.
            for (int dy = -(int) Math.ceil(ry) - 2; dy <= (int) Math.ceil(ry); dy++) {
              // The noise shifts e by up to ±0.35, which roughens the surface.
              double e = dx * dx / (rx * rx) + dz * dz / (rz * rz) + dy * dy / (ry * ry)
                  + (Noise.value3(this.job.seed + 123, (x + dx) / 2.0, (cy + dy) / 2.0, (z + dz) / 2.0) - 0.5) * 0.7;

              if (e > 1.0)
                continue;

              BlockPos p = new BlockPos(x + dx, cy + dy, z + dz);
              this.job.set(p, Palette.rock(this.job.seed, p.getX(), p.getY(), p.getZ()));
              top = Math.max(top, p.getY());
              bottom = Math.min(bottom, p.getY());
            }

            if (top == Integer.MIN_VALUE)
              continue;

            // Fill down to solid ground, up to 8 blocks.
            for (int y = bottom - 1, k = 0; k < 8; k++, y--) {
              BlockPos f = new BlockPos(x + dx, y, z + dz);

              if (this.job.level.getBlockState(f).isSolid())
                break;

              this.job.set(f, Palette.rock(this.job.seed, f.getX(), f.getY(), f.getZ()));
            }

            // Moss on an exposed top.
            BlockPos t = new BlockPos(x + dx, top, z + dz);

            // Moss only on tops at or above cy, which is the waterline for wet boulders.
            if (top > cy - 1 && this.job.level.getBlockState(t.above()).isAir())
              this.job.set(t, Blocks.MOSS_BLOCK.defaultBlockState());

            int ni = this.job.index(gx + dx, gz + dz);

            // Dry columns raise their height to the boulder's top, so later height reads see the
            // boulder. Wet columns keep theirs.
            if (plan.water()[ni] == Integer.MIN_VALUE)
              this.job.heights[ni] = Math.max(this.job.heights[ni], top);
          }

        this.boulders++;
      }

    Tinfoil.LOGGER.info("Fold {}: {} boulders in the shallows and on the bank", this.job.name, this.boulders);
  }

  /** The bed level of a column: the planned target where there is one, else the surveyed height. */
  int bed(int i)
  {
    int t = this.job.plan.target()[i];

    return t != Integer.MIN_VALUE ? t : this.job.surveyed[i];
  }

  /** Up to 8 tries at a ruin near a grid cell, the first right on it. */
  void ruin(int gx, int gz)
  {
    // Seeded per cell with seed ^ (gx << 20) ^ gz, since << binds tighter than ^. The draw order
    // (piece, offsets, seed, facing) fixes which ruin each cell gets.
    SplittableRandom r = new SplittableRandom(this.job.seed ^ (long) gx << 20 ^ gz);

    for (int attempt = 0; attempt < 8; attempt++) {
      RuinBuilder.Piece piece = RuinBuilder.FOLD_PIECES.get(r.nextInt(RuinBuilder.FOLD_PIECES.size()));
      // Attempts after the first shift up to 6 columns each way. The first attempt draws no
      // offsets.
      int x = gx + (attempt == 0 ? 0 : r.nextInt(13) - 6);
      int z = gz + (attempt == 0 ? 0 : r.nextInt(13) - 6);

      if (this.tryRuin(piece, x, z, r.nextLong(), Direction.from2DDataValue(r.nextInt(4))))
        return;
    }
  }

  /** Place one ruin whose scheme, footprint and site all hold; makes no claim otherwise. */
  boolean tryRuin(RuinBuilder.Piece piece, int gx, int gz, long s, Direction facing)
  {
    if (! this.job.inGrid(gx, gz))
      return false;

    // An unknown scheme id fails this try, and ruin() moves on to its next attempt.
    StatueScheme scheme = StatueSchemes.RUINS.get(Tinfoil.id(RuinPlacer.foldScheme(piece, s))).orElse(null);

    if (scheme == null)
      return false;

    VoxelModel model = RuinBuilder.build(piece, s, List.of());
    int[] b = model.bounds();
    // A single square half-width from the largest of these bounds, plus one, so the same square
    // serves any facing.
    int reach = Math.max(Math.max(Math.abs(b[0]), Math.abs(b[3])), Math.max(Math.abs(b[2]), Math.abs(b[5]))) + 1;

    // No water and no seam within the footprint and one column around it.
    for (int x = gx - reach - 1; x <= gx + reach + 1; x++)
      for (int z = gz - reach - 1; z <= gz + reach + 1; z++)
        if (this.job.plan.seam(x, z) || this.job.plan.wet(x, z))
          return false;

    int lo = Integer.MAX_VALUE, hi = Integer.MIN_VALUE;

    // The whole footprint must lie in the band; lo and hi record its height spread.
    for (int x = gx - reach; x <= gx + reach; x++)
      for (int z = gz - reach; z <= gz + reach; z++) {
        if (! this.job.inBand(x, z))
          return false;

        lo = Math.min(lo, this.job.height(x, z));
        hi = Math.max(hi, this.job.height(x, z));
      }

    // A fountain needs a surface free of fluid across its whole footprint.
    if (piece == RuinBuilder.Piece.FOUNTAIN)
      for (int x = gx - reach; x <= gx + reach; x++)
        for (int z = gz - reach; z <= gz + reach; z++)
          if (! this.job.level.getFluidState(this.job.pos(x, this.job.height(x, z) + 1, z)).isEmpty())
            return false;

    // Plaza pieces get a levelled site and allow less slope; the others sit on the ground as it is.
    boolean plaza = piece == RuinBuilder.Piece.FOUNTAIN || piece == RuinBuilder.Piece.TEMPLE_STEPS
        || piece == RuinBuilder.Piece.BROKEN_ARCH || piece == RuinBuilder.Piece.COLONNADE
        || piece == RuinBuilder.Piece.AMMONITE || RuinBuilder.eldorado(piece);

    // Plaza sites may span at most 6 blocks of height, others 8.
    if (hi - lo > (plaza ? 6 : 8))
      return false;

    int y = plaza ? this.job.shape.levelSite(gx, gz, reach) : this.job.height(gx, gz);
    // The ruin stands one above the site's ground height.
    BlockPos at = this.job.pos(gx, y + 1, gz);

    for (StatuePlacer.Placement p : RuinPlacer.plan(this.job.level, model, scheme, at, facing))
      this.job.set(p.pos(), p.state());

    this.ruins++;
    Tinfoil.LOGGER.info("Fold {}: {} at {} {} {}", this.job.name, piece.name().toLowerCase(Locale.ROOT), at.getX(), at.getY(), at.getZ());
    return true;
  }
}
