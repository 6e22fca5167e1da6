// Stand-in for NeoForge's BlockStateProvider: block state files and block models of one mod, with the helpers for the vanilla block shapes.
package net.neoforged.neoforge.client.model.generators;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.CeilingHangingSignBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.PressurePlateBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.WallHangingSignBlock;
import net.minecraft.world.level.block.WallSignBlock;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.block.state.properties.StairsShape;
import net.minecraft.world.level.block.state.properties.WallSide;
import net.neoforged.neoforge.common.data.ExistingFileHelper;

/**
 * Rotations follow the vanilla models' own orientation: a model with a facing is authored facing
 * north (horizontal blocks, gates, trapdoors, buttons) or east (stairs, doors).
 */
public abstract class BlockStateProvider implements DataProvider {
    protected final Map<Block, IGeneratedBlockState> registeredBlocks = new LinkedHashMap<>();
    private final PackOutput output;
    protected final String modid;
    private final BlockModelProvider blockModels;
    private final ItemModelProvider itemModels;

    public BlockStateProvider(PackOutput output, String modid, ExistingFileHelper exFileHelper) {
        this.output = output;
        this.modid = modid;
        this.blockModels = new BlockModelProvider(output, modid, exFileHelper);
        this.itemModels = new ItemModelProvider(output, modid, exFileHelper) {
            @Override
            protected void registerModels() {
            }
        };
    }

    protected abstract void registerStatesAndModels();

    @Override
    public CompletableFuture<?> run(CachedOutput cache) {
        blockModels.generatedModels.clear();
        itemModels.generatedModels.clear();
        registeredBlocks.clear();
        registerStatesAndModels();
        List<CompletableFuture<?>> writes = new ArrayList<>();
        writes.add(blockModels.write(cache));
        writes.add(itemModels.write(cache));
        PackOutput.PathProvider paths = output.createPathProvider(PackOutput.Target.RESOURCE_PACK, "blockstates");
        registeredBlocks.forEach((block, state) ->
                writes.add(DataProvider.saveStable(cache, state.toJson(), paths.json(key(block)))));
        return CompletableFuture.allOf(writes.toArray(CompletableFuture[]::new));
    }

    public BlockModelProvider models() {
        return blockModels;
    }

    public ItemModelProvider itemModels() {
        return itemModels;
    }

    public ResourceLocation modLoc(String name) {
        return ResourceLocation.fromNamespaceAndPath(modid, name);
    }

    public ResourceLocation mcLoc(String name) {
        return ResourceLocation.withDefaultNamespace(name);
    }

    private static ResourceLocation key(Block block) {
        return BuiltInRegistries.BLOCK.getKey(block);
    }

    private static String name(Block block) {
        return key(block).getPath();
    }

    /** The texture block/<id> of the block's own namespace. */
    public ResourceLocation blockTexture(Block block) {
        ResourceLocation id = key(block);
        return ResourceLocation.fromNamespaceAndPath(id.getNamespace(), ModelProvider.BLOCK_FOLDER + "/" + id.getPath());
    }

    private static ResourceLocation extend(ResourceLocation rl, String suffix) {
        return ResourceLocation.fromNamespaceAndPath(rl.getNamespace(), rl.getPath() + suffix);
    }

    /** The y rotation of a model authored facing north, turned to the facing. */
    private static int yNorth(Direction facing) {
        return ((int) facing.toYRot() + 180) % 360;
    }

    /** The y rotation of a model authored facing east, turned to the facing. */
    private static int yEast(Direction facing) {
        return ((int) facing.toYRot() + 90) % 360;
    }

    public VariantBlockStateBuilder getVariantBuilder(Block b) {
        if (registeredBlocks.get(b) instanceof VariantBlockStateBuilder v) return v;
        if (registeredBlocks.containsKey(b)) throw new IllegalStateException("Block state of " + b + " is already a multipart");
        VariantBlockStateBuilder v = new VariantBlockStateBuilder(b);
        registeredBlocks.put(b, v);
        return v;
    }

