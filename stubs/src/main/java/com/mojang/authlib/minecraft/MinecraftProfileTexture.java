// Stand-in for authlib's MinecraftProfileTexture: a skin's download URL and metadata (never fetched here).
package com.mojang.authlib.minecraft;

import java.util.Map;

public class MinecraftProfileTexture {
    private final String url;
    private final Map<String, String> metadata;

    public MinecraftProfileTexture(String url, Map<String, String> metadata) {
        this.url = url;
        this.metadata = metadata;
    }

    public String getUrl() { return url; }

    public String getMetadata(String key) { return metadata == null ? null : metadata.get(key); }
}
