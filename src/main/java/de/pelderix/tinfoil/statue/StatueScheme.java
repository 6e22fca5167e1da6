/*
 * Decodes statue material schemes from data and turns voxel-model cells into block states.
 * stateFor is the entry point: when a cell names a part present in parts, Part.state picks that
 * part's shape variant and applies its string properties, then shape() orients the result by
 * rotating the authored direction through rotation(facing); otherwise roleBlock picks the role's
 * block, with fallbacks for the optional materials, and returns its default state unoriented. The
 * record holds no mutable state, and the FLORA suppliers are resolved only when a FLORA cell is
 * looked up.
 */
package de.pelderix.tinfoil.statue;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import de.pelderix.tinfoil.logic.statue.VoxelModel;
import de.pelderix.tinfoil.registry.DecorBlocks;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CrossCollisionBlock;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.block.state.properties.StairsShape;
import net.minecraft.world.level.block.state.properties.WallSide;

/**
 * The materials a statue is built from: cell roles map to blocks, and
 * named parts map to materials whose stair/slab/wall/pane variants
 * realize the voxel shapes.
 */
public record StatueScheme(List<Block> shades, Block core, Block ornament,
                           Block glow, Block moss, Block plinth, Block plinthTrim,
                           Optional<Block> metal, Optional<Block> metalDark,
                           Optional<Block> rubble, Optional<Block> mark,
                           Optional<Block> gold, Map<String, Part> parts) {
    /**
     * Registry-name codec shared by every block field, so each block is written as its registry
     * id.
     */
    private static final Codec<Block> BLOCK = BuiltInRegistries.BLOCK.byNameCodec();
    /**
     * Decoding requires one to sixteen shades and all seven single blocks; the five optional
     * blocks may be absent, and a missing parts map decodes as empty, so any cell with a part name
     * then falls back to its role block.
     */
    public static final Codec<StatueScheme> CODEC = RecordCodecBuilder.create(i -> i.group(
            BLOCK.listOf(1, 16).fieldOf("shades").forGetter(StatueScheme::shades),
            BLOCK.fieldOf("core").forGetter(StatueScheme::core),
            BLOCK.fieldOf("ornament").forGetter(StatueScheme::ornament),
            BLOCK.fieldOf("glow").forGetter(StatueScheme::glow),
            BLOCK.fieldOf("moss").forGetter(StatueScheme::moss),
            BLOCK.fieldOf("plinth").forGetter(StatueScheme::plinth),
            BLOCK.fieldOf("plinth_trim").forGetter(StatueScheme::plinthTrim),
            BLOCK.optionalFieldOf("metal").forGetter(StatueScheme::metal),
            BLOCK.optionalFieldOf("metal_dark").forGetter(StatueScheme::metalDark),
            BLOCK.optionalFieldOf("rubble").forGetter(StatueScheme::rubble),
            BLOCK.optionalFieldOf("mark").forGetter(StatueScheme::mark),
            BLOCK.optionalFieldOf("gold").forGetter(StatueScheme::gold),
            Codec.unboundedMap(Codec.STRING, Part.CODEC)
                    .optionalFieldOf("parts", Map.of()).forGetter(StatueScheme::parts))
            .apply(i, StatueScheme::new));

    /**
     * A named material for pose parts. The full form carries shape
     * variants and block-state properties; a bare block id means the
     * block alone, without variants or properties.
     */
    public record Part(Block block, Optional<Block> stairs, Optional<Block> slab,
                       Optional<Block> wall, Optional<Block> pane,
                       Map<String, String> properties) {
        /**
         * Shorthand with no pane and no properties; the bare-id codec alternative builds parts
         * through it.
         */
        public Part(Block block, Optional<Block> stairs, Optional<Block> slab,
                    Optional<Block> wall) {
            this(block, stairs, slab, wall, Optional.empty(), Map.of());
        }

        /**
         * Object form: only "block" is required, and properties default to an empty map.
         */
        static final Codec<Part> FULL = RecordCodecBuilder.create(i -> i.group(
                BLOCK.fieldOf("block").forGetter(Part::block),
                BLOCK.optionalFieldOf("stairs").forGetter(Part::stairs),
                BLOCK.optionalFieldOf("slab").forGetter(Part::slab),
                BLOCK.optionalFieldOf("wall").forGetter(Part::wall),
                BLOCK.optionalFieldOf("pane").forGetter(Part::pane),
                Codec.unboundedMap(Codec.STRING, Codec.STRING)
                        .optionalFieldOf("properties", Map.of()).forGetter(Part::properties))
                .apply(i, Part::new));
        /**
         * An object is decoded through FULL; if that fails, a plain block id is tried and becomes
         * a part with only its base block.
         */
        public static final Codec<Part> CODEC = Codec.withAlternative(FULL,
                BLOCK.xmap(b -> new Part(b, Optional.empty(), Optional.empty(), Optional.empty()),
                        Part::block));

        /**
         * A missing variant falls back to the base block, so a STAIRS cell on a part without
         * stairs gets the full block, and shape() then skips the stair branch and goes on to the
         * axis and facing handling.
         */
        Block shaped(VoxelModel.Shape s) {
            return switch (s) {
                case BLOCK -> block;
                case STAIRS -> stairs.orElse(block);
                case SLAB -> slab.orElse(block);
                case WALL -> wall.orElse(block);
                case PANE -> pane.orElse(block);
            };
        }

        /**
         * Properties are applied in map order to the variant's default state; stateFor runs
         * shape() afterwards, so where both set the same property (facing, half, axis), shape()
         * wins.
         */
        BlockState state(VoxelModel.Shape shape) {
            BlockState s = shaped(shape).defaultBlockState();
            for (var e : properties.entrySet()) s = with(s, e.getKey(), e.getValue());
            return s;
        }

        /**
         * Raw types are needed because each property's value type is only known at runtime.
         */
        @SuppressWarnings({"rawtypes", "unchecked"})
        static BlockState with(BlockState s, String name, String value) {
            // The first property with a matching name is used; an unknown name or a value the
            // property can't parse leaves the state unchanged rather than failing.
            for (Property p : s.getProperties()) {
                if (!p.getName().equals(name)) continue;
                Optional v = p.getValue(value);
                return v.isPresent() ? s.setValue(p, (Comparable) v.get()) : s;
            }
            return s;
        }
    }

    /** Plants for FLORA cells, picked by the cell's shade. */
    static final List<Supplier<Block>> FLORA = List.of(
            () -> Blocks.FLOWERING_AZALEA,
            () -> Blocks.LILY_OF_THE_VALLEY,
            () -> DecorBlocks.block("amphora"),
            () -> Blocks.LILY_PAD,
            () -> Blocks.FERN,
            () -> DecorBlocks.block("golden_idol"));

    /** The block state for a cell, facing south (the authoring default). */
    public BlockState stateFor(VoxelModel.Cell cell) {
        // rotation(SOUTH) is NONE, so authored directions come out unchanged.
        return stateFor(cell, Direction.SOUTH);
    }

    /** The block state for a cell, rotated to the placed facing. */
    public BlockState stateFor(VoxelModel.Cell cell, Direction facing) {
        // A part name that is missing from parts is treated the same as no part name, and the cell
        // drops to its role block.
        Part part = cell.part() == null ? null : parts.get(cell.part());
        if (part != null) {
            BlockState s = shape(part.state(cell.form().shape()), cell.form(), facing);
            // A WATER-role cell with a part is waterlogged only when the chosen block has the
            // property; otherwise it stays dry.
            if (cell.role() == VoxelModel.Role.WATER && s.hasProperty(BlockStateProperties.WATERLOGGED))
                s = s.setValue(BlockStateProperties.WATERLOGGED, true);
            return s;
        }
        // The role path takes no facing, so role blocks are always placed in their default state.
        return roleBlock(cell).defaultBlockState();
    }

    Block roleBlock(VoxelModel.Cell cell) {
        return switch (cell.role()) {
            case CORE -> core;
            // Shades above the last index are clamped: shade 5 with three shades gives index 2,
            // the last one.
            case SHADE -> shades.get(Math.min(cell.shade(), shades.size() - 1));
            case ORNAMENT -> ornament;
            case GLOW -> glow;
            case MOSS -> moss;
            case PLINTH -> plinth;
            case PLINTH_TRIM -> plinthTrim;
            // Optional materials fall back to a required one; METAL_DARK tries metalDark, then
            // metal, then ornament.
            case METAL -> metal.orElse(ornament);
            case METAL_DARK -> metalDark.or(() -> metal).orElse(ornament);
            case RUBBLE -> rubble.orElse(core);
            case MARK -> mark.orElse(core);
            case WATER -> Blocks.WATER;
            // Clamped like shades, so shade 5 or higher always gives the last plant; the supplier
            // is resolved only at this call.
            case FLORA -> FLORA.get(Math.min(cell.shade(), FLORA.size() - 1)).get();
            case GOLD -> gold.orElse(ornament);
            case AIR -> Blocks.AIR;
        };
    }

    // ---- orientation onto the world ----

    /** The world direction an authored direction becomes when faced that way. */
    public static Direction world(VoxelModel.Dir d, Direction facing) {
        // UP has no horizontal counterpart and passes through the rotation unchanged.
        Direction local = switch (d) {
            case NORTH -> Direction.NORTH;
            case EAST -> Direction.EAST;
            case SOUTH -> Direction.SOUTH;
            case WEST -> Direction.WEST;
            case UP -> Direction.UP;
        };
        // Rotation turns only horizontal directions and returns vertical ones as they are.
        return rotation(facing).rotate(local);
    }

    /**
     * The rotation that carries south-facing authoring onto a world
     * facing; south and the vertical directions need none.
     */
    public static Rotation rotation(Direction facing) {
        // Each case carries authored SOUTH onto the facing: WEST is clockwise 90, so SOUTH becomes
        // WEST; EAST is counterclockwise 90, so SOUTH becomes EAST; NORTH is a half turn.
        return switch (facing) {
            case WEST -> Rotation.CLOCKWISE_90;
            case NORTH -> Rotation.CLOCKWISE_180;
            case EAST -> Rotation.COUNTERCLOCKWISE_90;
            default -> Rotation.NONE; // southwards
        };
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    static BlockState shape(BlockState s, VoxelModel.Form f, Direction facing) {
        // The form's own facing in world terms; the stair, axis and facing branches below all use
        // it.
        Direction d = world(f.facing(), facing);
        // Hanging blocks hang when the form is marked as top.
        if (s.hasProperty(BlockStateProperties.HANGING))
            s = s.setValue(BlockStateProperties.HANGING, f.top());
        // Needs both a PANE form and a cross-collision block; a PANE form on any other block falls
        // through to the later branches.
        if (f.shape() == VoxelModel.Shape.PANE
                && s.getBlock() instanceof CrossCollisionBlock) {
            // Panes, fences and bars: each arm is set from the form,
            // rotated onto the world sides.
            for (VoxelModel.Dir side : VoxelModel.Dir.HORIZONTAL)
                s = s.setValue(switch (world(side, facing)) {
                    case NORTH -> CrossCollisionBlock.NORTH;
                    case EAST -> CrossCollisionBlock.EAST;
                    case SOUTH -> CrossCollisionBlock.SOUTH;
                    default -> CrossCollisionBlock.WEST;
                }, f.arm(side));
            return s;
        }
        // Stairs can't face vertically, so a vertical form direction is replaced by NORTH; a top
        // form gives an upside-down stair.
        if (s.getBlock() instanceof StairBlock) {
            s = s.setValue(StairBlock.FACING, d.getAxis().isHorizontal() ? d : Direction.NORTH)
                    .setValue(StairBlock.HALF, f.top() ? Half.TOP : Half.BOTTOM)
                    .setValue(StairBlock.SHAPE, switch (f.corner()) {
                        case STRAIGHT -> StairsShape.STRAIGHT;
                        case INNER_LEFT -> StairsShape.INNER_LEFT;
                        case INNER_RIGHT -> StairsShape.INNER_RIGHT;
                        case OUTER_LEFT -> StairsShape.OUTER_LEFT;
                        case OUTER_RIGHT -> StairsShape.OUTER_RIGHT;
                    });
            return s;
        }
        // Only TOP or BOTTOM is set, never DOUBLE.
        if (s.getBlock() instanceof SlabBlock)
            return s.setValue(SlabBlock.TYPE, f.top() ? SlabType.TOP : SlabType.BOTTOM);
        // The post comes from the form; each side is NONE without an arm, otherwise TALL or LOW,
        // rotated onto the world side.
        if (s.getBlock() instanceof WallBlock) {
            s = s.setValue(WallBlock.UP, f.post());
            for (VoxelModel.Dir side : VoxelModel.Dir.HORIZONTAL) {
                WallSide w = !f.arm(side) ? WallSide.NONE : f.tall(side) ? WallSide.TALL : WallSide.LOW;
                s = s.setValue(switch (world(side, facing)) {
                    case NORTH -> WallBlock.NORTH_WALL;
                    case EAST -> WallBlock.EAST_WALL;
                    case SOUTH -> WallBlock.SOUTH_WALL;
                    default -> WallBlock.WEST_WALL;
                }, w);
            }
            return s;
        }
        // Pillar-like blocks take the axis of the form direction: UP gives Y, north or south gives
        // Z.
        if (s.hasProperty(BlockStateProperties.AXIS))
            return s.setValue(BlockStateProperties.AXIS, d.getAxis());
        // A vertical direction leaves the state unchanged from here on.
        if (d.getAxis().isHorizontal()) {
            // HORIZONTAL_FACING is tried first, then FACING.
            if (s.hasProperty(BlockStateProperties.HORIZONTAL_FACING))
                return s.setValue(BlockStateProperties.HORIZONTAL_FACING, d);
            if (s.hasProperty(BlockStateProperties.FACING))
                return s.setValue(BlockStateProperties.FACING, d);
            // For blocks with one boolean per side, only the side the form faces is switched on;
            // the other sides keep their defaults.
            BooleanProperty side = PipeBlock.PROPERTY_BY_DIRECTION.get(d);
            if (side != null && s.hasProperty(side)) return s.setValue(side, true);
        }
        return s;
    }
}
