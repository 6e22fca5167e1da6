// Stand-in for Minecraft's ToastComponent: the queue of pop-up toasts, which is never filled here.
package net.minecraft.client.gui.components.toasts;

public class ToastComponent {
    /** Drops every visible and queued toast. */
    public void clear() {
    }
}
