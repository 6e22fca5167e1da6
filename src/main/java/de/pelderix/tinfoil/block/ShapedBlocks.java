/*
 * Defines three shaped blocks that share no state: a beam, a railing and a column. Each picks its
 * outline from static shapes by its state alone, so a lookup builds nothing. The beam takes its
 * axis from the placer's look, can hold water and swaps its axis on quarter turns. The railing
 * stands on the edge named by FACING, and the column has a single fixed shape.
 */
package de.pelderix.tinfoil.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The family shapes that aren't vanilla blocks: beams (the "support" shape), railings and
 *  columns. Their models are hand-made. */
public final class ShapedBlocks {
    private ShapedBlocks() {}

    /** A horizontal beam along X or Z, laid the way the placer looks; it can hold water. */
    public static class BeamBlock extends Block implements SimpleWaterloggedBlock {
        public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.HORIZONTAL_AXIS;
        public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;
        /** An 8 px square beam through the block's middle. */
        static final VoxelShape ALONG_X = Block.box(0, 4, 4, 16, 12, 12);
        /**
         * The same 8 px section running along Z: x and y from 4 to 12, z across the whole block.
         */
        static final VoxelShape ALONG_Z = Block.box(4, 4, 0, 12, 12, 16);

        public BeamBlock(Properties properties) {
            super(properties);
            // X and dry are only defaults; placement sets both properties.
            registerDefaultState(stateDefinition.any().setValue(AXIS, Direction.Axis.X).setValue(WATERLOGGED, false));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
            b.add(AXIS, WATERLOGGED);
        }

        @Override
        protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
            // HORIZONTAL_AXIS holds only X and Z, so any state that is not X is Z.
            return state.getValue(AXIS) == Direction.Axis.X ? ALONG_X : ALONG_Z;
        }

        @Override
        public BlockState getStateForPlacement(BlockPlaceContext ctx) {
            // The axis follows the way the placer faces: looking north gives Z, so the beam runs
            // away from them. Only still water counts, since flowing water has a different fluid
            // type and leaves the beam dry.
            return defaultBlockState().setValue(AXIS, ctx.getHorizontalDirection().getAxis())
                    .setValue(WATERLOGGED, ctx.getLevel().getFluidState(ctx.getClickedPos()).getType() == Fluids.WATER);
        }

        @Override
        protected BlockState updateShape(BlockState state, Direction dir, BlockState neighbor,
                LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
            // Ticking the held water on every neighbour change lets it spread into space that has
            // just opened up.
            if (state.getValue(WATERLOGGED)) level.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(level));
            return super.updateShape(state, dir, neighbor, level, pos, neighborPos);
        }

        @Override
        protected FluidState getFluidState(BlockState state) {
            // A waterlogged beam reports a still, non-falling water source, so it renders and acts
            // as filled with water.
            return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
        }

        /** A quarter turn swaps the axis; a half turn keeps it. */
        @Override
        protected BlockState rotate(BlockState state, Rotation rotation) {
            // NONE and CLOCKWISE_180 fall through here unchanged, because a half turn maps X onto
            // X.
            if (rotation != Rotation.CLOCKWISE_90 && rotation != Rotation.COUNTERCLOCKWISE_90) return state;
            return state.setValue(AXIS, state.getValue(AXIS) == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X);
        }
    }

    /** A railing standing on the block's edge in the direction the placer looks (FACING). */
    public static class RailingBlock extends HorizontalDirectionalBlock {
        /**
         * Built from the properties alone, as the codec() override below requires.
         */
        public static final MapCodec<RailingBlock> CODEC = simpleCodec(RailingBlock::new);
        /**
         * Each shape is a full-height wall 2 px thick on the FACING edge: NORTH covers z from 0 to
         * 2.
         */
        static final VoxelShape NORTH = Block.box(0, 0, 0, 16, 16, 2);
        static final VoxelShape SOUTH = Block.box(0, 0, 14, 16, 16, 16);
        static final VoxelShape EAST = Block.box(14, 0, 0, 16, 16, 16);
        static final VoxelShape WEST = Block.box(0, 0, 0, 2, 16, 16);

        public RailingBlock(Properties properties) {
            super(properties);
            registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
        }

        @Override
        protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
            return CODEC;
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
            b.add(FACING);
        }

        @Override
        protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
            // FACING is horizontal, so default only ever catches NORTH.
            return switch (state.getValue(FACING)) {
                case SOUTH -> SOUTH;
                case EAST -> EAST;
                case WEST -> WEST;
                default -> NORTH;
            };
        }

        @Override
        public BlockState getStateForPlacement(BlockPlaceContext ctx) {
            // Looking east places the railing on the east edge, the side away from the placer.
            return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection());
        }
    }

    /** A free-standing column, 12 px across. */
    public static class ColumnBlock extends Block {
        /**
         * x and z from 2 to 14 give a centred 12 px square, full height.
         */
        static final VoxelShape SHAPE = Block.box(2, 0, 2, 14, 16, 14);

        public ColumnBlock(Properties properties) {
            super(properties);
        }

        @Override
        protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
            // The column has no properties, so every state shares this one shape.
            return SHAPE;
        }
    }
}
