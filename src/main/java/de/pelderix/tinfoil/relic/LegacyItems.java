package de.pelderix.tinfoil.relic;

import com.mojang.serialization.Codec;

import de.pelderix.tinfoil.Tinfoil;
import de.pelderix.tinfoil.registry.ModRegistry;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.chunk.status.ChunkType;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.ChunkDataEvent;

/**
 * Upgrades item stacks that still carry pre-component data in custom_data
 * (or an unopened relic origin) to the current data components: in the
 * player's inventory and ender chest on login, and in block-entity data on
 * chunk load for the chunks listed in the world's mask file. Data that cannot
 * be converted is left as it was and logged once.
 */
public final class LegacyItems {

  private LegacyItems() {}

  // Where old-format items keep their unconverted data.
  static final String CUSTOM_DATA = "minecraft:custom_data";

  /**
   * Upgrades every old-format stack and AE2 key anywhere in a tree of tags.
   * Returns how many were converted.
   */
  public static int upgradeAll(Tag root, HolderLookup.Provider reg) {
    return walk(root, reg, 0);
  }

  static int walk(Tag t, HolderLookup.Provider reg, int depth) {
    if (depth > 32) return 0;
    int n = 0;
    if (t instanceof CompoundTag c) {
      for (String k : java.util.Set.copyOf(c.getAllKeys())) {
        Tag v = c.get(k);
        // a bare AE2 key in the old shape; its count "#" is carried over
        if (v instanceof CompoundTag keyTag && isOldKey(keyTag)) {
          CompoundTag up = oldKey(keyTag, reg);
          if (up != null) { c.put(k, up); n++; }
          continue;
        }
        // an old-format stack hides anywhere — in a slot, inside another
        // stack, wherever the pack put it
        if (v instanceof CompoundTag stackTag && isStack(stackTag)) {
          CompoundTag up = upgrade(stackTag, reg);
          if (up != null) {
            c.put(k, up); n++;
          } else {
            n += walk(componentsOf(stackTag), reg, depth + 1);
          }
          continue;
        }
        if (v != null) n += walk(v, reg, depth + 1);
      }
    } else if (t instanceof ListTag l) {
      for (int i = 0; i < l.size(); i++) {
        Tag v = l.get(i);
        if (v instanceof CompoundTag keyTag && isOldKey(keyTag)) {
          CompoundTag up = oldKey(keyTag, reg);
          if (up != null) { l.set(i, up); n++; }
        } else if (v instanceof CompoundTag stackTag && isStack(stackTag)) {
          CompoundTag up = upgrade(stackTag, reg);
          if (up != null) { l.set(i, up); n++; }
          else n += walk(componentsOf(stackTag), reg, depth + 1);
        } else {
          n += walk(v, reg, depth + 1);
        }
      }
    }
    return n;
  }

  // Old key shape has #c and id; the new one has #t.
  static boolean isOldKey(CompoundTag c) {
    return c.contains("#c", Tag.TAG_STRING) && c.contains("id", Tag.TAG_STRING) && !c.contains("#t");
  }

  static CompoundTag oldKey(CompoundTag old, HolderLookup.Provider reg) {
    try {
      CompoundTag k = aeKey(old, reg);
      // the count was stored next to the key as "#"; carry it over
      if (old.contains("#")) k.put("#", old.get("#").copy());
      // prove the result decodes the way AE2 will read it
      CompoundTag probe = k.copy();
      if (!probe.contains("#")) probe.putLong("#", 1);
      net.minecraft.nbt.ListTag one = new net.minecraft.nbt.ListTag();
      one.add(probe);
      if (valid("ae2:storage_cell_inv", one,
          reg.createSerializationContext(net.minecraft.nbt.NbtOps.INSTANCE))) return k;
      note("AE key " + old.getString("id"), "AE2's codec refused it");
    } catch (RuntimeException e) {
      note("AE key " + old.getString("id"), e.getMessage() == null ? e.toString() : e.getMessage());
    }
    return null;
  }

  static Tag componentsOf(CompoundTag stack) {
    return stack.contains("components", Tag.TAG_COMPOUND) ? stack.getCompound("components") : new CompoundTag();
  }

