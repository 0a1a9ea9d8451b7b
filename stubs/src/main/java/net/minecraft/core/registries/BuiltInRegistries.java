// Stand-in for Minecraft's net.minecraft.core.registries.BuiltInRegistries: the static game registries.
package net.minecraft.core.registries;

import java.util.List;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;

public final class BuiltInRegistries {
    public static final MappedRegistry<Block> BLOCK = new MappedRegistry<>(Registries.BLOCK);
    public static final MappedRegistry<Item> ITEM = new MappedRegistry<>(Registries.ITEM);
    public static final MappedRegistry<EntityType<?>> ENTITY_TYPE = new MappedRegistry<>(Registries.ENTITY_TYPE);
    public static final MappedRegistry<SoundEvent> SOUND_EVENT = new MappedRegistry<>(Registries.SOUND_EVENT);
    public static final MappedRegistry<ParticleType<?>> PARTICLE_TYPE = new MappedRegistry<>(Registries.PARTICLE_TYPE);
    public static final MappedRegistry<CreativeModeTab> CREATIVE_MODE_TAB = new MappedRegistry<>(Registries.CREATIVE_MODE_TAB);
    public static final MappedRegistry<Fluid> FLUID = new MappedRegistry<>(Registries.FLUID);
    private static final List<MappedRegistry<?>> ALL = List.of(BLOCK, ITEM, ENTITY_TYPE, SOUND_EVENT, PARTICLE_TYPE,
            CREATIVE_MODE_TAB, FLUID);

    private BuiltInRegistries() {}

    @SuppressWarnings("unchecked")
    public static <T> MappedRegistry<T> byKey(ResourceKey<? extends Registry<T>> key) {
        for (MappedRegistry<?> r : ALL) if (r.key().equals(key)) return (MappedRegistry<T>) r;
        // Only these seven registries exist, so any other key throws here.
        throw new IllegalArgumentException("No built-in registry " + key.identifier());
    }
}
