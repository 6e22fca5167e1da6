package de.pelderix.tinfoil.fold;

import de.pelderix.tinfoil.Tinfoil;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

/**
 * The fold job queue: jobs run one at a time, a chunk budget per server tick.
 */
public final class FoldJobs {
    private FoldJobs() {
    }

    /**
     * The head is the running job; the rest wait their turn.
     */
    private static final Deque<FoldJob> JOBS = new ArrayDeque<>();

    /**
     * Queues a fold. With `preview` true nothing is changed; the job plans and shows a particle
     * preview only.
     */
    public static void start(ServerLevel level, FoldArea area, String name, boolean preview,
                             Consumer<Component> report) {
        // A job queued here has no finished or abort callback.
        JOBS.add(new FoldJob(level, area, name, preview, report));
    }

    /**
     * Queues a fold with a finished-callback.
     */
    public static void start(ServerLevel level, FoldArea area, String name,
                             Consumer<Component> report, Consumer<FoldJob> onDone) {
        start(level, area, name, report, onDone, null);
    }

    /**
     * Like the start with a failure path, but the job is marked to spare lived-in blocks.
     */
    public static void startLived(ServerLevel level, FoldArea area, String name,
            Consumer<Component> report, Consumer<FoldJob> onDone, Runnable onAbort) {
        // The same as the start with a failure path, except for the spareLivedIn flag.
        FoldJob job = new FoldJob(level, area, name, false, report);
        job.onDone = onDone;
        job.onAbort = onAbort;
        job.spareLivedIn = true;
        JOBS.add(job);
    }

    /**
     * Queues a fold with a finished-callback and a failure path: `onAbort` runs when the job fails
     * or is dropped because the server stops.
     */
    public static void start(ServerLevel level, FoldArea area, String name,
                             Consumer<Component> report, Consumer<FoldJob> onDone,
                             Runnable onAbort) {
        FoldJob job = new FoldJob(level, area, name, false, report);
        job.onDone = onDone;
        job.onAbort = onAbort;
        JOBS.add(job);
    }

    /**
     * Whether a fold of this name is already queued or running.
     */
    public static boolean queued(String name) {
        // This also matches the running job, because it stays at the head until it finishes.
        return JOBS.stream().anyMatch(j -> j.name.equals(name));
    }

    /**
     * Runs a whole fold synchronously.
     */
    public static FoldJob runNow(ServerLevel level, FoldArea area, String name,
                                 Consumer<Component> report) {
        // This bypasses the queue: the loop runs every phase, at full chunk budgets, before
        // returning. A thrown exception leaves the caller without the job.
        FoldJob job = new FoldJob(level, area, name, false, report);
        while (!job.tick()) {
        }
        return job;
    }

    /**
     * Synchronous fold with a finished-callback.
     */
    public static FoldJob runNow(ServerLevel level, FoldArea area, String name,
                                 Consumer<Component> report, Consumer<FoldJob> onDone) {
        FoldJob job = runNow(level, area, name, report);
        // Runs only after the job finished without throwing.
        onDone.accept(job);
        return job;
    }

    /**
     * One-line state for `/tinfoil fold status`.
     */
    public static String status() {
        // The chunk count only moves in chunk phases; other phases show 0.
        FoldJob j = JOBS.peek();
        return j == null ? "idle"
                : j.name + ": " + j.phase + " (" + j.cursor + "/" + j.chunks.size()
                + " chunks), " + JOBS.size() + " queued";
    }

    public static void tick(MinecraftServer server) {
        // Only the head job advances, by one step per server tick.
        FoldJob j = JOBS.peek();
        if (j == null) {
            return;
        }
        // A job whose level belongs to another server instance is dropped without an undo save or
        // callbacks.
        if (j.level.getServer() != server) {
            JOBS.poll();
            return;
        }
        boolean done;
        try {
            // Only RuntimeExceptions are caught here; an Error leaves the job at the head.
            done = j.tick();
        } catch (RuntimeException e) {
            Tinfoil.LOGGER.error("Fold {} failed in phase {}", j.name, j.phase, e);
            // The job is removed first, so a failing undo save or abort callback can't make it
            // fail again on the next tick.
            JOBS.poll();
            // A failed undo save is only logged, so the abort callback and the report still run.
            try {
                j.saveUndo();
            } catch (RuntimeException ex) {
                Tinfoil.LOGGER.error("Fold {}: undo not saved", j.name, ex);
            }
            if (j.onAbort != null) {
                j.onAbort.run();
            }
            j.report.accept(Component.literal(
                    "Fold " + j.name + " failed in " + j.phase + ": " + e + " (undo: /tinfoil fold undo "
                            + j.name + ")"));
            return;
        }
        if (done) {
            // Removed before onDone, so a callback can queue a new job of the same name and
            // queued() won't see the finished one.
            JOBS.poll();
            if (j.onDone != null) {
                j.onDone.accept(j);
            }
        }
    }

    /**
     * Drops all queued jobs on shutdown; the running job's undo is saved and the abort callbacks
     * of this server's jobs run.
     */
    public static void stop(MinecraftServer server) {
        // Only the head job has ticked, so it is the only one with changes to save.
        FoldJob j = JOBS.peek();
        if (j != null && j.level.getServer() == server) {
            j.saveUndo();
            Tinfoil.LOGGER.warn("Fold {} stopped in phase {} by the server stopping; undo with "
                    + "/tinfoil fold undo {}", j.name, j.phase, j.name);
        }
        // Abort callbacks run for every job of this server, including the running one; onDone
        // never runs for them.
        for (FoldJob q : JOBS) {
            if (q.onAbort != null && q.level.getServer() == server) {
                q.onAbort.run();
            }
        }
        // Jobs of other servers are dropped too, without callbacks.
        JOBS.clear();
    }
}
