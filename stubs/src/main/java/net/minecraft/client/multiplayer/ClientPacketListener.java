// Stand-in for Minecraft's ClientPacketListener: the client's end of the connection; a command typed here is handed to the sink the launcher set.
package net.minecraft.client.multiplayer;

import java.util.function.Consumer;

public class ClientPacketListener {
    private final Consumer<String> commandSink;

    /** The sink runs a command (without its slash) as the local player on the server. */
    public ClientPacketListener(Consumer<String> commandSink) {
        this.commandSink = commandSink;
    }

    /** Sends a command, given without its leading slash. */
    public void sendCommand(String command) {
        commandSink.accept(command);
    }
}
