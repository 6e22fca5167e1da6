package de.pelderix.tinfoil.client;

/**
 * Near Bermuda stone a compass spins instead of pointing, with a small wobble.
 *
 * Implemented as an extra override on minecraft:angle that short-circuits to
 * the vanilla property whenever the holder isn't near Bermuda stone or the
 * option is off, so every other compass is untouched.
 */
public final class BermudaCompass {
    private BermudaCompass() {
    }

    /** Bermuda stone blocks, resolved once. */
    static java.util.Set<net.minecraft.world.level.block.Block> bermuda;

    public static void register() {
        var angle = net.minecraft.resources.ResourceLocation.withDefaultNamespace("angle");
        var vanilla = net.minecraft.client.renderer.item.ItemProperties.getProperty(
                new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.COMPASS), angle);
        // Without a vanilla angle property no override is registered.
        if (vanilla == null) return;
        net.minecraft.client.renderer.item.ItemProperties.register(
                net.minecraft.world.item.Items.COMPASS, angle,
                (net.minecraft.client.renderer.item.ClampedItemPropertyFunction) (stack, level, entity, seed) -> {
                    // Falls back to vanilla when the option is off, the compass has no holder, the
                    // level is not client-side, or no Bermuda stone is near.
                    if (!de.pelderix.tinfoil.config.TinfoilClientConfig.BERMUDA_COMPASS.get()
                            || entity == null || !(level instanceof net.minecraft.client.multiplayer.ClientLevel cl)
                            || !nearBermuda(cl, entity))
                        return vanilla.call(stack, level, entity, seed);
                    long t = cl.getGameTime();
                    // One full turn every 40 ticks plus a wobble of up to 0.05; tick 20 gives 0.5
                    // before the wobble.
                    return (float) ((t % 40) / 40.0 + Math.sin(t * 0.7) * 0.05) % 1.0f;
                });
    }

    /**
     * Cached scan result, reused for 20 ticks while the holder stays within
     * 2 blocks: the angle is polled every frame.
     */
    static long checkedAt;
    /**
     * One cache shared by every holder; it tracks whoever was checked last.
     */
    static net.minecraft.core.BlockPos checkedPos = net.minecraft.core.BlockPos.ZERO;
    static boolean near;

    static boolean nearBermuda(net.minecraft.client.multiplayer.ClientLevel level,
                               net.minecraft.world.entity.LivingEntity e) {
        long now = level.getGameTime();
        // closerThan is strict, so a move of 2 blocks or more forces a rescan.
        if (now - checkedAt < 20 && e.blockPosition().closerThan(checkedPos, 2)) return near;
        // Filled lazily on the first scan rather than at registration.
        if (bermuda == null) {
            bermuda = new java.util.HashSet<>();
            for (var r : de.pelderix.tinfoil.registry.FamilyTable.rows())
                if (r.family().equals("bermuda_stone"))
                    bermuda.add(de.pelderix.tinfoil.registry.FamilyBlocks.BLOCKS.get(r.id()).get());
        }
        checkedAt = now;
        checkedPos = e.blockPosition();
        near = false;
        // Scans a 13 x 9 x 13 box, 1521 blocks, around the holder.
        for (var p : net.minecraft.core.BlockPos.betweenClosed(
                checkedPos.offset(-6, -4, -6), checkedPos.offset(6, 4, 6)))
            if (bermuda.contains(level.getBlockState(p).getBlock())) {
                near = true;
                break;
            }
        return near;
    }
}