    /**
     * Any earlier entry for the block, even a multipart one, makes this stub throw; NeoForge hands
     * back the existing multipart builder and throws only when the block already has a variant
     * builder, so a second call for the same block fails here but succeeds there.
     */
    public MultiPartBlockStateBuilder getMultipartBuilder(Block b) {
        if (registeredBlocks.containsKey(b)) throw new IllegalStateException("Block state of " + b + " is already set");
        MultiPartBlockStateBuilder m = new MultiPartBlockStateBuilder(b);
        registeredBlocks.put(b, m);
        return m;
    }

    // --- whole blocks ---

    public void simpleBlock(Block block) {
        simpleBlock(block, models().cubeAll(name(block), blockTexture(block)));
    }

    public void simpleBlock(Block block, ModelFile model) {
        getVariantBuilder(block).partialState().setModels(new ConfiguredModel(model));
    }

    /** The block, and an item model that is the block model. */
    public void simpleBlockWithItem(Block block, ModelFile model) {
        simpleBlock(block, model);
        itemModels().getBuilder(key(block).toString()).parent(model);
    }

    public void horizontalBlock(Block block, ModelFile model, int angleOffset) {
        getVariantBuilder(block).forAllStates(state -> ConfiguredModel.builder().modelFile(model)
                .rotationY(((int) state.getValue(BlockStateProperties.HORIZONTAL_FACING).toYRot() + angleOffset) % 360)
                .build());
    }

    public void logBlock(RotatedPillarBlock block) {
        axisBlock(block, blockTexture(block), extend(blockTexture(block), "_top"));
    }

    /** Column on its axis: upright for y, laid down (x = 90) for z and turned once more for x. */
    public void axisBlock(RotatedPillarBlock block, ResourceLocation side, ResourceLocation end) {
        ModelFile vertical = models().cubeColumn(name(block), side, end);
        ModelFile horizontal = models().withExistingParent(name(block) + "_horizontal", mcLoc("block/cube_column_horizontal"))
                .texture("side", side).texture("end", end);
        getVariantBuilder(block)
                .partialState().with(RotatedPillarBlock.AXIS, Direction.Axis.Y).modelForState().modelFile(vertical).addModel()
                .partialState().with(RotatedPillarBlock.AXIS, Direction.Axis.Z).modelForState().modelFile(horizontal)
                .rotationX(90).addModel()
                .partialState().with(RotatedPillarBlock.AXIS, Direction.Axis.X).modelForState().modelFile(horizontal)
                .rotationX(90).rotationY(90).addModel();
    }

    // --- shapes ---

    public void stairsBlock(StairBlock block, ResourceLocation texture) {
        stairsBlock(block, texture, texture, texture);
    }

    /** Straight, inner and outer models; a left turn is the right one turned back a quarter, a top half is flipped. */
    public void stairsBlock(StairBlock block, ResourceLocation side, ResourceLocation bottom, ResourceLocation top) {
        String n = name(block);
        ModelFile straight = threeSided(n, "block/stairs", side, bottom, top);
        ModelFile inner = threeSided(n + "_inner", "block/inner_stairs", side, bottom, top);
        ModelFile outer = threeSided(n + "_outer", "block/outer_stairs", side, bottom, top);
        getVariantBuilder(block).forAllStatesExcept(state -> {
            Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
            Half half = state.getValue(BlockStateProperties.HALF);
            StairsShape shape = state.getValue(BlockStateProperties.STAIRS_SHAPE);
            int y = yEast(facing);
            boolean left = shape == StairsShape.INNER_LEFT || shape == StairsShape.OUTER_LEFT;
            if (left) y += 270;
            if (shape != StairsShape.STRAIGHT && half == Half.TOP) y += 90;
            ModelFile model = shape == StairsShape.STRAIGHT ? straight
                    : shape == StairsShape.INNER_LEFT || shape == StairsShape.INNER_RIGHT ? inner : outer;
            y %= 360;
            return ConfiguredModel.builder().modelFile(model).rotationX(half == Half.TOP ? 180 : 0).rotationY(y)
                    .uvLock(y != 0 || half == Half.TOP).build();
        }, BlockStateProperties.WATERLOGGED);
    }

    private ModelFile threeSided(String name, String parent, ResourceLocation side, ResourceLocation bottom,
                                 ResourceLocation top) {
        return models().withExistingParent(name, mcLoc(parent))
                .texture("side", side).texture("bottom", bottom).texture("top", top);
    }

