// Stand-in for Minecraft's PlayerList: the players online, the operators with their levels, the view distance, each player's saved data (NBT and advancements) in the world folder, and respawning.
package net.minecraft.server.players;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import com.mojang.authlib.GameProfile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();
    private final Map<UUID, Integer> ops = new HashMap<>();
    private int viewDistance = 10;

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /**
     * Adds a player who has joined: their saved data (playerdata/<uuid>.dat) is loaded if there is
     * some, then they are listed. Putting them into their level is the caller's part.
     */
    public void placeNewPlayer(ServerPlayer player) {
        Path file = playerFile(player);
        if (Files.isRegularFile(file)) {
            try {
                player.load(NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()));
            } catch (IOException e) {
                System.err.println("Failed to load player data for " + player.getGameProfile().getName() + ": " + e);
            }
        }
        players.add(player);
    }

    /** Saves the player's data and takes them off the list. */
    public void remove(ServerPlayer player) {
        save(player);
        players.remove(player);
    }

    /**
     * Respawns a dead player: a new player for the same profile at the world spawn takes over the
     * connection, the attachments kept on death and (through the saved file) the
     * advancements; PlayerEvent.Clone is posted; then it replaces the dead one in the list and the level.
     */
    public ServerPlayer respawn(ServerPlayer dead) {
        dead.getAdvancements().save();
        dead.serverLevel().removePlayerImmediately(dead, Entity.RemovalReason.KILLED);
        ServerPlayer p = new ServerPlayer(server, server.overworld(), dead.getGameProfile());
        p.copyAttachmentsFrom(dead, server.registryAccess(), true);
        new ServerGamePacketListenerImpl(server, dead.connection.getConnection(), p);
        players.set(players.indexOf(dead), p);
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(p, dead, true));
        p.serverLevel().addNewPlayer(p);
        return p;
    }

    protected void save(ServerPlayer player) {
        if (player.server != server) return;
        try {
            Path file = playerFile(player);
            Files.createDirectories(file.getParent());
            NbtIo.writeCompressed(player.saveWithoutId(new CompoundTag()), file);
            player.getAdvancements().save();
        } catch (IOException e) {
            System.err.println("Failed to save player data for " + player.getGameProfile().getName() + ": " + e);
        }
    }

    private Path playerFile(ServerPlayer player) {
        return server.getWorldPath(LevelResource.PLAYER_DATA_DIR).resolve(player.getUUID() + ".dat");
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) if (p.getUUID().equals(id)) return p;
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.getGameProfile().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    public String[] getPlayerNamesArray() {
        List<String> names = new ArrayList<>();
        for (ServerPlayer p : players) names.add(p.getGameProfile().getName());
        return names.toArray(String[]::new);
    }

    public int getViewDistance() {
        return viewDistance;
    }

    public void setViewDistance(int viewDistance) {
        this.viewDistance = viewDistance;
    }

    /** Makes the profile an operator with the top level, 4. */
    public void op(GameProfile profile) {
        ops.put(profile.getId(), 4);
    }

    public boolean isOp(GameProfile profile) {
        return ops.containsKey(profile.getId());
    }

    public int getOpLevel(GameProfile profile) {
        return ops.getOrDefault(profile.getId(), 0);
    }

    /** Sends a system message to every player and prints it on the console. */
    public void broadcastSystemMessage(Component message, boolean overlay) {
        server.sendSystemMessage(message);
        for (ServerPlayer p : players) p.sendSystemMessage(message, overlay);
    }
}
