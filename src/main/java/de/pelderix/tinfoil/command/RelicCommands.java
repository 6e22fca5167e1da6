/*
 * Registers the "relic" command with two subcommands. inspect takes the origin record from the
 * artifact in the player's main hand or, failing that, from a relic cache block entity hit by an
 * eight-block ray from the eyes, and report prints that record's id, optional state, data version
 * and a trimmed NBT preview. list counts relic cache block entities in already loaded chunks
 * within a square around the source and returns that total as the command result.
 */
package de.pelderix.tinfoil.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import de.pelderix.tinfoil.relic.RelicArtifactItem;
import de.pelderix.tinfoil.relic.RelicCacheBlockEntity;
import de.pelderix.tinfoil.relic.RelicOrigin;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class RelicCommands {
    private RelicCommands() {
    }

    /**
     * Without an argument list uses a radius of 4 chunks, which is a 9 by 9 square; the argument
     * is limited to 0..32, so at most 65 by 65 chunks are looked at.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> build() {
        return Commands.literal("relic")
                // Shows the stored origin of the held artifact or of the relic cache under the crosshair.
                .then(Commands.literal("inspect")
                        .executes(RelicCommands::inspect))
                .then(Commands.literal("list")
                        .executes(c -> list(c, 4))
                        .then(Commands.argument("chunkRadius", IntegerArgumentType.integer(0, 32))
                                .executes(c -> list(c, IntegerArgumentType.getInteger(c, "chunkRadius")))));
    }

    private static int inspect(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        // A source that is not a player, such as the console, makes this throw, so the command
        // fails before any lookup.
        ServerPlayer player = c.getSource().getPlayerOrException();
        // A held artifact wins over whatever block the player is looking at.
        RelicOrigin held = RelicArtifactItem.originOf(player.getMainHandItem());
        if (held != null) {
            return report(c, "held artifact", held);
        }
        Vec3 eye = player.getEyePosition();
        // The ray ends 8 blocks along the look vector, stops at block outlines and ignores fluids,
        // so a cache under water can still be hit.
        BlockHitResult hit = player.level().clip(new ClipContext(eye, eye.add(player.getLookAngle().scale(8)),
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        // All three checks must pass; a cache whose origin is null falls through to the failure
        // message.
        if (hit.getType() == HitResult.Type.BLOCK
                && player.level().getBlockEntity(hit.getBlockPos()) instanceof RelicCacheBlockEntity cache
                && cache.origin() != null) {
            return report(c, "relic cache at " + hit.getBlockPos().toShortString(), cache.origin());
        }
        c.getSource().sendFailure(Component.literal("Look at a relic cache or hold a relic artifact."));
        return 0;
    }

    private static int report(CommandContext<CommandSourceStack> c, String what, RelicOrigin o) {
        // NBT snapshots can be big; only a preview goes to chat.
        String nbt = o.data().toString();
        // A 1000-character NBT string shows its first 400 characters followed by "… (1000 chars)";
        // a string of exactly 400 is shown whole.
        String shown = nbt.length() > 400 ? nbt.substring(0, 400) + "… (" + nbt.length() + " chars)" : nbt;
        // The state line is left out when the state string is empty, and false keeps the message
        // from being relayed to other operators.
        c.getSource().sendSuccess(() -> Component.literal(what + ": " + o.id()
                + (o.state().isEmpty() ? "" : "\nstate: " + o.state())
                + "\ndata version: " + o.dataVersion()
                + "\nnbt: " + shown), false);
        return 1;
    }

    private static int list(CommandContext<CommandSourceStack> c, int radius) {
        ServerLevel level = c.getSource().getLevel();
        ChunkPos center = new ChunkPos(BlockPos.containing(c.getSource().getPosition()));
        int total = 0;
        int chunks = 0;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // getChunkNow returns only chunks that are already loaded, so unloaded ones are
                // skipped instead of being loaded or generated.
                LevelChunk chunk = level.getChunkSource().getChunkNow(center.x + dx, center.z + dz);
                if (chunk == null) continue;
                long n = chunk.getBlockEntities().values().stream()
                        .filter(be -> be instanceof RelicCacheBlockEntity).count();
                // chunks counts only chunks holding at least one cache, not every chunk visited.
                if (n > 0) chunks++;
                total += (int) n;
            }
        }
        // The lambda below can only capture effectively final locals, so the reassigned counters
        // are copied first.
        int t = total, ch = chunks;
        c.getSource().sendSuccess(() -> Component.literal(t + " relic caches in " + ch
                + " chunks (radius " + radius + ", loaded chunks only)"), false);
        // The command result is the cache count, which is 0 when none were found.
        return total;
    }
}
