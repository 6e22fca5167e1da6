/*
 * Loads decor.json from the classpath into a Spec per piece, then registers a DecorBlock and block
 * item for each decor row of FamilyTable. The block properties come from the spec: a wood or stone
 * base, its light level, and a weaker, collision-free variant for non-solid pieces. register fills
 * SPECS before the loop so that wooden and later callers can look up specs. BLOCKS keeps table
 * order, and block resolves an id to its registered Block.
 */
package de.pelderix.tinfoil.registry;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.pelderix.tinfoil.Tinfoil;
import de.pelderix.tinfoil.block.DecorBlock;
import de.pelderix.tinfoil.block.Placement;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.neoforge.registries.DeferredBlock;

/**
 * Decor blocks, registered from the decor rows of the family table with their shapes
 * read from decor.json.
 */
public final class DecorBlocks {
    private DecorBlocks() {}

    /** id → block, in family-row order. */
    public static final Map<String, DeferredBlock<DecorBlock>> BLOCKS = new LinkedHashMap<>();

    /** Families treated as wooden when their spec has no material. */
    public static final Set<String> WOODEN = Set.of(
            "agency_desk", "numbers_station_radio", "amphora_rack", "temple_trellis");

    /** Shape and block data for one decor piece, as read from decor.json. */
    public record Spec(int light, List<double[]> boxes, Set<Placement> placement,
            Map<String, List<double[]>> variantBoxes, String material, boolean solid,
            String from, boolean climbable, boolean clutter, boolean storage) {}

    /** Block tag for ground clutter. */
    public static final TagKey<Block> GROUND_CLUTTER =
            TagKey.create(Registries.BLOCK, Tinfoil.id("ground_clutter"));

    /**
     * Each element must be an array of at least six numbers; entries past six are ignored, and a
     * shorter array fails on get.
     */
    static List<double[]> boxes(JsonArray arr) {
        List<double[]> boxes = new ArrayList<>();
        for (JsonElement b : arr) {
            JsonArray a = b.getAsJsonArray();
            boxes.add(new double[]{a.get(0).getAsDouble(), a.get(1).getAsDouble(), a.get(2).getAsDouble(),
                    a.get(3).getAsDouble(), a.get(4).getAsDouble(), a.get(5).getAsDouble()});
        }
        return boxes;
    }

    /** True for wooden decor: the spec's material when set, otherwise membership in WOODEN. */
    public static boolean wooden(String id) {
        // SPECS is empty until register runs, so earlier calls fall back to WOODEN. Once it is
        // filled, a spec for agency_desk with material "stone" gives false, while an empty
        // material falls back to set membership.
        Spec s = SPECS.get(id);
        return s != null && !s.material().isEmpty() ? s.material().equals("wood") : WOODEN.contains(id);
    }

    /** id -> shape data; parsed from decor.json in register(), queryable after. */
    public static final Map<String, Spec> SPECS = new LinkedHashMap<>();

