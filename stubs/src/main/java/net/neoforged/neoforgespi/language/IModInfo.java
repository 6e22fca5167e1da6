// Stand-in for NeoForge SPI's IModInfo: a mod's id and version as the launcher declares them.
package net.neoforged.neoforgespi.language;

public interface IModInfo {
    /** The version text (the real one is a Maven artifact version; only its text is read). */
    String getVersion();
}
