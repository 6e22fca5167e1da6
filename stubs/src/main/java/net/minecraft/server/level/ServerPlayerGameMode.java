// Stand-in for Minecraft's ServerPlayerGameMode: a server player's current and previous game mode, with the abilities each gives.
package net.minecraft.server.level;

import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.level.GameType;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;
    private GameType previousGameModeForPlayer;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
        applyAbilities(gameModeForPlayer);
    }

    public GameType getGameModeForPlayer() {
        return gameModeForPlayer;
    }

    public GameType getPreviousGameModeForPlayer() {
        return previousGameModeForPlayer;
    }

    /** Switches mode; false if the player already was in it. */
    public boolean changeGameModeForPlayer(GameType mode) {
        if (mode == gameModeForPlayer) return false;
        previousGameModeForPlayer = gameModeForPlayer;
        gameModeForPlayer = mode;
        // Unlike Minecraft, only the abilities change here: no abilities packet or game-mode
        // update is sent to clients.
        applyAbilities(mode);
        return true;
    }

    private void applyAbilities(GameType mode) {
        Abilities a = player.getAbilities();
        boolean creative = mode == GameType.CREATIVE;
        boolean spectator = mode == GameType.SPECTATOR;
        a.mayfly = creative || spectator;
        a.instabuild = creative;
        a.invulnerable = creative || spectator;
        a.mayBuild = mode == GameType.SURVIVAL || creative;
        if (!a.mayfly) a.flying = false;
        if (spectator) a.flying = true;
    }
}
