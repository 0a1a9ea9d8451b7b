/*
 * Names the mod's damage types as registry keys and turns a key into a DamageSource at runtime;
 * the types themselves come from the damage type registry the server loads, so these constants
 * only identify them.
 */
package com.lorrovex.gaiaswrath.registry;

import com.lorrovex.gaiaswrath.GaiasWrath;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;

public final class ModDamageTypes {

    public static final ResourceKey<net.minecraft.world.damagesource.DamageType> CRUSHED = key("crushed");
    public static final ResourceKey<net.minecraft.world.damagesource.DamageType> TORNADO = key("tornado");
    public static final ResourceKey<net.minecraft.world.damagesource.DamageType> TSUNAMI = key("tsunami");
    public static final ResourceKey<net.minecraft.world.damagesource.DamageType> METEOR = key("meteor");
    public static final ResourceKey<net.minecraft.world.damagesource.DamageType> PYROCLASTIC = key("pyroclastic");
    public static final ResourceKey<net.minecraft.world.damagesource.DamageType> HAIL = key("hail");
    public static final ResourceKey<net.minecraft.world.damagesource.DamageType> SANDBLAST = key("sandblast");
    public static final ResourceKey<net.minecraft.world.damagesource.DamageType> FROSTBITE = key("frostbite");
    public static final ResourceKey<net.minecraft.world.damagesource.DamageType> SHOCKWAVE = key("shockwave");

    /**
     * Each key is GaiasWrath.id(name) in Registries.DAMAGE_TYPE; for example key("hail") yields
     * HAIL, which resolves only if a loaded damage type has that same location.
     */
    private static ResourceKey<net.minecraft.world.damagesource.DamageType> key(String name) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, GaiasWrath.id(name));
    }

    /**
     * Looks the key up in this level's registries on every call; getOrThrow throws if no damage
     * type with that key is loaded, and the source built from the bare holder carries no attacking
     * entity or position.
     */
    public static DamageSource source(ServerLevel level, ResourceKey<net.minecraft.world.damagesource.DamageType> key) {
        return new DamageSource(level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(key));
    }

    private ModDamageTypes() {}
}
