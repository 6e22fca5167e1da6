// Stand-in for Minecraft's LocationPredicate: matches a place by dimension, biome, structure and fluid.
package net.minecraft.advancements.critereon;

import java.util.Optional;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryCodecs;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.structure.Structure;

/**
 * The game's predicate also has position, light, smoke, block and can-see-sky conditions; they are
 * absent here, and their JSON keys are skipped without error.
 */
public record LocationPredicate(Optional<HolderSet<Biome>> biomes, Optional<HolderSet<Structure>> structures,
                                Optional<ResourceKey<Level>> dimension, Optional<FluidPredicate> fluid) {
    public static final Codec<LocationPredicate> CODEC = RecordCodecBuilder.create(i -> i.group(
            RegistryCodecs.homogeneousList(Registries.BIOME).optionalFieldOf("biomes").forGetter(LocationPredicate::biomes),
            RegistryCodecs.homogeneousList(Registries.STRUCTURE).optionalFieldOf("structures").forGetter(LocationPredicate::structures),
            ResourceKey.codec(Registries.DIMENSION).optionalFieldOf("dimension").forGetter(LocationPredicate::dimension),
            FluidPredicate.CODEC.optionalFieldOf("fluid").forGetter(LocationPredicate::fluid)
    ).apply(i, LocationPredicate::new));

    public boolean matches(ServerLevel level, double x, double y, double z) {
        if (dimension.isPresent() && !dimension.get().equals(level.dimension())) return false;
        BlockPos pos = BlockPos.containing(x, y, z);
        boolean loaded = level.isLoaded(pos);
        if (biomes.isPresent() && (!loaded || !biomes.get().contains(level.getBiome(pos)))) return false;
        if (structures.isPresent()) {
            if (!loaded) return false;
            boolean inside = false;
            for (Holder<Structure> s : structures.get()) {
                // The game's predicate uses getStructureWithPieceAt, which needs pos inside one of
                // the structure's pieces; this asks for a start of each structure at pos instead.
                if (level.structureManager().getStructureAt(pos, s.value()).isValid()) {
                    inside = true;
                    break;
                }
            }
            if (!inside) return false;
        }
        return fluid.isEmpty() || fluid.get().matches(level, pos);
    }

    /** Collects a location predicate. */
    public static class Builder {
        private Optional<FluidPredicate> fluid = Optional.empty();

        public static Builder location() {
            return new Builder();
        }

        public Builder setFluid(FluidPredicate.Builder fluid) {
            this.fluid = Optional.of(fluid.build());
            return this;
        }

        public LocationPredicate build() {
            return new LocationPredicate(Optional.empty(), Optional.empty(), Optional.empty(), fluid);
        }
    }
}
