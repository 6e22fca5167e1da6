package de.pelderix.tinfoil.relic;

import de.pelderix.tinfoil.Tinfoil;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.server.level.ServerPlayer;

/** Awards the dossier advancements that code, not a trigger, completes. */
public final class DossierProgress {
    private DossierProgress() {}

    /** Grants every remaining criterion of {@code tinfoil:<path>}, e.g. "dossier/cache". An
     *  advancement that isn't loaded is skipped. */
    public static void award(ServerPlayer p, String path) {
        AdvancementHolder adv = p.server.getAdvancements().get(Tinfoil.id(path));
        if (adv == null) return;
        AdvancementProgress progress = p.getAdvancements().getOrStartProgress(adv);
        for (String c : progress.getRemainingCriteria()) {
            p.getAdvancements().award(adv, c);
        }
    }
}