  static boolean isStack(CompoundTag c) {
    return c.contains("id", Tag.TAG_STRING) && c.contains("count", Tag.TAG_ANY_NUMERIC);
  }

  /**
   * @return an upgraded copy of the stack, or null if it is already modern or
   *         nothing could be made of it.
   */
  public static CompoundTag upgrade(CompoundTag stack, HolderLookup.Provider reg) {
    CompoundTag comps = stack.getCompound("components");
    try {
      // an unopened relic: its stored contents become the stack
      if (comps.contains("tinfoil:relic_origin", Tag.TAG_COMPOUND)) {
        var origin = RelicOrigin.CODEC.parse(net.minecraft.nbt.NbtOps.INSTANCE,
            comps.get("tinfoil:relic_origin")).result().orElse(null);
        if (origin == null || !origin.state().isEmpty()) return null;
        // archives already known to be missing are not looked up again
        if (GONE.contains(origin.id())) return null;
        ItemStack opened = RelicContents.open(origin.data(), origin.dataVersion(), reg);
        if (opened.isEmpty() || opened.is(ModRegistry.RELIC_ARTIFACT.get())) {
          // nothing usable came out; remember the archive if it no longer exists
          if (!RelicContents.exists(origin.id())) GONE.add(origin.id());
          return null;
        }
        CompoundTag out = (CompoundTag) opened.save(reg);
        // the old stack's own fields next to id, count and components are
        // the item's, not the contents'; put them back over the fresh
        // serialization
        for (String k : stack.getAllKeys())
          if (!k.equals("id") && !k.equals("count") && !k.equals("components"))
            out.put(k, stack.get(k).copy());
        return out;
      }
      if (!comps.contains(CUSTOM_DATA, Tag.TAG_COMPOUND)) return null; // not an old item
      CompoundTag out = stack.copy();
      return convert(out, reg) ? out : null;
    } catch (RuntimeException e) {
      note("upgrade " + stack.getString("id"), e.toString());
      return null;
    }
  }

  // relic archives found missing, so each is checked only once
  static final java.util.Set<String> GONE = java.util.concurrent.ConcurrentHashMap.newKeySet();

  /**
   * @return true when the stack carried old-format data the porter knows and
   *         the codecs accepted. The conversion is all-or-nothing: a stack
   *         with a refused part stays exactly as it was.
   */
  public static boolean convert(CompoundTag stack, HolderLookup.Provider reg) {
    CompoundTag comps = stack.getCompound("components");
    CompoundTag data = comps.getCompound(CUSTOM_DATA).copy();
    if (data.isEmpty()) return false;
    String id = stack.getString("id");

    Map<String, Tag> made = new LinkedHashMap<>();
    Set<String> used = new HashSet<>();
    try {
      legacy(id, data, made, used, reg);
    } catch (RuntimeException r) {
      // unusable pieces (a removed fluid, a missing item) decline the stack
      // whole: converting half of it would walk away from that data for good
      note(id, r.getMessage() == null ? r.toString() : r.getMessage());
      return false;
    }
    if (made.isEmpty()) return false; // nothing recognized → nothing changed

    // prove every result decodes exactly as the mod will read it
    var ops = reg.createSerializationContext(net.minecraft.nbt.NbtOps.INSTANCE);
    for (var e : made.entrySet())
      if (!valid(e.getKey(), e.getValue(), ops)) {
        note(id, "codec refused " + e.getKey());
        return false;
      }
    made.forEach(comps::put);
    for (String k : used) data.remove(k);
    if (data.isEmpty()) comps.remove(CUSTOM_DATA); else comps.put(CUSTOM_DATA, data);
    stack.put("components", comps);
    return true;
  }

  // why one key or stack is not convertible; refusing one key declines the
  // whole stack, so its description names what was lost
  static final class Refused extends RuntimeException {
    Refused(String why) { super(why, null, false, false); }
  }

