package de.pelderix.tinfoil.client;

import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

/**
 * Registers the stock NeoForge configuration screen as this mod's config screen.
 */
public final class ConfigScreen {
    private ConfigScreen() {
    }

    /**
     * Each open builds a new screen over this container, returning to the screen that opened it.
     */
    public static void register(ModContainer container) {
        container.registerExtensionPoint(IConfigScreenFactory.class,
                (mc, parent) -> new ConfigurationScreen(container, parent));
    }
}
