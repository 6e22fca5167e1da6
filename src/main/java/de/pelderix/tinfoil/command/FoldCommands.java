/*
 * Builds the "fold" command tree: list masks, show job status, preview, apply, undo and redo a
 * fold, fold a bounded window of a mask, and check a finished fold. Masks load through FoldArea
 * with the configured band, the level comes from the area's dimension, and FoldJobs runs the work
 * and reports through the callback each starter passes. Window folds are named mask_w<x>_<z> and
 * recorded in two static session maps and in a text file under tinfoil/windows, so redo and check
 * can rebuild the same window after a restart. Run, window, redo and undo first reject a name that
 * FoldJobs still has queued.
 */
package de.pelderix.tinfoil.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import de.pelderix.tinfoil.config.TinfoilConfig;
import de.pelderix.tinfoil.fold.FoldArea;
import de.pelderix.tinfoil.fold.FoldJobs;
import de.pelderix.tinfoil.fold.Undo;
import de.pelderix.tinfoil.logic.fold.FoldPlanner;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.LevelResource;

/**
 * /tinfoil fold — the fold tooling. Masks come from
 * &lt;world>/tinfoil/masks (the porter writes them).
 */
public final class FoldCommands {
    private FoldCommands() {
    }

    public static LiteralArgumentBuilder<CommandSourceStack> build() {
        return Commands.literal("fold")
                .then(Commands.literal("list").executes(c -> {
                    // Names are read from the masks folder each time; the command's result is
                    // their count, so an empty folder still replies but returns 0.
                    var names = FoldArea.names(c.getSource().getServer());
                    c.getSource().sendSuccess(() -> Component.literal(
                            names.isEmpty()
                                    ? "No masks in <world>/tinfoil/masks (the porter writes them)"
                                    : "Masks: " + names), false);
                    return names.size();
                }))
                .then(Commands.literal("status").executes(c -> {
                    c.getSource().sendSuccess(() -> Component.literal(
                            "Fold jobs: " + FoldJobs.status()), false);
                    return 1;
                }))
                .then(Commands.literal("preview").then(mask().executes(c -> run(c, true))))
                .then(Commands.literal("apply").then(mask().executes(c -> run(c, false))))
                .then(Commands.literal("undo").then(mask().executes(FoldCommands::undo)))
                // Fold a bounded window of a mask:
                // /tinfoil fold window <mask> <x> <z> <size>.
                .then(Commands.literal("window")
                        .then(mask().then(Commands.argument("x", IntegerArgumentType.integer())
                                .then(Commands.argument("z", IntegerArgumentType.integer())
                                        .then(Commands.argument("size",
                                                        IntegerArgumentType.integer(64, 4096))
                                                .executes(c -> window(c.getSource(),
                                                        StringArgumentType.getString(c, "mask"),
                                                        IntegerArgumentType.getInteger(c, "x"),
                                                        IntegerArgumentType.getInteger(c, "z"),
                                                        IntegerArgumentType.getInteger(c, "size"))))))))
                // Check a fold for floating groups, pillars and floating trees.
                .then(Commands.literal("check").then(mask()
                        .executes(c -> check(c.getSource(), StringArgumentType.getString(c, "mask")))))
                // Restore a fold from its undo journal, then fold it again.
                .then(Commands.literal("redo").then(Commands.argument("name", StringArgumentType.word())
                        .executes(c -> redo(c.getSource(), StringArgumentType.getString(c, "name")))));
    }

    /**
     * Mask names are single words, so they contain no spaces, which the space-separated window
     * file relies on; suggestions are read fresh at each request.
     */
    static RequiredArgumentBuilder<CommandSourceStack, String> mask() {
        return Commands.argument("mask", StringArgumentType.word())
                .suggests((c, b) -> SharedSuggestionProvider.suggest(
                        FoldArea.names(c.getSource().getServer()), b));
    }

