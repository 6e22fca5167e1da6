// Stand-in for Minecraft's GuiGraphics: a GUI canvas of a fixed size whose draw calls do nothing.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class GuiGraphics {
    private final int width;
    private final int height;

    public GuiGraphics(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    /** Fills a rectangle with an ARGB colour; not drawn here. */
    public void fill(int x1, int y1, int x2, int y2, int colour) {
    }

    /** Draws text and answers the x after it; not drawn here. */
    public int drawString(Font font, String text, int x, int y, int colour, boolean shadow) {
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int colour, boolean shadow) {
        return x + font.width(text);
    }
}
