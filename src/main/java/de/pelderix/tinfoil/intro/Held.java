package de.pelderix.tinfoil.intro;

import de.pelderix.tinfoil.Tinfoil;
import de.pelderix.tinfoil.config.TinfoilConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Items taken into a player's care that can't be delivered, because their inventory is full.
 *
 * They land here, the player walks on, and {@link #tick} hands over what fits as soon as there
 * is room - with a radio line the first time there is something to carry.
 */
public final class Held {

    private Held() {
    }

    /** How long, in ticks, a player is watched after login before the welcome. */
    static final int WINDOW = 200;
    /** How close a dropped item must land to be matched to the nearest player. */
    static final double RADIUS = 3.0;

    record Watch(long until) {
    }

    /** Players being watched, with the tick at which their watch ends. */
    static final Map<UUID, Watch> WATCHING = new HashMap<>();

    /** Who has been told there is something waiting; so the radio speaks once, not on every delivery attempt. */
    static final Set<UUID> TOLD = new HashSet<>();

    /** Marks players who already have held items as told, and watches those not yet welcomed. */
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // A player who logs in with items already waiting is marked as told. Their first delivery
        // attempt then stays silent, and only "delivered" is said once everything is through.
        if (!of(player).isEmpty()) {
            TOLD.add(player.getUUID());
        }

        if (!IntroService.data(player).welcomed()) {
            watch(player);
        }
    }

    /** Starts the arrival window for a player. */
    public static void watch(ServerPlayer player) {
        // For example, watch starting at tick 1000 gives until 1200, and the welcome comes on the
        // first tick after 1200.
        WATCHING.put(player.getUUID(), new Watch(player.server.getTickCount() + WINDOW));
    }

    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        WATCHING.remove(event.getEntity().getUUID());
        TOLD.remove(event.getEntity().getUUID());
    }

    /**
     * Catches an item landing next to a watched player who has no room for it, and holds it
     * instead. Items thrown by another player are left alone.
     */
    public static void onJoin(EntityJoinLevelEvent event) {
        // Only freshly spawned items count. Items loaded with a chunk come from disk and are never
        // caught, and the map check skips all work when nobody is watched.
        if (WATCHING.isEmpty() || event.loadedFromDisk() || event.getLevel().isClientSide()) {
            return;
        }

        if (!(event.getEntity() instanceof ItemEntity item)) {
            return;
        }

        ItemStack stack = item.getItem();
        if (stack.isEmpty()) {
            return;
        }

        // Only the single nearest player within RADIUS is considered. If that player isn't
        // watched, the item stays in the world even when a watched player is also close by.
        Player near = event.getLevel().getNearestPlayer(item.getX(), item.getY(), item.getZ(), RADIUS, e -> true);
        if (!(near instanceof ServerPlayer player)) {
            return;
        }

        Watch watching = WATCHING.get(player.getUUID());
        // The watch is still open on the tick equal to until. This matches tick, which ends a
        // watch only once now is greater than until.
        if (watching == null || player.server.getTickCount() > watching.until()) {
            return;
        }

        if (hasRoom(player.getInventory(), stack)) {
            return;
        }

        // Items with no owner, or thrown by this same player, are held. An item thrown by anyone
        // else stays on the ground.
        if (item.getOwner() instanceof Player thrower && thrower != player) {
            return;
        }

        // The copy is stored because the entity's own stack goes away with the cancelled spawn.
        hold(player, stack.copy());
        // Cancelling keeps the entity out of the level, so the item exists only in the held list
        // and is never duplicated.
        event.setCanceled(true);
        Tinfoil.LOGGER.info("Arrival: held {} x{} for {} (no room)", BuiltInRegistries.ITEM.getKey(stack.getItem()),
                stack.getCount(), player.getGameProfile().getName());
    }

    /** Whether {@code inv} has an empty slot or a slot {@code stack} can merge into. */
    static boolean hasRoom(Inventory inv, ItemStack stack) {
        // Both lookups return -1 when nothing is found.
        return inv.getFreeSlot() >= 0 || inv.getSlotWithRemainingSpace(stack) >= 0;
    }

    /** Adds a stack to the player's held items. */
    public static void hold(ServerPlayer player, ItemStack stack) {
        // The stored list is never changed in place. A new list is built and saved, which is why
        // of() can hand out the stored list.
        List<ItemStack> held = new ArrayList<>(IntroService.data(player).held());
        held.add(stack);
        IntroService.save(player, IntroService.data(player).withHeld(held));
    }

    /** The items held for a player; the stored list, not copies. */
    public static List<ItemStack> of(ServerPlayer player) {
        return IntroService.data(player).held();
    }

    /**
     * Welcomes players whose watch has run out, and every 40 ticks tries to deliver held items
     * to everyone online.
     */
    public static void tick(MinecraftServer server) {
        long now = server.getTickCount();
        if (!WATCHING.isEmpty()) {
            Iterator<Map.Entry<UUID, Watch>> it = WATCHING.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<UUID, Watch> watch = it.next();
                if (now > watch.getValue().until()) {
                    // The entry is removed through the iterator before welcome runs. Welcome's own
                    // WATCHING.remove then finds nothing, so the map isn't changed under the
                    // running iteration.
                    it.remove();

                    ServerPlayer player = server.getPlayerList().getPlayer(watch.getKey());
                    if (player != null) {
                        welcome(player);
                    }
                }
            }
        }

        // Delivery runs on ticks 30, 70, 110 and so on, that is once every 40 ticks.
        if (now % 40 != 30) {
            return;
        }

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            deliver(player);
        }
    }

    /**
     * Ends the watch, holds each configured starter item the player doesn't already own, and
     * marks the player as welcomed.
     */
    public static void welcome(ServerPlayer player) {
        WATCHING.remove(player.getUUID());

        for (String raw : TinfoilConfig.STARTER_ITEMS.get()) {
            Optional<Item> item = Optional.ofNullable(ResourceLocation.tryParse(raw)).flatMap(BuiltInRegistries.ITEM::getOptional);
            if (item.isEmpty()) {
                Tinfoil.LOGGER.warn("Arrival: starter item {} doesn't exist; skipped", raw);
                continue;
            }

            if (owns(player, item.get())) {
                continue;
            }

            hold(player, new ItemStack(item.get()));
            Tinfoil.LOGGER.info("Arrival: starter item {} for {}", raw, player.getGameProfile().getName());
        }

        IntroService.save(player, IntroService.data(player).welcome());
    }

    /** Whether the player has the item in their inventory, ender chest or held items. */
    static boolean owns(ServerPlayer player, Item item) {
        return player.getInventory().hasAnyMatching(stack -> stack.is(item))
                || player.getEnderChestInventory().hasAnyMatching(stack -> stack.is(item))
                || of(player).stream().anyMatch(stack -> stack.is(item));
    }

    /**
     * Moves what fits from the held items into the inventory, unless the intro is running or the
     * player is dead or removed. The radio speaks when something first has to wait, and when
     * everything has been delivered.
     */
    public static void deliver(ServerPlayer player) {
        // This is the stored list. It is only read here, and the leftovers are saved as a new
        // list.
        List<ItemStack> held = of(player);
        if (held.isEmpty() || IntroService.running(player) || player.isDeadOrDying() || player.isRemoved()) {
            return;
        }

        List<ItemStack> rest = new ArrayList<>();
        for (ItemStack stack : held) {
            // Inventory.add shrinks the stack it is given down to what didn't fit. Working on a
            // copy leaves the stored stack untouched until the save.
            ItemStack move = stack.copy();
            player.getInventory().add(move);
            if (!move.isEmpty()) {
                rest.add(move);
            }
        }

        IntroService.save(player, IntroService.data(player).withHeld(rest));

        if (rest.isEmpty()) {
            // Set.remove is true only if the player had been told. So "delivered" follows a
            // "waiting" line and never comes on its own.
            if (TOLD.remove(player.getUUID())) {
                radio(player, Component.translatable("tinfoil.held.delivered"));
            }
        } else if (TOLD.add(player.getUUID())) {
            // The total counts items, not stacks. Leftovers of 64 and 10 give 74.
            int total = rest.stream().mapToInt(ItemStack::getCount).sum();
            radio(player, Component.translatable("tinfoil.held.waiting", total));
        }
    }

    /** Shows a line in green above the hotbar, and in chat behind the radio prefix. */
    static void radio(ServerPlayer player, Component line) {
        // The true flag shows the line above the hotbar rather than in chat.
        player.displayClientMessage(line.copy().withStyle(ChatFormatting.GREEN), true);
        player.sendSystemMessage(Component.translatable("tinfoil.radio.prefix").withStyle(ChatFormatting.DARK_GRAY)
                .append(line.copy().withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC)));
    }
}
