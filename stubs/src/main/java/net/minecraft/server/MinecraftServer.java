// Stand-in for Minecraft's MinecraftServer: the levels by dimension, the player list, the tick counter, the world folder, commands, registries, advancements, data resources and a main-thread task queue; the launcher builds and ticks it.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftSessionService;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer implements CommandSource, Executor {
    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final Commands commands = new Commands();
    private final RegistryAccess.Frozen registryAccess;
    private final ReloadableServerRegistries.Holder reloadableRegistries;
    private final ServerAdvancementManager advancements;
    private final RecipeManager recipeManager = new RecipeManager();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private ResourceManager resourceManager;
    private Thread serverThread = Thread.currentThread();
    private int tickCount;

    /**
     * A server on the world folder {@code worldDir}. Its data-pack registries (biomes, structures,
     * structure sets, configured features) start empty and are filled when data packs load; the
     * levels are added by whoever builds the world.
     */
    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        List<Registry<?>> dynamic = new ArrayList<>();
        dynamic.add(new MappedRegistry<>(Registries.BIOME));
        dynamic.add(new MappedRegistry<>(Registries.STRUCTURE));
        dynamic.add(new MappedRegistry<>(Registries.STRUCTURE_SET));
        dynamic.add(new MappedRegistry<>(Registries.CONFIGURED_FEATURE));
        this.registryAccess = new RegistryAccess.ImmutableRegistryAccess(dynamic);
        this.reloadableRegistries = new ReloadableServerRegistries.Holder(registryAccess);
        this.advancements = new ServerAdvancementManager(registryAccess);
        this.playerList = new PlayerList(this);
    }

    // ---- levels ----

    /** Adds a level under its dimension key (the overworld first, then the nether and the end). */
    public void addLevel(ServerLevel level) {
        levels.put(level.dimension(), level);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return List.copyOf(levels.values());
    }

    // ---- world folder ----

    /** A path inside the world folder, e.g. the folder itself for LevelResource.ROOT. */
    public Path getWorldPath(LevelResource resource) {
        return worldDir.resolve(resource.getId()).normalize();
    }

    // ---- players ----

    public PlayerList getPlayerList() {
        return playerList;
    }

    public String[] getPlayerNames() {
        return playerList.getPlayerNamesArray();
    }

    /** The operator level of a profile: the op list's level, or 0. */
    public int getProfilePermissions(GameProfile profile) {
        return playerList.isOp(profile) ? playerList.getOpLevel(profile) : 0;
    }

    /** No profile lookups: the game's account services are not stood in. */
    public GameProfileCache getProfileCache() {
        return null;
    }

    public MinecraftSessionService getSessionService() {
        return null;
    }

    // ---- commands ----

    public Commands getCommands() {
        return commands;
    }

    /** The console's command source: permission level 4, in the overworld at its spawn. */
    public CommandSourceStack createCommandSourceStack() {
        ServerLevel overworld = overworld();
        Vec3 at = overworld == null ? Vec3.ZERO : Vec3.atLowerCornerOf(overworld.getSharedSpawnPos());
        return new CommandSourceStack(this, at, Vec2.ZERO, overworld, 4, "Server", Component.literal("Server"), this, null);
    }

    @Override
    public void sendSystemMessage(Component message) {
        System.out.println(message.getString());
    }

    @Override
    public boolean acceptsSuccess() {
        return true;
    }

    @Override
    public boolean acceptsFailure() {
        return true;
    }

    // ---- data ----

    public RegistryAccess.Frozen registryAccess() {
        return registryAccess;
    }

    public ReloadableServerRegistries.Holder reloadableRegistries() {
        return reloadableRegistries;
    }

    public ServerAdvancementManager getAdvancements() {
        return advancements;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    /** The server data (data/<namespace>/...) of the classpath unless another manager was set. */
    public synchronized ResourceManager getResourceManager() {
        if (resourceManager == null) resourceManager = MultiPackResourceManager.fromClasspath(PackType.SERVER_DATA);
        return resourceManager;
    }

    // ---- ticking and the main thread ----

    public int getTickCount() {
        return tickCount;
    }

    /**
     * One server tick: queued tasks run, the counter goes up, each level ticks, each player ticks
     * (as its connection has it do), then ServerTickEvent.Post is posted on the game bus (NeoForge's hook).
     */
    public void tickServer(BooleanSupplier hasTimeLeft) {
        serverThread = Thread.currentThread();
        runAllTasks();
        tickCount++;
        for (ServerLevel level : getAllLevels()) level.tick(hasTimeLeft);
        for (ServerPlayer player : List.copyOf(playerList.getPlayers())) player.tick();
        runAllTasks();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    public boolean isSameThread() {
        return Thread.currentThread() == serverThread;
    }

    /** Runs the task now on the server thread, otherwise queues it for the next tick. */
    @Override
    public void execute(Runnable task) {
        if (isSameThread()) task.run();
        else tasks.add(task);
    }

    public <V> CompletableFuture<V> submit(Supplier<V> task) {
        if (isSameThread()) {
            try {
                return CompletableFuture.completedFuture(task.get());
            } catch (RuntimeException e) {
                return CompletableFuture.failedFuture(e);
            }
        }
        CompletableFuture<V> out = new CompletableFuture<>();
        tasks.add(() -> {
            try {
                out.complete(task.get());
            } catch (RuntimeException e) {
                out.completeExceptionally(e);
            }
        });
        return out;
    }

    public void runAllTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }
}
