package de.pelderix.tinfoil.client.intro;

import de.pelderix.tinfoil.config.TinfoilClientConfig;
import de.pelderix.tinfoil.intro.ResolvedIntro;
import de.pelderix.tinfoil.network.IntroPayloads;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Client-side glue for the intro: tells the server the client is ready, and
 * starts or declines an intro the server asks to play.
 */
public final class IntroClient {
    private IntroClient() {}

    /** Ready is sent once per session, once the player is in a world with no screen open. */
    static boolean readySent;

    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // All of player, level and connection must exist and no screen may be open before ready is
        // sent.
        if (!readySent && mc.player != null && mc.level != null
            && mc.getConnection() != null && mc.screen == null) {
            // Set before sending, so the signal goes out at most once until logout clears it.
            readySent = true;
            PacketDistributor.sendToServer(new IntroPayloads.Ready());
        }
        // Runs every tick whether or not ready has been sent.
        IntroPlayer.tick();
    }

    /** A new session needs a new signal. */
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        readySent = false;
        // Local teardown only, with the HUD restored; no Done is sent.
        IntroPlayer.stop(true);
    }

    public static void onPlay(ResolvedIntro intro) {
        // A declined intro is reported with skipped set to true.
        if (!TinfoilClientConfig.PLAY_INTRO.get()) {
            // Declined: hand the server a finished run without drawing it.
            PacketDistributor.sendToServer(new IntroPayloads.Done(intro.id(), true));
            return;
        }
        IntroPlayer.start(intro);
    }
}