  /**
   * Maps the known old custom_data layouts onto modern components. Converted
   * fields are added to used; anything unrecognized stays in custom_data.
   */
  static void legacy(String id, CompoundTag d, Map<String, Tag> made, Set<String> used, HolderLookup.Provider reg) {
    // AE2 storage cells: keys + amounts → cell inventory. Keys that cannot be
    // converted stay behind in custom_data with their amounts.
    if (d.contains("keys", Tag.TAG_LIST) && d.contains("amts")) {
      net.minecraft.nbt.ListTag keys = d.getList("keys", Tag.TAG_COMPOUND);
      long[] amts = d.get("amts") instanceof net.minecraft.nbt.LongArrayTag la
          ? la.getAsLongArray() : new long[0];
      net.minecraft.nbt.ListTag inv = new net.minecraft.nbt.ListTag();
      net.minecraft.nbt.ListTag keptKeys = new net.minecraft.nbt.ListTag();
      java.util.List<Long> keptAmts = new java.util.ArrayList<>();
      for (int i = 0; i < keys.size() && i < amts.length; i++) {
        if (amts[i] <= 0) continue; // nothing stored
        CompoundTag k;
        try {
          k = aeKey(keys.getCompound(i), reg);
        } catch (Refused r) {
          note(id, r.getMessage() + " (kept aside, the rest converted)");
          keptKeys.add(keys.getCompound(i).copy());
          keptAmts.add(amts[i]);
          continue;
        }
        k.putLong("#", amts[i]); // the count rides along in the key
        inv.add(k);
      }
      if (!inv.isEmpty()) made.put("ae2:storage_cell_inv", inv);
      used.add("ic");
      if (keptKeys.isEmpty()) {
        used.add("keys"); used.add("amts");
      } else { // keep only what did not convert
        d.put("keys", keptKeys);
        d.putLongArray("amts", keptAmts.stream().mapToLong(Long::longValue).toArray());
      }
    }

    // megacells bulk cell: the stored key, its unit count and unit factor
    if (d.contains("key", Tag.TAG_COMPOUND) && d.contains("smallestUnitCount")) {
      made.put("megacells:bulk_item", aeKey(d.getCompound("key"), reg));
      made.put("megacells:bulk_unit_count", StringTag.valueOf(bigNumber(d.get("smallestUnitCount"))));
      if (d.contains("unitFactor"))
        made.put("megacells:bulk_unit_factor", StringTag.valueOf(bigNumber(d.get("unitFactor"))));
      used.add("key"); used.add("smallestUnitCount"); used.add("unitFactor");
    }

    // cell config inventory
    if (d.contains("list", Tag.TAG_LIST) && (id.startsWith("ae2:")
        || id.startsWith("megacells:") || id.startsWith("extendedae:"))) {
      made.put("ae2:storage_cell_config_inv", genericList(d.getList("list", Tag.TAG_COMPOUND), reg));
      used.add("list");
    }

    // stored AE energy
    if (d.contains("internalCurrentPower", Tag.TAG_ANY_NUMERIC) && id.startsWith("ae2:")) {
      made.put("ae2:stored_energy", DoubleTag.valueOf(d.getDouble("internalCurrentPower")));
      used.add("internalCurrentPower");
    }

    // facade: the item it shows, after id remapping; a missing one refuses
    if (id.equals("ae2:facade") && d.contains("item", Tag.TAG_STRING)) {
      String item = RelicContents.itemIdRemap.apply(d.getString("item"));
      ResourceLocation rl = ResourceLocation.tryParse(item);
      if (rl == null || !BuiltInRegistries.ITEM.containsKey(rl))
        throw new Refused("facade of a missing block " + item);
      made.put("ae2:facade_item", StringTag.valueOf(rl.toString()));
      used.add("item");
    }

    // encoded patterns: crafting (inputs + one result) and processing
    // (sparse inputs and outputs), each stack in the old item format
    if (id.equals("ae2:crafting_pattern") && d.contains("in", Tag.TAG_LIST) && d.contains("out", Tag.TAG_COMPOUND)) {
      CompoundTag p = new CompoundTag();
      net.minecraft.nbt.ListTag in = new net.minecraft.nbt.ListTag();
      for (Tag t : d.getList("in", Tag.TAG_COMPOUND)) in.add(oldStack((CompoundTag) t, reg, true));
      p.put("inputs", in);
      p.put("result", oldStack(d.getCompound("out"), reg, false));
      p.putString("recipeId", d.getString("recipe"));
      p.putBoolean("canSubstitute", d.getBoolean("substitute"));
      p.putBoolean("canSubstituteFluids", d.getBoolean("substituteFluids"));
      made.put("ae2:encoded_crafting_pattern", p);
      used.add("in"); used.add("out"); used.add("recipe");
      used.add("substitute"); used.add("substituteFluids");
    }
    if (id.equals("ae2:processing_pattern") && d.contains("in", Tag.TAG_LIST) && d.contains("out", Tag.TAG_LIST)) {
      CompoundTag p = new CompoundTag();
      p.put("sparseInputs", genericList(d.getList("in", Tag.TAG_COMPOUND), reg));
      p.put("sparseOutputs", genericList(d.getList("out", Tag.TAG_COMPOUND), reg));
      made.put("ae2:encoded_processing_pattern", p);
      used.add("in"); used.add("out");
    }

    // Create attribute filter: the int mode becomes its name, and each
    // attribute is converted; an unknown attribute declines the filter whole
    if (id.equals("create:attribute_filter") && d.contains("MatchedAttributes", Tag.TAG_LIST)) {
      String[] modes = {"whitelist_disj", "whitelist_conj", "blacklist"};
      made.put("create:attribute_filter_whitelist_mode", StringTag.valueOf(
          modes[Math.max(0, Math.min(2, d.getInt("WhitelistMode")))]));
      net.minecraft.nbt.ListTag out = new net.minecraft.nbt.ListTag();
      for (Tag t : d.getList("MatchedAttributes", Tag.TAG_COMPOUND)) out.add(createAttribute((CompoundTag) t));
      made.put("create:attribute_filter_matched_attributes", out);
      used.add("WhitelistMode"); used.add("MatchedAttributes");
    }

    // Create filter: slot + item for each stored entry, plus its flags
    if (id.equals("create:filter") && d.contains("Items", Tag.TAG_COMPOUND)) {
      net.minecraft.nbt.ListTag slots = new net.minecraft.nbt.ListTag();
      for (Tag t : d.getCompound("Items").getList("Items", Tag.TAG_COMPOUND)) {
        CompoundTag old = (CompoundTag) t;
        CompoundTag e = new CompoundTag();
        e.putInt("slot", old.getInt("Slot"));
        e.put("item", oldStack(old, reg, false));
        slots.add(e);
      }
      made.put("create:filter_items", slots);
      made.put("create:filter_items_respect_nbt", ByteTag.valueOf(d.getBoolean("RespectNBT")));
      made.put("create:filter_items_blacklist", ByteTag.valueOf(d.getBoolean("Blacklist")));
      used.add("Items"); used.add("RespectNBT"); used.add("Blacklist");
    }
  }

