// Stand-in helper (no Minecraft class of this name): reads and writes loot tables, pools, entries, conditions and functions as loot table JSON, and bridges that to a Codec.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;

import net.minecraft.advancements.critereon.ItemPredicate;
import net.minecraft.advancements.critereon.StatePropertiesPredicate;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.loot.entries.AlternativesEntry;
import net.minecraft.world.level.storage.loot.entries.EmptyLootItem;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;
import net.minecraft.world.level.storage.loot.entries.LootPoolSingletonContainer;
import net.minecraft.world.level.storage.loot.functions.ApplyExplosionDecay;
import net.minecraft.world.level.storage.loot.functions.CopyBlockState;
import net.minecraft.world.level.storage.loot.functions.LootItemConditionalFunction;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.functions.SetItemCountFunction;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.predicates.AllOfCondition;
import net.minecraft.world.level.storage.loot.predicates.AnyOfCondition;
import net.minecraft.world.level.storage.loot.predicates.BonusLevelTableCondition;
import net.minecraft.world.level.storage.loot.predicates.ExplosionCondition;
import net.minecraft.world.level.storage.loot.predicates.InvertedLootItemCondition;
import net.minecraft.world.level.storage.loot.predicates.LootItemBlockStatePropertyCondition;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.predicates.MatchTool;
import net.minecraft.world.level.storage.loot.providers.number.BinomialDistributionGenerator;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;
import net.minecraft.world.level.storage.loot.providers.number.UniformGenerator;

public final class LootJson {
    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger("LootJson");

    private LootJson() {
    }

