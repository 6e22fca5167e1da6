/*
 * Runs the dump command through the server's dispatcher with output suppressed, then checks the
 * files under the world root in tinfoil/registries. The files are checked right after the call
 * without waiting any ticks, so they must exist by the time the command returns.
 */
package de.pelderix.tinfoil.gametest;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** The registry dump command writes its files. */
@GameTestHolder("tinfoil")
@PrefixGameTestTemplate(false)
public final class DumpGameTests {

    @GameTest(template = "empty_3x3x3")
    public static void dumpWritesRegistries(GameTestHelper h) {
        net.minecraft.server.MinecraftServer server = h.getLevel().getServer();
        server.getCommands().performPrefixedCommand(
                server.createCommandSourceStack().withSuppressedOutput(),
                "tinfoil dump registries");
        // The directory is resolved from the world's root folder, not the working directory.
        java.nio.file.Path dir = server.getWorldPath(net.minecraft.world.level.storage.LevelResource.ROOT)
                .resolve("tinfoil").resolve("registries");

        // Each of the five registry files must exist; their contents aren't checked, apart from
        // blocks.json below.
        for (String f : new String[] {"blocks.json", "items.json", "biomes.json",
                "block_entity_types.json", "entity_types.json"}) {
            h.assertTrue(java.nio.file.Files.exists(dir.resolve(f)), f + " written");
        }
        try {
            String blocks = java.nio.file.Files.readString(dir.resolve("blocks.json"));
            // One known mod id, matched with its quotes, shows that mod blocks are listed and not
            // only vanilla ones.
            h.assertTrue(blocks.contains("\"tinfoil:atlantean_marble_stairs\""), "our blocks are in it");
        } catch (java.io.IOException e) {
            // A read error fails the test with the exception text instead of propagating.
            h.fail(e.toString());
        }
        h.succeed();
    }
}
