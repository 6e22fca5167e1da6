// Stand-in for Minecraft's EntitySelector: the parsed player name or @-selector, resolved against the server's player list when the command runs.
package net.minecraft.commands.arguments.selector;

import java.util.List;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public class EntitySelector {
    private final String playerName;
    private final char type;

    private EntitySelector(String playerName, char type) {
        this.playerName = playerName;
        this.type = type;
    }

    public static EntitySelector named(String name) {
        return new EntitySelector(name, '\0');
    }

    public static EntitySelector selector(char type) {
        return new EntitySelector(null, type);
    }

    public boolean usesSelector() {
        return playerName == null;
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        if (usesSelector() && !source.hasPermission(2)) throw EntityArgument.ERROR_SELECTORS_NOT_ALLOWED.create();
        List<ServerPlayer> players = source.getServer().getPlayerList().getPlayers();
        ServerPlayer found = null;
        if (playerName != null) {
            found = source.getServer().getPlayerList().getPlayerByName(playerName);
            if (found == null) {
                try {
                    found = source.getServer().getPlayerList().getPlayer(java.util.UUID.fromString(playerName));
                } catch (IllegalArgumentException notUuid) {
                    // a plain name that is not online
                }
            }
        } else {
            switch (type) {
                case 's' -> found = source.getEntity() instanceof ServerPlayer p ? p : null;
                case 'r' -> found = players.isEmpty() ? null
                        : players.get(source.getLevel() != null ? source.getLevel().getRandom().nextInt(players.size()) : 0);
                // Every selector except @s and @r, including @a and @e with limit=1, gives the
                // nearest player here; Minecraft does not sort @a and @e by distance by default.
                default -> found = nearest(source, players);
            }
        }
        if (found == null) throw EntityArgument.NO_PLAYERS_FOUND.create();
        return found;
    }

    /** The player nearest the source's position, preferring the source's level. */
    private static ServerPlayer nearest(CommandSourceStack source, List<ServerPlayer> players) {
        Vec3 at = source.getPosition();
        ServerPlayer best = null;
        double bestDist = Double.MAX_VALUE;
        for (ServerPlayer p : players) {
            if (source.getLevel() != null && p.level() != source.getLevel()) continue;
            double dx = p.getX() - at.x, dy = p.getY() - at.y, dz = p.getZ() - at.z;
            double d = dx * dx + dy * dy + dz * dz;
            if (d < bestDist) {
                bestDist = d;
                best = p;
            }
        }
        return best;
    }
}
