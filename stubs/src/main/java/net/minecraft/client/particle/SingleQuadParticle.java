// Stand-in for Minecraft's net.minecraft.client.particle.SingleQuadParticle: a particle drawn as one textured quad.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/**
 * Nothing in this stub draws the quad, so the colour, size and roll fields are only stored;
 * Minecraft's class builds a camera-facing quad from them.
 */
public abstract class SingleQuadParticle extends Particle {
    protected float rCol = 1, gCol = 1, bCol = 1, alpha = 1, quadSize, roll, oRoll;
    protected TextureAtlasSprite sprite;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z, TextureAtlasSprite sprite) {
        super(level, x, y, z);
        this.sprite = sprite;
        this.quadSize = 0.2f * (random.nextFloat() * 0.5f + 0.5f);
    }

    protected void setSprite(TextureAtlasSprite sprite) {
        this.sprite = sprite;
    }

    protected abstract Layer getLayer();

    public record Layer(String name) {
        public static final Layer TRANSLUCENT = new Layer("translucent");
    }
}
