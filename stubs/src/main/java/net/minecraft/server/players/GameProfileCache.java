// Stand-in for Minecraft's GameProfileCache: name-to-profile lookups; never filled here, as the account services are not stood in.
package net.minecraft.server.players;

import java.util.Optional;

import com.mojang.authlib.GameProfile;

public class GameProfileCache {
    public Optional<GameProfile> get(String name) {
        return Optional.empty();
    }
}
