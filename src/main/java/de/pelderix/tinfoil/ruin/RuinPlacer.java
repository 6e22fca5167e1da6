package de.pelderix.tinfoil.ruin;

import de.pelderix.tinfoil.block.RubbleBlock;
import de.pelderix.tinfoil.logic.ruin.RuinBuilder;
import de.pelderix.tinfoil.logic.statue.VoxelModel;
import de.pelderix.tinfoil.statue.StatuePlacer;
import de.pelderix.tinfoil.statue.StatueScheme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.WaterlilyBlock;
import net.minecraft.world.level.block.state.BlockState;

/// Turns a RuinBuilder model into world placements on actual terrain. MARK voxels are
/// ground marks - they drop onto the natural surface near their column, everything else
/// is placed as planned
public final class RuinPlacer {

    private RuinPlacer() {
    }

    public static List<StatuePlacer.Placement> plan(ServerLevel level, VoxelModel model,
                                                    StatueScheme scheme, BlockPos origin, Direction facing) {
        // Marks are planned separately so each can be moved onto the terrain, and solids are
        // placed exactly where the model puts them.
        VoxelModel markModel = new VoxelModel();
        model.forEach((key, voxel) -> {
            if (voxel.role() == VoxelModel.Role.MARK) {
                markModel.put(VoxelModel.x(key), VoxelModel.y(key), VoxelModel.z(key), voxel);
            }
        });
        List<StatuePlacer.Placement> solid = solids(model, scheme, origin, facing);
        List<StatuePlacer.Placement> marks = new ArrayList<>();
        Set<BlockPos> built = new HashSet<>();
        for (StatuePlacer.Placement p : solid) {
            built.add(p.pos());
        }
        for (StatuePlacer.Placement p : StatuePlacer.plan(markModel, scheme, origin, facing)) {
            BlockPos ground = surface(level, p.pos());
            // A mark is dropped if no ground is found, or if that ground position is already taken
            // by a planned block.
            if (ground == null || built.contains(ground)) {
                continue;
            }
            marks.add(new StatuePlacer.Placement(ground, p.state()));
            // clear replaceable blocks and plants above the mark unless the ruin builds there
            BlockState above = level.getBlockState(ground.above());
            if (!built.contains(ground.above())
                    && (above.canBeReplaced() || above.is(BlockTags.CROPS) || above.is(BlockTags.FLOWERS))) {
                marks.add(new StatuePlacer.Placement(ground.above(), Blocks.AIR.defaultBlockState()));
            }
        }
        // Marks and their clearing placements come after all solids in the returned list.
        solid.addAll(marks);
        return solid;
    }

    /// Placements for every voxel except the ground marks
    public static List<StatuePlacer.Placement> solids(VoxelModel model, StatueScheme scheme,
                                                      BlockPos origin, Direction facing) {
        VoxelModel body = new VoxelModel();
        model.forEach((key, voxel) -> {
            if (voxel.role() != VoxelModel.Role.MARK) {
                body.put(VoxelModel.x(key), VoxelModel.y(key), VoxelModel.z(key), voxel);
            }
        });
        List<StatuePlacer.Placement> solid = new ArrayList<>();
        for (StatuePlacer.Placement p : StatuePlacer.plan(body, scheme, origin, facing)) {
            BlockState state = p.state();
            if (state.getBlock() instanceof RubbleBlock) {
                // rubble height varies per position, 2 to 5 layers
                state = state.setValue(RubbleBlock.LAYERS, 2 + Math.floorMod(p.pos().hashCode(), 4));
            }
            solid.add(new StatuePlacer.Placement(p.pos(), state));
        }
        // a plant standing on a planned block needs soil: the block under it becomes the
        // scheme's moss unless it is already dirt
        Map<BlockPos, Integer> indexByPos = new HashMap<>();
        for (int i = 0; i < solid.size(); i++) {
            indexByPos.put(solid.get(i).pos(), i);
        }
        // Iterates over a snapshot, so every check uses the states as first planned, not the moss
        // written during this loop.
        for (StatuePlacer.Placement p : List.copyOf(solid)) {
            BlockState state = p.state();
            // Lily pads and waterlogged plants are excluded, so water plants keep the block under
            // them. Soil is only changed when that block is part of the plan.
            if (state.getBlock() instanceof BushBlock && !(state.getBlock() instanceof WaterlilyBlock)
                    && state.getFluidState().isEmpty()) {
                Integer under = indexByPos.get(p.pos().below());
                if (under != null && !solid.get(under).state().is(BlockTags.DIRT)) {
                    solid.set(under, new StatuePlacer.Placement(p.pos().below(),
                            scheme.moss().defaultBlockState()));
                }
            }
        }
        return solid;
    }