  // unit counts come either as a number tag or as a string of digits
  static String bigNumber(Tag t) {
    if (t instanceof NumericTag n) return Long.toString(n.getAsLong());
    String v = t.getAsString().trim();
    // anything else refuses the whole stack
    if (!v.matches("-?[0-9]+")) throw new Refused("not a number: " + v);
    return v;
  }

  // an AE2 key in the new shape: an item with its components, or a fluid
  static CompoundTag aeKey(CompoundTag old, HolderLookup.Provider reg) {
    String type = old.getString("#c");
    CompoundTag k = new CompoundTag();
    if (type.equals("ae2:i")) {
      CompoundTag st = old.copy();
      st.remove("#c"); st.remove("#"); st.putByte("Count", (byte) 1);
      ItemStack item = RelicContents.open(st, RelicOrigin.DATA_VERSION_1_20_1, reg);
      CompoundTag saved = (CompoundTag) item.save(reg);
      k.putString("#t", "ae2:i");
      k.putString("id", saved.getString("id"));
      if (saved.contains("components")) k.put("components", saved.get("components"));
      return k;
    }
    if (type.equals("ae2:f")) {
      ResourceLocation rl = ResourceLocation.tryParse(old.getString("id"));
      if (rl == null || !BuiltInRegistries.FLUID.containsKey(rl))
        throw new Refused("unknown fluid " + old.getString("id"));
      // fluid data is not converted
      if (old.contains("tag")) throw new Refused("fluid with data " + rl);
      k.putString("#t", "ae2:f");
      k.putString("id", rl.toString());
      return k;
    }
    // other key types are not converted
    throw new Refused("key type " + type);
  }

