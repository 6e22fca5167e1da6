package de.pelderix.tinfoil.world;

import com.mojang.serialization.Codec;

import de.pelderix.tinfoil.logic.fold.Bonsai;
import de.pelderix.tinfoil.registry.LeyWood;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CaveVines;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Places a small tree whose shape comes from {@link Bonsai#grow}, with
 * lianas hanging from its canopy. Hanging vines from Regions Unexplored
 * are looked up by name and used when present; otherwise cave vines
 * are placed.
 */
public class BonsaiFeature extends Feature<NoneFeatureConfiguration> {

    public BonsaiFeature(Codec<NoneFeatureConfiguration> c) {
        super(c);
    }

    /** Styles picked for trees that do not grow as a semi-cascade. */
    static final Bonsai.Style[] WILD = {
            Bonsai.Style.INFORMAL_UPRIGHT, Bonsai.Style.INFORMAL_UPRIGHT,
            Bonsai.Style.SLANTING, Bonsai.Style.WINDSWEPT, Bonsai.Style.LITERATI };

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        WorldGenLevel level = ctx.level();
        BlockPos origin = ctx.origin();
        if (!soil(level.getBlockState(origin.below()))) return false;

        RandomSource r = ctx.random();
        // One seed drives both the style and the plan so they agree; turns is 0 to 3 quarter
        // turns.
        long seed = r.nextLong();
        Map<BlockPos, BlockState> plan = plan(level, origin, seed,
                style(level, origin, seed), r.nextInt(4));
        // The whole plan is checked against the level before any block is written, so a rejected
        // tree leaves nothing behind.
        if (plan == null) return false;
        // Flag 19 is 1|2|16: notify neighbours, send to clients, and skip neighbour shape updates
        // so vines and leaves are not re-checked mid-placement.
        plan.forEach((p, s) -> level.setBlock(p, s, 19));
        return true;
    }

    /** Semi-cascade when the seed asks for it and there is air to hang
     *  into on the chosen side; otherwise one of the wild styles. */
    public static Bonsai.Style style(LevelReader level, BlockPos origin, long seed) {
        // Each decision reads different seed bits (5 flowering, 17 cascade, 23 side, 29 wild
        // style); about one seed in three tries a semi-cascade.
        if (Math.floorMod(seed >>> 17, 3) == 0) {
            Direction d = Direction.from2DDataValue(
                    Math.floorMod(seed >>> 23, 4));
            // The probe cell is two below the origin and three out on the chosen side.
            if (level.getBlockState(origin.below(2).relative(d, 3)).isAir())
                return Bonsai.Style.SEMI_CASCADE;
        }
        // INFORMAL_UPRIGHT appears twice, so it is picked two times in five.
        return WILD[Math.floorMod(seed >>> 29, WILD.length)];
    }

    /** Blocks the tree may stand on: dirt, moss, clay and sand. */
    public static boolean soil(BlockState s) {
        return s.is(BlockTags.DIRT) || s.is(Blocks.MOSS_BLOCK)
                || s.is(Blocks.CLAY) || s.is(BlockTags.SAND);
    }

    /** The growth plan: blueprint cells rotated {@code turns}×90° about
     *  the vertical and mapped to blocks. Returns {@code null} when wood
     *  would be blocked or a leaf ends up out of reach of any wood. */
    public static Map<BlockPos, BlockState> plan(LevelReader level, BlockPos origin,
                                                 long seed, Bonsai.Style style, int turns) {
        List<Bonsai.Part> parts = Bonsai.grow(style, seed);
        boolean flowering = Math.floorMod(seed >>> 5, 3) == 0;
        Map<BlockPos, BlockState> out = new LinkedHashMap<>();
        for (Bonsai.Part p : parts) {
            int x = p.x(), z = p.z();
            // Each turn maps (x, z) to (-z, x); (1, 0) becomes (0, 1), then (-1, 0).
            for (int t = 0; t < turns; t++) { int nx = -z; z = x; x = nx; }
            BlockPos at = origin.offset(x, p.y(), z);
            BlockState here = level.getBlockState(at);
            boolean wood = p.kind() == Bonsai.Kind.TRUNK
                    || p.kind() == Bonsai.Kind.BRANCH;
            // grow into air and replaceables; non-wood parts may also
            // take the place of existing leaves
            if (here.isAir() || here.canBeReplaced()
                    || (!wood && here.is(BlockTags.LEAVES))) {
                int axis = p.axis();
                // Axis 0 is vertical and stays; on odd turns the two horizontal axes swap.
                if (turns % 2 == 1 && axis != 0) axis = axis == 1 ? 2 : 1;
                BlockState s = switch (p.kind()) {
                    // Vertical wood is a log; horizontal wood uses the wood block.
                    case TRUNK, BRANCH -> (axis == 0 ? LeyWood.LOG.get()
                                    : LeyWood.WOOD.get()).defaultBlockState()
                            .setValue(RotatedPillarBlock.AXIS,
                                    axis == 0 ? Direction.Axis.Y
                                            : axis == 1 ? Direction.Axis.X : Direction.Axis.Z);
                    // on flowering trees a deterministic share of leaves flowers
                    case PAD -> (flowering
                            && Math.floorMod(at.getX() * 31 + at.getZ() * 17
                            + at.getY(), 3) == 0
                            ? LeyWood.FLOWERING_LEAVES.get() : LeyWood.LEAVES.get())
                            .defaultBlockState();
                    case LIANA -> Blocks.CAVE_VINES_PLANT.defaultBlockState();
                };
                out.put(at, s);
                continue;
            }
            // Blocked wood rejects the whole tree; blocked leaves and lianas are simply left out.
            if (wood) return null;
        }
        // a liana hanging from a leaf that touches wood turns that leaf
        // into wood; a liana under a leaf without wood beside it is dropped
        List<BlockPos> knots = new ArrayList<>();
        List<BlockPos> orphans = new ArrayList<>();
        for (Map.Entry<BlockPos, BlockState> e : out.entrySet()) {
            BlockPos top = e.getKey();
            BlockPos up = top.above();
            if (e.getValue().is(Blocks.CAVE_VINES_PLANT)
                    && out.containsKey(up) && out.get(up).is(BlockTags.LEAVES)) {
                boolean onTree = false;
                for (Direction d : Direction.values()) {
                    BlockState n = out.get(up.relative(d));
                    if (n != null && (n.is(LeyWood.LOG.get()) || n.is(LeyWood.WOOD.get()))) {
                        onTree = true; break;
                    }
                }
                (onTree ? knots : orphans).add(onTree ? up : top);
            }
        }
        // Knots become wood before the distance search, so they count as sources.
        for (BlockPos k : knots)
            out.put(k, LeyWood.WOOD.get().defaultBlockState());
        // an orphaned strand is removed from its top down to its end
        for (BlockPos top : orphans) {
            BlockPos p = top;
            // Removal stops at the first cell that is not a vine.
            while (out.containsKey(p) && out.get(p).is(Blocks.CAVE_VINES_PLANT)) {
                out.remove(p); p = p.below();
            }
        }

        // pick the vine block per column: lowest cell is the tip, the
        // rest are plant blocks; some columns use modded vines if present
        for (Map.Entry<BlockPos, BlockState> e : out.entrySet()) {
            if (!e.getValue().is(Blocks.CAVE_VINES_PLANT)) continue;
            BlockPos p = e.getKey();
            BlockPos below = p.below();
            boolean tip = !out.containsKey(below)
                    || !out.get(below).is(Blocks.CAVE_VINES_PLANT);
            // Only x and z feed this, so every cell of one strand gets the same kind; 5 and 6 give
            // spanish moss, 7 kapok, 8 earlight, 0 to 4 cave vines.
            int kind = Math.floorMod(p.getX() * 73 + p.getZ() * 31
                    + (int) seed, 9);
            String[] mod = (kind == 5 || kind == 6)
                    ? new String[]{ "regions_unexplored:spanish_moss",
                            "regions_unexplored:spanish_moss_plant" }
                    : kind == 7
                            ? new String[]{ "regions_unexplored:kapok_vines",
                            "regions_unexplored:kapok_vines_plant" }
                    : kind == 8
                            ? new String[]{ "regions_unexplored:hanging_earlight",
                            "regions_unexplored:hanging_earlight_plant" }
                    : null;
            BlockState state = null;
            if (mod != null) {
                // If the named block is not registered, the column falls back to cave vines.
                var b = BuiltInRegistries.BLOCK.getOptional(
                        ResourceLocation.parse(tip ? mod[0] : mod[1]));
                if (b.isPresent()) state = b.get().defaultBlockState();
            }
            if (state == null) {
                boolean berries = Math.floorMod(
                        p.getX() * 13 + p.getY() * 7 + p.getZ() * 3, 3) == 0;
                state = (tip ? Blocks.CAVE_VINES.defaultBlockState()
                        : Blocks.CAVE_VINES_PLANT.defaultBlockState())
                        .setValue(CaveVines.BERRIES, berries);
            }
            e.setValue(state);
        }

        // BFS from all wood cells through leaves to compute each leaf's
        // distance to the nearest wood
        Map<BlockPos, Integer> dist = new LinkedHashMap<>();
        ArrayDeque<BlockPos> q = new ArrayDeque<>();
        out.forEach((p, s) -> {
            if (s.is(LeyWood.LOG.get()) || s.is(LeyWood.WOOD.get())) {
                dist.put(p, 0); q.add(p);
            }
        });
        while (!q.isEmpty()) {
            BlockPos p = q.poll();
            int d = dist.get(p);
            // distances are capped at 7, so stop expanding there
            if (d >= LeavesBlock.DECAY_DISTANCE) continue;
            for (Direction dir : Direction.values()) {
                BlockPos n = p.relative(dir);
                BlockState s = out.get(n);
                // Only leaves carry the search; vines and air break the path.
                if (s != null && s.is(BlockTags.LEAVES) && !dist.containsKey(n)) {
                    dist.put(n, d + 1);
                    q.add(n);
                }
            }
        }
        // set each leaf's distance; a leaf at 7 or unreached would decay
        for (Map.Entry<BlockPos, BlockState> e : out.entrySet()) {
            if (!e.getValue().is(BlockTags.LEAVES)) continue;
            // An unreached leaf counts as 7 and rejects the plan, since it would decay; PERSISTENT
            // false lets the leaves decay once the wood is cut.
            int d = Math.min(LeavesBlock.DECAY_DISTANCE, dist.getOrDefault(e.getKey(), LeavesBlock.DECAY_DISTANCE));
            if (d >= LeavesBlock.DECAY_DISTANCE) return null;
            e.setValue(e.getValue()
                    .setValue(LeavesBlock.DISTANCE, d)
                    .setValue(LeavesBlock.PERSISTENT, false));
        }
        return out;
    }
}
