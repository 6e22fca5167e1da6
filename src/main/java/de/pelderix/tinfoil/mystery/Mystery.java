package de.pelderix.tinfoil.mystery;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.pelderix.tinfoil.Tinfoil;
import de.pelderix.tinfoil.anomaly.Anomalies;
import de.pelderix.tinfoil.config.TinfoilConfig;
import de.pelderix.tinfoil.intro.IntroService;
import de.pelderix.tinfoil.logic.mystery.MysteryStep;
import de.pelderix.tinfoil.logic.statue.Glyphs;
import de.pelderix.tinfoil.registry.FamilyBlocks;
import de.pelderix.tinfoil.registry.HatRegistry;
import de.pelderix.tinfoil.relic.DossierProgress;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * The riddle: a datapack-defined sequence of steps, loaded from {@code tinfoil/mystery}.
 *
 * <p>Steps advance from the server tick. Progress lives in the player's persisted data, the
 * mural position in a saved-data record. Each completed step stages a sighting (a crop circle
 * nearby, the mural coordinates in chat, or a flyby); the final sighting also hands over the
 * Saucer Glider.
 */
public final class Mystery extends SimpleJsonResourceReloadListener {

    public static final Mystery INSTANCE = new Mystery();

    private Mystery() {
        super(new Gson(), "tinfoil/mystery");
    }

