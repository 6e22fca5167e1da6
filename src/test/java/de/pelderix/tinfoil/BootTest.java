package de.pelderix.tinfoil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.devlaunch.Launcher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Boots the mod through the stand-in's launcher, in process, and runs commands as the player Dev. */
class BootTest {

    @Test
    void theModBootsAndRunsDevsCommands(@TempDir Path run) throws Exception {
        // A config file in the run folder names a founder; the values it lacks take their defaults.
        Files.createDirectories(run.resolve("config"));
        Files.writeString(run.resolve("config/tinfoil-common.toml"), "[statues]\nplayers = [\"Alice\"]\n");

        Launcher.loadMod(run, Dist.CLIENT, true);
        Launcher game = Launcher.start("world", true);
        game.runCommand("/tinfoil statue founders");
        game.runCommand("tinfoil statu founders");
        game.tick();
        game.stop();

        List<String> chat = game.chat();
        assertTrue(chat.contains("Founders (1): Alice"), "the founders answer, from the config file: " + chat);
        int error = chat.indexOf("Incorrect argument for command");
        assertTrue(error >= 0, "a mistyped command gets Brigadier's error: " + chat);
        assertEquals("tinfoil statu founders<--[HERE]", chat.get(error + 1));
        assertTrue(Files.readString(run.resolve("config/tinfoil-common.toml")).contains("scale = 1"),
                "the config file was completed with the defaults");
        assertTrue(Files.isRegularFile(run.resolve("world/level_state.dat")), "the world was saved");
    }
}
