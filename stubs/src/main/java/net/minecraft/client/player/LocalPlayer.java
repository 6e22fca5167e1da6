// Stand-in for Minecraft's LocalPlayer: the player the client controls, with its connection; its game mode follows the server player it stands for.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import java.util.function.Supplier;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public final ClientPacketListener connection;
    private final Supplier<GameType> gameMode;

    /** {@code gameMode} answers the player's current game mode (the server's for this player). */
    public LocalPlayer(ClientLevel level, GameProfile profile, ClientPacketListener connection, Supplier<GameType> gameMode) {
        super(level, BlockPos.ZERO, 0.0f, profile);
        this.connection = connection;
        this.gameMode = gameMode;
    }

    @Override
    public boolean isSpectator() {
        return gameMode.get() == GameType.SPECTATOR;
    }

    @Override
    public boolean isCreative() {
        return gameMode.get() == GameType.CREATIVE;
    }
}
