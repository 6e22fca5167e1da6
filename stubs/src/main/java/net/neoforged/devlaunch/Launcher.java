// Stand-in start (no host class by this name): the launcher that does the host's part, loading the mod as FML does and running it as a client with an integrated server, as the game-test server, or as a data run.
package net.neoforged.devlaunch;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BiConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.serialization.JsonOps;

import net.minecraft.SharedConstants;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.DataGenerator;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.GameTestInfo;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagLoader;
import net.minecraft.util.profiling.InactiveProfiler;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.WorldgenData;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.common.asm.enumextension.EnumProxy;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.event.lifecycle.ParallelDispatchEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.data.ExistingFileHelper;
import net.neoforged.neoforge.data.event.GatherDataEvent;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.BlockEntityTypeAddBlocksEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.IdMappingEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Modes (first argument): {@code client} (the default), {@code gametest}, {@code data <out>}. The run
 * folder (FMLPaths.GAMEDIR) is {@code run/} under the working directory, or -Dtinfoil.gameDir; it
 * holds config/ and the world folder. The mod is loaded once per process ({@link #loadMod}); a
 * server is then started on a world folder ({@link #start}), ticked ({@link #tick}) and stopped.
 */
public final class Launcher {
    /** The seed of every world this launcher makes (worlds keep no seed of their own here). */
    private static final long SEED = 20240613L;
    private static final String NEOFORGE_VERSION = "21.1 (stand-in)";
    private static final String END_OF_INPUT = new String("end of input");

    private static ModContainer mod;
    private static Dist dist;
    /** The package of the @Mod class; game tests are looked for under it. */
    private static String modPackage;
    private static final Map<ResourceLocation, LayeredDraw.Layer> GUI_LAYERS = new LinkedHashMap<>();

    public final MinecraftServer server;
    private final Path worldDir;
    private ServerPlayer player;
    private final List<String> chat = new ArrayList<>();
    private volatile boolean stopRequested;
    private boolean stopped;

    private Launcher(MinecraftServer server, Path worldDir) {
        this.server = server;
        this.worldDir = worldDir;
    }

    public static void main(String[] args) throws Exception {
        String mode = args.length > 0 ? args[0] : "client";
        Path gameDir = Path.of(System.getProperty("tinfoil.gameDir", "run"));
        switch (mode) {
            case "client" -> {
                loadMod(gameDir, Dist.CLIENT, true);
                Launcher l = start("world", true);
                l.console(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
            }
            case "gametest" -> {
                loadMod(gameDir, Dist.DEDICATED_SERVER, true);
                runGameTests();
            }
            case "data" -> {
                if (args.length < 2) throw new IllegalArgumentException("usage: data <output folder> [<existing resources>...]");
                loadMod(gameDir, Dist.CLIENT, false);
                runData(Path.of(args[1]), Arrays.stream(args, 2, args.length).map(Path::of).toList());
            }
            default -> throw new IllegalArgumentException("unknown mode " + mode + " (client, gametest, data <out>)");
        }
    }

    // ------------------------------------------------------------------ loading the mod

    /**
     * Loads the mod named in META-INF/neoforge.mods.toml as FML does: enum extensions, the @Mod class
     * built with its mod bus and container, its configs, the registration events, then (with setup)
     * common setup and, on the client, client setup and the client registration events.
     */
    public static synchronized ModContainer loadMod(Path gameDir, Dist side, boolean setup) throws Exception {
        if (mod != null) return mod;
        // The event bus logs through log4j's API; without log4j-core it should use the plain logger quietly.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        FMLPaths.setGameDir(gameDir);
        FMLEnvironment.dist = dist = side;
        Bootstrap.bootStrap();

        URL toml = Launcher.class.getClassLoader().getResource("META-INF/neoforge.mods.toml");
        if (toml == null) throw new IllegalStateException("No META-INF/neoforge.mods.toml on the classpath");
        String text;
        try (InputStream in = toml.openStream()) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String modId = tomlValue(text, "modId");
        ModList.get().add(new ModContainer("minecraft", SharedConstants.getCurrentVersion().getName()));
        ModList.get().add(new ModContainer("neoforge", NEOFORGE_VERSION));
        ModContainer container = new ModContainer(modId, tomlValue(text, "version"));
        ModList.get().add(container);

        String extensions = tomlValue(text, "enumExtensions");
        if (extensions != null) extendEnums(extensions);

        Path root = modRoot(toml);
        Class<?> modClass = null;
        for (String name : classesMentioning(root, "", Mod.class)) {
            Class<?> c = Class.forName(name, false, Launcher.class.getClassLoader());
            Mod m = c.getAnnotation(Mod.class);
            if (m != null && m.value().equals(modId)) modClass = c;
        }
        if (modClass == null) throw new IllegalStateException("No @Mod(\"" + modId + "\") class in " + root);
        modPackage = modClass.getPackageName();
        IEventBus bus = container.getEventBus();
        Constructor<?> ctor = modClass.getConstructors()[0];
        Object[] ctorArgs = new Object[ctor.getParameterCount()];
        for (int i = 0; i < ctorArgs.length; i++) {
            Class<?> t = ctor.getParameterTypes()[i];
            ctorArgs[i] = t == IEventBus.class ? bus : t == ModContainer.class ? container : t == Dist.class ? side : null;
            if (ctorArgs[i] == null) throw new IllegalStateException(modClass + " takes a " + t + " it can't be given");
        }
        try {
            ctor.newInstance(ctorArgs);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Building " + modClass.getName() + " failed", e.getCause());
        }

        for (ModConfig config : container.getConfigs())
            if (config.getType() != ModConfig.Type.CLIENT || side.isClient()) config.load();
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) bus.post(new RegisterEvent(registry.key(), registry));
        bus.post(new RegisterEvent(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, NeoForgeRegistries.ATTACHMENT_TYPES));
        bus.post(new BlockEntityTypeAddBlocksEvent());
        bus.post(new RegisterPayloadHandlersEvent());
        mod = container;
        if (!setup) return container;

        runSetup(bus, new FMLCommonSetupEvent());
        if (side.isClient()) {
            runSetup(bus, new FMLClientSetupEvent());
            GUI_LAYERS.putAll(bus.post(new RegisterGuiLayersEvent()).getLayers());
            // Tints and renderers are asked for once, as the client would when drawing them.
            bus.post(new RegisterColorHandlersEvent.Block()).getColors()
                    .forEach((b, c) -> c.getColor(b.defaultBlockState(), null, BlockPos.ZERO, 0));
            bus.post(new RegisterColorHandlersEvent.Item()).getColors()
                    .forEach((item, c) -> c.getColor(new ItemStack(item), 0));
            bus.post(new EntityRenderersEvent.RegisterRenderers()).getBlockEntityRenderers().values()
                    .forEach(p -> p.create(new BlockEntityRendererProvider.Context()));
        }
        return container;
    }

    private static void runSetup(IEventBus bus, ParallelDispatchEvent event) {
        bus.post(event);
        event.runEnqueuedWork();
    }

    /** The first {@code key = "value"} of the toml text, or null. */
    private static String tomlValue(String text, String key) {
        Matcher m = Pattern.compile("(?m)^\\s*" + key + "\\s*=\\s*\"([^\"]*)\"").matcher(text);
        return m.find() ? m.group(1) : null;
    }

    /** The folder or jar root the mod file's toml was found in. */
    private static Path modRoot(URL toml) throws Exception {
        if ("jar".equals(toml.getProtocol())) {
            String s = toml.toURI().getSchemeSpecificPart();
            return FileSystems.newFileSystem(Path.of(java.net.URI.create(s.substring(0, s.indexOf("!/"))))).getPath("/");
        }
        return Path.of(toml.toURI()).getParent().getParent();
    }

    /** Names of the classes under root/pkg whose class file names the annotation (a cheap scan, nothing loaded). */
    private static List<String> classesMentioning(Path root, String pkg, Class<?> annotation) throws IOException {
        Path dir = root.resolve(pkg.replace('.', '/'));
        String descriptor = "L" + annotation.getName().replace('.', '/') + ";";
        List<String> out = new ArrayList<>();
        if (!Files.isDirectory(dir)) return out;
        try (Stream<Path> files = Files.walk(dir)) {
            for (Path f : files.filter(p -> p.toString().endsWith(".class")).sorted().toList()) {
                if (!new String(Files.readAllBytes(f), StandardCharsets.ISO_8859_1).contains(descriptor)) continue;
                String rel = root.relativize(f).toString().replace('\\', '/');
                out.add(rel.substring(0, rel.length() - ".class".length()).replace('/', '.'));
            }
        }
        return out;
    }

    /**
     * Adds the enum constants the mod's enum extension file lists. Each takes its constructor
     * arguments from an EnumProxy field; the constant is made without running the constructor
     * and gets the enum's own fields set from those arguments in declaration order (what the
     * stand-in enums expect), then joins values() and is handed to its proxy.
     */
    private static void extendEnums(String file) throws Exception {
        JsonObject json;
        try (InputStream in = Launcher.class.getClassLoader().getResourceAsStream(file)) {
            if (in == null) throw new IllegalStateException("Enum extension file " + file + " is missing");
            json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (JsonElement e : json.getAsJsonArray("entries")) {
            JsonObject entry = e.getAsJsonObject();
            Class<?> type = Class.forName(entry.get("enum").getAsString().replace('/', '.'));
            JsonObject params = entry.getAsJsonObject("parameters");
            Field proxyField = Class.forName(params.get("class").getAsString().replace('/', '.'))
                    .getField(params.get("field").getAsString());
            EnumProxy<?> proxy = (EnumProxy<?>) proxyField.get(null);
            List<Field> fields = Arrays.stream(type.getDeclaredFields())
                    .filter(f -> !Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()).toList();
            String descriptor = entry.get("constructor").getAsString();
            if (!descriptor.equals(descriptor(fields)) || fields.size() != proxy.getParameters().size())
                throw new IllegalStateException(type + " has no constructor " + descriptor + " for " + proxyField);
            Object constant = unsafe("allocateInstance", type);
            for (int i = 0; i < fields.size(); i++) {
                fields.get(i).setAccessible(true);
                fields.get(i).set(constant, proxy.getParameters().get(i));
            }
            Field values = type.getDeclaredField("$VALUES");
            Object base = unsafe("staticFieldBase", values);
            Object offset = unsafe("staticFieldOffset", values);
            Object[] old = (Object[]) unsafe("getObject", base, offset);
            Object[] grown = Arrays.copyOf(old, old.length + 1);
            grown[old.length] = constant;
            unsafe("putObject", constant, unsafe("objectFieldOffset", Enum.class.getDeclaredField("name")),
                    entry.get("name").getAsString());
            unsafe("putInt", constant, unsafe("objectFieldOffset", Enum.class.getDeclaredField("ordinal")), old.length);
            unsafe("putObject", base, offset, grown);
            setProxy(proxy, constant);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void setProxy(EnumProxy proxy, Object constant) {
        proxy.setValue((Enum) constant);
    }

    private static String descriptor(List<Field> fields) {
        StringBuilder b = new StringBuilder("(");
        for (Field f : fields) b.append(f.getType().descriptorString());
        return b.append(")V").toString();
    }

    /** Calls a method of the JDK's sun.misc.Unsafe (reached by reflection, as it is no API). */
    private static Object unsafe(String method, Object... args) throws ReflectiveOperationException {
        Class<?> type = Class.forName("sun.misc.Unsafe");
        Field instance = type.getDeclaredField("theUnsafe");
        instance.setAccessible(true);
        for (Method m : type.getMethods())
            if (m.getName().equals(method) && m.getParameterCount() == args.length) return m.invoke(instance.get(null), args);
        throw new NoSuchMethodException("sun.misc.Unsafe." + method);
    }

    // ------------------------------------------------------------------ the server

    /**
     * Starts a server on the world folder {@code <run folder>/<world>}: data packs (worldgen,
     * tags, loot tables, recipes, advancements and the mod's reload listeners), the three levels,
     * commands and ServerStartedEvent; then, with a player, logs in "Dev" as an operator and, on the
     * client, connects the local client to it.
     */
    public static Launcher start(String world, boolean withPlayer) {
        if (mod == null) throw new IllegalStateException("loadMod first");
        Path worldDir = FMLPaths.GAMEDIR.get().resolve(world);
        boolean existed = Files.isRegularFile(worldDir.resolve("level_state.dat"));
        Launcher l = new Launcher(new MinecraftServer(worldDir), worldDir);
        MinecraftServer server = l.server;
        ResourceManager resources = server.getResourceManager();
        WorldgenData.load(server.registryAccess(), resources);
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) TagLoader.loadAndBind(registry, resources);
        for (var key : List.of(Registries.BIOME, Registries.STRUCTURE, Registries.STRUCTURE_SET, Registries.CONFIGURED_FEATURE))
            TagLoader.loadAndBind(server.registryAccess().registryOrThrow(key), resources);
        Registry<LootTable> loot = server.reloadableRegistries().lootTables();
        readJson(resources, "loot_table", (id, json) ->
                Registry.register(loot, id, LootTable.DIRECT_CODEC.parse(JsonOps.INSTANCE, json).getOrThrow()));
        List<RecipeHolder<?>> recipes = new ArrayList<>();
        readJson(resources, "recipe", (id, json) ->
                recipes.add(new RecipeHolder<>(id, Recipe.CODEC.parse(JsonOps.INSTANCE, json).getOrThrow())));
        server.getRecipeManager().replaceRecipes(recipes);
        List<PreparableReloadListener> listeners = new ArrayList<>(List.of(server.getAdvancements()));
        listeners.addAll(NeoForge.EVENT_BUS.post(new AddReloadListenerEvent()).getListeners());
        for (PreparableReloadListener r : listeners) {
            r.reload(CompletableFuture::completedFuture, resources, InactiveProfiler.INSTANCE, InactiveProfiler.INSTANCE,
                    Runnable::run, Runnable::run).join();
        }

        for (var dimension : List.of(Level.OVERWORLD, Level.NETHER, Level.END))
            server.addLevel(new ServerLevel(server, dimension, SEED));
        NeoForge.EVENT_BUS.post(new IdMappingEvent());
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        server.getCommands().getDispatcher().register(Commands.literal("stop")
                .requires(s -> s.hasPermission(Commands.LEVEL_OWNERS)).executes(c -> {
                    c.getSource().sendSuccess(() -> Component.literal("Stopping the server"), true);
                    l.stopRequested = true;
                    return 1;
                }));
        // The game's /tp, as far as the mod's Autorun plans send it: tp <player> <x> <y> <z>, whole
        // blocks, to the middle of the block.
        server.getCommands().getDispatcher().register(Commands.literal("tp")
                .requires(s -> s.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.argument("target", EntityArgument.player())
                .then(Commands.argument("x", IntegerArgumentType.integer())
                .then(Commands.argument("y", IntegerArgumentType.integer())
                .then(Commands.argument("z", IntegerArgumentType.integer()).executes(c -> {
                    ServerPlayer p = EntityArgument.getPlayer(c, "target");
                    p.teleportTo(IntegerArgumentType.getInteger(c, "x") + 0.5, IntegerArgumentType.getInteger(c, "y"),
                            IntegerArgumentType.getInteger(c, "z") + 0.5);
                    c.getSource().sendSuccess(() -> Component.literal("Teleported " + p.getGameProfile().getName()
                            + " to " + p.getX() + ", " + p.getY() + ", " + p.getZ()), true);
                    return 1;
                }))))));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        System.out.println((existed ? "Loaded the saved world " : "Created a new world ") + worldDir
                + " (game time " + server.overworld().getGameTime() + ")");
        if (withPlayer) l.login();
        return l;
    }

    /** Reads every data/<ns>/<dir>/**.json into the consumer with its id; a file that fails is reported and skipped. */
    private static void readJson(ResourceManager resources, String dir, BiConsumer<ResourceLocation, JsonElement> into) {
        for (Map.Entry<ResourceLocation, Resource> e : resources.listResources(dir, id -> id.getPath().endsWith(".json")).entrySet()) {
            String path = e.getKey().getPath();
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(e.getKey().getNamespace(),
                    path.substring(dir.length() + 1, path.length() - ".json".length()));
            try (Reader r = e.getValue().openAsReader()) {
                into.accept(id, JsonParser.parseReader(r));
            } catch (Exception ex) {
                System.err.println("Couldn't load " + dir + " " + id + ": " + ex.getMessage());
            }
        }
    }

    /** Logs the player Dev in (operator, level 4) and, on the client, connects the local client to them. */
    private void login() {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Dev".getBytes(StandardCharsets.UTF_8)), "Dev");
        ServerPlayer p = new ServerPlayer(server, server.overworld(), profile);
        new ServerGamePacketListenerImpl(server, new Connection(packet -> {
            if (packet instanceof ClientboundSystemChatPacket chatPacket) {
                String line = chatPacket.content().getString();
                chat.add(line);
                System.out.println(line);
            }
        }), p);
        server.getPlayerList().op(profile);
        server.getPlayerList().placeNewPlayer(p);
        p.serverLevel().addNewPlayer(p);
        player = p;
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        System.out.println("Dev joined the game at " + p.blockPosition().toShortString());
        if (!dist.isClient()) return;
        Minecraft mc = Minecraft.getInstance();
        mc.setSingleplayerServer(server);
        mc.level = new ClientLevel(p.serverLevel());
        mc.player = new LocalPlayer(mc.level, profile, new ClientPacketListener(this::runCommand),
                () -> player.gameMode.getGameModeForPlayer());
        mc.player.moveTo(p.position());
        NetworkRegistry.connect(() -> player, () -> mc.player);
        mod.getCustomExtension(IConfigScreenFactory.class).ifPresent(f -> f.createScreen(mc, null));
    }

    /** The player Dev (null in gametest mode). */
    public ServerPlayer player() {
        return player;
    }

    /** Dev presses Respawn after dying: the server makes Dev anew at the world spawn (PlayerList.respawn). */
    public void respawn() {
        player = server.getPlayerList().respawn(player);
    }

    /** Every chat and system line Dev received, in order. */
    public List<String> chat() {
        return chat;
    }

    /** Runs a line as Dev's command (the slash is optional); feedback and errors come back as chat. */
    public void runCommand(String line) {
        String command = line.strip();
        if (!command.isEmpty()) server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
    }

    /** One tick: the server (with ServerTickEvent.Post), payloads both ways and, on the client, its tick and a frame. */
    public void tick() {
        server.tickServer(() -> true);
        NetworkRegistry.deliverToServer();
        Minecraft mc = Minecraft.getInstance();
        if (!dist.isClient() || mc.player == null) return;
        if (!mc.level.dimension().equals(player.level().dimension())) {
            mc.level = new ClientLevel(player.serverLevel());
            mc.player.setLevel(mc.level);
        }
        mc.player.moveTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        NetworkRegistry.deliverToClient();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Pre());
        GuiGraphics graphics = new GuiGraphics(854, 480);
        for (LayeredDraw.Layer layer : GUI_LAYERS.values()) layer.render(graphics, DeltaTracker.ZERO);
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Post());
    }

    /** Runs each input line as Dev's command, 20 ticks a second, until /stop or the end of input; then stops. */
    public void console(BufferedReader in) throws InterruptedException {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException e) {
                System.err.println("Standard input failed: " + e);
            }
            lines.add(END_OF_INPUT);
        }, "console");
        reader.setDaemon(true);
        reader.start();
        long next = System.nanoTime();
        try {
            while (!stopRequested && Minecraft.getInstance().isRunning()) {
                for (String line; !stopRequested && (line = lines.poll()) != null; ) {
                    if (line == END_OF_INPUT) stopRequested = true;
                    else runCommand(line);
                }
                if (stopRequested) break;
                tick();
                next += 50_000_000L;
                long wait = next - System.nanoTime();
                if (wait > 0) Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
                else next = System.nanoTime();
            }
        } finally {
            // A crash in a tick still stops the server and saves the world, as the game does.
            stop();
        }
    }

    /** Stops the server: the client leaves, ServerStoppingEvent, Dev logs out and is saved, then every level is saved. */
    public void stop() {
        if (stopped) return;
        stopped = true;
        Minecraft mc = Minecraft.getInstance();
        if (player != null && mc.player != null) {
            NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(mc.player));
            mc.player = null;
            mc.level = null;
            mc.setSingleplayerServer(null);
        }
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        if (player != null) {
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
            server.getPlayerList().remove(player);
        }
        NetworkRegistry.disconnect();
        for (ServerLevel level : server.getAllLevels()) level.save();
        System.out.println("Saved the world in " + worldDir);
    }

    // ------------------------------------------------------------------ game tests

    private record Test(String name, Method method, ResourceLocation template, int timeout) {}

    /**
     * Runs every @GameTest of the mod's @GameTestHolder classes on a fresh world, each in its own
     * area of the overworld cleared to its template, all started in one tick, then ticks until
     * each passes, fails or times out. Prints a line a test and "N passed, N failed"; returns the names of the failed tests.
     */
    public static List<String> runGameTests() throws Exception {
        Path worldDir = FMLPaths.GAMEDIR.get().resolve("gametestworld");
        if (Files.exists(worldDir)) {
            try (Stream<Path> old = Files.walk(worldDir)) {
                for (Path p : old.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
            }
        }
        List<Test> tests = new ArrayList<>();
        Path root = modRoot(Launcher.class.getClassLoader().getResource("META-INF/neoforge.mods.toml"));
        for (String name : classesMentioning(root, modPackage, GameTestHolder.class)) {
            Class<?> c = Class.forName(name, true, Launcher.class.getClassLoader());
            GameTestHolder holder = c.getAnnotation(GameTestHolder.class);
            if (holder == null) continue;
            List<Method> methods = new ArrayList<>(Arrays.asList(c.getDeclaredMethods()));
            methods.sort(Comparator.comparing(Method::getName));
            for (Method m : methods) {
                GameTest gt = m.getAnnotation(GameTest.class);
                if (gt == null) continue;
                PrefixGameTestTemplate prefix = m.isAnnotationPresent(PrefixGameTestTemplate.class)
                        ? m.getAnnotation(PrefixGameTestTemplate.class) : c.getAnnotation(PrefixGameTestTemplate.class);
                String template = (prefix == null || prefix.value() ? c.getSimpleName().toLowerCase(Locale.ROOT) + "." : "")
                        + gt.template();
                m.setAccessible(true);
                tests.add(new Test(c.getSimpleName() + "." + m.getName(), m,
                        ResourceLocation.fromNamespaceAndPath(holder.value(), template), gt.timeoutTicks()));
            }
        }

        Launcher l = start("gametestworld", false);
        // No client watches the test server: its players track the fewest chunks a view allows.
        l.server.getPlayerList().setViewDistance(2);
        ServerLevel level = l.server.overworld();
        Map<ResourceLocation, CompoundTag> templates = new HashMap<>();
        Map<Test, GameTestInfo> running = new LinkedHashMap<>();
        int passed = 0;
        List<String> failed = new ArrayList<>();
        for (int i = 0; i < tests.size(); i++) {
            Test t = tests.get(i);
            // Areas 128 blocks apart, away from the world spawn, so no test reaches another's.
            BlockPos corner = new BlockPos(256 + (i % 10) * 128, 0, 256 + (i / 10) * 128);
            BlockPos origin = corner.atY(level.getHeight(Heightmap.Types.WORLD_SURFACE, corner.getX(), corner.getZ()));
            GameTestInfo info;
            try {
                CompoundTag template = templates.computeIfAbsent(t.template(), Launcher::readTemplate);
                ListTag size = template.getList("size", Tag.TAG_INT);
                info = new GameTestInfo(t.name(), level, origin, new Vec3i(size.getInt(0), size.getInt(1), size.getInt(2)), t.timeout());
                place(level, origin, info.getSize(), template);
            } catch (RuntimeException e) {
                failed.add(t.name());
                System.out.println("FAIL " + t.name() + ": " + describe(e));
                continue;
            }
            try {
                t.method().invoke(null, new GameTestHelper(info));
            } catch (InvocationTargetException e) {
                info.fail(e.getCause());
            }
            running.put(t, info);
        }
        while (!running.isEmpty()) {
            for (var it = running.entrySet().iterator(); it.hasNext(); ) {
                var e = it.next();
                if (!e.getValue().isDone()) continue;
                it.remove();
                if (e.getValue().isSuccess()) {
                    passed++;
                    System.out.println("PASS " + e.getKey().name());
                } else {
                    failed.add(e.getKey().name());
                    System.out.println("FAIL " + e.getKey().name() + ": " + describe(e.getValue().getError()));
                }
            }
            if (running.isEmpty()) break;
            l.tick();
            for (GameTestInfo info : running.values()) info.tick();
        }
        l.stop();
        System.out.println(passed + " passed, " + failed.size() + " failed");
        return failed;
    }

    private static String describe(Throwable t) {
        if (t instanceof net.minecraft.gametest.framework.GameTestAssertException) return t.getMessage();
        StackTraceElement[] at = t.getStackTrace();
        return t + (at.length > 0 ? " at " + at[0] : "");
    }

    /** A structure template, data/<ns>/structure/<path>.nbt on the classpath. */
    private static CompoundTag readTemplate(ResourceLocation id) {
        String file = "data/" + id.getNamespace() + "/structure/" + id.getPath() + ".nbt";
        try (InputStream in = Launcher.class.getClassLoader().getResourceAsStream(file)) {
            if (in == null) throw new IllegalStateException("Missing test template " + id + " (" + file + ")");
            return NbtIo.readCompressed(in, NbtAccounter.unlimitedHeap());
        } catch (IOException e) {
            throw new IllegalStateException("Can't read test template " + id, e);
        }
    }

    /** Clears the template's box to air, then puts the template's blocks in (no neighbour updates). */
    private static void place(ServerLevel level, BlockPos origin, Vec3i size, CompoundTag template) {
        BlockState air = Blocks.AIR.defaultBlockState();
        for (BlockPos p : BlockPos.betweenClosed(origin, origin.offset(size.getX() - 1, size.getY() - 1, size.getZ() - 1)))
            level.setBlock(p, air, Block.UPDATE_CLIENTS);
        ListTag palette = template.getList("palette", Tag.TAG_COMPOUND);
        ListTag blocks = template.getList("blocks", Tag.TAG_COMPOUND);
        for (int i = 0; i < blocks.size(); i++) {
            CompoundTag b = blocks.getCompound(i);
            ListTag pos = b.getList("pos", Tag.TAG_INT);
            BlockState state = NbtUtils.readBlockState(BuiltInRegistries.BLOCK.asLookup(), palette.getCompound(b.getInt("state")));
            level.setBlock(origin.offset(pos.getInt(0), pos.getInt(1), pos.getInt(2)), state, Block.UPDATE_CLIENTS);
        }
    }

    // ------------------------------------------------------------------ data

    /**
     * A data run: GatherDataEvent on the mod bus, then every provider writes into {@code out}. The
     * check that the files models name (textures, parent models) exist is on only when the run
     * names folders of existing resources, as NeoForge's does.
     */
    public static void runData(Path out, List<Path> existing) {
        DataGenerator generator = new DataGenerator(out);
        CompletableFuture<HolderLookup.Provider> lookup =
                CompletableFuture.completedFuture(new RegistryAccess.ImmutableRegistryAccess(List.of()));
        mod.getEventBus().post(new GatherDataEvent(generator, new ExistingFileHelper(existing, !existing.isEmpty()), lookup, true, true));
        generator.run();
        System.out.println("Wrote the generated data into " + out.toAbsolutePath().normalize());
    }
}
