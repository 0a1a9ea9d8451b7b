/*
 * Renders GustOptions particles. The Provider builds one particle per spawn request with the
 * shared sprite set. The constructor turns the options' colour, size, life, gravity and glow flag
 * into randomised values for each particle. Each tick adds spin, drives an alpha envelope, shrinks
 * glowing particles and bounces heavy ones that have landed. Glowing particles are also drawn
 * full-bright.
 */
package com.lorrovex.gaiaswrath.client;

import com.lorrovex.gaiaswrath.particle.GustOptions;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.util.RandomSource;

/**
 * Layered billboard particle for the disaster effects: drag-decelerated,
 * slow fade-in/out, gentle spin, optional full-bright shrinking glow.
 */
public class GustParticle extends SingleQuadParticle {

    private final boolean glow;
    private final float maxAlpha;
    private final float spin;
    private final SpriteSet sprites;

    protected GustParticle(ClientLevel level, double x, double y, double z,
                           double vx, double vy, double vz, GustOptions o, SpriteSet sprites) {
        super(level, x, y, z, sprites.first());
        this.sprites = sprites;
        this.xd = vx;
        this.yd = vy;
        this.zd = vz;
        // Per-particle colour jitter so clouds show volumetric variation.
        float shade = 0.92f + this.random.nextFloat() * 0.08f;
        this.rCol = ((o.color() >> 16) & 0xff) / 255f * shade;
        this.gCol = ((o.color() >> 8) & 0xff) / 255f * shade;
        this.bCol = (o.color() & 0xff) / 255f * shade;
        // Size varies by ±15% and lifetime by ±20% around the options, and lifetime is at least 2
        // ticks; life 120 gives 96 to 144.
        this.quadSize = o.size() * (0.85f + this.random.nextFloat() * 0.3f);
        this.lifetime = Math.max(2, (int) (o.life() * (0.8f + this.random.nextFloat() * 0.4f)));
        this.gravity = o.gravity();
        // Only gravity above 0.5 enables block collision, which is the same threshold as the
        // landing hop in tick; negative gravity makes the particle drift upward.
        this.hasPhysics = o.gravity() > 0.5f;
        this.friction = o.gravity() > 0 ? 0.98f : 0.97f;
        this.glow = o.glow();
        this.maxAlpha = o.glow() ? 1f : 0.85f;
        // Alpha starts at zero, so a particle never pops in at full opacity.
        this.alpha = 0f;
        this.roll = this.random.nextFloat() * (float) Math.PI * 2f;
        this.oRoll = this.roll;
        this.spin = (this.random.nextFloat() - 0.5f) * 0.1f;
        this.setSprite(sprites.get(this.random));
    }

    @Override
    public void tick() {
        super.tick();
        this.oRoll = this.roll;
        this.roll += this.spin;
        // Fade in over the first 15%, hold, fade out over the final 40%.
        float t = (float) this.age / (float) this.lifetime;
        // With lifetime 100, alpha reaches maxAlpha at age 15 and starts falling at age 60.
        this.alpha = this.maxAlpha * (t < 0.15f ? t / 0.15f : t > 0.6f ? Math.max(0f, (1f - t) / 0.4f) : 1f);
        if (this.glow) {
            // Shrinking by 3% per tick, a glowing particle halves in size in about 23 ticks.
            this.quadSize *= 0.97f;
        }
        // Heavy particles hop up a little when they land.
        if (this.onGround && this.gravity > 0.5f) {
            this.yd = 0.12 * this.random.nextFloat();
        }
    }

    protected Layer getLayer() {
        return Layer.TRANSLUCENT;
    }

    @Override
    protected int getLightCoords(float partialTick) {
        // 0xf000f0 packs maximum block and sky light, so glowing particles ignore surrounding
        // darkness.
        return this.glow ? 0xf000f0 : super.getLightCoords(partialTick);
    }

    public static class Provider implements ParticleProvider<GustOptions> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(GustOptions o, ClientLevel level, double x, double y, double z,
                                       double vx, double vy, double vz, RandomSource random) {
            return new GustParticle(level, x, y, z, vx, vy, vz, o, this.sprites);
        }
    }
}
