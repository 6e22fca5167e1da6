// Stand-in for Minecraft's Block: builds its StateDefinition in the constructor, holds the default state, and gives the static helpers (flags, box, drops, neighbour shapes) the mod calls.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;


import com.mojang.serialization.MapCodec;

import net.minecraft.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block extends BlockBehaviour implements ItemLike {
    public static final MapCodec<Block> CODEC = simpleCodec(Block::new);

    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_KNOWN_SHAPE = 16;
    public static final int UPDATE_ALL = 3;
    public static final int UPDATE_ALL_IMMEDIATE = 11;

    /** Every state of every block, numbered in creation order. */
    private static final Map<BlockState, Integer> STATE_IDS = new IdentityHashMap<>();

    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultBlockState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        this.stateDefinition = builder.create(Block::defaultBlockState, BlockState::new);
        synchronized (STATE_IDS) {
            for (BlockState s : stateDefinition.getPossibleStates()) STATE_IDS.put(s, STATE_IDS.size());
        }
        registerDefaultState(stateDefinition.any());
    }

    /** A codec that stores no settings and builds the block from plain properties. */
    public static <B extends Block> MapCodec<B> simpleCodec(Function<BlockBehaviour.Properties, B> factory) {
        return MapCodec.unit(() -> factory.apply(BlockBehaviour.Properties.of()));
    }

    @Override
    protected MapCodec<? extends Block> codec() { return CODEC; }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void registerDefaultState(BlockState state) { this.defaultBlockState = state; }

    public final BlockState defaultBlockState() { return defaultBlockState; }

    public StateDefinition<Block, BlockState> getStateDefinition() { return stateDefinition; }

    @Override
    protected Block asBlock() { return this; }

    @Override
    public Item asItem() { return Item.byBlock(this); }

    public static int getId(BlockState state) {
        if (state == null) return 0;
        synchronized (STATE_IDS) { return STATE_IDS.getOrDefault(state, 0); }
    }

    // ---- placing and breaking ----

    public BlockState getStateForPlacement(BlockPlaceContext context) { return defaultBlockState(); }

    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
    }

    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) { return state; }

    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity) {
        LootParams.Builder b = new LootParams.Builder(level)
            .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(pos))
            .withParameter(LootContextParams.TOOL, ItemStack.EMPTY)
            .withOptionalParameter(LootContextParams.BLOCK_ENTITY, blockEntity);
        return state.getDrops(b);
    }

    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity,
            Entity entity, ItemStack tool) {
        LootParams.Builder b = new LootParams.Builder(level)
            .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(pos))
            .withParameter(LootContextParams.TOOL, tool)
            .withOptionalParameter(LootContextParams.THIS_ENTITY, entity)
            .withOptionalParameter(LootContextParams.BLOCK_ENTITY, blockEntity);
        return state.getDrops(b);
    }

    public static void dropResources(BlockState state, Level level, BlockPos pos) {
        if (level instanceof ServerLevel sl) getDrops(state, sl, pos, null).forEach(s -> popResource(level, pos, s));
    }

    public static void dropResources(BlockState state, Level level, BlockPos pos, BlockEntity blockEntity,
            Entity entity, ItemStack tool) {
        if (level instanceof ServerLevel sl)
            getDrops(state, sl, pos, blockEntity, entity, tool).forEach(s -> popResource(level, pos, s));
    }

    /** Spawns the stack as an item entity near the middle of the block, unless block drops are off. */
    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        if (level.isClientSide || stack.isEmpty() || !level.getGameRules().getBoolean(GameRules.RULE_DOBLOCKDROPS)) return;
        double x = pos.getX() + 0.5 + (level.random.nextDouble() - 0.5) * 0.5;
        double y = pos.getY() + 0.5 + (level.random.nextDouble() - 0.5) * 0.5 - 0.125;
        double z = pos.getZ() + 0.5 + (level.random.nextDouble() - 0.5) * 0.5;
        ItemEntity item = new ItemEntity(level, x, y, z, stack);
        item.setDefaultPickUpDelay();
        level.addFreshEntity(item);
    }

    // ---- neighbour shapes ----

    /** The state this one becomes once each of its six neighbours has had its say. */
    public static BlockState updateFromNeighbourShapes(BlockState state, LevelAccessor level, BlockPos pos) {
        BlockState s = state;
        for (Direction d : Direction.values()) {
            BlockPos n = pos.relative(d);
            s = s.updateShape(d, level.getBlockState(n), level, pos, n);
        }
        return s;
    }

    // ---- shapes and support ----

    /** A box in pixels (0 to 16) as a shape in block units. */
    public static VoxelShape box(double x0, double y0, double z0, double x1, double y1, double z1) {
        return Shapes.box(x0 / 16.0, y0 / 16.0, z0 / 16.0, x1 / 16.0, y1 / 16.0, z1 / 16.0);
    }

    /** Whether the block at pos offers a small centre post of support on its face toward {@code face}. */
    public static boolean canSupportCenter(LevelReader level, BlockPos pos, Direction face) {
        BlockState s = level.getBlockState(pos);
        return faceCovers(s.getBlockSupportShape(level, pos), face, 7 / 16.0, 9 / 16.0, 7 / 16.0, 9 / 16.0);
    }

    public static boolean canSupportRigidBlock(net.minecraft.world.level.BlockGetter level, BlockPos pos) {
        return level.getBlockState(pos).isFaceSturdy(level, pos, Direction.UP);
    }

    /** Whether the shape covers the whole face of the block toward {@code face}. */
    public static boolean isFaceFull(VoxelShape shape, Direction face) { return faceCovers(shape, face, 0, 1, 0, 1); }

    public static boolean isShapeFullBlock(VoxelShape shape) {
        if (shape.isEmpty()) return false;
        double v = 0;
        for (AABB b : shape.toAabbs()) v += (b.maxX - b.minX) * (b.maxY - b.minY) * (b.maxZ - b.minZ);
        AABB all = shape.bounds();
        return v >= 1 - 1e-7 && all.minX <= 0 && all.minY <= 0 && all.minZ <= 0 && all.maxX >= 1 && all.maxY >= 1 && all.maxZ >= 1;
    }

    /**
     * Whether the boxes touching the face toward {@code face} cover the rectangle [u0, u1] x
     * [v0, v1] of that face (u, v are the two other axes in x, y, z order, in block units): the
     * rectangle is cut into a grid at every box edge and each cell must be covered.
     */
    static boolean faceCovers(VoxelShape shape, Direction face, double u0, double u1, double v0, double v1) {
        if (shape.isEmpty()) return false;
        Direction.Axis axis = face.getAxis();
        boolean positive = face.getAxisDirection() == Direction.AxisDirection.POSITIVE;
        List<double[]> rects = new ArrayList<>();
        for (AABB b : shape.toAabbs()) {
            double min = b.min(axis), max = b.max(axis);
            if (positive ? max < 1 - 1e-7 : min > 1e-7) continue;
            rects.add(switch (axis) {
                case X -> new double[] {b.minY, b.maxY, b.minZ, b.maxZ};
                case Y -> new double[] {b.minX, b.maxX, b.minZ, b.maxZ};
                case Z -> new double[] {b.minX, b.maxX, b.minY, b.maxY};
            });
        }
        if (rects.isEmpty()) return false;
        List<Double> us = new ArrayList<>(List.of(u0, u1)), vs = new ArrayList<>(List.of(v0, v1));
        for (double[] r : rects) {
            if (r[0] > u0 && r[0] < u1) us.add(r[0]);
            if (r[1] > u0 && r[1] < u1) us.add(r[1]);
            if (r[2] > v0 && r[2] < v1) vs.add(r[2]);
            if (r[3] > v0 && r[3] < v1) vs.add(r[3]);
        }
        us.sort(null);
        vs.sort(null);
        for (int i = 0; i + 1 < us.size(); i++) {
            for (int j = 0; j + 1 < vs.size(); j++) {
                if (us.get(i + 1) - us.get(i) < 1e-9 || vs.get(j + 1) - vs.get(j) < 1e-9) continue;
                double cu = (us.get(i) + us.get(i + 1)) / 2, cv = (vs.get(j) + vs.get(j + 1)) / 2;
                boolean in = false;
                for (double[] r : rects) {
                    if (cu >= r[0] && cu <= r[1] && cv >= r[2] && cv <= r[3]) { in = true; break; }
                }
                if (!in) return false;
            }
        }
        return true;
    }

    /** Blocks that walls, fences and panes do not join even when their face is full. */
    public static boolean isExceptionForConnection(BlockState state) {
        return state.getBlock() instanceof LeavesBlock || state.is(Blocks.BARRIER);
    }

    // ---- names ----

    public String getDescriptionId() {
        return Util.makeDescriptionId("block", BuiltInRegistries.BLOCK.getKey(this));
    }


    @Override
    public String toString() { return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}"; }
}
