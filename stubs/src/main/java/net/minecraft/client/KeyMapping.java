// Stand-in for Minecraft's KeyMapping: a named key whose pressed state a launcher may set.
package net.minecraft.client;

import net.minecraft.network.chat.Component;

public class KeyMapping {
    private final String name;
    private final int keyCode;
    private final String category;
    private boolean down;

    public KeyMapping(String name, int keyCode, String category) {
        this.name = name;
        this.keyCode = keyCode;
        this.category = category;
    }

    public boolean isDown() {
        return down;
    }

    public void setDown(boolean down) {
        this.down = down;
    }

    /** The bound key's name as shown to the player (GLFW key 32 is the space bar). */
    public Component getTranslatedKeyMessage() {
        return Component.literal(keyCode == 32 ? "Space" : Character.toString((char) keyCode));
    }
}
