// Stand-in for Minecraft's CommandSource: who receives a command's feedback (the console prints it, a player gets it as chat).
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

public interface CommandSource {
    void sendSystemMessage(Component message);

    boolean acceptsSuccess();

    boolean acceptsFailure();
}
