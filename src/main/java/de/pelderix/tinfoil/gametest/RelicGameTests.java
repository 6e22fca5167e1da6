/*
 * Builds old-format item and container NBT by hand, runs it through RelicContents, the relic cache
 * block and the scan counter inside a live level, and asserts on what comes out. The oldChest
 * fixture is shared by the contents, breaking and codec tests, so changing its slots changes the
 * counts those tests expect. Each test uses the empty template and ends through succeed,
 * succeedWhen or fail.
 */
package de.pelderix.tinfoil.gametest;

import de.pelderix.tinfoil.command.ScanCommands;
import de.pelderix.tinfoil.registry.ModRegistry;
import de.pelderix.tinfoil.relic.RelicArtifactItem;
import de.pelderix.tinfoil.relic.RelicCacheBlockEntity;
import de.pelderix.tinfoil.relic.RelicContents;
import de.pelderix.tinfoil.relic.RelicOrigin;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * In-world checks, because the interesting bits are all live objects: the data fixers,
 * a block entity cracking open on break, entities falling out.
 */
@GameTestHolder("tinfoil")
@PrefixGameTestTemplate(false)
public final class RelicGameTests {

	/**
	 * Every test uses this template; prefixing is switched off, so the name is used as it stands
	 * rather than joined to the class name.
	 */
	private static final String EMPTY = "empty_3x3x3";

	/**
	 * Three slots: 3 diamonds in slot 0, a named sword with 7 damage in slot 1, and 5 of an id the
	 * tests expect to end up as an artifact in slot 2.
	 */
	static RelicOrigin oldChest() {
		ListTag items = new ListTag();
		CompoundTag d = new CompoundTag();
		d.putByte("Slot", (byte) 0);
		d.putString("id", "minecraft:diamond");
		d.putByte("Count", (byte) 3);
		items.add(d);
		// old format throughout: string ids, Damage and display name inside tag
		CompoundTag s = new CompoundTag();
		s.putByte("Slot", (byte) 1);
		s.putString("id", "minecraft:iron_sword");
		s.putByte("Count", (byte) 1);
		CompoundTag tag = new CompoundTag();
		tag.putInt("Damage", 7);
		CompoundTag display = new CompoundTag();
		display.putString("Name", "{\"text\":\"Old Faithful\"}");
		tag.put("display", display);
		s.put("tag", tag);
		items.add(s);
		// gone item: must surface as an artifact, not vanish, not crash
		CompoundTag ghost = new CompoundTag();
		ghost.putByte("Slot", (byte) 2);
		ghost.putString("id", "mythicmetals:adamantite_ingot");
		ghost.putByte("Count", (byte) 5);
		items.add(ghost);

		// The container's own id is repeated inside its tag, as the old block entity format stored
		// it.
		CompoundTag c = new CompoundTag();
		c.put("Items", items);
		c.putString("id", "ironchests:iron_chest");
		return new RelicOrigin("ironchests:iron_chest", "ironchests:iron_chest[facing=north]", c, RelicOrigin.DATA_VERSION_1_20_1);
	}

	@GameTest(template = EMPTY)
	public static void contentsUpgradeOrBecomeArtifacts(GameTestHelper h) {
		// The assertions below index by position, so they rely on the stacks coming back in slot
		// order 0, 1, 2.
		List<ItemStack> stacks = RelicContents.stacks(oldChest(), h.getLevel().registryAccess());
		h.assertTrue(stacks.size() == 3, "3 stacks, got " + stacks.size());
		h.assertTrue(stacks.get(0).is(Items.DIAMOND) && stacks.get(0).getCount() == 3, "3 diamonds");
		h.assertTrue(stacks.get(1).is(Items.IRON_SWORD) && stacks.get(1).getDamageValue() == 7,
				"sword keeps its damage through the data fixers");
		h.assertTrue(stacks.get(1).getHoverName().getString().equals("Old Faithful"),
				"sword keeps its name: " + stacks.get(1).getHoverName().getString());
		ItemStack artifact = stacks.get(2);
		// The origin component is read before the type check; if it is missing, the second
		// assertion fails on the null.
		RelicOrigin o = artifact.get(ModRegistry.RELIC_ORIGIN.get());
		h.assertTrue(artifact.is(ModRegistry.RELIC_ARTIFACT.get()) && artifact.getCount() == 5, "5 artifacts");
		h.assertTrue(o != null && o.id().equals("mythicmetals:adamantite_ingot"), "artifact remembers its origin");
		h.succeed();
	}

	@GameTest(template = EMPTY)
	public static void renamedVanillaIdsUpgrade(GameTestHelper h) {
		// Each pair is an old id and the id it should become after upgrading, for example grass
		// becoming short_grass.
		for (String[] c : new String[][] { { "minecraft:grass", "minecraft:short_grass" },
				{ "minecraft:scute", "minecraft:turtle_scute" } }) {
			CompoundTag old = new CompoundTag();
			old.putString("id", c[0]);
			old.putByte("Count", (byte) 4);
			// A single item tag without a Slot is upgraded here, and the count of 4 must survive
			// the change of id.
			ItemStack st = RelicContents.open(old, RelicOrigin.DATA_VERSION_1_20_1, h.getLevel().registryAccess());
			h.assertTrue(BuiltInRegistries.ITEM
					.getKey(st.getItem()).toString().equals(c[1]) && st.getCount() == 4,
					c[0] + " -> " + st);
		}
		h.succeed();
	}

