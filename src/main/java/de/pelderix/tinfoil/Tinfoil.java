/*
 * Entry point that NeoForge builds with the mod event bus and the mod container. The constructor
 * only wires things up: it registers config specs and deferred registries, and adds listeners to
 * two buses. The mod bus gets startup, registration and data-generation events, and
 * NeoForge.EVENT_BUS gets game events such as login, chunk load, reload, tick and server stop.
 * Client-only hooks are added only when FMLEnvironment reports the client side. Server systems
 * share one tick listener that calls them in a fixed order, and one stopping listener that resets
 * their static state.
 */
package de.pelderix.tinfoil;

import com.mojang.logging.LogUtils;

import de.pelderix.tinfoil.anomaly.Anomalies;
import de.pelderix.tinfoil.block.LeyCrystal;
import de.pelderix.tinfoil.client.Autorun;
import de.pelderix.tinfoil.client.BermudaCompass;
import de.pelderix.tinfoil.client.BoardRenderer;
import de.pelderix.tinfoil.client.Cinematic;
import de.pelderix.tinfoil.client.ConfigScreen;
import de.pelderix.tinfoil.client.Flavour;
import de.pelderix.tinfoil.client.intro.IntroClient;
import de.pelderix.tinfoil.client.intro.IntroOverlay;
import de.pelderix.tinfoil.client.intro.IntroPlayer;
import de.pelderix.tinfoil.command.ScanCommands;
import de.pelderix.tinfoil.command.TinfoilCommands;
import de.pelderix.tinfoil.config.TinfoilClientConfig;
import de.pelderix.tinfoil.config.TinfoilConfig;
import de.pelderix.tinfoil.datagen.TinfoilDataGen;
import de.pelderix.tinfoil.falls.LeyFallsSites;
import de.pelderix.tinfoil.fold.FoldJobs;
import de.pelderix.tinfoil.intro.Arrival;
import de.pelderix.tinfoil.intro.CaseFile;
import de.pelderix.tinfoil.intro.CrashSite;
import de.pelderix.tinfoil.intro.Held;
import de.pelderix.tinfoil.intro.IntroService;
import de.pelderix.tinfoil.intro.Intros;
import de.pelderix.tinfoil.intro.Probe;
import de.pelderix.tinfoil.legacy.LegacyIds;
import de.pelderix.tinfoil.mystery.Mystery;
import de.pelderix.tinfoil.network.IntroPayloads;
import de.pelderix.tinfoil.registry.BoardRegistry;
import de.pelderix.tinfoil.registry.Ficus;
import de.pelderix.tinfoil.registry.HatRegistry;
import de.pelderix.tinfoil.registry.LeyWood;
import de.pelderix.tinfoil.registry.ModRegistry;
import de.pelderix.tinfoil.relic.LegacyItems;
import de.pelderix.tinfoil.ruin.RuinPatterns;
import de.pelderix.tinfoil.statue.SkinCache;
import de.pelderix.tinfoil.statue.StatuePlacer;
import de.pelderix.tinfoil.statue.StatueSchemes;
import de.pelderix.tinfoil.world.AncientIslandPiece;
import de.pelderix.tinfoil.world.ModWorldgen;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;

/**
 * The annotation value must equal the mod id in the mod metadata, or the loader will not construct
 * this class.
 */
