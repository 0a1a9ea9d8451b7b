// Stand-in for Minecraft's net.minecraft.client.particle.Particle: a client particle that ages, falls and drifts.
package net.minecraft.client.particle;

import java.util.Random;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;

public abstract class Particle {
    private static final Random SEEDS = new Random(0);
    protected final ClientLevel level;
    protected final RandomSource random = RandomSource.create(SEEDS.nextLong());
    protected double xo, yo, zo, x, y, z, xd, yd, zd;
    protected int age, lifetime;
    protected float gravity, friction = 0.98f;
    protected boolean hasPhysics = true, onGround;
    private boolean removed;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        this.x = xo = x;
        this.y = yo = y;
        this.z = zo = z;
        this.lifetime = (int) (4 / (random.nextFloat() * 0.9f + 0.1f));
    }

    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        if (age++ >= lifetime) {
            remove();
            return;
        }
        yd -= 0.04 * gravity;
        move(xd, yd, zd);
        xd *= friction;
        yd *= friction;
        zd *= friction;
        if (onGround) {
            xd *= 0.7f;
            zd *= 0.7f;
        }
    }

    // Only falling is stopped: a particle with physics lands on the top of a solid block.
    public void move(double dx, double dy, double dz) {
        onGround = false;
        if (hasPhysics && dy < 0 && level.getBlockState(BlockPos.containing(x + dx, y + dy, z + dz)).blocksMotion()) {
            dy = Math.min(0, Math.floor(y + dy) + 1 - y);
            yd = 0;
            onGround = true;
        }
        x += dx;
        y += dy;
        z += dz;
    }

    // No light engine in the stand-in: open sky light, no block light.
    protected int getLightCoords(float partialTick) {
        return 15 << 20;
    }

    public void remove() {
        removed = true;
    }

    public boolean isAlive() {
        return !removed;
    }
}
