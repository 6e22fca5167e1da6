/*
 * Immutable per-player record of intro progress. It holds intros seen, the running one with the
 * mode saved when it started, probe flags, held-aside items, a welcome flag and a return point.
 * Each change method returns a new record with one or two fields replaced, so callers must store
 * the result back into the attachment. The attachment starts at NEW, is saved through CODEC and is
 * carried over to the respawned player on death.
 */
package de.pelderix.tinfoil.intro;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.GlobalPos;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Per-player arrival state: which intros ran, the running one, and the items
 * held aside while in one. Copied over on death.
 */
public record Arrival(List<String> seen, Optional<String> active, int prevMode,
                      boolean hasProbe, boolean probeOwed, List<ItemStack> held,
                      boolean welcomed, Optional<GlobalPos> returnTo) {
    /**
     * Default state: nothing seen, no intro running, mode 0, no probe, nothing held, not welcomed,
     * no return point.
     */
    public static final Arrival NEW = new Arrival(List.of(), Optional.empty(), 0, false, false, List.of(), false, Optional.empty());

    /**
     * Every field is optional with the same default as NEW, so an empty or older tag decodes to
     * those values; empty optionals are left out when encoding.
     */
    public static final Codec<Arrival> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.listOf().optionalFieldOf("seen", List.of()).forGetter(Arrival::seen),
            Codec.STRING.optionalFieldOf("active").forGetter(Arrival::active),
            Codec.INT.optionalFieldOf("prev_mode", 0).forGetter(Arrival::prevMode),
            Codec.BOOL.optionalFieldOf("has_probe", false).forGetter(Arrival::hasProbe),
            Codec.BOOL.optionalFieldOf("probe_owed", false).forGetter(Arrival::probeOwed),
            ItemStack.CODEC.listOf().optionalFieldOf("held", List.of()).forGetter(Arrival::held),
            Codec.BOOL.optionalFieldOf("welcomed", false).forGetter(Arrival::welcomed),
            GlobalPos.CODEC.optionalFieldOf("return_to").forGetter(Arrival::returnTo)
    ).apply(i, Arrival::new));

    public boolean hasSeen(String intro) { return seen.contains(intro); }

    /**
     * Idempotent: an intro already listed returns this same instance; otherwise it is appended and
     * stored as an unmodifiable copy, e.g. [a] plus b gives [a, b].
     */
    public Arrival withSeen(String intro) {
        if (seen.contains(intro)) return this;
        List<String> s = new ArrayList<>(seen); s.add(intro);
        return new Arrival(List.copyOf(s), active, prevMode, hasProbe, probeOwed, held, welcomed, returnTo);
    }

    /** Forgets every intro seen; everything else stays. */
    public Arrival withoutSeen() {
        return new Arrival(List.of(), active, prevMode, hasProbe, probeOwed, held, welcomed, returnTo);
    }

    /**
     * Marks the intro as running and stores mode as prevMode, replacing the earlier one; seen is
     * left alone, so marking it seen takes a separate withSeen.
     */
    public Arrival started(String intro, int mode) {
        return new Arrival(seen, Optional.of(intro), mode, hasProbe, probeOwed, held, welcomed, returnTo);
    }

    public Arrival ended() {
        // Clears the running intro and the return point but keeps prevMode and the held items, so
        // both can still be read after the intro ends.
        return new Arrival(seen, Optional.empty(), prevMode, hasProbe, probeOwed, held, welcomed, Optional.empty());
    }

    /**
     * Only the return point changes; the running intro stays as it is.
     */
    public Arrival returning(GlobalPos to) {
        return new Arrival(seen, active, prevMode, hasProbe, probeOwed, held, welcomed, Optional.of(to));
    }

    /**
     * Only ever sets the flag to true; no method here clears it.
     */
    public Arrival withProbe() {
        return new Arrival(seen, active, prevMode, true, probeOwed, held, welcomed, returnTo);
    }

    /**
     * Sets the owed flag either way, unlike withProbe.
     */
    public Arrival owed(boolean v) {
        return new Arrival(seen, active, prevMode, hasProbe, v, held, welcomed, returnTo);
    }

    /**
     * Each stack is copied, so later changes to the passed stacks don't reach the stored list, and
     * toList keeps that list unmodifiable.
     */
    public Arrival withHeld(List<ItemStack> items) {
        return new Arrival(seen, active, prevMode, hasProbe, probeOwed,
                items.stream().map(ItemStack::copy).toList(), welcomed, returnTo);
    }

    /**
     * One-way like withProbe; no method here turns welcomed back to false.
     */
    public Arrival welcome() {
        return new Arrival(seen, active, prevMode, hasProbe, probeOwed, held, true, returnTo);
    }

    // --- attachment plumbing ---

    static final DeferredRegister<AttachmentType<?>> TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "tinfoil");

    /**
     * The factory returns the shared NEW for a player without data, which works because the record
     * can't be changed in place.
     */
    public static final Supplier<AttachmentType<Arrival>> TYPE = TYPES.register("arrival",
            () -> AttachmentType.builder(() -> NEW).serialize(CODEC).copyOnDeath().build());

    /**
     * Must be handed the mod event bus during setup so the attachment type and the intro sounds
     * get registered.
     */
    public static void register(IEventBus modBus) {
        TYPES.register(modBus);
        IntroSounds.register(modBus);
    }
}
