// Stand-in for Minecraft's client: the one instance a launcher fills with the player, level, options and screen; rendering does nothing.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;

/**
 * The launcher sets {@link #player}, {@link #level} and the integrated server; everything else is
 * built here once. {@link #stop()} only asks the launcher's loop to end.
 */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer player;
    public ClientLevel level;
    public final Options options = new Options();
    public Screen screen;
    public final Font font = new Font();

    private MinecraftServer singleplayerServer;
    private final ToastComponent toasts = new ToastComponent();
    private final SoundManager soundManager = new SoundManager();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    /** The window's frame buffer; its size is what a screenshot captures. */
    private final RenderTarget mainRenderTarget = new RenderTarget(854, 480);
    private volatile boolean running = true;

    protected Minecraft() {
    }

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** The integrated server of a singleplayer world, or null. */
    public MinecraftServer getSingleplayerServer() {
        return singleplayerServer;
    }

    /** Launcher hook: the integrated server this client plays on. */
    public void setSingleplayerServer(MinecraftServer server) {
        this.singleplayerServer = server;
    }

    /** The connection of the logged-in player, or null when not in a world. */
    public ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }

    public ToastComponent getToasts() {
        return toasts;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }

    /** Asks the launcher's loop to end. */
    public void stop() {
        running = false;
    }

    /** False once {@link #stop()} was called. */
    public boolean isRunning() {
        return running;
    }
}
