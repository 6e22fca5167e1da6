// Stand-in for NeoForge's IdMappingEvent: game-bus event posted after registry ids are (re)mapped, e.g. when a world's saved ids are applied.
package net.neoforged.neoforge.registries;

import net.neoforged.bus.api.Event;

public class IdMappingEvent extends Event {
}
