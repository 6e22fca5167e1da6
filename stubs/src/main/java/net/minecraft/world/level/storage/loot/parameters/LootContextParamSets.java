// Stand-in for Minecraft's LootContextParamSets: the kinds of loot roll (empty, chest, block) with their parameters, by id.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;

public class LootContextParamSets {
    private static final Map<ResourceLocation, LootContextParamSet> REGISTRY = new LinkedHashMap<>();

    public static final LootContextParamSet EMPTY = register("empty", b -> {});
    /** Every parameter allowed, none required: the set of a table that names none. */
    public static final LootContextParamSet ALL_PARAMS = register("generic",
            b -> b.optional(LootContextParams.THIS_ENTITY).optional(LootContextParams.ORIGIN)
                    .optional(LootContextParams.BLOCK_STATE).optional(LootContextParams.BLOCK_ENTITY)
                    .optional(LootContextParams.TOOL).optional(LootContextParams.EXPLOSION_RADIUS));
    public static final LootContextParamSet CHEST = register("chest",
            b -> b.required(LootContextParams.ORIGIN).optional(LootContextParams.THIS_ENTITY));
    public static final LootContextParamSet BLOCK = register("block",
            b -> b.required(LootContextParams.BLOCK_STATE).required(LootContextParams.ORIGIN)
                    .required(LootContextParams.TOOL).optional(LootContextParams.THIS_ENTITY)
                    .optional(LootContextParams.BLOCK_ENTITY).optional(LootContextParams.EXPLOSION_RADIUS));

    private static LootContextParamSet register(String name, Consumer<LootContextParamSet.Builder> setup) {
        LootContextParamSet.Builder b = LootContextParamSet.builder();
        setup.accept(b);
        LootContextParamSet set = b.build();
        REGISTRY.put(ResourceLocation.withDefaultNamespace(name), set);
        return set;
    }

    /** The set registered under the id, or null. */
    public static LootContextParamSet get(ResourceLocation id) {
        return REGISTRY.get(id);
    }

    /** The id of the set, or null. */
    public static ResourceLocation getKey(LootContextParamSet set) {
        for (Map.Entry<ResourceLocation, LootContextParamSet> e : REGISTRY.entrySet())
            if (e.getValue() == set) return e.getKey();
        return null;
    }
}
