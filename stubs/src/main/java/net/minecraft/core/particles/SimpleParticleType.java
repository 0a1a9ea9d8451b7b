// Stand-in for Minecraft's net.minecraft.core.particles.SimpleParticleType: a particle without parameters.
package net.minecraft.core.particles;

import com.mojang.serialization.MapCodec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    protected SimpleParticleType(boolean overrideLimiter) {
        super(overrideLimiter);
    }

    @Override
    public SimpleParticleType getType() {
        return this;
    }

    /** Vanilla particle: never encoded by the host. */
    @Override
    public MapCodec<SimpleParticleType> codec() {
        // Null here; the game's simple particle types supply a working codec.
        return null;
    }

    @Override
    public StreamCodec<? super RegistryFriendlyByteBuf, SimpleParticleType> streamCodec() {
        return null;
    }
}