  // a generic key list (config inventory, pattern slots): key + count per
  // slot; a missing count becomes 0 and a slot without a key stays empty
  static net.minecraft.nbt.ListTag genericList(net.minecraft.nbt.ListTag old, HolderLookup.Provider reg) {
    net.minecraft.nbt.ListTag out = new net.minecraft.nbt.ListTag();
    for (Tag t : old) {
      CompoundTag c = (CompoundTag) t;
      if (!c.contains("#c")) { out.add(new CompoundTag()); continue; } // empty slot
      CompoundTag k = aeKey(c, reg);
      k.putLong("#", c.contains("#") ? c.getLong("#") : 0);
      out.add(k);
    }
    return out;
  }

  // an old-format item wrapper as an ItemStack.CODEC value; an empty slot is
  // allowed only where it is optional
  static Tag oldStack(CompoundTag old, HolderLookup.Provider reg, boolean optional) {
    if (!old.contains("id", Tag.TAG_STRING) || old.getString("id").equals("minecraft:air")
        || old.getString("id").isEmpty()) {
      if (optional) return new CompoundTag();
      throw new Refused("pattern without a result");
    }
    CompoundTag st = old.copy();
    st.remove("Slot");
    ItemStack item = RelicContents.open(st, RelicOrigin.DATA_VERSION_1_20_1, reg);
    if (item.isEmpty()) {
      if (optional) return new CompoundTag();
      throw new Refused("empty result");
    }
    return item.save(reg); // {id, count, components} — the codec form
  }

  // Create attribute: either one standard trait by name, or an item tag
  // given as space and path, renamed where the new name is known
  static CompoundTag createAttribute(CompoundTag old) {
    CompoundTag attr = new CompoundTag();
    if (old.contains("standard_trait", Tag.TAG_COMPOUND)) {
      java.util.Set<String> keys = old.getCompound("standard_trait").getAllKeys();
      if (keys.size() != 1) throw new Refused("trait " + keys);
      attr.putString("type", "create:" + keys.iterator().next().toLowerCase(java.util.Locale.ROOT));
      attr.put("value", new CompoundTag());
    } else if (old.contains("in_tag", Tag.TAG_COMPOUND)) {
      CompoundTag t = old.getCompound("in_tag");
      String tag = t.getString("space") + ":" + t.getString("path");
      attr.putString("type", "create:in_tag");
      attr.putString("value", TAG_RENAMES.getOrDefault(tag, tag));
    } else {
      throw new Refused("attribute " + old.getAllKeys());
    }
    CompoundTag entry = new CompoundTag();
    entry.put("attribute", attr);
    entry.putBoolean("inverted", old.getBoolean("Inverted"));
    return entry;
  }

  // old tag names and their current common-tag names
  static final Map<String, String> TAG_RENAMES = Map.of(
      "c:wood_sticks", "c:rods/wooden",
      "c:stone", "c:stones",
      "c:iron_ingots", "c:ingots/iron",
      "c:gold_ingots", "c:ingots/gold",
      "c:copper_ingots", "c:ingots/copper");

  // decodability through the component's real codec: it must read the data
  // and write it back
  static boolean valid(String component, Tag nbt, RegistryOps<Tag> ops) {
    ResourceLocation rl = ResourceLocation.tryParse(component);
    DataComponentType<?> type = rl == null ? null : BuiltInRegistries.DATA_COMPONENT_TYPE.get(rl);
    if (type == null || type.codec() == null) return false;
    Codec codec = type.codec();
    var read = codec.parse(ops, nbt);
    if (read.error().isPresent()) return false;
    var back = codec.encodeStart(ops, read.getOrThrow());
    if (back.error().isPresent()) return false;
    // a codec may silently drop entries it won't accept; the round trip then
    // decodes, but it is not the original. Dropped entries take their ids
    // with them, so comparing the id counts catches that.
    return ids(nbt) == ids((Tag) back.getOrThrow());
  }

