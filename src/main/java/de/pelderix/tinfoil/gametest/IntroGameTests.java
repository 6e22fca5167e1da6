package de.pelderix.tinfoil.gametest;

import com.google.gson.JsonParser;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import de.pelderix.tinfoil.Tinfoil;
import de.pelderix.tinfoil.intro.Anchors;
import de.pelderix.tinfoil.intro.IntroDef;
import de.pelderix.tinfoil.intro.IntroService;
import de.pelderix.tinfoil.intro.Intros;
import de.pelderix.tinfoil.intro.ResolvedIntro;
import de.pelderix.tinfoil.logic.cinematic.Timeline;
import de.pelderix.tinfoil.network.IntroPayloads;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * The intro, server side: resolving anchors into absolute keys, the first-join run and its
 * recovery, the crash site, the Probe and the held gifts.
 */
@GameTestHolder("tinfoil")
@PrefixGameTestTemplate(false)
public final class IntroGameTests {
    /** The empty 32×40×32 room every test here runs in. */
    private static final String ROOM = "empty_32x40x32";

    static IntroDef parse(String json) {
        // getOrThrow throws on an invalid definition, so a bad test fixture fails loudly.
        return IntroDef.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(json)).getOrThrow();
    }

    @GameTest(template = ROOM)
    public static void shippedIntroLoads(GameTestHelper h) {
        IntroDef d = Intros.INSTANCE.get(Tinfoil.id("case01")).orElse(null);
        // assertTrue throws on failure, so d is non-null from here on.
        h.assertTrue(d != null, "tinfoil:case01 not loaded");
        h.assertTrue(d.shots().size() == 8, "case01 should have 8 shots, has " + d.shots().size());
        // Index 4 is the fifth of the eight shots.
        h.assertTrue(d.shots().get(4).anchor().kind() == IntroDef.Anchor.Kind.STRUCTURE,
            "shot 4 orbits a colossus");
        h.succeed();
    }

    @GameTest(template = ROOM)
    public static void anchorsResolveAndMissingOnesFallBack(GameTestHelper h) {
        IntroDef d = parse("""
            { "shots": [
              { "anchor": "world", "keys": [ { "t": 0, "x": 1, "y": 2, "z": 3 }, { "t": 2, "x": 4, "y": 5, "z": 6 } ], "caption": "a" },
              { "anchor": "spawn", "keys": [ { "t": 0, "x": 0, "y": 10, "z": 0 } ], "caption": "b", "events": ["flash"] },
              { "anchor": { "mask": "no_such_mask" }, "keys": [ { "t": 0, "x": 0, "y": 0, "z": 0 } ], "fallback": "skip" },
              { "anchor": { "mask": "no_such_mask" }, "keys": [ { "t": 0, "x": 0, "y": 5, "z": 0 } ], "fallback": "spawn", "caption": "d" }
            ], "end": "spawn" }""");

        // No mask exists in a bare test level, so both mask shots take their fallbacks.
        net.minecraft.server.level.ServerPlayer player = h.makeMockServerPlayerInLevel();
        // The default mock player is in creative.
        player.setGameMode(GameType.SURVIVAL);
        ResolvedIntro r = Anchors.resolveIntro(h.getLevel(), player, Tinfoil.id("test"), d);

        // Four shots are declared and the first mask shot is skipped. Indices therefore shift:
        // index 2 below is the fourth declared shot.
        h.assertTrue(r.shots().size() == 3, "the skipped shot is gone: " + r.shots().size());
        // World keys are absolute, verbatim.
        h.assertTrue(r.shots().get(0).keys().get(1).x() == 4.0, "world keys stay absolute");
        // Spawn keys are relative: the offset rides on top of wherever spawn is.
        Vec3 spawn = Vec3.atBottomCenterOf(h.getLevel().getSharedSpawnPos());
        // Spawn is the bottom centre of the shared spawn block, plus the key's y offset of 10.
        h.assertTrue(Math.abs(r.shots().get(1).keys().get(0).y() - (spawn.y + 10.0)) < 1.0e-6,
            "spawn keys are relative to spawn");
        h.assertTrue("d".equals(r.shots().get(2).caption()),
            "the fallback-to-spawn shot keeps its caption");
        h.assertTrue(r.shots().get(1).events().contains("flash"), "events survive");
        // The first shot's keys run from t = 0 to t = 2, so the timeline is at least two seconds
        // long.
        h.assertTrue(r.timeline().total() >= 2.0, "the timeline plays");
        // The end "spawn" resolves to the same bottom-centre point as the spawn keys.
        h.assertTrue(r.end().distanceTo(spawn) < 1.0e-6, "ends at spawn");
        h.succeed();
    }

    @GameTest(template = ROOM)
    public static void badAnchorsAreRejected(GameTestHelper h) {
        DataResult<IntroDef> bad = IntroDef.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(
            "{ \"shots\": [ { \"anchor\": \"moon\", \"keys\": [] } ] }"));
        // Only known anchor names parse. An unknown one yields an error rather than a default.
        h.assertTrue(bad.error().isPresent(), "an unknown anchor must not parse");
        h.succeed();
    }

    static final ResourceLocation CASE01 = Tinfoil.id("case01");

    /** Capture the payload instead of sending it: no client renders in GameTest. */
    static net.minecraft.server.level.ServerPlayer arrival(GameTestHelper h, java.util.List<IntroPayloads.Play> sent) {
        // This is a static hook, so it stays replaced after the test ends. Every test that goes
        // through here overwrites it with its own list.
        IntroService.send = (target, play) -> sent.add(play);
        net.minecraft.server.level.ServerPlayer p = h.makeMockServerPlayerInLevel();
        // The default mock player is in creative; the whole point is what happens to a survival one.
        p.setGameMode(GameType.SURVIVAL);
        return p;
    }

    /**
     * The server sends the def, puts the player in spectator, and hands them back when the client
     * says it finished — exactly once.
     */
    @GameTest(template = ROOM)
    public static void firstJoinPlaysOnceAndPutsThePlayerBack(GameTestHelper h) {
        java.util.List<IntroPayloads.Play> sent = new java.util.ArrayList<>();
        net.minecraft.server.level.ServerPlayer p = arrival(h, sent);

        h.assertTrue(IntroService.start(p, CASE01, false), "the intro starts");
        h.assertTrue(sent.size() == 1 && !sent.getFirst().intro().shots().isEmpty(), "the client got the shots");
        h.assertTrue(p.gameMode.getGameModeForPlayer() == GameType.SPECTATOR, "spectator during the intro");
        h.assertTrue(IntroService.data(p).active().isPresent(), "marked active, so a crash can be undone");
        // While one run is active, a second start is refused.
        h.assertTrue(!IntroService.start(p, CASE01, false), "not twice at once");

        // The player is now back in survival only through onDone. Without it they would stay in
        // spectator until the watchdog or the next login.
        IntroService.onDone(p, CASE01, false);

        h.assertTrue(p.gameMode.getGameModeForPlayer() == GameType.SURVIVAL, "survival again");
        h.assertTrue(IntroService.data(p).hasSeen(CASE01.toString()), "seen");
        h.assertTrue(IntroService.data(p).active().isEmpty(), "no longer active");
        h.succeed();
    }

    /** The recovery contract: leave mid-cutscene and you are not stuck, and the intro plays again. */
    @GameTest(template = ROOM)
    public static void leavingMidIntroIsUndoneOnTheNextLogin(GameTestHelper h) {
        net.minecraft.server.level.ServerPlayer p = arrival(h, new java.util.ArrayList<>());
        IntroService.start(p, CASE01, false);

        // Logging out alone must not finish the run. The marker survives so the next login can
        // undo it.
        IntroService.onLogout(new net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent(p));

        h.assertTrue(p.gameMode.getGameModeForPlayer() == GameType.SPECTATOR
            && IntroService.data(p).active().isPresent(), "still marked after the logout");

        IntroService.onLogin(new net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent(p));

        h.assertTrue(p.gameMode.getGameModeForPlayer() == GameType.SURVIVAL, "game mode restored on login");
        h.assertTrue(IntroService.data(p).active().isEmpty(), "active cleared");
        // An interrupted intro counts as unseen, so it will start again.
        h.assertTrue(!IntroService.data(p).hasSeen(CASE01.toString()), "not seen: it plays again");
        h.succeed();
    }

    /** A client that never reports back is put back by the watchdog. */
    @GameTest(template = ROOM)
    public static void aClientThatNeverAnswersTimesOut(GameTestHelper h) {
        net.minecraft.server.level.ServerPlayer p = arrival(h, new java.util.ArrayList<>());
        IntroService.start(p, CASE01, false);
        // A million ticks is about 13.9 hours at 20 ticks per second, far past any intro length.
        IntroService.backdate(p, 1_000_000L);

        IntroService.tick(h.getLevel().getServer());

        h.assertTrue(!IntroService.running(p), "no longer running");
        h.assertTrue(p.gameMode.getGameModeForPlayer() == GameType.SURVIVAL, "put back after the timeout");
        h.succeed();
    }

    /**
     * The camera lives on the client, but the server moves the player along the path too, and
     * has to keep doing so after a cut into a later shot.
     */
    @GameTest(template = ROOM)
    public static void theServerFollowsTheCameraAcrossCuts(GameTestHelper h) {
        java.util.List<IntroPayloads.Play> sent = new java.util.ArrayList<>();
        net.minecraft.server.level.ServerPlayer p = arrival(h, sent);
        h.assertTrue(IntroService.start(p, CASE01, false), "the intro starts");

        Timeline timeline = sent.getFirst().intro().timeline();
        // The cut search below needs at least two shots.
        if (timeline.shots().size() < 2) {
            // With a single shot there is no cut to follow.
            h.succeed();
            return;
        }
        // Find the first cut, then look half a second past it, inside the second shot.
        double shot2 = 0.0;
        // Steps of 0.05 s are one tick, so the first time found inside shot 1 lies at most one
        // tick past the cut.
        for (double x = 0.0; x < timeline.total(); x += 0.05) {
            if (timeline.at(x).shot() == 1) {
                shot2 = x;
                break;
            }
        }
        // Backdating by whole ticks and sampling at ticks / 20.0 keeps the server's elapsed time
        // and the expected camera time identical. At 20 ticks per second, a cut found at 3.05 s
        // gives ceil(3.55 × 20) = 71 ticks, and the path is sampled at 3.55 s.
        long ticks = (long) Math.ceil((shot2 + 0.5) * 20.0);

        IntroService.backdate(p, ticks);
        IntroService.tick(h.getLevel().getServer());

        // The shot is recomputed from the backdated time rather than assumed to be shot 1.
        Timeline.At now = timeline.at(ticks / 20.0);
        // The player must be within 2 blocks of this point, since the squared distance is below 4.
        double[] cam = timeline.shots().get(now.shot()).path().sample(now.local());

        // The player should be at the camera.
        h.assertTrue(p.distanceToSqr(cam[0], cam[1], cam[2]) < 4.0,
            "the server put the player at the camera: " + p.position() + " vs " + cam[0] + "," + cam[1] + "," + cam[2]);

        // Ends the run started above, so the player is not left mid-intro.
        IntroService.onDone(p, CASE01, true);
        h.succeed();
    }

    /**
     * The other half of the recovery contract: leaving in the middle of a replay must put the
     * player back where the replay started.
     */
    @GameTest(template = ROOM)
    public static void leavingMidReplayIsUndoneOnTheNextLogin(GameTestHelper h) {
        net.minecraft.server.level.ServerPlayer p = arrival(h, new java.util.ArrayList<>());
        // Taken before the replay starts, so it is the point the replay must return to.
        net.minecraft.core.BlockPos before = p.blockPosition();

        h.assertTrue(IntroService.start(p, CASE01, true), "replay starts");
        IntroService.onLogout(new net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent(p));

        h.assertTrue(IntroService.data(p).active().isPresent(), "a replay is marked active too");

        IntroService.onLogin(new net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent(p));

        h.assertTrue(p.gameMode.getGameModeForPlayer() == GameType.SURVIVAL, "game mode restored");
        // Block distance squared ≤ 2 tolerates being one block off on up to two axes, e.g. (1, 1,
        // 0).
        h.assertTrue(p.blockPosition().distSqr(before) <= 2, "back where the replay started: " + p.blockPosition() + " vs " + before);
        h.assertTrue(IntroService.data(p).active().isEmpty() && IntroService.data(p).returnTo().isEmpty(), "cleared");
        h.succeed();
    }

    @GameTest(template = ROOM)
    public static void aReplayChangesNothing(GameTestHelper h) {
        net.minecraft.server.level.ServerPlayer p = arrival(h, new java.util.ArrayList<>());
        // Exact position rather than block position: a replay must put the player back within 0.01
        // blocks.
        net.minecraft.world.phys.Vec3 before = p.position();

        h.assertTrue(IntroService.start(p, CASE01, true), "replay starts");
        IntroService.onDone(p, CASE01, true);

        h.assertTrue(!IntroService.data(p).hasSeen(CASE01.toString()), "a replay doesn't mark it seen");
        h.assertTrue(p.position().distanceTo(before) < 0.01, "back where they stood");
        h.assertTrue(p.gameMode.getGameModeForPlayer() == GameType.SURVIVAL, "survival again");
        h.succeed();
    }

    /**
     * Everyone may replay the intro; the rest of the admin commands stay OP-only.
     */
    @GameTest(template = ROOM)
    public static void opCommandsStayOpOnly(GameTestHelper h) {
        com.mojang.brigadier.CommandDispatcher<net.minecraft.commands.CommandSourceStack> dispatcher =
            h.getLevel().getServer().getCommands().getDispatcher();
        net.minecraft.commands.CommandSourceStack player =
            h.getLevel().getServer().createCommandSourceStack().withPermission(0);
        net.minecraft.commands.CommandSourceStack op =
            h.getLevel().getServer().createCommandSourceStack().withPermission(2);

        for (String cmd : java.util.List.of(
            "tinfoil scan", "tinfoil diagnose", "tinfoil intro reset @s",
            "tinfoil statue founders", "tinfoil fold list")) {
            // Brigadier drops nodes whose requirement the source fails, so a refused player's
            // parse either reports an error or stops with input left unread. A full parse by the
            // op consumes everything.
            h.assertTrue(!dispatcher.parse(cmd, player).getExceptions().isEmpty()
                    || dispatcher.parse(cmd, player).getReader().canRead(),
                "a player must not reach /" + cmd);
            h.assertTrue(!dispatcher.parse(cmd, op).getReader().canRead(),
                "an op reaches /" + cmd);
        }
        // And the one that isn't OP-only.
        h.assertTrue(!dispatcher.parse("tinfoil intro replay", player).getReader().canRead(),
            "everyone can replay the intro");
        h.succeed();
    }

    /**
     * The crash site looks for the requested biome first, and otherwise settles for a spot near
     * where it started.
     */
    @GameTest(template = ROOM, timeoutTicks = 200)
    public static void theCrashSiteLooksForItsBiomeFirst(GameTestHelper h) {
        net.minecraft.server.level.ServerLevel level = h.getLevel();
        // Near the middle of the 32×32 floor.
        net.minecraft.core.BlockPos from = h.absolutePos(new net.minecraft.core.BlockPos(16, 0, 16));
        // The biome at the start point itself, so a matching spot is sure to exist.
        String here = level.getBiome(from).unwrapKey().orElseThrow().location().toString();

        java.util.Optional<net.minecraft.core.BlockPos> in = de.pelderix.tinfoil.intro.CrashSite.findSpot(level, from, here);
        h.assertTrue(in.isPresent() && level.getBiome(in.get()).is(net.minecraft.resources.ResourceLocation.parse(here)),
            "a spot in " + here + ": " + in);

        // A biome tag that isn't found nearby still leaves the fallback with a spot.
        java.util.Optional<net.minecraft.core.BlockPos> none =
            de.pelderix.tinfoil.intro.CrashSite.findSpot(level, from, "#c:is_desert");
        // Straight-line distance in blocks from the start point.
        h.assertTrue(none.isPresent() && Math.sqrt(none.get().distSqr(from)) < 1100.0,
            "falls back near spawn: " + none);
        h.succeed();
    }

    /**
     * The site is built, the wake-up point is a real place to stand, and both are remembered.
     */
    @GameTest(template = ROOM, timeoutTicks = 100)
    public static void theCrashSiteIsBuiltAndRemembered(GameTestHelper h) {
        net.minecraft.core.BlockPos at = new net.minecraft.core.BlockPos(17, 2, 16);
        net.minecraft.core.BlockPos abs = h.absolutePos(at);

        de.pelderix.tinfoil.intro.ArrivalSite site =
            de.pelderix.tinfoil.intro.ArrivalSite.get(h.getLevel().getServer());
        net.minecraft.core.BlockPos wasPos = site.pos();
        net.minecraft.core.BlockPos wasWake = site.wake();

        net.minecraft.core.BlockPos wake = de.pelderix.tinfoil.intro.CrashSite.build(h.getLevel(), abs, 1L);

        // The check is stored rather than asserted here, because the site must be restored first.
        // A failed assertion throws, would skip set(), and would leave the world's arrival site
        // pointing into this test room.
        boolean saved = abs.equals(site.pos()) && wake.equals(site.wake());
        // Put the site back where the world had it, so the test leaves it untouched.
        site.set(wasPos, wasWake);
        // These positions are relative to the test room, like at, not to abs.
        h.assertBlockPresent(de.pelderix.tinfoil.registry.FamilyBlocks.BLOCKS.get("hangar_alloy").get(), at.offset(0, 1, 0));
        h.assertBlockPresent(net.minecraft.world.level.block.Blocks.CAMPFIRE, at.offset(3, 0, -4));
        h.assertBlockPresent(de.pelderix.tinfoil.registry.DecorBlocks.block("weather_balloon_crate"),
            at.offset(-2, 0, 6));
        h.assertTrue(saved, "the site and the wake-up point are saved");
        // Two blocks of air: room to stand up.
        h.assertTrue(h.getLevel().getBlockState(wake).isAir()
            && h.getLevel().getBlockState(wake.above()).isAir(), "room to stand up");
        h.succeed();
    }

    /**
     * Counts only the main inventory list, not the off-hand. That is why the off-hand is checked
     * separately where it matters.
     */
    static int probes(net.minecraft.server.level.ServerPlayer p) {
        int n = 0;
        for (net.minecraft.world.item.ItemStack s : p.getInventory().items)
            if (s.is(de.pelderix.tinfoil.intro.Probe.ITEM.get())) n += s.getCount();
        return n;
    }

    /** One per arrival: after the intro, and still one after a second intro. */
    @GameTest(template = ROOM)
    public static void everyArrivalGetsExactlyOneProbe(GameTestHelper h) {
        net.minecraft.server.level.ServerPlayer p = arrival(h, new java.util.ArrayList<>());
        IntroService.start(p, CASE01, false);
        IntroService.onDone(p, CASE01, false);
        h.assertTrue(probes(p) == 1, "one probe after the intro, got " + probes(p));

        // After a reset the intro runs again.
        IntroService.reset(p);
        IntroService.start(p, CASE01, false);
        IntroService.onDone(p, CASE01, true);
        // The second run must not hand over another probe on top of the first.
        h.assertTrue(probes(p) == 1, "still one after a second intro, got " + probes(p));
        h.succeed();
    }

    /** With a mural nearby, the Probe points at it. */
    @GameTest(template = ROOM)
    public static void theProbePointsAtTheMuralWhenThatIsTheLead(GameTestHelper h) {
        net.minecraft.server.level.ServerPlayer p = arrival(h, new java.util.ArrayList<>());
        net.minecraft.core.BlockPos wall = h.absolutePos(new net.minecraft.core.BlockPos(16, 2, 4));
        de.pelderix.tinfoil.mystery.Mystery.placeMural(h.getLevel(), wall, net.minecraft.core.Direction.SOUTH);

        java.util.Optional<java.util.Map.Entry<String, net.minecraft.world.phys.Vec3>> lead =
            de.pelderix.tinfoil.intro.Probe.next(p);
        h.assertTrue(lead.isPresent() && lead.get().getKey().equals("mural"), "the mural is the lead here: " + lead);
        h.assertTrue(lead.get().getValue().distanceTo(net.minecraft.world.phys.Vec3.atCenterOf(wall)) < 24.0,
            "and it points at it");
        h.succeed();
    }

    /** /tinfoil probe is free to ask, and gives nothing away you already have. */
    @GameTest(template = ROOM)
    public static void theProbeCommandNeverGivesASecondOne(GameTestHelper h) {
        net.minecraft.server.level.ServerPlayer p = arrival(h, new java.util.ArrayList<>());
        // Permission level 0, like an ordinary player: the probe command needs no op.
        net.minecraft.commands.CommandSourceStack src = p.createCommandSourceStack().withPermission(0);
        net.minecraft.commands.Commands cmds = h.getLevel().getServer().getCommands();

        cmds.performPrefixedCommand(src, "tinfoil probe");
        // The second call must not add another probe.
        cmds.performPrefixedCommand(src, "tinfoil probe");

        h.assertTrue(probes(p) == 1, "one probe, got " + probes(p));
        h.succeed();
    }

    /** The incident report step is done on arrival. */
    @GameTest(template = ROOM)
    public static void arrivingOpensCaseFile01(GameTestHelper h) {
        net.minecraft.server.level.ServerPlayer p = arrival(h, new java.util.ArrayList<>());
        h.assertTrue(!de.pelderix.tinfoil.intro.CaseFile.done(p, "incident_report"), "not before the intro");
        IntroService.start(p, CASE01, false);
        IntroService.onDone(p, CASE01, false);
        h.assertTrue(de.pelderix.tinfoil.intro.CaseFile.done(p, "incident_report"), "incident report after the intro");
        h.succeed();
    }

    /** The static step takes two discoveries — the signal alone is not the step. */
    @GameTest(template = ROOM)
    public static void staticNeedsTheSignalAndTheHat(GameTestHelper h) {
        net.minecraft.server.level.ServerPlayer p = arrival(h, new java.util.ArrayList<>());
        // One award names only the signal, and that alone must not finish the step.
        de.pelderix.tinfoil.intro.CaseFile.award(p, "static", "static");
        h.assertTrue(!de.pelderix.tinfoil.intro.CaseFile.done(p, "static"), "the signal alone isn't enough");
        de.pelderix.tinfoil.intro.CaseFile.award(p, "static", "hat");
        h.assertTrue(de.pelderix.tinfoil.intro.CaseFile.done(p, "static"), "signal + hat");
        h.succeed();
    }

    /**
     * Once a step is done, the Probe stops pointing at it.
     */
    @GameTest(template = ROOM)
    public static void theProbeMovesOnWhenAStepIsDone(GameTestHelper h) {
        net.minecraft.server.level.ServerPlayer p = arrival(h, new java.util.ArrayList<>());
        net.minecraft.core.BlockPos wall = h.absolutePos(new net.minecraft.core.BlockPos(16, 2, 4));
        de.pelderix.tinfoil.mystery.Mystery.placeMural(h.getLevel(), wall, net.minecraft.core.Direction.SOUTH);

        String first = de.pelderix.tinfoil.intro.Probe.next(p).map(java.util.Map.Entry::getKey).orElse("");
        h.assertTrue(first.equals("mural"), "the mural first");

        // Marking the map step done removes the mural as a lead.
        de.pelderix.tinfoil.intro.CaseFile.award(p, "the_map");

        java.util.Optional<java.util.Map.Entry<String, net.minecraft.world.phys.Vec3>> next =
            de.pelderix.tinfoil.intro.Probe.next(p);
        h.assertTrue(next.isEmpty(), "nothing left to point at here once the map is read");
        h.succeed();
    }

    // -----------------------------------------------------------------------------------------
    // Held gifts: a gift can land on a full inventory
    // -----------------------------------------------------------------------------------------

    static void fill(net.minecraft.server.level.ServerPlayer p, boolean offhandToo) {
        // Full stacks of one item fill every main slot, so nothing can merge into them. Armour
        // slots are left alone.
        for (int i = 0; i < p.getInventory().items.size(); i++)
            p.getInventory().items.set(i, new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.COBBLESTONE, 64));
        if (offhandToo) p.setItemInHand(net.minecraft.world.InteractionHand.OFF_HAND,
            new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.TORCH, 64));
    }

    /** Count probes lying on the ground beside the player. */
    static int probesOnTheGround(GameTestHelper h, net.minecraft.server.level.ServerPlayer p) {
        // Sixteen blocks around the player takes in anything tossed from where they stand.
        return h.getLevel().getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class,
            p.getBoundingBox().inflate(16.0),
            e -> e.getItem().is(de.pelderix.tinfoil.intro.Probe.ITEM.get())).size();
    }

    /** The main inventory is full but the off-hand is free: the probe goes there. */
    @GameTest(template = ROOM)
    public static void aFullInventoryGetsTheProbeInTheOffhand(GameTestHelper h) {
        net.minecraft.server.level.ServerPlayer p = arrival(h, new java.util.ArrayList<>());
        fill(p, false);

        IntroService.start(p, CASE01, false);
        IntroService.onDone(p, CASE01, false);

        // The main inventory is full, so only the off-hand can hold it.
        h.assertTrue(p.getOffhandItem().is(de.pelderix.tinfoil.intro.Probe.ITEM.get()), "the probe went into the empty off-hand");
        h.assertTrue(probesOnTheGround(h, p) == 0, "nothing dropped");
        h.succeed();
    }

    /**
     * No room at all: nothing is dropped and nothing is lost — the grant is owed until there is
     * room, and /tinfoil probe will not give a second one meanwhile.
     */
    @GameTest(template = ROOM, timeoutTicks = 200)
    public static void noRoomAtAllOwesTheProbeUntilThereIs(GameTestHelper h) {
        net.minecraft.server.level.ServerPlayer p = arrival(h, new java.util.ArrayList<>());
        fill(p, true);

        IntroService.start(p, CASE01, false);
        IntroService.onDone(p, CASE01, false);

        h.assertTrue(probes(p) == 0 && !p.getOffhandItem().is(de.pelderix.tinfoil.intro.Probe.ITEM.get()),
            "no room: not handed over yet");
        h.assertTrue(probesOnTheGround(h, p) == 0, "and never dropped");
        h.assertTrue(de.pelderix.tinfoil.intro.Probe.owed(p), "owed");

        // /tinfoil probe asks for the instrument, not a second promise.
        net.minecraft.commands.CommandSourceStack src = p.createCommandSourceStack().withPermission(0);
        // With a probe owed, the command must hand out nothing, neither into the inventory nor
        // onto the ground.
        h.getLevel().getServer().getCommands().performPrefixedCommand(src, "tinfoil probe");
        h.assertTrue(probes(p) == 0 && probesOnTheGround(h, p) == 0, "/tinfoil probe doesn't duplicate an owed one");

        // Room appears: the promise is kept on a later delivery tick.
        p.getInventory().items.set(5, net.minecraft.world.item.ItemStack.EMPTY);
        // Delivery is not immediate. The check waits 45 ticks, well inside the 200-tick timeout.
        h.runAfterDelay(45, () -> {
            h.assertTrue(probes(p) == 1, "delivered once there was room, got " + probes(p));
            h.assertTrue(!de.pelderix.tinfoil.intro.Probe.owed(p), "no longer owed");
            h.succeed();
        });
    }

    static int count(net.minecraft.server.level.ServerPlayer p, net.minecraft.world.item.Item item) {
        int n = 0;
        for (net.minecraft.world.item.ItemStack s : p.getInventory().items)
            if (s.is(item)) n += s.getCount();
        return n;
    }

    /** Items of the given kind lying on the ground beside the player. */
    static int onTheGround(GameTestHelper h, net.minecraft.server.level.ServerPlayer p,
                                   net.minecraft.world.item.Item item) {
        return h.getLevel().getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class,
            p.getBoundingBox().inflate(16.0), e -> e.getItem().is(item)).size();
    }

    /** An arriving player moved to a corner of the room. */
    static net.minecraft.server.level.ServerPlayer alone(GameTestHelper h) {
        net.minecraft.server.level.ServerPlayer p = arrival(h, new java.util.ArrayList<>());
        // A fixed spot near one corner of the room. The ground counts look 16 blocks out from
        // here.
        net.minecraft.world.phys.Vec3 at = h.absoluteVec(new net.minecraft.world.phys.Vec3(1.5, 1.0, 1.5));
        p.teleportTo(at.x, at.y, at.z);
        return p;
    }

    /**
     * A full inventory: nothing is ever dropped and nothing is lost — the gift waits for room.
     */
    @GameTest(template = ROOM, timeoutTicks = 200)
    public static void aFirstJoinGiftThatDoesntFitIsHeldUntilThereIsRoom(GameTestHelper h) {
        net.minecraft.world.item.Item book = net.minecraft.world.item.Items.WRITABLE_BOOK;
        net.minecraft.server.level.ServerPlayer p = alone(h);
        fill(p, true);
        de.pelderix.tinfoil.intro.Held.watch(p);

        // What a full inventory does with a gift: it tries to throw it on the ground.
        p.drop(new net.minecraft.world.item.ItemStack(book), false);

        h.assertTrue(onTheGround(h, p, book) == 0, "not dropped");
        h.assertTrue(de.pelderix.tinfoil.intro.Held.of(p).size() == 1, "held");

        // Room appears: delivered on a later sweep, exactly once.
        p.getInventory().items.set(7, net.minecraft.world.item.ItemStack.EMPTY);
        // Same wait as the probe test: 45 ticks for a later sweep, within the 200-tick timeout.
        h.runAfterDelay(45, () -> {
            h.assertTrue(count(p, book) == 1, "delivered once there was room");
            h.assertTrue(de.pelderix.tinfoil.intro.Held.of(p).isEmpty(), "nothing held any more");
            h.succeed();
        });
    }

    /** A drop is only held while the window is open and there is no room. */
    @GameTest(template = ROOM)
    public static void aDropWithRoomOrAfterTheWindowIsLeftAlone(GameTestHelper h) {
        net.minecraft.world.item.Item book = net.minecraft.world.item.Items.KNOWLEDGE_BOOK;
        net.minecraft.server.level.ServerPlayer p = alone(h);

        // Open window + empty inventory: a drop stays a drop.
        de.pelderix.tinfoil.intro.Held.watch(p);
        p.drop(new net.minecraft.world.item.ItemStack(book), false);
        // The inventory is empty, so the drop is not intercepted.
        h.assertTrue(onTheGround(h, p, book) == 1, "a drop with room stays a drop");

        // Full, but the window has closed: a drop stays a drop too.
        fill(p, true);
        // After this, drops are no longer intercepted, even with a full inventory.
        de.pelderix.tinfoil.intro.Held.welcome(p);   // closes the window, owes nothing here
        p.drop(new net.minecraft.world.item.ItemStack(book), false);
        // Two on the ground: the drop from the open window plus this one.
        h.assertTrue(onTheGround(h, p, book) == 2 && de.pelderix.tinfoil.intro.Held.of(p).isEmpty(),
            "after the window nothing is held");
        h.assertTrue(de.pelderix.tinfoil.intro.IntroService.data(p).welcomed(), "welcomed");
        h.succeed();
    }

    /** Starter items go only to players missing them, never as doubles. */
    @GameTest(template = ROOM)
    public static void starterItemsGoToPlayersWhoLackThemOnly(GameTestHelper h) {
        net.neoforged.neoforge.common.ModConfigSpec.ConfigValue<java.util.List<? extends String>> cfg =
            de.pelderix.tinfoil.config.TinfoilConfig.STARTER_ITEMS;
        // A copy, so the config can be restored in finally even if an assertion below throws.
        java.util.List<? extends String> before = java.util.List.copyOf(cfg.get());
        // The unknown id must neither break the grant nor turn into a held item. Only the name tag
        // is expected below.
        cfg.set(java.util.List.of("minecraft:name_tag", "nosuchmod:nothing"));

        try {
            net.minecraft.world.item.Item nameTag = net.minecraft.world.item.Items.NAME_TAG;
            net.minecraft.server.level.ServerPlayer fresh = arrival(h, new java.util.ArrayList<>());
            net.minecraft.server.level.ServerPlayer had = arrival(h, new java.util.ArrayList<>());
            // This player already owns one before the welcome, so a second grant would show as a
            // count of 2.
            had.getInventory().add(new net.minecraft.world.item.ItemStack(nameTag));

            de.pelderix.tinfoil.intro.Held.welcome(fresh);
            de.pelderix.tinfoil.intro.Held.welcome(had);
            de.pelderix.tinfoil.intro.Held.deliver(fresh);
            de.pelderix.tinfoil.intro.Held.deliver(had);

            h.assertTrue(count(fresh, nameTag) == 1, "a player without it gets one");
            h.assertTrue(count(had, nameTag) == 1, "a player who has it gets no second one");

            // A full inventory gets it held: never dropped, never lost.
            net.minecraft.server.level.ServerPlayer full = arrival(h, new java.util.ArrayList<>());
            fill(full, true);
            de.pelderix.tinfoil.intro.Held.welcome(full);
            de.pelderix.tinfoil.intro.Held.deliver(full);
            // Exactly one held entry: the name tag. The unknown id adds nothing.
            h.assertTrue(de.pelderix.tinfoil.intro.Held.of(full).size() == 1
                && onTheGround(h, full, nameTag) == 0, "a full one gets it held");
        } finally {
            cfg.set(before);
        }
        h.succeed();
    }

    /**
     * Regression: setting the player's center to a far chunk in one message made the client unload
     * everything around the old center and load everything around the new one in a single tick.
     *
     * <p>So the server moves the player's view to the <em>new</em> centre first, forgetting
     * every chunk left behind, and only then sends the new centre.</p>
     */
    @GameTest(template = ROOM)
    public static void farIntroMovesForgetChunksBeforeTheCentreMoves(GameTestHelper h) {
        net.minecraft.server.level.ServerPlayer p = h.makeMockServerPlayerInLevel();
        try {
            io.netty.channel.embedded.EmbeddedChannel channel =
                (io.netty.channel.embedded.EmbeddedChannel) p.connection.getConnection().channel();

            // The mock player tracks chunks around where it stands.
            java.util.Set<net.minecraft.world.level.ChunkPos> tracked = new java.util.HashSet<>();
            // Snapshot taken before the jump. These are the chunks that must all be forgotten.
            p.getChunkTrackingView().forEach(tracked::add);
            h.assertTrue(!tracked.isEmpty(), "the mock player tracks chunks");

            // Cleared so that only packets caused by the jump below are inspected.
            channel.outboundMessages().clear();
            // Far enough that none of the client's cached chunks overlap the new view.
            int r = de.pelderix.tinfoil.intro.IntroService.clientCacheRadius(p.server.getPlayerList().getViewDistance());
            double x = p.getX() + (r + 8) * 16;
            // Yaw and pitch are both 0.
            de.pelderix.tinfoil.intro.IntroService.jump(p, h.getLevel(), x, p.getY(), p.getZ(), 0.0f, 0.0f);

            // The server's view of the player moved at once.
            net.minecraft.world.level.ChunkPos to = new net.minecraft.world.level.ChunkPos(
                (int) Math.floor(x) >> 4, (int) Math.floor(p.getZ()) >> 4);
            // The tracking view must already be centred on the target chunk when jump returns.
            h.assertTrue(p.getChunkTrackingView() instanceof net.minecraft.server.level.ChunkTrackingView.Positioned v
                    && v.center().equals(to), "the server moved the player's view at once");

            // …and the client was told to forget the old chunks before the new centre arrived.
            java.util.Set<net.minecraft.world.level.ChunkPos> forgotten = new java.util.HashSet<>();
            boolean centreSent = false;
            // Outbound messages are in send order. Stopping at the centre packet means only
            // forgets sent before the centre moved are counted.
            for (Object m : channel.outboundMessages()) {
                if (m instanceof net.minecraft.network.protocol.game.ClientboundSetChunkCacheCenterPacket) {
                    centreSent = true; break;
                }
                if (m instanceof net.minecraft.network.protocol.game.ClientboundForgetLevelChunkPacket f)
                    forgotten.add(f.pos());
            }
            h.assertTrue(centreSent, "the new centre was sent");
            // Everything that left was forgotten before the centre moved.
            h.assertTrue(forgotten.containsAll(tracked),
                "every chunk left behind was forgotten before the centre moved (" + forgotten.size() + " of "
                    + tracked.size() + ")");
        } finally {
            // Runs in finally so the mock player is removed even when an assertion throws.
            p.server.getPlayerList().remove(p); // one mock player fewer for the next test's login
        }
        h.succeed();
    }
}
