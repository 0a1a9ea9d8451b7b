/*
 * Registers the gust particle type, whose per-particle options are held in GustOptions and encoded
 * with its codecs.
 */
package com.lorrovex.gaiaswrath.registry;

import com.lorrovex.gaiaswrath.particle.GustOptions;
import com.lorrovex.gaiaswrath.platform.Services;
import com.mojang.serialization.MapCodec;

import java.util.function.Supplier;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public final class ModParticles {

    public static final Supplier<ParticleType<GustOptions>> GUST =
            Services.register(Registries.PARTICLE_TYPE, "gust", ModParticles::create);

    private ModParticles() {}

    public static void init() {}

    /**
     * ParticleType leaves its codecs abstract, so an anonymous subclass supplies GustOptions.CODEC
     * for map serialization and STREAM_CODEC for network sync; the false argument leaves the
     * override-limiter flag unset.
     */
    private static ParticleType<GustOptions> create() {
        return new ParticleType<>(false) {
            @Override
            public MapCodec<GustOptions> codec() {
                return GustOptions.CODEC;
            }

            @Override
            public StreamCodec<? super RegistryFriendlyByteBuf, GustOptions> streamCodec() {
                return GustOptions.STREAM_CODEC;
            }
        };
    }
}