    /**
     * Shared by preview and apply, which differ only in the flag passed to FoldJobs.start. The
     * queued check comes before loading, so a running fold's mask is not loaded again.
     */
    static int run(CommandContext<CommandSourceStack> c, boolean preview) {
        String name = StringArgumentType.getString(c, "mask");
        CommandSourceStack src = c.getSource();
        if (FoldJobs.queued(name)) {
            return busy(src, name);
        }
        try {
            // Any exception from loading, resolving the level or starting the job lands in the
            // catch below as "Can't load mask".
            FoldArea area = FoldArea.load(src.getServer(), name,
                    TinfoilConfig.FOLD_BAND.get());
            ServerLevel level = ScanCommands.levelOf(src.getServer(), area.dimension());
            if (level == null) {
                src.sendFailure(Component.literal("Unknown dimension " + area.dimension()));
                return 0;
            }
            // Job messages are relayed to the caller and broadcast to operators (the true flag) as
            // the job reports them.
            FoldJobs.start(level, area, name, preview,
                    msg -> src.sendSuccess(() -> msg, true));
            src.sendSuccess(() -> Component.literal(
                    (preview ? "Previewing" : "Folding") + " " + name + " ("
                            + area.w() + "×" + area.h() + " columns, band " + area.band() + ")"
                            + (preview ? ": particles show the cliff line for 30 s." : "...")), true);
            return 1;
        } catch (Exception e) {
            src.sendFailure(Component.literal("Can't load mask " + name + ": " + e.getMessage()));
            return 0;
        }
    }

    /**
     * Session record of window folds: fold name to {x, z, size} here, and to its source mask in
     * WINDOW_MASK. Both live only in memory, so redo falls back to the window file after a
     * restart.
     */
    static final java.util.Map<String, int[]> WINDOWS = new java.util.HashMap<>();
    static final java.util.Map<String, String> WINDOW_MASK = new java.util.HashMap<>();

    /**
     * Cuts the window from the loaded mask before checking anything else. The name holds only
     * mask, x and z, so "window hills 100 -200 256" gives "hills_w100_-200", and the same corner
     * with another size reuses that name and overwrites its record.
     */
    static int window(CommandSourceStack src, String mask, int x, int z, int size) {
        try {
            FoldArea area = FoldArea.load(src.getServer(), mask, TinfoilConfig.FOLD_BAND.get())
                    .window(x, z, size);
            ServerLevel level = ScanCommands.levelOf(src.getServer(), area.dimension());
            if (level == null) {
                src.sendFailure(Component.literal("Unknown dimension " + area.dimension()));
                return 0;
            }
            String name = mask + "_w" + x + "_" + z;
            // Unlike run, the queued check here comes after the mask is loaded, because the name
            // depends on the coordinates.
            if (FoldJobs.queued(name)) {
                return busy(src, name);
            }
            // The maps are filled before the file is written, so if the write throws they keep the
            // entry and no job starts.
            WINDOWS.put(name, new int[] { x, z, size });
            WINDOW_MASK.put(name, mask);
            // Persisted: redo must find it again even after a world reload.
            java.nio.file.Path file = windowFile(src.getServer(), name);
            java.nio.file.Files.createDirectories(file.getParent());
            // One line of "mask x z size", which redo and check split on single spaces and parse
            // by position.
            java.nio.file.Files.writeString(file, mask + " " + x + " " + z + " " + size);
            // Window folds always apply; there is no preview form.
            FoldJobs.start(level, area, name, false,
                    msg -> src.sendSuccess(() -> msg, true));
            src.sendSuccess(() -> Component.literal(
                    "Folding window " + name + " (" + area.w() + "×" + area.h()
                            + " columns)..."), true);
            return 1;
        } catch (Exception e) {
            src.sendFailure(Component.literal("Can't fold the window: " + e.getMessage()));
            return 0;
        }
    }

    /** Rejects a command while a fold of the same name is still running
     *  or queued. */
    static int busy(CommandSourceStack src, String name) {
        // Returns 0 so the command reports no result; the caller sends nothing else.
        src.sendFailure(Component.literal("Fold " + name + " is still running or queued"
                + " (/tinfoil fold status); try again once it is done."));
        return 0;
    }