    public void slabBlock(SlabBlock block, ResourceLocation doubleslab, ResourceLocation texture) {
        slabBlock(block, doubleslab, texture, texture, texture);
    }

    public void slabBlock(SlabBlock block, ResourceLocation doubleslab, ResourceLocation side, ResourceLocation bottom,
                          ResourceLocation top) {
        slabBlock(block, threeSided(name(block), "block/slab", side, bottom, top),
                threeSided(name(block) + "_top", "block/slab_top", side, bottom, top),
                models().getExistingFile(doubleslab));
    }

    public void slabBlock(SlabBlock block, ModelFile bottom, ModelFile top, ModelFile doubleslab) {
        getVariantBuilder(block)
                .partialState().with(BlockStateProperties.SLAB_TYPE, SlabType.BOTTOM).setModels(new ConfiguredModel(bottom))
                .partialState().with(BlockStateProperties.SLAB_TYPE, SlabType.TOP).setModels(new ConfiguredModel(top))
                .partialState().with(BlockStateProperties.SLAB_TYPE, SlabType.DOUBLE).setModels(new ConfiguredModel(doubleslab));
    }

    /** Post always; a side for each connected direction, authored facing north. */
    public void fenceBlock(FenceBlock block, ResourceLocation texture) {
        String n = name(block);
        ModelFile post = models().withExistingParent(n + "_post", mcLoc("block/fence_post")).texture("texture", texture);
        ModelFile side = models().withExistingParent(n + "_side", mcLoc("block/fence_side")).texture("texture", texture);
        MultiPartBlockStateBuilder mp = getMultipartBuilder(block);
        mp.part().modelFile(post).addModel().end();
        sides(mp, side, true);
    }

    private static final Map<Direction, BooleanProperty> CONNECTS = Map.of(
            Direction.NORTH, BlockStateProperties.NORTH, Direction.EAST, BlockStateProperties.EAST,
            Direction.SOUTH, BlockStateProperties.SOUTH, Direction.WEST, BlockStateProperties.WEST);

    private static void sides(MultiPartBlockStateBuilder mp, ModelFile side, boolean uvLock) {
        for (Direction d : List.of(Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST)) {
            mp.part().modelFile(side).rotationY(yNorth(d)).uvLock(uvLock).addModel()
                    .condition(CONNECTS.get(d), true).end();
        }
    }

    public void fenceGateBlock(FenceGateBlock block, ResourceLocation texture) {
        String n = name(block);
        ModelFile gate = gate(n, "block/template_fence_gate", texture);
        ModelFile open = gate(n + "_open", "block/template_fence_gate_open", texture);
        ModelFile wall = gate(n + "_wall", "block/template_fence_gate_wall", texture);
        ModelFile wallOpen = gate(n + "_wall_open", "block/template_fence_gate_wall_open", texture);
        getVariantBuilder(block).forAllStatesExcept(state -> {
            boolean inWall = state.getValue(BlockStateProperties.IN_WALL);
            boolean isOpen = state.getValue(BlockStateProperties.OPEN);
            ModelFile m = inWall ? (isOpen ? wallOpen : wall) : (isOpen ? open : gate);
            // The gate turns by the facing's toYRot() plus 180 here (north 0, east 90, south 180,
            // west 270); NeoForge, like the vanilla gate block states, turns gates by toYRot()
            // alone (south 0, west 90, north 180, east 270), so each facing here lands half a turn
            // from NeoForge's.
            return ConfiguredModel.builder().modelFile(m)
                    .rotationY(yNorth(state.getValue(BlockStateProperties.HORIZONTAL_FACING))).uvLock(true).build();
        }, BlockStateProperties.POWERED);
    }

    private ModelFile gate(String name, String parent, ResourceLocation texture) {
        return models().withExistingParent(name, mcLoc(parent)).texture("texture", texture);
    }

