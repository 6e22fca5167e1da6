// Stand-in for NeoForge's NeoForge class: holds the game event bus (a real net.neoforged.bus bus) that takes every non-mod-bus event.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;

public final class NeoForge {
    private NeoForge() {}

    /** The game bus; mod-bus events are refused here. */
    public static final IEventBus EVENT_BUS = BusBuilder.builder()
            .classChecker(type -> {
                if (IModBusEvent.class.isAssignableFrom(type))
                    throw new IllegalArgumentException(type + " is a mod-bus event and must not be posted on the game bus");
            })
            .checkTypesOnDispatch()
            .build();
}