    /**
     * Order: restore the blocks from the undo journal in the right level, then fold the same
     * window or whole mask again.
     */
    static int redo(CommandSourceStack src, String name) {
        if (FoldJobs.queued(name)) {
            return busy(src, name);
        }
        // The session map or the persisted window file records the mask,
        // and the mask tells the dimension to restore in.
        String mask = WINDOW_MASK.getOrDefault(name, name);
        try {
            java.nio.file.Path f = windowFile(src.getServer(), name);
            // The file is read only when the session map lacks the name; a read error is swallowed
            // and the name stays as the mask.
            if (!WINDOW_MASK.containsKey(name) && java.nio.file.Files.exists(f)) {
                mask = java.nio.file.Files.readString(f).trim().split(" ")[0];
            }
        } catch (java.io.IOException ignored) {
        }
        // The dimension recorded by the undo journal wins when it names a loaded level.
        net.minecraft.server.level.ServerLevel level = journalLevel(src.getServer(), name);
        try {
            if (level == null) {
                // Only an IOException from loading the mask falls back to the overworld; other
                // exceptions leave this method.
                level = ScanCommands.levelOf(src.getServer(),
                        FoldArea.load(src.getServer(), mask, TinfoilConfig.FOLD_BAND.get())
                                .dimension());
            }
        } catch (java.io.IOException e) {
            level = src.getServer().overworld();
        }
        if (level == null) {
            // A mask whose dimension is not a loaded level also ends in the overworld.
            level = src.getServer().overworld();
        }
        int n;
        try {
            // n is the number of blocks the journal put back; a failed restore stops here before
            // any fold starts.
            n = Undo.restore(level, name);
        } catch (java.io.IOException e) {
            src.sendFailure(Component.literal("Undo failed: " + e.getMessage()));
            return 0;
        }
        src.sendSuccess(() -> Component.literal(
                "Restored " + n + " blocks of " + name + "; folding it again..."), true);
        int[] w = WINDOWS.get(name);
        if (w != null) {
            // window() checks the queue again and rewrites the window file before folding.
            return window(src, WINDOW_MASK.get(name), w[0], w[1], w[2]);
        }
        // After a restart the session map is gone: redo the window read
        // back from its persisted file; only if there is none is the whole
        // mask folded again.
        try {
            java.nio.file.Path file = windowFile(src.getServer(), name);
            if (java.nio.file.Files.exists(file)) {
                String[] q = java.nio.file.Files.readString(file).trim().split(" ");
                return window(src, q[0], Integer.parseInt(q[1]),
                        Integer.parseInt(q[2]), Integer.parseInt(q[3]));
            }
        } catch (java.io.IOException | RuntimeException e) {
            src.sendFailure(Component.literal("Can't read the window " + name + ": " + e.getMessage()));
            return 0;
        }
        try {
            // Last fallback: the name is loaded as a whole mask and applied. Success sends no
            // extra line beyond the "folding it again" message above.
            FoldArea area = FoldArea.load(src.getServer(), name, TinfoilConfig.FOLD_BAND.get());
            ServerLevel folded = ScanCommands.levelOf(src.getServer(), area.dimension());
            if (folded == null) {
                src.sendFailure(Component.literal("Unknown dimension " + area.dimension()));
                return 0;
            }
            FoldJobs.start(folded, area, name, false, msg -> src.sendSuccess(() -> msg, true));
            return 1;
        } catch (Exception e) {
            src.sendFailure(Component.literal("Can't fold " + name + " again: " + e.getMessage()));
            return 0;
        }
    }

    /** The persisted "mask x z size" of a folded window, written at fold
     *  time and read back by redo and check so it survives world reloads. */
    static java.nio.file.Path windowFile(net.minecraft.server.MinecraftServer server, String name) {
        return server.getWorldPath(LevelResource.ROOT)
                .resolve("tinfoil").resolve("windows").resolve(name + ".txt");
    }

