// Stand-in for Minecraft's GameTestInfo: one running game test (level, origin, size, timeout) with its scheduled checks and outcome.
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.AABB;

/**
 * The state of one test. A runner builds it for a placed template, calls the test method with
 * {@code new GameTestHelper(info)}, records a thrown exception with {@link #fail(Throwable)}, then
 * calls {@link #tick()} once per server tick until {@link #isDone()}.
 */
public class GameTestInfo {
    private final String testName;
    private final ServerLevel level;
    private final BlockPos origin;
    private final Vec3i size;
    private final int timeoutTicks;

    private long tick;
    private boolean done;
    private Throwable error;
    /** Tasks from runAfterDelay, each with the tick it is due at, in the order they were added. */
    private final List<Scheduled> scheduled = new ArrayList<>();
    /** Checks from succeedWhen, tried every tick; the first one that passes makes the test pass. */
    private final List<Runnable> conditions = new ArrayList<>();
    private Throwable lastConditionError;

    private record Scheduled(long due, Runnable task) {}

    public GameTestInfo(String testName, ServerLevel level, BlockPos origin, Vec3i size, int timeoutTicks) {
        this.testName = testName;
        this.level = level;
        this.origin = origin;
        this.size = size;
        this.timeoutTicks = timeoutTicks;
    }

    public ServerLevel getLevel() { return level; }
    public BlockPos getOrigin() { return origin; }
    public Vec3i getSize() { return size; }

    /** The template's blocks, from the origin to the far corner. */
    public AABB getBounds() {
        return new AABB(origin.getX(), origin.getY(), origin.getZ(),
                origin.getX() + size.getX(), origin.getY() + size.getY(), origin.getZ() + size.getZ());
    }

    public boolean isDone() { return done; }
    public boolean isSuccess() { return done && error == null; }
    public Throwable getError() { return error; }

    /** Marks the test passed, unless it already has an outcome. */
    public void succeed() {
        if (done) return;
        done = true;
    }

    /** Marks the test failed with this cause, unless it already has an outcome. */
    public void fail(Throwable cause) {
        if (done) return;
        done = true;
        error = cause;
    }

    void schedule(long delay, Runnable task) {
        scheduled.add(new Scheduled(tick + delay, task));
    }

    void succeedWhen(Runnable condition) {
        conditions.add(condition);
    }

    /**
     * One server tick: runs the tasks now due (an exception fails the test), tries the succeedWhen
     * checks (the first to pass makes the test pass), and fails the test at its timeout.
     */
    public void tick() {
        if (done) return;
        tick++;
        List<Scheduled> due = new ArrayList<>();
        for (Iterator<Scheduled> it = scheduled.iterator(); it.hasNext(); ) {
            Scheduled s = it.next();
            if (s.due() <= tick) {
                due.add(s);
                it.remove();
            }
        }
        for (Scheduled s : due) {
            try {
                s.task().run();
            } catch (Throwable t) {
                fail(t);
                return;
            }
            if (done) return;
        }
        for (Runnable c : List.copyOf(conditions)) {
            try {
                c.run();
                succeed();
                return;
            } catch (Throwable t) {
                lastConditionError = t;
            }
        }
        if (tick >= timeoutTicks) {
            fail(lastConditionError != null ? lastConditionError
                    : new GameTestAssertException("Didn't succeed or fail within " + timeoutTicks + " ticks"));
        }
    }
}
