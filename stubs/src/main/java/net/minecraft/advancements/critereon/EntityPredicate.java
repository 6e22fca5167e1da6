// Stand-in for Minecraft's EntityPredicate: here only the entity's location condition ({"location": {...}}).
package net.minecraft.advancements.critereon;

import java.util.Optional;

import com.mojang.serialization.Codec;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

/**
 * The game's other keys, such as type, are skipped here without error.
 */
public record EntityPredicate(Optional<LocationPredicate> location) {
    public static final Codec<EntityPredicate> CODEC = LocationPredicate.CODEC.optionalFieldOf("location")
            .xmap(EntityPredicate::new, EntityPredicate::location).codec();

    public boolean matches(ServerLevel level, Entity entity) {
        return location.isEmpty() || location.get().matches(level, entity.getX(), entity.getY(), entity.getZ());
    }
}
