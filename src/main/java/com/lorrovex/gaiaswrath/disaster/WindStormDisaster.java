/*
 * Runs a storm whose centre drifts along a slowly wandering wind. A fresh storm starts 1.2 radii
 * upwind so it travels across its origin. Subclasses fill in radius, speed and visibility via
 * computeParams on every setup. Each active tick pushes exposed living entities, samples deposit
 * points over the disc and calls the stormTick hook. A fade factor eases all of these in and out,
 * and only the wind angle is saved.
 */
package com.lorrovex.gaiaswrath.disaster;

import com.lorrovex.gaiaswrath.core.Disaster;
import com.lorrovex.gaiaswrath.core.WorldUtil;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Base for wind storms: a drifting wind mass that pushes exposed entities, while subclasses
 * deposit material around it and apply their own effects.
 */
public abstract class WindStormDisaster extends Disaster {

    protected float radius;
    protected float windAngle;
    protected float windSpeed;
    protected float visibility;

    /** Subclasses set the storm parameters here. */
    protected abstract void computeParams();

    @Override
    protected void setup(boolean fresh) {
        computeParams();
        if (fresh) {
            windAngle = random.nextFloat() * (float) (Math.PI * 2);
            // front enters from upwind
            x -= Mth.cos(windAngle) * radius * 1.2f;
            z -= Mth.sin(windAngle) * radius * 1.2f;
        }
    }

    @Override
    public float radius() {
        return radius;
    }

    @Override
    public float syncRange() {
        return radius + 260f;
    }

    protected void drift(float factor) {
        windAngle += (random.nextFloat() - 0.5f) * 0.01f;
        // Speed in blocks per tick; windSpeed 10 with factor 1 moves 0.54 blocks per tick.
        float sp = (0.04f + windSpeed * 0.05f) * factor;
        vx = Mth.cos(windAngle) * sp;
        vz = Mth.sin(windAngle) * sp;
        x += vx;
        z += vz;
        int bx = Mth.floor(x);
        int bz = Mth.floor(z);
        if (loaded(bx, bz)) y = WorldUtil.surface(level, bx, bz);
    }

    protected float strengthAt(double px, double pz) {
        double d = Math.sqrt(WorldUtil.horizontalDistSq(px, pz, x, z));
        // Zero outside the radius, and full strength anywhere within the inner 60%. With radius
        // 100, a distance of 80 gives 0.2 × 2.5 = 0.5.
        return d > radius ? 0f : (float) Math.min(1.0, (1 - d / radius) * 2.5);
    }

    protected float fade() {
        float p = phaseProgress();
        // Ramps in over the first 200 phase ticks and ramps out over the last 10% of progress, so
        // phaseTicks 50 gives 0.25 and progress 0.95 gives 0.5.
        return Math.min(1f, phaseTicks / 200f) * (p > 0.9f ? (1 - p) / 0.1f : 1f);
    }

    @Override
    protected void tickWarning() {
        drift(1f);
    }

    @Override
    protected void tickActive() {
        drift(1f);
        float fade = fade();

        // mass push, reduced for sneaking players
        if (age % 2 == 0) {
            double wx = Mth.cos(windAngle) * windSpeed * 0.035 * fade;
            double wz = Mth.sin(windAngle) * windSpeed * 0.035 * fade;
            List<LivingEntity> ents = entitiesInRadius(LivingEntity.class, radius, 64, Disaster::affectable);
            for (LivingEntity e : ents) {
                if (!exposed(e)) continue;
                float s = strengthAt(e.getX(), e.getZ());
                // Sneaking players receive 40% of the push.
                double k = (e instanceof Player pl && pl.isShiftKeyDown()) ? 0.4 : 1.0;
                push(e, wx * s * k, 0, wz * s * k);
                affectExposed(e, s * fade);
            }
        }

        int samples = budget(depositRate() * fade);
        for (int i = 0; i < samples; i++) {
            double a = random.nextDouble() * Math.PI * 2;
            // Taking the square root of the random value spreads samples evenly by area across the
            // disc instead of bunching them at the centre.
            double r = Math.sqrt(random.nextDouble()) * radius;
            int bx = Mth.floor(x + Math.cos(a) * r);
            int bz = Mth.floor(z + Math.sin(a) * r);
            // Deposit strength uses position only; fade already reduced the sample count.
            if (loaded(bx, bz)) deposit(bx, bz, strengthAt(bx, bz));
        }
        stormTick(fade);
    }

    /** Deposit samples per tick for this storm type, before fading. */
    protected abstract float depositRate();

    protected abstract void deposit(int bx, int bz, float strength);

    protected abstract void affectExposed(LivingEntity entity, float strength);

    /**
     * Optional per-tick hook for subclasses; it does nothing by default.
     */
    protected void stormTick(float fade) {
    }

    @Override
    protected float[] clientParams() {
        return new float[]{visibility, windAngle, windSpeed};
    }

    @Override
    protected void saveExtra(CompoundTag tag) {
        // Radius, speed and visibility are not stored because computeParams rebuilds them in
        // setup.
        tag.putFloat("Wind", windAngle);
    }

    @Override
    protected void loadExtra(CompoundTag tag) {
        windAngle = tag.getFloatOr("Wind", 0f);
    }
}
