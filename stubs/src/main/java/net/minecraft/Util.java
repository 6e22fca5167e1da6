// Stand-in for Minecraft's Util: the background executor and the description-id helper.
package net.minecraft;

import net.minecraft.resources.ResourceLocation;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class Util {
    private static final AtomicInteger WORKERS = new AtomicInteger();
    private static final ExecutorService BACKGROUND = Executors.newFixedThreadPool(
            Math.max(1, Math.min(Runtime.getRuntime().availableProcessors() - 1, 4)), r -> {
                Thread t = new Thread(r, "Worker-Main-" + WORKERS.incrementAndGet());
                t.setDaemon(true);
                return t;
            });

    private Util() {
    }

    public static ExecutorService backgroundExecutor() { return BACKGROUND; }

    /** "kind.namespace.path" with slashes as dots, or "kind.unregistered_sadface" without an id. */
    public static String makeDescriptionId(String kind, ResourceLocation id) {
        return id == null ? kind + ".unregistered_sadface" : kind + "." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }
}