  // counts the string "id" entries in a tree
  static int ids(Tag t) {
    if (t instanceof CompoundTag c) {
      int n = c.contains("id", Tag.TAG_STRING) ? 1 : 0;
      for (String k : c.getAllKeys()) if (!k.equals("id")) n += ids(c.get(k));
      return n;
    }
    if (t instanceof net.minecraft.nbt.ListTag l) {
      int n = 0;
      for (Tag v : l) n += ids(v);
      return n;
    }
    return 0;
  }

  static final java.util.Set<String> logged = java.util.concurrent.ConcurrentHashMap.newKeySet();

  static void note(String what, String why) {
    if (logged.add(what + "|" + why))
      Tinfoil.LOGGER.warn("Legacy item data left as it was ({}): {}", what, why);
  }

  // ---------------------------------------------------------------- events

  public static void onChunkLoad(ChunkDataEvent.Load e) {
    if (!(e.getLevel() instanceof ServerLevel level)) return;
    if (e.getType() != ChunkType.LEVELCHUNK) return; // only full chunks
    // only chunks listed in the mask are scanned
    if (!ported(level).contains(e.getChunk().getPos().toLong())) return;
    var bes = e.getData().getList("block_entities", Tag.TAG_COMPOUND);
    if (bes.isEmpty()) return;
    int n = upgradeAll(bes, level.registryAccess());
    if (n > 0) {
      e.getChunk().setUnsaved(true);
      Tinfoil.LOGGER.info("Legacy items: {} stacks upgraded in chunk {}",
          n, e.getChunk().getPos());
    }
  }

  /**
   * The chunks to scan per dimension, read once from
   * tinfoil/masks/&lt;dimension&gt;.json in the world folder and cached. Without
   * a mask file no chunk of that dimension is scanned.
   */
  static final java.util.Map<String, java.util.Set<Long>> MASKS =
      new java.util.concurrent.ConcurrentHashMap<>();

  static java.util.Set<Long> ported(ServerLevel level) {
    var f = level.getServer().getWorldPath(net.minecraft.world.level.storage.LevelResource.ROOT)
        .resolve("tinfoil/masks/" + level.dimension().location().toString()
            .replace(":", "__").replace("/", "_") + ".json");
    return MASKS.computeIfAbsent(f.toAbsolutePath().toString(), k -> {
      var out = new java.util.HashSet<Long>();
      if (!java.nio.file.Files.isRegularFile(f)) return out;
      try {
        for (var c : new com.google.gson.Gson().fromJson(java.nio.file.Files.readString(f),
            com.google.gson.JsonObject.class).getAsJsonArray("chunks"))
          out.add(net.minecraft.world.level.ChunkPos.asLong(
              c.getAsJsonArray().get(0).getAsInt(), c.getAsJsonArray().get(1).getAsInt()));
      } catch (java.io.IOException | RuntimeException ex) {
        Tinfoil.LOGGER.warn("Legacy items: couldn't read the mask {}: {}", f, ex.toString());
      }
      return java.util.Set.copyOf(out);
    });
  }

  public static void onLogin(PlayerEvent.PlayerLoggedInEvent e) {
    if (!(e.getEntity() instanceof ServerPlayer p)) return;
    int n = upgradeContainer(p.getInventory(), p.registryAccess())
        + upgradeContainer(p.getEnderChestInventory(), p.registryAccess());
    if (n > 0)
      Tinfoil.LOGGER.info("Legacy items: {} stacks upgraded for {}",
          n, p.getGameProfile().getName());
  }

  static int upgradeContainer(Container c, HolderLookup.Provider reg) {
    int n = 0;
    // only stacks with custom data or a relic origin can need an upgrade
    for (int i = 0; i < c.getContainerSize(); i++) {
      ItemStack st = c.getItem(i);
      if (st.isEmpty()) continue;
      if (!st.has(DataComponents.CUSTOM_DATA)
          && !st.has(ModRegistry.RELIC_ORIGIN.get())) continue;
      CompoundTag up = upgrade((CompoundTag) st.save(reg), reg);
      if (up == null) continue;
      var parsed = ItemStack.parse(reg, up);
      if (parsed.isPresent() && !parsed.get().isEmpty()) {
        c.setItem(i, parsed.get());
        n++;
      }
    }
    return n;
  }
}
