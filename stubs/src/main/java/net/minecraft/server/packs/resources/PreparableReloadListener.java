// Stand-in for Minecraft's PreparableReloadListener: something that reloads from the resource manager when data packs (re)load, preparing off-thread then applying.
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.util.profiling.ProfilerFiller;

public interface PreparableReloadListener {
    CompletableFuture<Void> reload(PreparationBarrier barrier, ResourceManager manager, ProfilerFiller prepareProfiler,
                                   ProfilerFiller applyProfiler, Executor backgroundExecutor, Executor gameExecutor);

    /** Where every listener waits after preparing, before any applies. */
    interface PreparationBarrier {
        <T> CompletableFuture<T> wait(T prepared);
    }
}
