// Stand-in for DataFixerUpper's Type: the data-fixer schema type of some data; only named here (block entity types get null).
package com.mojang.datafixers.types;

public abstract class Type<A> {
    protected Type() {
    }
}
