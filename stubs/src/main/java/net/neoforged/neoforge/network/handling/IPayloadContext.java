// Stand-in for NeoForge's IPayloadContext: what a payload handler gets besides the payload: the player on the
// receiving side's connection and a way to run work on the main thread.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The server-side player who sent it (serverbound), or the local client player (clientbound). */
    Player player();

    /** Runs the work on the main thread; handlers here are already called there, so it runs at once. */
    CompletableFuture<Void> enqueueWork(Runnable task);
}