    /** Eight door models (half, hinge, open); an open door turns a quarter towards its hinge. */
    public void doorBlockWithRenderType(DoorBlock block, ResourceLocation bottom, ResourceLocation top, String renderType) {
        String n = name(block);
        Map<String, ModelFile> parts = new LinkedHashMap<>();
        for (String half : List.of("bottom", "top"))
            for (String hinge : List.of("left", "right"))
                for (String open : List.of("", "_open")) {
                    String part = half + "_" + hinge + open;
                    parts.put(part, models().withExistingParent(n + "_" + part, mcLoc("block/door_" + part))
                            .texture("bottom", bottom).texture("top", top).renderType(renderType));
                }
        getVariantBuilder(block).forAllStatesExcept(state -> {
            boolean isOpen = state.getValue(BlockStateProperties.OPEN);
            boolean right = state.getValue(BlockStateProperties.DOOR_HINGE) == DoorHingeSide.RIGHT;
            int y = yEast(state.getValue(BlockStateProperties.HORIZONTAL_FACING));
            if (isOpen) y += right ? 270 : 90;
            String part = (state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.LOWER ? "bottom" : "top")
                    + "_" + (right ? "right" : "left") + (isOpen ? "_open" : "");
            return ConfiguredModel.builder().modelFile(parts.get(part)).rotationY(y % 360).build();
        }, BlockStateProperties.POWERED);
    }

    /** Bottom, top and open models; an orientable trapdoor turns with its facing. */
    public void trapdoorBlockWithRenderType(TrapDoorBlock block, ResourceLocation texture, boolean orientable,
                                            String renderType) {
        String n = name(block);
        String template = orientable ? "block/template_orientable_trapdoor_" : "block/template_trapdoor_";
        ModelFile bottom = models().withExistingParent(n + "_bottom", mcLoc(template + "bottom"))
                .texture("texture", texture).renderType(renderType);
        ModelFile topModel = models().withExistingParent(n + "_top", mcLoc(template + "top"))
                .texture("texture", texture).renderType(renderType);
        ModelFile open = models().withExistingParent(n + "_open", mcLoc(template + "open"))
                .texture("texture", texture).renderType(renderType);
        getVariantBuilder(block).forAllStatesExcept(state -> {
            boolean isOpen = state.getValue(BlockStateProperties.OPEN);
            boolean top = state.getValue(BlockStateProperties.HALF) == Half.TOP;
            int x = 0;
            // A trapdoor that is not orientable gets y = 0 here whether open or shut; NeoForge
            // zeroes the turn only for a shut one and turns an open one by toYRot() plus 180, as
            // for an orientable one, so an open east-facing trapdoor gets y = 90 there but 0 here.
            int y = orientable ? yNorth(state.getValue(BlockStateProperties.HORIZONTAL_FACING)) : 0;
            if (orientable && isOpen && top) {
                x = 180;
                y = (y + 180) % 360;
            }
            return ConfiguredModel.builder().modelFile(isOpen ? open : top ? topModel : bottom)
                    .rotationX(x).rotationY(y).build();
        }, BlockStateProperties.POWERED, BlockStateProperties.WATERLOGGED);
    }

    /** Floor, wall (x = 90) or ceiling (x = 180) button, turned to its facing. */
    public void buttonBlock(ButtonBlock block, ResourceLocation texture) {
        String n = name(block);
        ModelFile up = models().withExistingParent(n, mcLoc("block/button")).texture("texture", texture);
        ModelFile down = models().withExistingParent(n + "_pressed", mcLoc("block/button_pressed")).texture("texture", texture);
        getVariantBuilder(block).forAllStates(state -> {
            AttachFace face = state.getValue(BlockStateProperties.ATTACH_FACE);
            int y = yNorth(state.getValue(BlockStateProperties.HORIZONTAL_FACING));
            int x = face == AttachFace.FLOOR ? 0 : face == AttachFace.WALL ? 90 : 180;
            if (face == AttachFace.CEILING) y = (y + 180) % 360;
            return ConfiguredModel.builder().modelFile(state.getValue(BlockStateProperties.POWERED) ? down : up)
                    .rotationX(x).rotationY(y).uvLock(face == AttachFace.WALL).build();
        });
    }

    public void pressurePlateBlock(PressurePlateBlock block, ResourceLocation texture) {
        String n = name(block);
        ModelFile up = models().withExistingParent(n, mcLoc("block/pressure_plate_up")).texture("texture", texture);
        ModelFile down = models().withExistingParent(n + "_down", mcLoc("block/pressure_plate_down")).texture("texture", texture);
        getVariantBuilder(block)
                .partialState().with(BlockStateProperties.POWERED, false).setModels(new ConfiguredModel(up))
                .partialState().with(BlockStateProperties.POWERED, true).setModels(new ConfiguredModel(down));
    }