    /** A codec that goes through JSON: encoding writes the JSON then converts it, decoding converts then reads. */
    public static <A> Codec<A> codec(Function<A, JsonElement> write, Function<JsonElement, A> read) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                try {
                    T value = JsonOps.INSTANCE.convertTo(ops, write.apply(input));
                    return ops.mergeToPrimitive(prefix, value);
                } catch (RuntimeException e) {
                    return DataResult.error(() -> String.valueOf(e.getMessage()));
                }
            }

            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                try {
                    JsonElement json = ops.convertTo(JsonOps.INSTANCE, input);
                    return DataResult.success(Pair.of(read.apply(json), input));
                } catch (RuntimeException e) {
                    return DataResult.error(() -> String.valueOf(e.getMessage()));
                }
            }
        };
    }

    // ------------------------------------------------------------------ tables and pools

    static JsonElement writeTable(LootTable table) {
        JsonObject o = new JsonObject();
        ResourceLocation type = LootContextParamSets.getKey(table.paramSet);
        if (type != null && table.paramSet != LootTable.DEFAULT_PARAM_SET) o.addProperty("type", type.toString());
        if (!table.pools.isEmpty()) {
            JsonArray pools = new JsonArray();
            for (LootPool pool : table.pools) pools.add(writePool(pool));
            o.add("pools", pools);
        }
        addFunctions(o, table.functions);
        table.randomSequence.ifPresent(r -> o.addProperty("random_sequence", r.toString()));
        return o;
    }

    static LootTable readTable(JsonElement json) {
        JsonObject o = object(json, "loot table");
        LootContextParamSet set = LootTable.DEFAULT_PARAM_SET;
        if (o.has("type")) {
            set = LootContextParamSets.get(id(o.get("type").getAsString()));
            if (set == null) throw new IllegalArgumentException("Unknown loot table type " + o.get("type"));
        }
        List<LootPool> pools = new ArrayList<>();
        if (o.has("pools")) for (JsonElement p : o.getAsJsonArray("pools")) pools.add(readPool(p));
        Optional<ResourceLocation> sequence = o.has("random_sequence")
                ? Optional.of(id(o.get("random_sequence").getAsString())) : Optional.empty();
        return new LootTable(set, sequence, pools, readFunctions(o));
    }

    static JsonObject writePool(LootPool pool) {
        JsonObject o = new JsonObject();
        o.add("rolls", writeNumber(pool.rolls));
        o.add("bonus_rolls", writeNumber(pool.bonusRolls));
        JsonArray entries = new JsonArray();
        for (LootPoolEntryContainer e : pool.entries) entries.add(writeEntry(e));
        o.add("entries", entries);
        addConditions(o, pool.conditions);
        addFunctions(o, pool.functions);
        return o;
    }

    static LootPool readPool(JsonElement json) {
        JsonObject o = object(json, "loot pool");
        List<LootPoolEntryContainer> entries = new ArrayList<>();
        // Unlike Minecraft, where a pool must give entries and rolls, a missing entries list reads
        // here as empty and missing rolls as one.
        if (o.has("entries")) for (JsonElement e : o.getAsJsonArray("entries")) entries.add(readEntry(e));
        NumberProvider rolls = o.has("rolls") ? readNumber(o.get("rolls")) : ConstantValue.exactly(1.0F);
        NumberProvider bonus = o.has("bonus_rolls") ? readNumber(o.get("bonus_rolls")) : ConstantValue.exactly(0.0F);
        return new LootPool(entries, readConditions(o), readFunctions(o), rolls, bonus);
    }

    // ------------------------------------------------------------------ numbers

    static JsonElement writeNumber(NumberProvider n) {
        if (n instanceof ConstantValue c) return new JsonPrimitive(c.value());
        JsonObject o = new JsonObject();
        if (n instanceof UniformGenerator u) {
            o.addProperty("type", "minecraft:uniform");
            o.add("min", writeNumber(u.min()));
            o.add("max", writeNumber(u.max()));
        } else if (n instanceof BinomialDistributionGenerator b) {
            o.addProperty("type", "minecraft:binomial");
            o.add("n", writeNumber(b.n()));
            o.add("p", writeNumber(b.p()));
        } else {
            throw new IllegalArgumentException("Cannot write number provider " + n);
        }
        return o;
    }

    static NumberProvider readNumber(JsonElement json) {
        if (json.isJsonPrimitive()) return ConstantValue.exactly(json.getAsFloat());
        JsonObject o = object(json, "number provider");
        String type = o.has("type") ? id(o.get("type").getAsString()).toString() : "minecraft:uniform";
        return switch (type) {
            case "minecraft:constant" -> ConstantValue.exactly(o.get("value").getAsFloat());
            case "minecraft:uniform" -> new UniformGenerator(readNumber(o.get("min")), readNumber(o.get("max")));
            case "minecraft:binomial" -> new BinomialDistributionGenerator(readNumber(o.get("n")), readNumber(o.get("p")));
            // Only constant, uniform and binomial providers are read; Minecraft's other number
            // types, such as score or storage, are rejected here rather than evaluated.
            default -> throw new IllegalArgumentException("Unknown number provider type " + type);
        };
    }

    // ------------------------------------------------------------------ entries

    static JsonObject writeEntry(LootPoolEntryContainer entry) {
        JsonObject o = new JsonObject();
        if (entry instanceof LootItem item) {
            o.addProperty("type", "minecraft:item");
            o.addProperty("name", BuiltInRegistries.ITEM.getKey(item.item()).toString());
        } else if (entry instanceof EmptyLootItem) {
            o.addProperty("type", "minecraft:empty");
        } else if (entry instanceof AlternativesEntry alt) {
            o.addProperty("type", "minecraft:alternatives");
            JsonArray children = new JsonArray();
            for (LootPoolEntryContainer c : alt.children()) children.add(writeEntry(c));
            o.add("children", children);
        } else {
            throw new IllegalArgumentException("Cannot write loot entry " + entry);
        }
        if (entry instanceof LootPoolSingletonContainer s) {
            if (s.weight() != LootPoolSingletonContainer.DEFAULT_WEIGHT) o.addProperty("weight", s.weight());
            if (s.quality() != LootPoolSingletonContainer.DEFAULT_QUALITY) o.addProperty("quality", s.quality());
            addFunctions(o, s.functions());
        }
        addConditions(o, entry.getConditions());
        return o;
    }

    static LootPoolEntryContainer readEntry(JsonElement json) {
        JsonObject o = object(json, "loot entry");
        String type = id(o.get("type").getAsString()).toString();
        List<LootItemCondition> conditions = readConditions(o);
        int weight = o.has("weight") ? o.get("weight").getAsInt() : LootPoolSingletonContainer.DEFAULT_WEIGHT;
        int quality = o.has("quality") ? o.get("quality").getAsInt() : LootPoolSingletonContainer.DEFAULT_QUALITY;
        return switch (type) {
            case "minecraft:item" -> new LootItem(item(o.get("name").getAsString()), weight, quality, conditions, readFunctions(o));
            case "minecraft:empty" -> new EmptyLootItem(weight, quality, conditions, readFunctions(o));
            case "minecraft:alternatives" -> {
                List<LootPoolEntryContainer> children = new ArrayList<>();
                if (o.has("children")) for (JsonElement c : o.getAsJsonArray("children")) children.add(readEntry(c));
                yield new AlternativesEntry(children, conditions);
            }
            // Only item, empty and alternatives entries are read; Minecraft's tag, loot_table,
            // group, sequence and dynamic entries are rejected here.
            default -> throw new IllegalArgumentException("Unknown loot entry type " + type);
        };
    }

    // ------------------------------------------------------------------ conditions

    private static void addConditions(JsonObject o, List<LootItemCondition> conditions) {
        if (conditions.isEmpty()) return;
        JsonArray a = new JsonArray();
        for (LootItemCondition c : conditions) a.add(writeCondition(c));
        o.add("conditions", a);
    }

    private static List<LootItemCondition> readConditions(JsonObject o) {
        List<LootItemCondition> out = new ArrayList<>();
        if (o.has("conditions")) for (JsonElement c : o.getAsJsonArray("conditions")) out.add(readCondition(c));
        return out;
    }

    static JsonObject writeCondition(LootItemCondition condition) {
        JsonObject o = new JsonObject();
        if (condition instanceof RawCondition raw) return raw.json().deepCopy();
        if (condition instanceof ExplosionCondition) {
            o.addProperty("condition", "minecraft:survives_explosion");
        } else if (condition instanceof MatchTool m) {
            o.addProperty("condition", "minecraft:match_tool");
            m.predicate().ifPresent(p -> o.add("predicate", ItemPredicate.CODEC.encodeStart(JsonOps.INSTANCE, p).getOrThrow()));
        } else if (condition instanceof LootItemBlockStatePropertyCondition b) {
            o.addProperty("condition", "minecraft:block_state_property");
            o.addProperty("block", BuiltInRegistries.BLOCK.getKey(b.block()).toString());
            b.properties().ifPresent(p -> o.add("properties",
                    StatePropertiesPredicate.CODEC.encodeStart(JsonOps.INSTANCE, p).getOrThrow()));
        } else if (condition instanceof LootItemRandomChanceCondition r) {
            o.addProperty("condition", "minecraft:random_chance");
            o.addProperty("chance", r.probability());
        } else if (condition instanceof InvertedLootItemCondition i) {
            o.addProperty("condition", "minecraft:inverted");
            o.add("term", writeCondition(i.term()));
        } else if (condition instanceof AnyOfCondition any) {
            o.addProperty("condition", "minecraft:any_of");
            o.add("terms", writeConditionList(any.terms()));
        } else if (condition instanceof AllOfCondition all) {
            o.addProperty("condition", "minecraft:all_of");
            o.add("terms", writeConditionList(all.terms()));
        } else if (condition instanceof BonusLevelTableCondition t) {
            o.addProperty("condition", "minecraft:table_bonus");
            o.addProperty("enchantment", t.enchantment().toString());
            JsonArray chances = new JsonArray();
            for (Float f : t.values()) chances.add(f);
            o.add("chances", chances);
        } else {
            throw new IllegalArgumentException("Cannot write loot condition " + condition);
        }
        return o;
    }

    private static JsonArray writeConditionList(List<LootItemCondition> terms) {
        JsonArray a = new JsonArray();
        for (LootItemCondition c : terms) a.add(writeCondition(c));
        return a;
    }

    private static List<LootItemCondition> readConditionList(JsonElement json) {
        List<LootItemCondition> out = new ArrayList<>();
        for (JsonElement c : json.getAsJsonArray()) out.add(readCondition(c));
        return out;
    }

    static LootItemCondition readCondition(JsonElement json) {
        JsonObject o = object(json, "loot condition");
        String type = id(o.get("condition").getAsString()).toString();
        return switch (type) {
            case "minecraft:survives_explosion" -> ExplosionCondition.survivesExplosion().build();
            case "minecraft:match_tool" -> new MatchTool(o.has("predicate")
                    ? Optional.of(ItemPredicate.CODEC.parse(JsonOps.INSTANCE, o.get("predicate")).getOrThrow())
                    : Optional.empty());
            case "minecraft:block_state_property" -> new LootItemBlockStatePropertyCondition(block(o.get("block").getAsString()),
                    o.has("properties")
                            ? Optional.of(StatePropertiesPredicate.CODEC.parse(JsonOps.INSTANCE, o.get("properties")).getOrThrow())
                            : Optional.empty());
            case "minecraft:random_chance" -> new LootItemRandomChanceCondition(o.get("chance").getAsFloat());
            case "minecraft:inverted" -> new InvertedLootItemCondition(readCondition(o.get("term")));
            case "minecraft:any_of", "minecraft:alternative" -> new AnyOfCondition(readConditionList(o.get("terms")));
            case "minecraft:all_of" -> new AllOfCondition(readConditionList(o.get("terms")));
            case "minecraft:table_bonus" -> {
                List<Float> chances = new ArrayList<>();
                for (JsonElement c : o.getAsJsonArray("chances")) chances.add(c.getAsFloat());
                yield new BonusLevelTableCondition(id(o.get("enchantment").getAsString()), chances);
            }
            // Unlike Minecraft, which tests such conditions (entity_properties, killed_by_player
            // and others) and rejects unregistered ids, this stub keeps any other condition as
            // written, so it writes back unchanged but always fails.
            default -> {
                LOGGER.warn("Loot condition {} is not modelled by the stand-in; it never passes", type);
                yield new RawCondition(o.deepCopy());
            }
        };
    }

    /** A condition of a type the stand-in does not model: kept as written, never passing. */
    private record RawCondition(JsonObject json) implements LootItemCondition {
        @Override
        public boolean test(LootContext context) {
            return false;
        }
    }

    // ------------------------------------------------------------------ functions

    private static void addFunctions(JsonObject o, List<LootItemFunction> functions) {
        if (functions.isEmpty()) return;
        JsonArray a = new JsonArray();
        for (LootItemFunction f : functions) a.add(writeFunction(f));
        o.add("functions", a);
    }

    private static List<LootItemFunction> readFunctions(JsonObject o) {
        List<LootItemFunction> out = new ArrayList<>();
        if (o.has("functions")) for (JsonElement f : o.getAsJsonArray("functions")) out.add(readFunction(f));
        return out;
    }

    static JsonObject writeFunction(LootItemFunction function) {
        if (function instanceof RawFunction raw) return raw.json().deepCopy();
        JsonObject o = new JsonObject();
        if (function instanceof SetItemCountFunction s) {
            o.addProperty("function", "minecraft:set_count");
            o.add("count", writeNumber(s.value()));
            o.addProperty("add", s.add());
        } else if (function instanceof CopyBlockState c) {
            o.addProperty("function", "minecraft:copy_state");
            o.addProperty("block", BuiltInRegistries.BLOCK.getKey(c.block()).toString());
            JsonArray props = new JsonArray();
            c.properties().stream().map(Property::getName).sorted().forEach(props::add);
            o.add("properties", props);
        } else if (function instanceof ApplyExplosionDecay) {
            o.addProperty("function", "minecraft:explosion_decay");
        } else {
            throw new IllegalArgumentException("Cannot write loot function " + function);
        }
        if (function instanceof LootItemConditionalFunction c) addConditions(o, c.getConditions());
        return o;
    }

    static LootItemFunction readFunction(JsonElement json) {
        JsonObject o = object(json, "loot function");
        String type = id(o.get("function").getAsString()).toString();
        List<LootItemCondition> conditions = readConditions(o);
        return switch (type) {
            case "minecraft:set_count" -> new SetItemCountFunction(conditions, readNumber(o.get("count")),
                    o.has("add") && o.get("add").getAsBoolean());
            case "minecraft:copy_state" -> {
                Block block = block(o.get("block").getAsString());
                Set<Property<?>> props = new LinkedHashSet<>();
                for (JsonElement p : o.getAsJsonArray("properties")) {
                    Property<?> prop = block.getStateDefinition().getProperty(p.getAsString());
                    if (prop == null) throw new IllegalArgumentException("Block " + block + " has no property " + p);
                    props.add(prop);
                }
                yield new CopyBlockState(conditions, block, props);
            }
            case "minecraft:explosion_decay" -> new ApplyExplosionDecay(conditions);
            // Any other function type, which Minecraft would apply (enchant_randomly, set_damage
            // and others) or reject if unregistered, is kept as written here and returns the stack
            // unchanged.
            default -> {
                LOGGER.warn("Loot function {} is not modelled by the stand-in; stacks pass unchanged", type);
                yield new RawFunction(o.deepCopy());
            }
        };
    }

    /** A function of a type the stand-in does not model: kept as written, leaving stacks as they are. */
    private record RawFunction(JsonObject json) implements LootItemFunction {
        @Override
        public net.minecraft.world.item.ItemStack apply(net.minecraft.world.item.ItemStack stack, LootContext context) {
            return stack;
        }
    }

    // ------------------------------------------------------------------ helpers

    private static JsonObject object(JsonElement json, String what) {
        if (json == null || !json.isJsonObject()) throw new IllegalArgumentException("Expected a " + what + " object, got " + json);
        return json.getAsJsonObject();
    }

    private static ResourceLocation id(String s) {
        ResourceLocation id = ResourceLocation.tryParse(s);
        if (id == null) throw new IllegalArgumentException("Not a valid id: " + s);
        return id;
    }

    private static Item item(String s) {
        return BuiltInRegistries.ITEM.getOptional(id(s))
                .orElseThrow(() -> new IllegalArgumentException("Unknown item " + s));
    }

    private static Block block(String s) {
        return BuiltInRegistries.BLOCK.getOptional(id(s))
                .orElseThrow(() -> new IllegalArgumentException("Unknown block " + s));
    }
}
