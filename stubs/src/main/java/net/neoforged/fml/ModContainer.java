// Stand-in for FML's ModContainer: one loaded mod with its info, its mod bus, its registered configs and extension points.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforgespi.language.IModInfo;

public class ModContainer {
    private final String modId;
    private final IModInfo info;
    private final IEventBus eventBus;
    private final List<ModConfig> configs = new ArrayList<>();
    private final Map<Class<?>, Object> extensionPoints = new HashMap<>();

    /** Builds the container of a mod with its own mod bus (which accepts mod-bus events only). */
    public ModContainer(String modId, String version) {
        this.modId = modId;
        this.info = new IModInfo() {
            @Override public String getVersion() { return version; }
            @Override public String toString() { return modId + " " + version; }
        };
        this.eventBus = BusBuilder.builder().markerType(IModBusEvent.class).checkTypesOnDispatch().build();
    }

    public String getModId() {
        return modId;
    }

    public IModInfo getModInfo() {
        return info;
    }

    /** The mod's own event bus (null for a container without a mod class, like "neoforge"). */
    public IEventBus getEventBus() {
        return eventBus;
    }

    /** Registers a config of the given type; its file is {@code <modid>-<type>.toml} in the config folder. */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        configs.add(new ModConfig(type, spec, this, modId + "-" + type.extension() + ".toml"));
    }

    /** The configs registered so far, in order (read by the launcher to load them). */
    public List<ModConfig> getConfigs() {
        return Collections.unmodifiableList(configs);
    }

    public <T extends IExtensionPoint> void registerExtensionPoint(Class<T> point, T extension) {
        extensionPoints.put(point, extension);
    }

    /** The extension registered for the point, if any. */
    public <T extends IExtensionPoint> Optional<T> getCustomExtension(Class<T> point) {
        return Optional.ofNullable(point.cast(extensionPoints.get(point)));
    }
}
