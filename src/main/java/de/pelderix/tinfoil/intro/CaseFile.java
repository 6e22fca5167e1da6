package de.pelderix.tinfoil.intro;

import de.pelderix.tinfoil.Tinfoil;
import de.pelderix.tinfoil.config.TinfoilConfig;
import de.pelderix.tinfoil.registry.HatRegistry;

import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;

/**
 * "Case 01": the arrivals advancement tree, and the watchers that advance it.
 * Each step is an advancement under {@code case01/}; when one completes, its
 * caption is radioed to the player.
 */
public final class CaseFile {

  private CaseFile() {}

  public static final String INCIDENT_REPORT = "incident_report";
  public static final String SITE_SURVEY = "site_survey";
  public static final String DO_NOT_OPEN = "do_not_open";
  public static final String STATIC = "static";
  public static final String THE_GIANTS = "the_giants";
  public static final String THE_MAP = "the_map";

  /**
   * A step whose advancement isn't loaded counts as not done, so its watchers keep checking it.
   */
  public static boolean done(ServerPlayer p, String step) {
    AdvancementHolder adv = p.server.getAdvancements().get(Tinfoil.id("case01/" + step));
    return adv != null && p.getAdvancements().getOrStartProgress(adv).isDone();
  }

  /** Grants one criterion of a step (all of them if {@code criterion} is null) and
   *  radios the caption the first time the step completes. */
  public static void award(ServerPlayer p, String step, String criterion) {
    AdvancementHolder adv = p.server.getAdvancements().get(Tinfoil.id("case01/" + step));
    // Steps without a loaded advancement are silently ignored.
    if (adv == null) return;
    AdvancementProgress progress = p.getAdvancements().getOrStartProgress(adv);
    // Returning on a done step is what keeps the caption from being radioed a second time.
    if (progress.isDone()) return;
    if (criterion == null) {
      for (String c : progress.getRemainingCriteria()) {
        p.getAdvancements().award(adv, c);
      }
    } else {
      p.getAdvancements().award(adv, criterion);
    }
    // Re-read after granting, since one criterion alone may leave the step open.
    if (p.getAdvancements().getOrStartProgress(adv).isDone()) {
      radio(p, step);
    }
  }

  public static void award(ServerPlayer p, String step) {
    award(p, step, null);
  }

  /** Shows the step's caption in green on the action bar, and in chat as gray
   *  italic text behind the radio prefix. */
  static void radio(ServerPlayer p, String step) {
    Component line = Component.translatable("tinfoil.radio.case01." + step);
    p.displayClientMessage(line.copy().withStyle(ChatFormatting.GREEN), true);
    p.sendSystemMessage(Component.translatable("tinfoil.radio.prefix")
        .withStyle(ChatFormatting.DARK_GRAY)
        .append(line.copy().withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC)));
  }

  // ---------------------------------------------------------------------------
  // the watchers
  // ---------------------------------------------------------------------------

  /** Every 40 ticks: checks the open steps of each overworld player past the intro. */
  public static void tick(MinecraftServer server) {
    // Watchers run only when the tick count is a multiple of 40, and never with the intro
    // disabled.
    if (server.getTickCount() % 40 != 0 || !TinfoilConfig.INTRO.get()) return;
    // The mask is read at most once per pass, and only if some player still needs Site Survey.
    Set<Long> masked = null;
    for (ServerPlayer p : server.getPlayerList().getPlayers()) {
      if (IntroService.running(p)) continue;
      // Watchers start only after the incident report is done, and only in the overworld.
      if (!done(p, INCIDENT_REPORT) || p.level() != server.overworld()) continue;
      // Site Survey: standing in a masked chunk on the edge of the mask.
      if (!done(p, SITE_SURVEY)) {
        if (masked == null) masked = CrashSite.maskChunks(server.overworld());
        if (onEdge(masked, p.chunkPosition())) {
          award(p, SITE_SURVEY);
        }
      }
      if (!done(p, STATIC)) {
        if (p.hasEffect(HatRegistry.SIGNAL_STATIC)) {
          // Static has two criteria, "static" and "hat", granted independently on separate passes.
          award(p, STATIC, "static");
        }
        // The hat, carried or worn.
        boolean hat =
            p.getInventory().hasAnyMatching(s -> s.is(HatRegistry.TINFOIL_HAT.get()))
                || p.getInventory().getArmor(3).is(HatRegistry.TINFOIL_HAT.get());
        if (hat) {
          award(p, STATIC, "hat");
        }
      }
      // The Giants: standing inside the ancient island.
      if (!done(p, THE_GIANTS) && inIsland(p)) {
        award(p, THE_GIANTS);
      }
      // The Map: studying the mural.
      if (!done(p, THE_MAP)) {
        lookAtMural(p);
      }
    }
  }

  /** A masked chunk missing at least one of its four neighbours from the mask. */
  static boolean onEdge(Set<Long> masked, ChunkPos c) {
    // Only a masked chunk can be on the edge.
    if (!masked.contains(c.toLong())) return false;
    return !masked.contains(ChunkPos.asLong(c.x + 1, c.z))
        || !masked.contains(ChunkPos.asLong(c.x - 1, c.z))
        || !masked.contains(ChunkPos.asLong(c.x, c.z + 1))
        || !masked.contains(ChunkPos.asLong(c.x, c.z - 1));
  }

  static boolean inIsland(ServerPlayer p) {
    var reg = p.serverLevel().registryAccess().registryOrThrow(Registries.STRUCTURE);
    net.minecraft.world.level.levelgen.structure.Structure island =
        reg.get(ResourceKey.create(Registries.STRUCTURE, Tinfoil.id("ancient_island")));
    // If the structure isn't registered, nobody is ever inside the island.
    return island != null
        && p.serverLevel().structureManager().getStructureAt(p.blockPosition(), island).isValid();
  }

  /** Look charge per player: it builds up over consecutive checks, not at once. */
  static final java.util.Map<UUID, Integer> MURAL_LOOK = new java.util.HashMap<>();

  static void lookAtMural(ServerPlayer p) {
    var data = de.pelderix.tinfoil.mystery.Mystery.MuralData.get(p.server);
    BlockPos pos = data.pos();
    // No mural position recorded, no progress.
    if (pos == null) return;
    Vec3 to = Vec3.atCenterOf(pos).subtract(p.getEyePosition());
    // Within 32 blocks of the mural's centre, and a dot product above 0.95 means within about 18
    // degrees of looking straight at it.
    boolean looking = to.length() < 32 && p.getLookAngle().dot(to.normalize()) > 0.95;
    // Each looking check adds 2, so 2, 4, 6: the third consecutive check reaches 5, about 80 ticks
    // after the first.
    int s = looking ? MURAL_LOOK.merge(p.getUUID(), 2, Integer::sum) : 0;
    // Looking away even once resets the charge.
    if (!looking) MURAL_LOOK.remove(p.getUUID());
    if (s >= 5) {
      award(p, THE_MAP);
      MURAL_LOOK.remove(p.getUUID());
    }
  }
}
