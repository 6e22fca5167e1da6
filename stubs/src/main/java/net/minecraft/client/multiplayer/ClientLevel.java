// Stand-in for Minecraft's ClientLevel: the client's view of a level; in one process it reads the server level's chunks, time and players.
package net.minecraft.client.multiplayer;

import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkSource;

/** Particles are not drawn; everything else is read from the level it mirrors. */
public class ClientLevel extends Level {
    private final Level mirrored;

    /** A client view of the level the integrated server runs. */
    public ClientLevel(Level mirrored) {
        super(mirrored.dimension(), true);
        this.mirrored = mirrored;
    }

    @Override
    public ChunkSource getChunkSource() {
        return mirrored.getChunkSource();
    }

    @Override
    public List<? extends Player> players() {
        return mirrored.players();
    }

    @Override
    public net.minecraft.core.RegistryAccess registryAccess() {
        return mirrored.registryAccess();
    }

    @Override
    public long getGameTime() {
        return mirrored.getGameTime();
    }
}
