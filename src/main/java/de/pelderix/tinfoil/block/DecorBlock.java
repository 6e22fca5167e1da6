/*
 * Defines one configurable decoration block whose optional features (hanging, open/closed,
 * two-block height, horizontal runs, legs, side mounts, rails, wall placement, storage) are
 * switched on by a set of Placement flags. The constructor passes those flags through a
 * thread-local so the state definition, built inside the superclass constructor, gets only the
 * matching properties. It then fixes a default state and precomputes a shape for every possible
 * state from north-facing boxes. Placement, neighbour updates, survival checks, rotation and
 * mirroring each read the same flags, and connect keeps the run and leg properties in step with
 * neighbouring blocks of this block.
 */
package de.pelderix.tinfoil.block;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.LevelEvent;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Shared block class for decoration blocks. Behaviour is selected via
 *  {@link Placement} flags. */
public class DecorBlock extends HorizontalDirectionalBlock implements SimpleWaterloggedBlock, EntityBlock {
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;
    public static final BooleanProperty HANGING = BlockStateProperties.HANGING;
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;
    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.DOUBLE_BLOCK_HALF;
    public static final EnumProperty<Placement.Run> HORIZONTAL = EnumProperty.create("horizontal", Placement.Run.class);
    /**
     * Indexed to match LEG_SIDES: leg i is shown only while neither of the two sides listed for it
     * there touches this block.
     */
    public static final BooleanProperty[] LEGS = {
        BooleanProperty.create("leg_1"), BooleanProperty.create("leg_2"),
        BooleanProperty.create("leg_3"), BooleanProperty.create("leg_4")};
    public static final BooleanProperty RAIL_LEFT = BooleanProperty.create("railing_left");
    public static final BooleanProperty RAIL_RIGHT = BooleanProperty.create("railing_right");
    /**
     * Ordered so that a direction's 2D data value (south 0, west 1, north 2, east 3) indexes its
     * own side property.
     */
    public static final BooleanProperty[] SIDE = {
        BlockStateProperties.SOUTH, BlockStateProperties.WEST,
        BlockStateProperties.NORTH, BlockStateProperties.EAST};
    /** Side mounts indexed per direction. */
    public static BooleanProperty side(net.minecraft.core.Direction d) { return SIDE[d.get2DDataValue()]; }

    /** Leg i is anchored on the two sides adjacent to it in this order. */
    static final net.minecraft.core.Direction[][] LEG_SIDES = {
        {Direction.NORTH, Direction.EAST}, {Direction.SOUTH, Direction.EAST},
        {Direction.SOUTH, Direction.WEST}, {Direction.NORTH, Direction.WEST}};
    /**
     * Carries the flag set into createBlockStateDefinition, which runs during the superclass
     * constructor before the placement field is assigned.
     */
    private static final ThreadLocal<Set<Placement>> BUILDING = new ThreadLocal<>();
    private final Set<Placement> placement;
    private final List<double[]> boxes;
    /**
     * Alternative box lists keyed "hanging", "upper" and "open"; a missing key falls back to the
     * base boxes.
     */
    private final Map<String, List<double[]>> variantBoxes;
    private boolean storage;

    public DecorBlock(Properties properties, List<double[]> boxes) {
        this(properties, boxes, EnumSet.noneOf(Placement.class), Map.of());
    }

    public DecorBlock(Properties properties, List<double[]> boxes,
            Set<Placement> placement, Map<String, List<double[]>> variantBoxes) {
        super(building(properties, placement));
        BUILDING.remove();
        // EnumSet.copyOf throws on an empty collection that is not an EnumSet, so the empty case
        // builds the set directly.
        this.placement = placement.isEmpty() ? EnumSet.noneOf(Placement.class) : EnumSet.copyOf(placement);
        this.boxes = boxes; this.variantBoxes = variantBoxes;
        // Each property is set only when its flag is present, because setValue on a property
        // missing from the definition throws.
        BlockState s = this.stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(WATERLOGGED, false);
        if (has(Placement.HANGING)) s = s.setValue(HANGING, false);
        if (has(Placement.OPEN)) s = s.setValue(OPEN, false);
        if (has(Placement.HALF)) s = s.setValue(HALF, DoubleBlockHalf.LOWER);
        if (has(Placement.HORIZONTAL)) s = s.setValue(HORIZONTAL, Placement.Run.SINGLE);
        if (has(Placement.LEGS)) for (BooleanProperty l : LEGS) s = s.setValue(l, true);
        if (has(Placement.SIDES)) for (BooleanProperty l : SIDE) s = s.setValue(l, false);
        if (has(Placement.RAILS)) s = s.setValue(RAIL_LEFT, true).setValue(RAIL_RIGHT, true);
        this.registerDefaultState(s);
        Map<BlockState, VoxelShape> all = new HashMap<>();
        // Every possible state gets its shape here, so getShape needs no geometry work later.
        for (BlockState st : this.stateDefinition.getPossibleStates()) all.put(st, computeShape(st));
        this.shapes = Map.copyOf(all);
    }

