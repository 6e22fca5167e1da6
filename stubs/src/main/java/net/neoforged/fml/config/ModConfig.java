// Stand-in for FML's ModConfig: one config file of a mod (type, spec, file name); load() reads it from the
// config folder and posts ModConfigEvent.Loading on the mod's bus.
package net.neoforged.fml.config;

import java.nio.file.Path;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModConfig {
    public enum Type {
        COMMON,
        CLIENT;

        public String extension() {
            return name().toLowerCase(java.util.Locale.ROOT);
        }
    }

    private final Type type;
    private final ModConfigSpec spec;
    private final ModContainer container;
    private final String fileName;

    public ModConfig(Type type, ModConfigSpec spec, ModContainer container, String fileName) {
        this.type = type;
        this.spec = spec;
        this.container = container;
        this.fileName = fileName;
    }

    public Type getType() {
        return type;
    }

    public ModConfigSpec getSpec() {
        return spec;
    }

    /** The file in the config folder. */
    public Path getFullPath() {
        return FMLPaths.CONFIGDIR.get().resolve(fileName);
    }

    /** Loads the spec from its file (creating or correcting it) and posts ModConfigEvent.Loading on the mod bus. */
    public void load() {
        spec.load(getFullPath());
        if (container.getEventBus() != null) container.getEventBus().post(new ModConfigEvent.Loading(this));
    }
}
