package de.pelderix.tinfoil.statue;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftProfileTexture;
import com.mojang.authlib.yggdrasil.ProfileResult;

import de.pelderix.tinfoil.Tinfoil;
import de.pelderix.tinfoil.config.TinfoilConfig;
import de.pelderix.tinfoil.logic.statue.Skin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import javax.imageio.ImageIO;

import net.minecraft.Util;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Turns a player name into a skin. The name is resolved to a profile
 * through the server's profile cache, the session service supplies the
 * texture url, and the downloaded png is cached in the world folder
 * (with a marker file for slim models). With fetching off, an unknown
 * player or any failure, the bundled default skin is returned instead.
 */
public final class SkinSource {
    private SkinSource() {}

    /** The skin and how it was obtained; fallback means the bundled default was used. */
    public record Loaded(Skin skin, boolean fallback, String note) {}

    /**
     * Redirects are never followed. A redirect answer arrives as a non-200 status and yields the
     * default skin.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10))
            .followRedirects(HttpClient.Redirect.NEVER)
            .build();

    private static final String DEFAULT_SKIN =
            "/assets/tinfoil/textures/founder/default_skin.png";

    /**
     * The skin for {@code name}, from the world cache if present,
     * otherwise downloaded and cached. Never fails: with fetching off,
     * an unknown player, or a failed download, the default skin is
     * returned with an explanation.
     */
    public static CompletableFuture<Loaded> load(MinecraftServer server, String name) {
        Path dir = server.getWorldPath(LevelResource.ROOT)
                .resolve("tinfoil").resolve("skins");
        // Lower-casing with Locale.ROOT makes the file name case- and locale-independent, so
        // "Steve" and "steve" share one png.
        String key = name.toLowerCase(Locale.ROOT);
        Path png = dir.resolve(key + ".png");
        Path slimMarker = dir.resolve(key + ".slim");
        // Read on the calling thread, so the setting at call time applies even if it changes
        // before the task runs.
        boolean fetch = TinfoilConfig.FETCH_SKINS.get();
        return CompletableFuture.supplyAsync(() -> {
            try {
                // A cached png wins even with fetching off. Its model comes only from whether the
                // marker file exists.
                if (Files.isRegularFile(png))
                    return new Loaded(read(Files.readAllBytes(png),
                            Files.exists(slimMarker)), false, "cached");
                if (!fetch) return defaultSkin("not cached and fetchSkins = false");

                // A server without a profile cache is handled like an unknown player.
                Optional<GameProfile> profile = server.getProfileCache() == null
                        ? Optional.empty() : server.getProfileCache().get(name);
                if (profile.isEmpty())
                    return defaultSkin("unknown player " + name);
                ProfileResult result = server.getSessionService()
                        .fetchProfile(profile.get().getId(), false);
                if (result == null) return defaultSkin("no profile for " + name);
                MinecraftProfileTexture tex = server.getSessionService()
                        .getTextures(result.profile()).skin();
                if (tex == null) return defaultSkin(name + " has no custom skin");

                URI uri = URI.create(tex.getUrl());
                // Only hosts ending in ".minecraft.net" are downloaded. A missing host or any
                // other host gives the default.
                if (uri.getHost() == null
                        || !uri.getHost().endsWith(".minecraft.net"))
                    return defaultSkin("unexpected skin host " + uri.getHost());
                HttpResponse<byte[]> res = HTTP.send(
                        HttpRequest.newBuilder(uri).timeout(Duration.ofSeconds(15)).GET().build(),
                        HttpResponse.BodyHandlers.ofByteArray());
                // The whole body is read before the size check. Anything over 512 * 1024 = 524288
                // bytes is rejected.
                if (res.statusCode() != 200 || res.body().length > 512 * 1024)
                    return defaultSkin("skin download failed (" + res.statusCode() + ")");

                // Any model value other than "slim" means the classic model.
                boolean slim = "slim".equals(tex.getMetadata("model"));
                // Decoding before writing means a body that is not an image throws here, and
                // nothing is cached.
                Skin skin = read(res.body(), slim);
                Files.createDirectories(dir);
                Files.write(png, res.body());
                if (slim) Files.writeString(slimMarker, "slim");
                return new Loaded(skin, false, "downloaded");
            } catch (Exception e) {
                Tinfoil.LOGGER.warn("Skin lookup for {} failed", name, e);
                return defaultSkin("lookup failed: " + e.getMessage());
            }
        }, Util.backgroundExecutor());
    }

    /** The bundled default skin, explaining why the real one was not used. */
    public static Loaded defaultSkin(String why) {
        try (InputStream in = SkinSource.class.getResourceAsStream(DEFAULT_SKIN)) {
            if (in == null) throw new IOException("missing " + DEFAULT_SKIN);
            return new Loaded(read(in.readAllBytes(), false), true, why);
        } catch (IOException e) { // ships with the mod; its absence is a broken install
            throw new IllegalStateException("Default Founder skin can't be read", e);
        }
    }

    static Skin read(byte[] png, boolean slim) throws IOException {
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(png));
        if (img == null) throw new IOException("not an image");
        int w = img.getWidth(), h = img.getHeight();
        // Pixels are packed ARGB ints, row-major with stride w. A 64x64 skin gives 4096 entries.
        return new Skin(w, h, img.getRGB(0, 0, w, h, null, 0, w), slim);
    }
}
