// Stand-in for Minecraft's References: the kinds of data the data fixer knows (here item stacks and block entities).
package net.minecraft.util.datafix.fixes;

import com.mojang.datafixers.DSL;

public final class References {
    public static final DSL.TypeReference ITEM_STACK = () -> "item_stack";
    public static final DSL.TypeReference BLOCK_ENTITY = () -> "block_entity";

    private References() {
    }
}
