/*
 * Declares the mod's intro and probe sound events in a deferred register for the tinfoil
 * namespace; the holders become usable only after register attaches that register to the mod event
 * bus and registration runs.
 */
package de.pelderix.tinfoil.intro;

import de.pelderix.tinfoil.Tinfoil;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class IntroSounds {
    private IntroSounds() {}

    static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "tinfoil");

    /**
     * Each call adds one entry under the given name, built as a variable-range sound event from
     * Tinfoil.id(name).
     */
    static DeferredHolder<SoundEvent, SoundEvent> sound(String name) {
        return SOUNDS.register(name, () -> SoundEvent.createVariableRangeEvent(Tinfoil.id(name)));
    }

    public static final DeferredHolder<SoundEvent, SoundEvent> RADIO = sound("intro.radio");
    public static final DeferredHolder<SoundEvent, SoundEvent> ENGINE = sound("intro.engine");
    public static final DeferredHolder<SoundEvent, SoundEvent> BEAM = sound("intro.beam");
    public static final DeferredHolder<SoundEvent, SoundEvent> HEARTBEAT = sound("intro.heartbeat");
    public static final DeferredHolder<SoundEvent, SoundEvent> PROBE_HUM = sound("probe.hum");

    /**
     * Calling this initializes the class first, so every static holder above is already added when
     * the register goes onto the bus.
     */
    public static void register(IEventBus bus) {
        SOUNDS.register(bus);
    }
}