    /** Signs are drawn by their block entity; the model gives only the particle texture. */
    public void signBlock(StandingSignBlock sign, WallSignBlock wallSign, ResourceLocation texture) {
        ModelFile model = models().getBuilder(name(sign)).texture("particle", texture);
        simpleBlock(sign, model);
        simpleBlock(wallSign, model);
    }

    public void hangingSignBlock(CeilingHangingSignBlock sign, WallHangingSignBlock wallSign, ResourceLocation texture) {
        ModelFile model = models().getBuilder(name(sign)).texture("particle", texture);
        simpleBlock(sign, model);
        simpleBlock(wallSign, model);
    }

    /** Post when up; a low or tall side for each direction. */
    public void wallBlock(WallBlock block, ResourceLocation texture) {
        String n = name(block);
        ModelFile post = models().withExistingParent(n + "_post", mcLoc("block/template_wall_post")).texture("wall", texture);
        ModelFile side = models().withExistingParent(n + "_side", mcLoc("block/template_wall_side")).texture("wall", texture);
        ModelFile tall = models().withExistingParent(n + "_side_tall", mcLoc("block/template_wall_side_tall"))
                .texture("wall", texture);
        MultiPartBlockStateBuilder mp = getMultipartBuilder(block);
        mp.part().modelFile(post).addModel().condition(BlockStateProperties.UP, true).end();
        Map<Direction, EnumProperty<WallSide>> walls = Map.of(
                Direction.NORTH, BlockStateProperties.NORTH_WALL, Direction.EAST, BlockStateProperties.EAST_WALL,
                Direction.SOUTH, BlockStateProperties.SOUTH_WALL, Direction.WEST, BlockStateProperties.WEST_WALL);
        for (Direction d : List.of(Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST)) {
            mp.part().modelFile(side).rotationY(yNorth(d)).uvLock(true).addModel()
                    .condition(walls.get(d), WallSide.LOW).end();
            mp.part().modelFile(tall).rotationY(yNorth(d)).uvLock(true).addModel()
                    .condition(walls.get(d), WallSide.TALL).end();
        }
    }

    /** Post always; a side where connected and a "no side" face where not. */
    public void paneBlockWithRenderType(IronBarsBlock block, ResourceLocation pane, ResourceLocation edge,
                                        String renderType) {
        String n = name(block);
        ModelFile post = paneModel(n + "_post", "post", pane, edge, renderType);
        ModelFile side = paneModel(n + "_side", "side", pane, edge, renderType);
        ModelFile sideAlt = paneModel(n + "_side_alt", "side_alt", pane, edge, renderType);
        ModelFile noSide = paneModel(n + "_noside", "noside", pane, edge, renderType);
        ModelFile noSideAlt = paneModel(n + "_noside_alt", "noside_alt", pane, edge, renderType);
        MultiPartBlockStateBuilder mp = getMultipartBuilder(block);
        mp.part().modelFile(post).addModel().end();
        for (Direction d : List.of(Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST)) {
            boolean alt = d == Direction.SOUTH || d == Direction.WEST;
            // East and south sides turn a quarter here, while north and west stay at 0; NeoForge,
            // like the vanilla glass pane, turns the sides on the x axis (east and west) by 90 and
            // leaves north and south unturned.
            int y = d == Direction.EAST || d == Direction.SOUTH ? 90 : 0;
            mp.part().modelFile(alt ? sideAlt : side).rotationY(y).addModel().condition(CONNECTS.get(d), true).end();
            int ny = d == Direction.SOUTH ? 90 : d == Direction.WEST ? 270 : 0;
            mp.part().modelFile(d == Direction.NORTH || d == Direction.WEST ? noSide : noSideAlt).rotationY(ny).addModel()
                    .condition(CONNECTS.get(d), false).end();
        }
    }

    private ModelFile paneModel(String name, String part, ResourceLocation pane, ResourceLocation edge, String renderType) {
        return models().withExistingParent(name, mcLoc("block/template_glass_pane_" + part))
                .texture("pane", pane).texture("edge", edge).renderType(renderType);
    }
}
