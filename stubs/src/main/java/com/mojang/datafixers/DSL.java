// Stand-in for DataFixerUpper's DSL: here only its TypeReference, the name of a kind of data a fixer upgrades.
package com.mojang.datafixers;

public interface DSL {
    /** Names a kind of data (item stack, block entity...) for DataFixer.update. */
    interface TypeReference {
        String typeName();
    }
}