    /**
     * A reload replaces this list wholesale while the tick reads it; volatile makes the new list
     * visible to the tick.
     */
    private volatile List<MysteryStep> steps = List.of();

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> json, ResourceManager manager,
                         ProfilerFiller profiler) {
        List<MysteryStep> out = new ArrayList<>();
        json.forEach((id, el) -> {
            try {
                JsonObject o = el.getAsJsonObject();
                // Only "order" is required; other keys fall back to defaults. A malformed file is
                // logged and skipped without failing the reload.
                if (!o.has("order")) throw new IllegalArgumentException("no \"order\"");
                out.add(new MysteryStep(o.get("order").getAsInt(),
                        str(o, "place", "any"),
                        o.has("radius") ? o.get("radius").getAsInt() : 8,
                        str(o, "time", "any"), str(o, "moon", "any"), str(o, "weather", "any"),
                        str(o, "hat", "any"), str(o, "holding", ""), str(o, "sighting", "saucer"),
                        str(o, "message", "")));
            } catch (RuntimeException ex) {
                Tinfoil.LOGGER.warn("Mystery step {} skipped: {}", id, ex.toString());
            }
        });
        // Saved progress is an index into this sorted list, not an order value. Gaps in order
        // collapse, and adding or removing a file shifts which step a saved index points at.
        out.sort(Comparator.comparingInt(MysteryStep::order));
        steps = List.copyOf(out);
    }

    static String str(JsonObject o, String k, String d) {
        return o.has(k) ? o.get(k).getAsString() : d;
    }

    public List<MysteryStep> steps() {
        return steps;
    }

    /** Where the mural stands, kept in the overworld's saved data. */
    public static final class MuralData extends SavedData {
        BlockPos pos;

        public BlockPos pos() {
            return pos;
        }

        public static MuralData get(MinecraftServer server) {
            return server.overworld().getDataStorage().computeIfAbsent(
                    new SavedData.Factory<>(MuralData::new, (t, lookup) -> {
                        MuralData d = new MuralData();
                        // A missing pos leaves null, meaning no mural has been placed yet.
                        if (t.contains("pos")) {
                            d.pos = BlockPos.of(t.getLong("pos"));
                        }
                        return d;
                    }), "tinfoil_mural");
        }

        @Override
        public CompoundTag save(CompoundTag t, HolderLookup.Provider lookup) {
            if (pos != null) {
                t.putLong("pos", pos.asLong());
            }
            return t;
        }
    }

    /** The mural itself, rows top-down; {@code #} is the pattern, {@code g} a froglight. */
    static final String[] MURAL = {
            "#####################",
            "#...................#",
            "#.......#####.......#",
            "#....###########....#",
            "#...#..g..g..g..#...#",
            "#....###########....#",
            "#.........#.........#",
            "#..##.....#.....#.#.#",
            "#.#..#...###....#.#.#",
            "#..##...........#.#.#",
            "#####################" };

    /**
     * Builds the mural centred on {@code at} and rising from it, backed by a layer of stone
     * one block behind, with a row of glyph blocks above; records its centre as the mural.
     *
     * @return blocks placed
     */
    public static int placeMural(ServerLevel level, BlockPos at, Direction facing) {
        BlockState stone = FamilyBlocks.BLOCKS.get(
                "polished_megalith_limestone").get().defaultBlockState();
        BlockState ring = FamilyBlocks.BLOCKS.get(
                "megalith_limestone_bricks").get().defaultBlockState();
        BlockState lit = Blocks.VERDANT_FROGLIGHT
                .defaultBlockState();
        BlockState word = FamilyBlocks.BLOCKS.get(
                "chiseled_megalith_limestone").get().defaultBlockState();
        Direction right = facing.getClockWise();
        // The mural is 21 wide and 11 high.
        int w = MURAL[0].length(), h = MURAL.length;
        int placed = 0;
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                char c = MURAL[row].charAt(col);
                // col 0 lies towards right.opposite(), the middle column on 'at'.
                BlockPos p = at.relative(right, col - w / 2).above(h - 1 - row);
                // Every other character, such as '.', becomes polished stone.
                BlockState state = c == '#' ? ring : c == 'g' ? lit : stone;
                level.setBlock(p, state, Block.UPDATE_CLIENTS);
                level.setBlock(p.relative(facing.getOpposite()), stone, Block.UPDATE_CLIENTS); // depth
                // Two blocks per cell, so the frame alone counts 2 * 21 * 11 = 462.
                placed += 2;
            }
        }
        // A row of glyph blocks carved above the frame.
        int[] g = Glyphs.of("wherewhenhow");
        // Only the glyph count matters here, capped at 5. The blocks land at offsets -8, -4, 0, 4
        // and 8, twelve above 'at', leaving one empty row over the frame.
        for (int i = 0; i < Math.min(g.length, 5); i++) {
            BlockPos p = at.relative(right, (i - 2) * 4).above(h + 1);
            level.setBlock(p, word, Block.UPDATE_CLIENTS);
            placed++;
        }
        MuralData data = MuralData.get(level.getServer());
        // h / 2 = 5, the middle row of the frame.
        data.pos = at.above(h / 2);
        // Without this the new position is not written on save.
        data.setDirty();
        return placed;
    }

    /** Get-or-create the player's persisted sub-tag, where the progress is kept. */
    static CompoundTag store(ServerPlayer player) {
        CompoundTag persistent = player.getPersistentData();
        String key = "PlayerPersisted";
        // Tag type 10 is a compound; anything else stored under this key is replaced.
        if (!persistent.contains(key, Tag.TAG_COMPOUND)) {
            persistent.put(key, new CompoundTag());
        }
        CompoundTag kept = persistent.getCompound(key);
        // Progress left on the root tag is folded into the persisted tag once, then removed.
        if (persistent.contains("tinfoil_mystery")) {
            // max keeps a smaller stray value from overwriting further progress.
            kept.putInt("tinfoil_mystery", Math.max(kept.getInt("tinfoil_mystery"),
                    persistent.getInt("tinfoil_mystery")));
            persistent.remove("tinfoil_mystery");
        }
        return kept;
    }

    /** Server tick hook; every 40 ticks checks each player's next step. */
    public static void tick(MinecraftServer server) {
        // At 20 ticks per second this checks every 2 seconds.
        if (!TinfoilConfig.MYSTERY.get() || server.getTickCount() % 40 != 0) {
            return;
        }
        // A local copy keeps one pass on a single list even if a reload lands mid-loop.
        List<MysteryStep> steps = INSTANCE.steps;
        if (steps.isEmpty()) {
            return;
        }
        BlockPos mural = MuralData.get(server).pos;
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (IntroService.running(p) || p.isSpectator()) {
                continue;
            }
            CompoundTag data = store(p);
            int next = data.getInt("tinfoil_mystery");
            // Finished players are skipped, as are saved indices past the end after a reload
            // shrinks the list.
            if (next >= steps.size()) {
                continue;
            }
            MysteryStep step = steps.get(next);
            if (step.met(context(p, step, mural))) {
                // At most one step advances per check.
                advance(p, step, next + 1, steps.size());
            }
        }
    }

    static MysteryStep.Context context(ServerPlayer p, MysteryStep step, BlockPos mural) {
        ServerLevel level = p.serverLevel();
        boolean overworld = level.dimension() == Level.OVERWORLD;
        // -1 when no mural exists or the player is outside the overworld, since the stored
        // position is in overworld coordinates.
        double murDist = mural == null || !overworld ? -1.0 : Math.sqrt(mural.distSqr(p.blockPosition()));
        boolean block = false;
        if (step.place().equals("waterfall")) {
            // A cascade: falling water somewhere near, rather than one exact block.
            int r = step.radius();
            // A match needs six falling, non-source water blocks in a cube of side 2r + 1; with
            // the default r = 8 that is 4913 positions.
            int falling = 0;
            search:
            for (BlockPos bp : BlockPos.betweenClosed(p.blockPosition().offset(-r, -r, -r),
                    p.blockPosition().offset(r, r, r))) {
                FluidState f = level.getFluidState(bp);
                if (f.is(FluidTags.WATER) && !f.isSource()
                        && f.getValue(FlowingFluid.FALLING)
                        && ++falling >= 6) {
                    block = true;
                    break search;
                }
            }
        } else if (step.blockId() != null) {
            ResourceLocation rl =
                    ResourceLocation.tryParse(step.blockId());
            Block target = rl == null ? null
                    : BuiltInRegistries.BLOCK.getOptional(rl).orElse(null);
            int r = step.radius();
            // An unparsable or unknown id, or air, leaves block false, so such a step never
            // matches on a block.
            if (target != null && target != Blocks.AIR) {
                search:
                for (BlockPos bp : BlockPos.betweenClosed(p.blockPosition().offset(-r, -r, -r),
                        p.blockPosition().offset(r, r, r))) {
                    if (level.getBlockState(bp).is(target)) {
                        block = true;
                        break search;
                    }
                }
            }
        }
        long time = level.getDayTime() % 24000L;
        // Both bounds are exclusive, so 13000 and 23000 count as day.
        boolean night = time > 13000 && time < 23000;
        ItemStack held = p.getMainHandItem();
        return new MysteryStep.Context(murDist, block, level.dimension().location().toString(),
                night, level.getMoonPhase() == 0, level.isThundering(), level.isRaining(),
                HatRegistry.wearsHat(p),
                BuiltInRegistries.ITEM.getKey(held.getItem()).toString());
    }

    /** Completes a step: stores progress, records the stage for the dossier, delivers the
     *  message and stages the sighting; the "final" sighting also hands over the Saucer Glider. */
    static void advance(ServerPlayer p, MysteryStep step, int next, int total) {
        // Progress is saved first. The dossier key is 1-based: completing the first step awards
        // "dossier/mystery_1".
        store(p).putInt("tinfoil_mystery", next);
        DossierProgress.award(p, "dossier/mystery_" + next);
        if (!step.message().isEmpty()) {
            p.sendSystemMessage(Component.translatable(step.message())
                    .withStyle(ChatFormatting.GREEN, ChatFormatting.ITALIC));
        }
        switch (step.sighting()) {
            case "crop_circle" -> Anomalies
                    .cropCircleNear(p.serverLevel(), p.blockPosition(), p.getRandom().nextLong());
            case "terminal" -> p.sendSystemMessage(
                    Component.literal("▮▮ " + numbers(p) + " ▮▮").withStyle(ChatFormatting.DARK_GREEN));
            case "final" -> {
                // A flyby, then the Saucer Glider as the reward (dropped if the inventory is full).
                Anomalies.startFlyby(p);
                ItemStack glider = new ItemStack(MysteryRegistry.SAUCER_GLIDER.get());
                if (!p.addItem(glider)) {
                    p.drop(glider, false);
                }
            }
            // Any unrecognised sighting, including the default "saucer", plays a flyby.
            default -> Anomalies.startFlyby(p);
        }
    }

    /** "x . y . z" of the mural, for the terminal. */
    static String numbers(ServerPlayer p) {
        BlockPos m = MuralData.get(p.server).pos;
        // This placeholder is shown until a mural has been placed.
        return m == null ? "0 0 0 . 0 0 0"
                : String.format("%d . %d . %d", m.getX(), m.getY(), m.getZ());
    }

    /** Wipes a player's progress. */
    public static int reset(ServerPlayer player) {
        // A missing key reads back as 0, so the player starts again from the first step.
        store(player).remove("tinfoil_mystery");
        return 1;
    }

    /** How many steps the player has completed. */
    public static int progress(ServerPlayer player) {
        return store(player).getInt("tinfoil_mystery");
    }

    /**
     * This must stay equal to the literal key used above, or progress splits across two keys.
     */
    static final String PROGRESS = "tinfoil_mystery";
}