	@GameTest(template = EMPTY)
	public static void breakingTheCacheReleasesItsContents(GameTestHelper h) {
		BlockPos pos = new BlockPos(1, 1, 1);
		h.setBlock(pos, ModRegistry.RELIC_CACHE.get());
		// If placing the block did not create the expected block entity, the test fails at once
		// instead of breaking an empty block.
		if (!(h.getBlockEntity(pos) instanceof RelicCacheBlockEntity cache))
			h.fail("no relic cache block entity");
		else {
			cache.setOrigin(oldChest());
			// Replacing the cache with air is the break that should spill its origin's contents as
			// item entities.
			h.setBlock(pos, Blocks.AIR);
			// The check is retried on each tick until it passes or the test times out, because the
			// drops may not exist right after the break.
			h.succeedWhen(() -> {
				List<ItemEntity> drops = h.getEntities(EntityType.ITEM,
						pos, 2.0);
				// Three drops means one item entity per fixture slot, with the unknown ingot stack
				// among them as an artifact.
				h.assertTrue(drops.size() == 3, "expected 3 dropped stacks, got " + drops.size());
				h.assertTrue(drops.stream().anyMatch(e -> e.getItem().is(ModRegistry.RELIC_ARTIFACT.get())),
						"an artifact dropped");
			});
		}
	}

	@GameTest(template = EMPTY)
	public static void originSurvivesSaveAndLoad(GameTestHelper h) {
		RelicOrigin o = oldChest();
		// Encode then parse with the same codec; equality has to hold for the nested container tag
		// as well as the ids.
		var tag = RelicOrigin.CODEC.encodeStart(NbtOps.INSTANCE, o).getOrThrow();
		RelicOrigin back = RelicOrigin.CODEC.parse(NbtOps.INSTANCE, tag).getOrThrow();
		h.assertTrue(back.equals(o), "codec round trip");
		h.succeed();
	}

	/** The scan must see what is really in the world, containers included. */
	@GameTest(template = EMPTY)
	public static void scanCountsCachesAndArtifacts(GameTestHelper h) {
		BlockPos cachePos = new BlockPos(0, 1, 0);
		BlockPos chestPos = new BlockPos(2, 1, 0);
		h.setBlock(cachePos, ModRegistry.RELIC_CACHE.get());
		h.setBlock(chestPos, Blocks.CHEST);
		// If the chest has no block entity, nothing is inserted and the artifact assertion below
		// fails.
		if (h.getBlockEntity(chestPos) instanceof ChestBlockEntity chest)
			chest.setItem(0, RelicContents
					.artifact(new RelicOrigin("gone:thing", "", new CompoundTag(), RelicOrigin.DATA_VERSION_1_20_1)));

		// Each position's chunk is counted on its own, and the checks use at least one, so
		// anything else in a shared chunk does not break them.
		var cacheChunk = ScanCommands.countForTest(
				h.getLevel().getChunkAt(h.absolutePos(cachePos)));
		var chestChunk = ScanCommands.countForTest(
				h.getLevel().getChunkAt(h.absolutePos(chestPos)));
		h.assertTrue(cacheChunk.relicCaches() >= 1, "caches " + cacheChunk.relicCaches());
		h.assertTrue(chestChunk.artifactsInContainers() >= 1, "artifacts " + chestChunk.artifactsInContainers());
		h.assertTrue(cacheChunk.blocks() >= 1, "blocks " + cacheChunk.blocks());
		h.succeed();
	}

	/** Artifacts written in the old item format must migrate into the component. */
	@GameTest(template = EMPTY)
	public static void porterWrittenArtifactsMigrate(GameTestHelper h) {
		CompoundTag old = new CompoundTag();
		old.putString("id", "tinfoil:relic_artifact");
		old.putByte("Count", (byte) 2);
		CompoundTag tag = new CompoundTag();
		// The origin is stored under custom tag data in the codec's NBT form, the old way an
		// artifact carried it.
		tag.put("tinfoil_origin",
				RelicOrigin.CODEC.encodeStart(NbtOps.INSTANCE,
						new RelicOrigin("mythicmetals:adamantite_ingot", "",
								new CompoundTag(), RelicOrigin.DATA_VERSION_1_20_1)).getOrThrow());
		old.put("tag", tag);

		ItemStack stack = RelicContents.open(old, RelicOrigin.DATA_VERSION_1_20_1, h.getLevel().registryAccess());
		h.assertTrue(stack.is(ModRegistry.RELIC_ARTIFACT.get()) && stack.getCount() == 2,
				"artifact survives the data fixers: " + stack);
		// The origin has to be readable from custom data before migration.
		RelicOrigin o = RelicArtifactItem.originOf(stack);
		h.assertTrue(o != null && o.id().equals("mythicmetals:adamantite_ingot"),
				"origin read from custom data");
		// Migration changes the stack in place, so the component is checked on the same stack.
		RelicArtifactItem.migrate(stack);
		h.assertTrue(stack.has(ModRegistry.RELIC_ORIGIN.get()), "migrated into the component");
		h.succeed();
	}
}
