// Stand-in for FML's ParallelDispatchEvent: a setup event whose enqueueWork collects work that the launcher runs afterwards on the main thread.
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class ParallelDispatchEvent extends Event implements IModBusEvent {
    private final List<Runnable> work = new ArrayList<>();
    private final List<CompletableFuture<Void>> futures = new ArrayList<>();

    /** Queues work for the main thread; it runs when the launcher calls {@link #runEnqueuedWork()}. */
    public CompletableFuture<Void> enqueueWork(Runnable r) {
        CompletableFuture<Void> f = new CompletableFuture<>();
        synchronized (work) {
            work.add(r);
            futures.add(f);
        }
        return f;
    }

    /** Runs the queued work in the order it was queued (called by the launcher after posting). */
    public void runEnqueuedWork() {
        List<Runnable> todo;
        List<CompletableFuture<Void>> done;
        synchronized (work) {
            todo = new ArrayList<>(work);
            done = new ArrayList<>(futures);
            work.clear();
            futures.clear();
        }
        for (int i = 0; i < todo.size(); i++) {
            try {
                todo.get(i).run();
                done.get(i).complete(null);
            } catch (RuntimeException e) {
                done.get(i).completeExceptionally(e);
                throw e;
            }
        }
    }
}