@Mod(Tinfoil.MOD_ID)
public final class Tinfoil {
    /**
     * Namespace for every resource location built through id().
     */
    public static final String MOD_ID = "tinfoil";
    /**
     * Shared logger that other classes can use under this mod's name.
     */
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Runs once, while mods are loading and before registries freeze, so it can only subscribe. No
     * world, server or player exists yet.
     */
    public Tinfoil(IEventBus modBus, ModContainer container) {
        // COMMON config is loaded on both sides, while the CLIENT spec is only loaded on a client.
        container.registerConfig(ModConfig.Type.COMMON, TinfoilConfig.SPEC);
        container.registerConfig(ModConfig.Type.CLIENT, TinfoilClientConfig.SPEC);
        modBus.addListener(TinfoilConfig::migrateFoldStyle);

        // Deferred registers must be attached to the mod bus here, before the registration events
        // fire, or their entries never register.
        HatRegistry.register(modBus);
        ModRegistry.register(modBus);
        // The hat check is a game event, so it goes on NeoForge.EVENT_BUS rather than the mod bus.
        NeoForge.EVENT_BUS.addListener(HatRegistry::onApplicable);

        ModWorldgen.register(modBus);
        Arrival.register(modBus);
        LeyWood.register(modBus);
        Ficus.register(modBus);
        NeoForge.EVENT_BUS.addListener(LeyWood::onToolModify);

        // Network payload types are registered through a mod-bus event, so intro packets are known
        // before any player connects.
        modBus.addListener(IntroPayloads::register);
        // Login and logout handlers for intro state, held items, legacy items and probe drops or
        // clones all run on the server's game bus.
        NeoForge.EVENT_BUS.addListener(IntroService::onLogin);
        NeoForge.EVENT_BUS.addListener(IntroService::onLogout);
        NeoForge.EVENT_BUS.addListener(Held::onLogin);
        NeoForge.EVENT_BUS.addListener(LegacyItems::onChunkLoad);
        NeoForge.EVENT_BUS.addListener(LegacyItems::onLogin);
        NeoForge.EVENT_BUS.addListener(Held::onLogout);
        NeoForge.EVENT_BUS.addListener(Held::onJoin);
        NeoForge.EVENT_BUS.addListener(Probe::onDrops);
        NeoForge.EVENT_BUS.addListener(Probe::onClone);

        // Both lambdas run after the server is fully started, when levels exist. Skins are warmed
        // and the crash site is ensured once per server start.
        NeoForge.EVENT_BUS.addListener((ServerStartedEvent e) -> SkinCache.warm(e.getServer()));
        NeoForge.EVENT_BUS.addListener((ServerStartedEvent e) -> CrashSite.ensure(e.getServer()));

        // Only fires during a data-generation run, not in normal play.
        modBus.addListener(TinfoilDataGen::gather);

        // Legacy id handling is split across common setup on the mod bus and id-mapping events on
        // the game bus.
        modBus.addListener(LegacyIds::onCommonSetup);
        NeoForge.EVENT_BUS.addListener(LegacyIds::onIdMapping);

        // The dispatcher is rebuilt whenever commands are registered again, so registration
        // happens inside the event, not once here.
        NeoForge.EVENT_BUS.addListener((RegisterCommandsEvent e) -> TinfoilCommands.register(e.getDispatcher()));

        // Everything in this block touches client-only classes, so it is skipped on a dedicated
        // server.
        if (FMLEnvironment.dist.isClient()) {
            ConfigScreen.register(container);
            NeoForge.EVENT_BUS.addListener(Flavour::onTooltip);
            NeoForge.EVENT_BUS.addListener(Autorun::onClientTick);
            NeoForge.EVENT_BUS.addListener(Cinematic::onClientTick);
            NeoForge.EVENT_BUS.addListener(Cinematic::onFrameStart);
            NeoForge.EVENT_BUS.addListener(Cinematic::onFrameEnd);
            NeoForge.EVENT_BUS.addListener(IntroClient::onClientTick);
            NeoForge.EVENT_BUS.addListener(IntroClient::onLoggingOut);
            NeoForge.EVENT_BUS.addListener(IntroPlayer::onFrameStart);
            NeoForge.EVENT_BUS.addListener(IntroPlayer::onFrameEnd);
            // Draws the intro overlay above every other GUI layer, under the id tinfoil:intro.
            modBus.addListener((RegisterGuiLayersEvent e) -> e.registerAboveAll(id("intro"), IntroOverlay::render));
            // enqueueWork defers these calls to the main thread after the parallel setup phase,
            // for registration that is not thread-safe.
            modBus.addListener((FMLClientSetupEvent e) -> e.enqueueWork(BermudaCompass::register));
            modBus.addListener((FMLClientSetupEvent e) -> e.enqueueWork(LeyWood::clientSetup));
            // The tint of each ley crystal block comes from its block state alone. Level, position
            // and tint index are ignored. The deferred entries are resolved with get() here
            // because registration has finished by the time this event fires.
            modBus.addListener((RegisterColorHandlersEvent.Block e) -> e.register(
                    (s, l, p, i) -> LeyCrystal.tint(s),
                    ModRegistry.LEY_CRYSTALS.stream().map(b -> (Block) b.get())
                            .toArray(Block[]::new)));
            // Same tint for the matching items, taken from the stack alone.
            modBus.addListener((RegisterColorHandlersEvent.Item e) -> e.register(
                    (s, i) -> LeyCrystal.tint(s),
                    ModRegistry.LEY_CRYSTAL_ITEMS.stream().map(b -> (ItemLike) b.get())
                            .toArray(ItemLike[]::new)));
            // Attaches BoardRenderer to the board block entity type.
            modBus.addListener((EntityRenderersEvent.RegisterRenderers e) ->
                    e.registerBlockEntityRenderer(BoardRegistry.BOARD_BE.get(), BoardRenderer::new));
        }
        // Runs each time server data loads, including on reload. The statue, ruin, mystery and
        // intro data are then reread from data packs.
        NeoForge.EVENT_BUS.addListener((AddReloadListenerEvent e) -> {
            e.addListener(StatueSchemes.INSTANCE);
            e.addListener(StatueSchemes.RUINS);
            e.addListener(RuinPatterns.INSTANCE);
            e.addListener(Mystery.INSTANCE);
            e.addListener(Intros.INSTANCE);
        });
        NeoForge.EVENT_BUS.addListener(LeyFallsSites::onChunkLoad);
        // Clears server-scoped static state so a later world in the same game session does not see
        // the previous server's jobs, skins or models.
        NeoForge.EVENT_BUS.addListener((ServerStoppingEvent e) -> {
            FoldJobs.stop(e.getServer()); ScanCommands.stop(e.getServer());
            LeyFallsSites.stop(e.getServer()); StatuePlacer.stop(e.getServer());
            Anomalies.stop(); SkinCache.clear(); AncientIslandPiece.MODELS.clear();
        });
        // Post phase runs after the server's own tick work. Every system listed is advanced once
        // per server tick, in this order.
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post e) -> {
            StatuePlacer.tick(e.getServer());
            ScanCommands.tick(e.getServer());
            FoldJobs.tick(e.getServer());
            LeyFallsSites.tick(e.getServer());
            Anomalies.tick(e.getServer());
            Mystery.tick(e.getServer());
            IntroService.tick(e.getServer());
            CaseFile.tick(e.getServer());
            Probe.deliverOwed(e.getServer());
            Held.tick(e.getServer());
        });
    }

    /**
     * For example, id("intro") yields tinfoil:intro.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }
}