    /**
     * Runs as an argument to super, which stores the flags before the superclass constructor calls
     * createBlockStateDefinition; the constructor removes them right after.
     */
    private static Properties building(Properties p, Set<Placement> placement) { BUILDING.set(placement); return p; }

    /** Attaches a menu container: the block gains a block entity and opens a
     *  menu on use, dropping its contents when broken. */
    public DecorBlock storage(boolean storage) { this.storage = storage; return this; }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // For two-block pieces only the lower half gets the block entity, so both halves share one
        // inventory.
        return storage && (!has(Placement.HALF) || state.getValue(HALF) != DoubleBlockHalf.UPPER)
            ? new DecorStorageBlockEntity(pos, state) : null;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Contents drop only when the block is replaced by a different block; a change between
        // states of this same block keeps them. The output-signal update lets neighbouring
        // comparators re-read the now-empty position.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof DecorStorageBlockEntity box) {
            box.unpack(level);
            Containers.dropContents(level, pos, box);
            level.updateNeighbourForOutputSignal(pos, this);
        }
        super.onRemove(state, level, pos, newState, moved);
    }

    public boolean has(Placement p) { return placement.contains(p); }
    public Set<Placement> placement() { return placement; }

    /** Rotates a box in blueprint space (north-facing) clockwise around Y about the block center. */
    static VoxelShape rotated(double[] b, net.minecraft.core.Direction d) {
        // Boxes are in pixels (0 to 16) in the north-facing layout. For example {2,0,1,14,8,5}
        // turned east becomes (16-5, 0, 2, 16-1, 8, 14) = (11,0,2,15,8,14). Height is never
        // changed.
        double x0 = b[0], y0 = b[1], z0 = b[2], x1 = b[3], y1 = b[4], z1 = b[5];
        return switch (d) {
            case SOUTH -> Block.box(16 - x1, y0, 16 - z1, 16 - x0, y1, 16 - z0);
            case EAST -> Block.box(16 - z1, y0, x0, 16 - z0, y1, x1);
            case WEST -> Block.box(z0, y0, 16 - x1, z1, y1, 16 - x0);
            default -> Block.box(x0, y0, z0, x1, y1, z1);
        };
    }

    /**
     * The codec rebuilds a flagless block with a single full-cube box, so it carries none of the
     * configured flags or geometry.
     */
    public static final com.mojang.serialization.MapCodec<DecorBlock> CODEC =
        simpleCodec(p -> new DecorBlock(p, List.of(new double[] {0, 0, 0, 16, 16, 16})));
    @Override
    protected com.mojang.serialization.MapCodec<? extends HorizontalDirectionalBlock> codec() { return CODEC; }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        b.add(FACING, WATERLOGGED);
        // Without a stored flag set, only facing and waterlogging are registered.
        Set<Placement> p = BUILDING.get();
        if (p == null) return;
        if (p.contains(Placement.HANGING)) b.add(HANGING);
        if (p.contains(Placement.OPEN)) b.add(OPEN);
        if (p.contains(Placement.HALF)) b.add(HALF);
        if (p.contains(Placement.HORIZONTAL)) b.add(HORIZONTAL);
        if (p.contains(Placement.LEGS)) b.add(LEGS);
        if (p.contains(Placement.SIDES)) b.add(SIDE);
        if (p.contains(Placement.RAILS)) b.add(RAIL_LEFT, RAIL_RIGHT);
    }

    List<double[]> boxesFor(BlockState s) {
        // Checks run in a fixed order: hanging wins over upper half, which wins over open.
        if (has(Placement.HANGING) && s.getValue(HANGING)) return variantBoxes.getOrDefault("hanging", boxes);
        if (has(Placement.HALF) && s.getValue(HALF) == DoubleBlockHalf.UPPER) return variantBoxes.getOrDefault("upper", boxes);
        if (has(Placement.OPEN) && s.getValue(OPEN)) return variantBoxes.getOrDefault("open", boxes);
        return boxes;
    }

    private VoxelShape computeShape(BlockState s) {
        VoxelShape v = Shapes.empty();
        // Side-mounted blocks ignore FACING. They take the union of the state's boxes rotated onto
        // each mounted side, so two mounts give two copies.
        if (has(Placement.SIDES)) {
            for (net.minecraft.core.Direction d : net.minecraft.core.Direction.Plane.HORIZONTAL)
                if (s.getValue(side(d))) for (double[] b : boxesFor(s)) v = Shapes.or(v, rotated(b, d));
            // With no mounts the union is empty, and the block falls back to the same one-pixel
            // floor tile used below.
            return v.isEmpty() ? Block.box(0, 0, 0, 16, 1, 16) : v.optimize();
        }
        for (double[] b : boxesFor(s)) v = Shapes.or(v, rotated(b, s.getValue(FACING)));
        // an empty shape falls back to a floor tile
        return v.isEmpty() ? Block.box(0, 0, 0, 16, 1, 16) : v.optimize();
    }

    /** Per-state shapes precomputed at construction. */
    private final Map<BlockState, VoxelShape> shapes;

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // The lookup misses only for a state not in the precomputed map; the shape is then built
        // on demand.
        VoxelShape v = shapes.get(state);
        return v != null ? v : computeShape(state);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        Level level = ctx.getLevel();
        BlockPos pos = ctx.getClickedPos();
        // Facing is opposite to the player's look, so the front faces the player. WALL blocks
        // clicked on a side face instead take that face's outward normal.
        net.minecraft.core.Direction facing = ctx.getHorizontalDirection().getOpposite();
        if (has(Placement.WALL) && ctx.getClickedFace().getAxis().isHorizontal()) facing = ctx.getClickedFace();
        BlockState s = defaultBlockState().setValue(FACING, facing)
            .setValue(WATERLOGGED, level.getFluidState(pos).getType() == Fluids.WATER);
        // Returning null cancels placement. Two-block pieces need the space above to be inside the
        // build height and replaceable.
        if (has(Placement.HALF) && (pos.getY() >= level.getMaxBuildHeight() - 1
                || !level.getBlockState(pos.above()).canBeReplaced(ctx))) return null;
        if (has(Placement.HANGING)) {
            // The block hangs first when the underside of a block was clicked. If that orientation
            // can't be supported it tries the other, and it cancels if neither can be.
            boolean hang = ctx.getClickedFace() == Direction.DOWN;
            BlockState t = s.setValue(HANGING, hang);
            if (!canSurvive(t, level, pos)) t = s.setValue(HANGING, !hang);
            if (!canSurvive(t, level, pos)) return null;
            s = t;
        }
        if (has(Placement.SIDES)) {
            BlockState here = level.getBlockState(pos);
            net.minecraft.core.Direction d = ctx.getHorizontalDirection();
            // When canBeReplaced let the item go into an existing block, the returned state is the
            // existing one with the newly faced side added. That path skips connect and the fresh
            // waterlogging value.
            if (here.is(this)) return here.setValue(side(d), true);
            s = s.setValue(side(d), true);
        }
        return connect(s, level, pos);
    }

    @Override
    protected boolean canBeReplaced(BlockState state, BlockPlaceContext ctx) {
        // Lets the same item be used again on the block while the side the player faces is still
        // unmounted, which is how further mounts are added.
        if (has(Placement.SIDES) && ctx.getItemInHand().is(this.asItem())
                && !state.getValue(side(ctx.getHorizontalDirection()))) return true;
        return super.canBeReplaced(state, ctx);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        if (has(Placement.HALF)) {
            BlockPos up = pos.above();
            // The upper half copies the lower state, with its own waterlogging read from the fluid
            // at the upper position.
            level.setBlock(up, state.setValue(HALF, DoubleBlockHalf.UPPER)
                .setValue(WATERLOGGED, level.getFluidState(up).getType() == Fluids.WATER), Block.UPDATE_ALL);
        }
    }

    /** Updates the run and leg properties from neighbouring blocks of the same kind:
     *  a leg is shown only when neither of its two sides touches such a block. */
    BlockState connect(BlockState s, LevelAccessor level, BlockPos pos) {
        // For a block facing north, left is west: l looks at the west neighbour and r at the east
        // one. Each counts only if it is this block with the same facing.
        if (has(Placement.HORIZONTAL)) {
            net.minecraft.core.Direction f = s.getValue(FACING);
            net.minecraft.core.Direction left = f.getCounterClockWise();
            boolean l = joins(s, level.getBlockState(pos.relative(left)));
            boolean r = joins(s, level.getBlockState(pos.relative(left.getOpposite())));
            s = s.setValue(HORIZONTAL, Placement.Run.of(l, r));
        }
        if (has(Placement.LEGS)) {
            for (int i = 0; i < 4; i++) {
                // For example, leg 0 is anchored on north and east, so a matching block on either
                // of those sides hides it.
                boolean a = level.getBlockState(pos.relative(LEG_SIDES[i][0])).is(this);
                boolean b = level.getBlockState(pos.relative(LEG_SIDES[i][1])).is(this);
                s = s.setValue(LEGS[i], !a && !b);
            }
        }
        return s;
    }

    private boolean joins(BlockState self, BlockState other) {
        return other.is(this) && other.getValue(FACING) == self.getValue(FACING);
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // An upper half survives only above a lower half of this same block.
        if (has(Placement.HALF) && state.getValue(HALF) == DoubleBlockHalf.UPPER) {
            BlockState below = level.getBlockState(pos.below());
            return below.is(this) && below.getValue(HALF) == DoubleBlockHalf.LOWER;
        }
        if (has(Placement.HANGING)) {
            // A hanging block needs centre support on the bottom face of the block above, and a
            // standing one on the top face of the block below.
            net.minecraft.core.Direction d = state.getValue(HANGING) ? Direction.UP : Direction.DOWN;
            return Block.canSupportCenter(level, pos.relative(d), d.getOpposite());
        }
        return true;
    }

    @Override
    protected BlockState updateShape(BlockState state, net.minecraft.core.Direction dir, BlockState neighbor,
            LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Scheduling a water tick lets contained water keep spreading after neighbour changes.
        if (state.getValue(WATERLOGGED)) level.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(level));
        if (has(Placement.HALF) && dir.getAxis() == net.minecraft.core.Direction.Axis.Y) {
            boolean lower = state.getValue(HALF) == DoubleBlockHalf.LOWER;
            // A lower half removes itself when the block above is no longer this block or is also
            // a lower half; an upper half does the same with the block below.
            if (dir == (lower ? Direction.UP : Direction.DOWN)
                    && (!neighbor.is(this) || neighbor.getValue(HALF) == state.getValue(HALF)))
                return net.minecraft.world.level.block.Blocks.AIR.defaultBlockState();
        }
        // Survival is rechecked only when the supporting side is the one that changed.
        if (has(Placement.HANGING) && dir == (state.getValue(HANGING) ? Direction.UP : Direction.DOWN)
                && !canSurvive(state, level, pos))
            return net.minecraft.world.level.block.Blocks.AIR.defaultBlockState();
        // Only horizontal neighbour changes can alter runs or legs, so vertical ones skip connect.
        if (dir.getAxis().isHorizontal()) state = connect(state, level, pos);
        return super.updateShape(state, dir, neighbor, level, pos, neighborPos);
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, net.minecraft.world.entity.player.Player player) {
        // In creative mode, or when breaking without the right tool, the upper half removes the
        // lower half itself. If it is waterlogged, the lower half is replaced with water rather
        // than air.
        if (has(Placement.HALF) && !level.isClientSide && state.getValue(HALF) == DoubleBlockHalf.UPPER
                && (player.isCreative() || !player.hasCorrectToolForDrops(state, level, pos))) {
            BlockPos below = pos.below();
            BlockState b = level.getBlockState(below);
            if (b.is(this) && b.getValue(HALF) == DoubleBlockHalf.LOWER) {
                BlockState gone = b.getFluidState().is(Fluids.WATER) ? Blocks.WATER.defaultBlockState() : Blocks.AIR.defaultBlockState();
                level.setBlock(below, gone, 35); // flags suppress drops from the lower half
                // Plays the normal break particles and sound for the lower half, which was removed
                // without the usual breaking path.
                level.levelEvent(player, LevelEvent.PARTICLES_DESTROY_BLOCK, below, Block.getId(b));
            }
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
            net.minecraft.world.entity.player.Player player, BlockHitResult hit) {
        // The inventory sits in the lower half, so a use on an upper half looks one block down.
        BlockPos home = has(Placement.HALF) && state.getValue(HALF) == DoubleBlockHalf.UPPER ? pos.below() : pos;
        if (level.getBlockEntity(home) instanceof DecorStorageBlockEntity box) {
            if (!level.isClientSide) player.openMenu(box);
            // A storage block without the OPEN flag only opens its menu. With OPEN it also toggles
            // below.
            if (!has(Placement.OPEN)) return InteractionResult.sidedSuccess(level.isClientSide);
        }
        if (!has(Placement.OPEN)) return InteractionResult.PASS;
        boolean open = !state.getValue(OPEN);
        // Both halves are switched to the same open value so the pair never shows mixed states.
        level.setBlock(pos, state.setValue(OPEN, open), 10);
        if (has(Placement.HALF)) {
            BlockPos other = state.getValue(HALF) == DoubleBlockHalf.LOWER ? pos.above() : pos.below();
            BlockState o = level.getBlockState(other);
            if (o.is(this)) level.setBlock(other, o.setValue(OPEN, open), 10);
        }
        // The sound is played with no excluded player.
        level.playSound(null, pos, open ? SoundEvents.BARREL_OPEN : SoundEvents.BARREL_CLOSE, SoundSource.BLOCKS, 0.6F, 1.1F);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected net.minecraft.world.level.material.FluidState getFluidState(BlockState state) {
        // A waterlogged block reports a still water source, which is what makes it hold water.
        return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }

    @Override
    protected BlockState rotate(BlockState s, Rotation r) {
        BlockState out = s.setValue(FACING, r.rotate(s.getValue(FACING)));
        // Each mount moves to its rotated direction; with CLOCKWISE_90, a north mount becomes an
        // east mount.
        if (has(Placement.SIDES)) for (net.minecraft.core.Direction d : net.minecraft.core.Direction.Plane.HORIZONTAL)
            out = out.setValue(side(r.rotate(d)), s.getValue(side(d)));
        if (has(Placement.LEGS)) {
            int steps = switch (r) { case CLOCKWISE_90 -> 1; case CLOCKWISE_180 -> 2; case COUNTERCLOCKWISE_90 -> 3; default -> 0; };
            for (int leg = 0; leg < 4; leg++) // rotating maps leg i onto leg (i + steps)
                out = out.setValue(LEGS[(leg + steps) % 4], s.getValue(LEGS[leg]));
        }
        return out;
    }

    @Override
    protected BlockState mirror(BlockState s, Mirror m) {
        // A mirrored rail block turns by the mirror's rotation for its facing, and its left and
        // right rails swap, because a mirror reverses handedness.
        if (has(Placement.RAILS) && m != Mirror.NONE) {
            BlockState out = s.rotate(m.getRotation(s.getValue(FACING)));
            return out.setValue(RAIL_LEFT, s.getValue(RAIL_RIGHT)).setValue(RAIL_RIGHT, s.getValue(RAIL_LEFT));
        }
        // Side mounts are only reflected; north and south swap, or east and west, and FACING stays
        // as it is.
        if (has(Placement.SIDES)) {
            BlockState out = s;
            for (net.minecraft.core.Direction d : net.minecraft.core.Direction.Plane.HORIZONTAL)
                out = out.setValue(side(m.mirror(d)), s.getValue(side(d)));
            return out;
        }
        BlockState out = s.rotate(m.getRotation(s.getValue(FACING)));
        if (has(Placement.LEGS) && m != Mirror.NONE) {
            // LEFT_RIGHT swaps north and south, so leg 0 (north, east) becomes leg 1 (south,
            // east). FRONT_BACK swaps east and west, so leg 0 becomes leg 3 (north, west).
            int[] swap = m == Mirror.LEFT_RIGHT ? new int[] {1, 0, 3, 2} : new int[] {3, 2, 1, 0};
            out = s.setValue(FACING, m.mirror(s.getValue(FACING)));
            for (int i = 0; i < 4; i++) out = out.setValue(LEGS[swap[i]], s.getValue(LEGS[i]));
        }
        if (has(Placement.HORIZONTAL) && m != Mirror.NONE) {
            // A mirror reverses which end of a run is left, so LEFT and RIGHT trade places and the
            // other run values stay the same.
            Placement.Run run = out.getValue(HORIZONTAL);
            out = out.setValue(HORIZONTAL, run == Placement.Run.LEFT ? Placement.Run.RIGHT
                : run == Placement.Run.RIGHT ? Placement.Run.LEFT : run);
        }
        return out;
    }
}
