package de.pelderix.tinfoil.statue;

import de.pelderix.tinfoil.config.TinfoilConfig;
import de.pelderix.tinfoil.logic.statue.Skin;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;

/**
 * Founder skins, prefetched in the background from the configured list
 * and kept by lower-cased name. Lookups that miss get the bundled default.
 */
public final class SkinCache {
    /**
     * Static holder only.
     */
    private SkinCache() {}

    private static final Map<String, Skin> SKINS = new ConcurrentHashMap<>();

    public static void clear() { SKINS.clear(); }

    /** Kick off background prefetch for the configured founder list; fallbacks are not cached. */
    public static void warm(MinecraftServer server) {
        for (String name : TinfoilConfig.FOUNDERS.get()) {
            SkinSource.load(server, name).thenAccept(l -> {
                // Fallback results are left out so a later warm() can fetch them again instead of
                // pinning the default.
                if (!l.fallback()) SKINS.put(name.toLowerCase(Locale.ROOT), l.skin());
            });
        }
    }

    /** Skin for a founder; the bundled default until it has been fetched. */
    public static Skin get(String name) {
        // Keys are lower-cased with Locale.ROOT, so "Steve" and "steve" share one entry.
        Skin s = SKINS.get(name.toLowerCase(Locale.ROOT));
        // A miss reads the bundled default from the classpath again on every call.
        return s != null ? s : SkinSource.defaultSkin("not cached yet").skin();
    }
}
