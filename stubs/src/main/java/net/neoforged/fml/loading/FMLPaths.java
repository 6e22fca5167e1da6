// Stand-in for FML's FMLPaths: the run folder (GAMEDIR, from -Dtinfoil.gameDir or the working directory) and its config folder.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR,
    CONFIGDIR;

    private static Path gameDir;

    /** Sets the run folder; the launcher calls this before anything reads a path. */
    public static synchronized void setGameDir(Path dir) {
        gameDir = dir.toAbsolutePath().normalize();
    }

    private static synchronized Path gameDir() {
        if (gameDir == null)
            gameDir = Path.of(System.getProperty("tinfoil.gameDir", ".")).toAbsolutePath().normalize();
        return gameDir;
    }

    public Path get() {
        return switch (this) {
            case GAMEDIR -> gameDir();
            case CONFIGDIR -> gameDir().resolve("config");
        };
    }
}
