package de.pelderix.tinfoil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.devlaunch.Launcher;

/**
 * The mod booted through the stand-in's launcher, once per test JVM (each test class runs in its
 * own), on a fresh run folder, with the player Dev logged in as an operator.
 */
final class Game {
    private static Launcher game;

    private Game() {}

    static synchronized Launcher get() {
        if (game == null) {
            try {
                Launcher.loadMod(Files.createTempDirectory("tinfoil-run"), Dist.CLIENT, true);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            game = Launcher.start("world", true);
        }
        return game;
    }

    /** Runs a line as Dev's command, then ticks; returns the chat lines that came back meanwhile. */
    static List<String> run(String command, int ticks) {
        Launcher g = get();
        int from = g.chat().size();
        g.runCommand(command);
        for (int i = 0; i < ticks; i++) g.tick();
        return List.copyOf(g.chat().subList(from, g.chat().size()));
    }

    static Path runFolder() {
        get();
        return net.neoforged.fml.loading.FMLPaths.GAMEDIR.get();
    }
}
