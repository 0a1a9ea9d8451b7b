// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSources: sources of the vanilla damage types.
package net.minecraft.world.damagesource;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;

/**
 * Each call looks up the registry and builds a new source, unlike Minecraft, which creates the
 * entity-free sources once and reuses them.
 */
public class DamageSources {
    private final RegistryAccess registries;

    public DamageSources(RegistryAccess registries) {
        this.registries = registries;
    }

    private DamageSource source(String id, Entity entity) {
        ResourceKey<DamageType> key = ResourceKey.create(Registries.DAMAGE_TYPE, Identifier.withDefaultNamespace(id));
        return new DamageSource(registries.<DamageType>lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(key), entity);
    }

    public DamageSource generic() {
        return source("generic", null);
    }

    public DamageSource fall() {
        return source("fall", null);
    }

    public DamageSource inFire() {
        return source("in_fire", null);
    }

    public DamageSource freeze() {
        return source("freeze", null);
    }

    public DamageSource lightningBolt() {
        return source("lightning_bolt", null);
    }

    public DamageSource explosion(Entity source) {
        return source("explosion", source);
    }

    public DamageSource fallingBlock(Entity block) {
        return source("falling_block", block);
    }
}
