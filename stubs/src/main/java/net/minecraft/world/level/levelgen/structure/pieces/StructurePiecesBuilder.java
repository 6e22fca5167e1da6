// Stand-in for Minecraft's StructurePiecesBuilder: collects the pieces a structure's generation stub makes.
package net.minecraft.world.level.levelgen.structure.pieces;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.levelgen.structure.StructurePiece;

public class StructurePiecesBuilder {
    private final List<StructurePiece> pieces = new ArrayList<>();

    public void addPiece(StructurePiece piece) {
        pieces.add(piece);
    }

    /** The pieces added so far. */
    public List<StructurePiece> build() {
        return List.copyOf(pieces);
    }
}