    /// highest natural ground block within 4 above or below `near` that has open space
    /// above it - null if there is none
    static BlockPos surface(ServerLevel level, BlockPos near) {
        // Scans from 4 above down to 4 below, 9 positions, so the highest matching block wins.
        for (int dy = 4; dy >= -4; dy--) {
            BlockPos p = near.above(dy);
            BlockState state = level.getBlockState(p);
            BlockState above = level.getBlockState(p.above());
            boolean natural = state.is(BlockTags.DIRT) || state.is(BlockTags.SAND)
                    || state.is(Blocks.FARMLAND) || state.is(BlockTags.TERRACOTTA)
                    || state.is(Blocks.GRAVEL);
            if (natural && (above.isAir() || above.canBeReplaced() || above.is(BlockTags.CROPS))) {
                return p;
            }
        }
        return null;
    }

    /// Two in five Atlantis finds get the drowned scheme - chosen from the seed so the whole
    /// find has one identity
    public static String atlantisScheme(long seed) {
        // Example: seed 8 gives 3, which is bermuda_ruin. floorMod keeps negative seeds in 0 to 4.
        return Math.floorMod(seed, 5) < 3 ? "atlantean_ruin" : "bermuda_ruin";
    }

    public static String foldScheme(RuinBuilder.Piece piece, long seed) {
        // Bit 3 of the seed sends about half of all pieces to eldorado_ruin. The rest split as in
        // atlantisScheme.
        if (RuinBuilder.eldorado(piece) || Math.floorMod(seed >>> 3, 2) == 0) {
            return "eldorado_ruin";
        }
        return atlantisScheme(seed);
    }

    /// Per-piece default scheme. Atlantis pieces split between two schemes by seed, pieces
    /// without a scheme of their own pick one of the stone ruin schemes by seed
    public static String defaultScheme(RuinBuilder.Piece piece, long seed) {
        return switch (piece) {
            case MOAI_HEAD -> "moai_tuff";
            case BROKEN_ARCH, COLONNADE, FOUNTAIN, TEMPLE_STEPS, AMMONITE -> atlantisScheme(seed);
            case SUN_TERRACE, IDOL_SHRINE, STEP_PYRAMID, FRET_GATEWAY, OBSERVATORY, STELA_COURT -> "eldorado_ruin";
            default -> switch (piece) {
                case PLANE_WRECK -> "crash_site";
                case SAUCER_WRECK -> "saucer_wreck";
                case BUNKER_HATCH, ANTENNA_MAST -> "hangar_wreck";
                case CROP_CIRCLE -> "crop_circle";
                case GEOGLYPH -> "geoglyph";
                case BLACK_SATELLITE -> "black_satellite";
                case MONOLITH -> "bermuda_ruin";
                default -> {
                    String[] stone = {"atlantean_ruin", "bermuda_ruin", "megalith_ruin",
                            "pyramid_ruin", "tartarian_ruin"};
                    // Example: seed 7 gives index 2, megalith_ruin. floorMod keeps the index valid
                    // for negative seeds.
                    yield stone[Math.floorMod(seed, stone.length)];
                }
            };
        };
    }
}
