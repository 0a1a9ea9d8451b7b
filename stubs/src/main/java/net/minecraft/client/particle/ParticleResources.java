// Stand-in for Minecraft's net.minecraft.client.particle.ParticleResources: holds the sprite-based provider factory type.
package net.minecraft.client.particle;

import net.minecraft.core.particles.ParticleOptions;

public final class ParticleResources {
    private ParticleResources() {
    }

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }
}
