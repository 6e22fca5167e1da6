/*
 * Registers two structure types and two structure piece types in the "tinfoil" namespace through
 * deferred registers. The holders bind only once register(bus) has attached both registers to the
 * mod event bus. Each piece type is a contextless factory that rebuilds a saved piece from its
 * tag.
 */
package de.pelderix.tinfoil.world;

import de.pelderix.tinfoil.falls.LeyFallsPiece;
import de.pelderix.tinfoil.falls.LeyFallsStructure;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers the mod's structure types and structure piece types.
 */
public final class ModWorldgen {
    private ModWorldgen() {}

    public static final DeferredRegister<StructureType<?>> STRUCTURE_TYPES =
            DeferredRegister.create(Registries.STRUCTURE_TYPE, "tinfoil");
    public static final DeferredRegister<StructurePieceType> PIECES =
            DeferredRegister.create(Registries.STRUCTURE_PIECE, "tinfoil");

    /**
     * The outer lambda supplies the registry entry, and the inner one is the StructureType itself,
     * whose only method returns the structure's codec.
     */
    public static final DeferredHolder<StructureType<?>, StructureType<AncientIslandStructure>> ISLAND =
            STRUCTURE_TYPES.register("ancient_island", () -> () -> AncientIslandStructure.CODEC);

    /**
     * When loading, the piece is rebuilt from its saved tag alone, with null passed as its first
     * argument.
     */
    public static final DeferredHolder<StructurePieceType, StructurePieceType> ISLAND_PIECE =
            PIECES.register("ancient_island", () -> (StructurePieceType.ContextlessType) tag -> new AncientIslandPiece(null, tag));

    public static final DeferredHolder<StructureType<?>, StructureType<LeyFallsStructure>> LEY_FALLS =
            STRUCTURE_TYPES.register("ley_falls", () -> () -> LeyFallsStructure.CODEC);

    public static final DeferredHolder<StructurePieceType, StructurePieceType> LEY_FALLS_PIECE =
            PIECES.register("ley_falls", () -> (StructurePieceType.ContextlessType) LeyFallsPiece::new);

    /**
     * Without this call on the mod event bus, none of the holders above ever resolve.
     */
    public static void register(IEventBus bus) {
        STRUCTURE_TYPES.register(bus);
        PIECES.register(bus);
    }
}
