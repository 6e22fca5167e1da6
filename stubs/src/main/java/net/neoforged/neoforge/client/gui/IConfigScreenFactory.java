// Stand-in for NeoForge's IConfigScreenFactory: the extension point a mod registers to make its configuration screen.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.IExtensionPoint;

@FunctionalInterface
public interface IConfigScreenFactory extends IExtensionPoint {
    /** The screen to open; closing it returns to {@code parent}. */
    Screen createScreen(Minecraft minecraft, Screen parent);
}
