// Stand-in for Minecraft's GameTestHelper: a test's view of its template, with template-relative block access, asserts and scheduling.
package net.minecraft.gametest.framework;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Positions passed in are relative to the template's origin (the tests never rotate it, so
 * absolute = origin + relative). Asserts throw {@link GameTestAssertException}.
 */
public class GameTestHelper {
    /** Block flags of a test's setBlock: neighbour updates and client updates. */
    private static final int UPDATE_ALL = 3;

    private final GameTestInfo info;

    public GameTestHelper(GameTestInfo info) {
        this.info = info;
    }

    public ServerLevel getLevel() {
        return info.getLevel();
    }

    public BlockPos absolutePos(BlockPos relative) {
        return info.getOrigin().offset(relative);
    }

    public BlockPos relativePos(BlockPos absolute) {
        return absolute.subtract(info.getOrigin());
    }

    public Vec3 absoluteVec(Vec3 relative) {
        return Vec3.atLowerCornerOf(info.getOrigin()).add(relative);
    }

    // --- blocks ---

    public void setBlock(BlockPos pos, BlockState state) {
        getLevel().setBlock(absolutePos(pos), state, UPDATE_ALL);
    }

    public void setBlock(BlockPos pos, Block block) {
        setBlock(pos, block.defaultBlockState());
    }

    public void setBlock(int x, int y, int z, Block block) {
        setBlock(new BlockPos(x, y, z), block);
    }

    public void setBlock(int x, int y, int z, BlockState state) {
        setBlock(new BlockPos(x, y, z), state);
    }

    public BlockState getBlockState(BlockPos pos) {
        return getLevel().getBlockState(absolutePos(pos));
    }

    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> T getBlockEntity(BlockPos pos) {
        return (T) getLevel().getBlockEntity(absolutePos(pos));
    }

    /** Right-clicks the block with an empty hand, as a creative mock player. */
    public void useBlock(BlockPos pos) {
        BlockPos abs = absolutePos(pos);
        Player player = makeMockPlayer(GameType.CREATIVE);
        var hit = new net.minecraft.world.phys.BlockHitResult(Vec3.atCenterOf(abs),
                net.minecraft.core.Direction.NORTH, abs, true);
        getLevel().getBlockState(abs).useWithoutItem(getLevel(), player, hit);
    }

    // --- asserts ---

    public void assertTrue(boolean condition, String message) {
        if (!condition) throw new GameTestAssertException(message);
    }

    public void fail(String message) {
        throw new GameTestAssertException(message);
    }

    public void assertBlockPresent(Block block, BlockPos pos) {
        BlockState state = getBlockState(pos);
        if (!state.is(block)) {
            throw new GameTestAssertException("Expected " + block + " at " + pos + ", got " + state.getBlock());
        }
    }

    public void assertBlockPresent(Block block, int x, int y, int z) {
        assertBlockPresent(block, new BlockPos(x, y, z));
    }

    public void assertBlockNotPresent(Block block, BlockPos pos) {
        if (getBlockState(pos).is(block)) {
            throw new GameTestAssertException("Did not expect " + block + " at " + pos);
        }
    }

    public <T extends Comparable<T>> void assertBlockProperty(BlockPos pos, Property<T> property, T value) {
        BlockState state = getBlockState(pos);
        if (!state.hasProperty(property)) {
            throw new GameTestAssertException(state + " at " + pos + " has no property " + property.getName());
        }
        T got = state.getValue(property);
        if (!got.equals(value)) {
            throw new GameTestAssertException("Expected " + property.getName() + "=" + value + " at " + pos
                    + ", got " + got);
        }
    }

    public void assertBlockState(BlockPos pos, Predicate<BlockState> predicate, Supplier<String> message) {
        BlockState state = getBlockState(pos);
        if (!predicate.test(state)) {
            throw new GameTestAssertException(message.get() + " (at " + pos + ": " + state + ")");
        }
    }

    // --- outcome and scheduling ---

    public void succeed() {
        info.succeed();
    }

    /** Runs the task after this many ticks; an exception from it fails the test. */
    public void runAfterDelay(long ticks, Runnable task) {
        info.schedule(ticks, task);
    }

    /** Tries the check every tick: the test passes the first time it does not throw. */
    public void succeedWhen(Runnable check) {
        info.succeedWhen(check);
    }

    // --- entities ---

    /** Creates the entity at the bottom centre of the block and adds it to the level. */
    public <E extends Entity> E spawn(EntityType<E> type, int x, int y, int z) {
        BlockPos abs = absolutePos(new BlockPos(x, y, z));
        E entity = type.create(getLevel());
        if (entity == null) throw new GameTestAssertException("Could not create " + type);
        entity.setPos(abs.getX() + 0.5, abs.getY(), abs.getZ() + 0.5);
        getLevel().addFreshEntity(entity);
        return entity;
    }

    /** Live entities of the type inside the test's bounds. */
    public <E extends Entity> List<E> getEntities(EntityType<E> type) {
        return ofType(type, info.getBounds(), e -> true);
    }

    /** Live entities of the type within the radius of the block's centre. */
    public <E extends Entity> List<E> getEntities(EntityType<E> type, BlockPos pos, double radius) {
        Vec3 centre = Vec3.atCenterOf(absolutePos(pos));
        return ofType(type, new AABB(centre, centre).inflate(radius),
                e -> e.position().distanceTo(centre) <= radius);
    }

    @SuppressWarnings("unchecked")
    private <E extends Entity> List<E> ofType(EntityType<E> type, AABB box, Predicate<Entity> extra) {
        return getLevel().getEntitiesOfClass(Entity.class, box,
                        e -> e.isAlive() && e.getType() == type && extra.test(e))
                .stream().map(e -> (E) e).toList();
    }

    /** A player that is not a server player, in the given game mode, standing at the origin. */
    public Player makeMockPlayer(GameType mode) {
        return new MockPlayer(getLevel(), info.getOrigin(), mode);
    }

    /**
     * A server player with a connection whose packets go nowhere, on the server's player list and in
     * the level at its spawn point, in creative mode.
     */
    public ServerPlayer makeMockServerPlayerInLevel() {
        ServerLevel level = getLevel();
        MinecraftServer server = level.getServer();
        ServerPlayer player = new ServerPlayer(server, level,
                new GameProfile(UUID.randomUUID(), "test-mock-player"));
        new ServerGamePacketListenerImpl(server, new Connection(), player);
        server.getPlayerList().placeNewPlayer(player);
        level.addNewPlayer(player);
        player.setGameMode(GameType.CREATIVE);
        return player;
    }

    /** The player behind {@link #makeMockPlayer}: its game mode decides creative and spectator. */
    private static final class MockPlayer extends Player {
        private final GameType mode;

        MockPlayer(ServerLevel level, BlockPos pos, GameType mode) {
            super(level, pos, 0.0f, new GameProfile(UUID.randomUUID(), "test-mock-player"));
            this.mode = mode;
        }

        @Override
        public boolean isSpectator() {
            return mode == GameType.SPECTATOR;
        }

        @Override
        public boolean isCreative() {
            return mode == GameType.CREATIVE;
        }
    }
}