    /** Checks a fold: a window is re-read from its persisted file, and the
     *  result is one summary line of floating groups, pillars and floating
     *  trees. Returns the finding count. */
    static int check(CommandSourceStack src, String mask) {
        try {
            java.nio.file.Path file = windowFile(src.getServer(), mask);
            FoldArea area;
            if (java.nio.file.Files.exists(file)) {
                String[] q = java.nio.file.Files.readString(file).trim().split(" ");
                area = FoldArea.load(src.getServer(), q[0], TinfoilConfig.FOLD_BAND.get())
                        .window(Integer.parseInt(q[1]), Integer.parseInt(q[2]),
                                Integer.parseInt(q[3]));
            } else {
                area = FoldArea.load(src.getServer(), mask, TinfoilConfig.FOLD_BAND.get());
            }
            net.minecraft.server.level.ServerLevel level =
                    ScanCommands.levelOf(src.getServer(), area.dimension());
            // Use the recorded plan and its mask when they match this area.
            FoldPlanner.Plan seam = null;
            // A recorded plan is looked up at tinfoil/fold-debug/<name>.plan.gz; without one the
            // check runs on the loaded mask with a null seam.
            java.nio.file.Path input = src.getServer().getWorldPath(LevelResource.ROOT)
                    .resolve("tinfoil").resolve("fold-debug").resolve(mask + ".plan.gz");
            if (java.nio.file.Files.exists(input)) {
                // Tuning.current is replaced from tinfoil-fold.json in the config folder before
                // the plan is read, and stays replaced after the command.
                de.pelderix.tinfoil.logic.fold.Tuning.current = de.pelderix.tinfoil.logic
                        .fold.Tuning.load(net.neoforged.fml.loading.FMLPaths.CONFIGDIR.get()
                                .resolve("tinfoil-fold.json"));
                de.pelderix.tinfoil.logic.fold.PlanInput in =
                        de.pelderix.tinfoil.logic.fold.PlanInput.read(input);
                // The plan is used only when its origin and size equal the area's exactly. Its
                // mask then replaces the area's while band, fade and margin are kept.
                if (in.w() == area.w() && in.h() == area.h()
                        && in.x0() == area.x0() && in.z0() == area.z0()) {
                    area = new FoldArea(area.dimension(), area.x0(), area.z0(), area.w(), area.h(),
                            in.mask(), area.band(), area.fade(), area.margin());
                    seam = in.plan();
                }
            }
            de.pelderix.tinfoil.fold.FoldCheck.Result r =
                    de.pelderix.tinfoil.fold.FoldCheck.run(level, area, seam);
            src.sendSuccess(() -> Component.literal("Fold check " + mask
                    + ": " + r.floatingGroups() + " floating groups ("
                    + r.floatingBlocks() + " blocks), " + r.pillars() + " pillars, "
                    + r.floatingTrees() + " floating trees"
                    + (r.examples().isEmpty() ? "" : "; first at "
                        + r.examples().get(0).toShortString())
                    + " (all in the log)"), true);
            // The result counts groups, pillars and trees but not floating blocks: 2 groups of 40
            // blocks, 1 pillar and 0 trees return 3.
            return r.floatingGroups() + r.pillars() + r.floatingTrees();
        } catch (Exception e) {
            src.sendFailure(Component.literal("Can't check " + mask + ": "
                    + e.getMessage()));
            return 0;
        }
    }

    /** The loaded level that the undo journal of a fold records, or null. */
    static ServerLevel journalLevel(net.minecraft.server.MinecraftServer server, String name) {
        ResourceLocation dim = Undo.dimension(server, name);
        return dim != null ? ScanCommands.levelOf(server, dim.toString()) : null;
    }

    /** The dimension the fold wrote to: recorded by the undo journal, else
        told by the mask file; null when neither tells it. */
    static net.minecraft.server.level.ServerLevel undoLevel(
            net.minecraft.server.MinecraftServer server, String name) {
        net.minecraft.server.level.ServerLevel l = journalLevel(server, name);
        if (l != null) {
            return l;
        }
        String mask = WINDOW_MASK.get(name);
        try {
            l = ScanCommands.levelOf(server, FoldArea.load(server,
                    mask != null ? mask : name, TinfoilConfig.FOLD_BAND.get()).dimension());
        } catch (Exception e) {
            l = null;
        }
        return l;
    }

    /**
     * Unlike redo, this never falls back to the overworld: with no level found the undo fails. The
     * result is the restored block count.
     */
    static int undo(CommandContext<CommandSourceStack> c) {
        String name = StringArgumentType.getString(c, "mask");
        CommandSourceStack src = c.getSource();
        if (FoldJobs.queued(name)) {
            return busy(src, name);
        }
        try {
            net.minecraft.server.level.ServerLevel level = undoLevel(src.getServer(), name);
            if (level == null) {
                src.sendFailure(Component.literal(
                        "Undo failed: no dimension recorded for " + name
                                + " and no mask file to tell it"));
                return 0;
            }
            int n = Undo.restore(level, name);
            src.sendSuccess(() -> Component.literal("Restored " + n + " blocks of fold " + name),
                    true);
            return n;
        } catch (Exception e) {
            src.sendFailure(Component.literal("Undo failed: " + e.getMessage()));
            return 0;
        }
    }
}