    static Map<String, Spec> specs() {
        // Absolute classpath path; a null stream means the resource is absent, and startup fails
        // with an explanatory message.
        try (InputStream in = DecorBlocks.class.getResourceAsStream("/tinfoil/decor.json")) {
            if (in == null) throw new IllegalStateException("decor.json missing (tools/art/decor-models.mjs writes it)");
            JsonObject pieces = new Gson().fromJson(
                    new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class)
                    .getAsJsonObject("pieces");
            // LinkedHashMap keeps the JSON key order of the pieces.
            Map<String, Spec> out = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : pieces.entrySet()) {
                JsonObject o = e.getValue().getAsJsonObject();
                Map<String, List<double[]>> variants = new LinkedHashMap<>();
                // variant_boxes is optional; without it the spec holds an empty map.
                if (o.has("variant_boxes"))
                    for (Map.Entry<String, JsonElement> v : o.getAsJsonObject("variant_boxes").entrySet())
                        variants.put(v.getKey(), boxes(v.getValue().getAsJsonArray()));
                // light, boxes and placement are required. material and from default to an empty
                // string, solid defaults to true, and climbable, clutter and storage default to
                // false.
                out.put(e.getKey(), new Spec(o.get("light").getAsInt(),
                        boxes(o.getAsJsonArray("boxes")), Placement.parse(o.get("placement")), variants,
                        o.has("material") ? o.get("material").getAsString() : "",
                        !o.has("solid") || o.get("solid").getAsBoolean(),
                        o.has("from") ? o.get("from").getAsString() : "",
                        o.has("climbable") && o.get("climbable").getAsBoolean(),
                        o.has("clutter") && o.get("clutter").getAsBoolean(),
                        o.has("storage") && o.get("storage").getAsBoolean()));
            }
            return out;
        } catch (IOException e) {
            // IOException, for example from closing the stream, is rethrown unchecked so the
            // caller need not declare it.
            throw new IllegalStateException(e);
        }
    }

    /** Registers every decor row from the family table, in table order. */
    public static void register() {
        // Parsed once and copied into SPECS before the loop, so wooden sees the material fields
        // during registration.
        Map<String, Spec> specs = specs();
        SPECS.putAll(specs);
        for (FamilyTable.Row r : FamilyTable.rows()) {
            // Rows not flagged as decor belong to other registries and are skipped here.
            if (!r.decor()) continue;
            Spec spec = specs.get(r.id());
            // Every decor row needs a matching piece in decor.json; a missing one aborts startup
            // rather than registering a shapeless block.
            if (spec == null)
                throw new IllegalStateException("No decor model/shape for " + r.id()
                        + " (add it to tools/art/decor-models.mjs)");
            // Computed now, outside the supplier; the supplier runs later at registry time and
            // captures this value and spec.
            boolean wood = wooden(r.id());
            DeferredBlock<DecorBlock> block = ModRegistry.BLOCKS.register(r.id(),
                    () -> {
                        // Wooden pieces copy oak planks; others copy stone bricks and play the
                        // base-drum note-block instrument.
                        var p = wood
                                ? BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_PLANKS)
                                : BlockBehaviour.Properties.ofFullCopy(Blocks.STONE_BRICKS)
                                        .instrument(NoteBlockInstrument.BASEDRUM);
                        // Destroy time is 2 for wood and 1.5 for stone, with blast resistance 6
                        // for both.
                        p = p.noOcclusion().lightLevel(s -> spec.light())
                                .strength(wood ? 2f : 1.5f, 6f);
                        // The builder below replaces p entirely, so none of the copied base
                        // behaviour or the earlier strength survives for non-solid pieces.
                        if (!spec.solid()) {
                            // Non-solid pieces: no collision, weak, destroyed when pushed.
                            p = BlockBehaviour.Properties.of()
                                    .mapColor(wood
                                            ? Blocks.OAK_PLANKS.defaultMapColor()
                                            : Blocks.STONE_BRICKS.defaultMapColor())
                                    .sound(wood ? SoundType.WOOD : SoundType.STONE)
                                    .noOcclusion()
                                    .noCollission()
                                    .lightLevel(s -> spec.light())
                                    .strength(0.3f)
                                    .pushReaction(PushReaction.DESTROY);
                        }
                        // The storage flag is set on the block after construction.
                        return new DecorBlock(p, spec.boxes(), spec.placement(), spec.variantBoxes()).storage(spec.storage());
                    });
            // The map stores the deferred holder right away, but get() on it works only after the
            // block registry has run.
            BLOCKS.put(r.id(), block);
            // The item is added to the shared creative-tab list in FamilyBlocks.
            FamilyBlocks.ITEMS_IN_TAB.add(ModRegistry.ITEMS.registerSimpleBlockItem(block));
        }
    }

    public static Block block(String id) {
        // An unknown id makes BLOCKS.get return null and throws; a known id is only usable after
        // registration.
        return BLOCKS.get(id).get();
    }
}
