// Stand-in for authlib's MinecraftSessionService: profile and skin lookups at Mojang's servers, which are not stood in.
package com.mojang.authlib.minecraft;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.yggdrasil.ProfileResult;

import java.util.UUID;

public interface MinecraftSessionService {
    /** The full profile of an account, or null when it cannot be fetched. */
    ProfileResult fetchProfile(UUID profileId, boolean requireSecure);

    MinecraftProfileTextures getTextures(GameProfile profile);
}
