/*
 * Registers the meteor entity type through Services.register, passing a builder lambda for the
 * platform layer to invoke.
 */
package com.lorrovex.gaiaswrath.registry;

import com.lorrovex.gaiaswrath.GaiasWrath;
import com.lorrovex.gaiaswrath.entity.MeteorEntity;
import com.lorrovex.gaiaswrath.platform.Services;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public final class ModEntities {

    /**
     * A one-block cube, tracked by clients within 20 chunks and synced every 2 ticks, immune to
     * fire; the key given to build reuses the "meteor" registration name.
     */
    public static final Supplier<EntityType<MeteorEntity>> METEOR = Services.register(
            Registries.ENTITY_TYPE, "meteor",
            () -> EntityType.Builder.of(MeteorEntity::new, MobCategory.MISC)
                    .sized(1f, 1f)
                    .clientTrackingRange(20)
                    .updateInterval(2)
                    .fireImmune()
                    .build(ResourceKey.create(Registries.ENTITY_TYPE,
                            GaiasWrath.id("meteor"))));

    private ModEntities() {}

    public static void init() {}
}
