// Stand-in for NeoForge's Dist: the two physical sides; the launcher always runs as the client.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER;

    public boolean isClient() {
        return this == CLIENT;
    }
}
