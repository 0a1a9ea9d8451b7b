/*
 * Spends a fixed budget of meteors across the active phase, dropping each at a uniformly random
 * point in a disc around the centre. The per-tick spawn chance is the count left divided by the
 * active ticks left, so the salvo is paced to run out near the end of the phase. Each spawn is a
 * child meteor, mostly minor, sometimes moderate at strong tier and up, and with at most one
 * larger rock at severe tier and up.
 */
package com.lorrovex.gaiaswrath.disaster;

import com.lorrovex.gaiaswrath.core.Disaster;
import com.lorrovex.gaiaswrath.core.DisasterTypes;
import com.lorrovex.gaiaswrath.core.Tier;
import com.lorrovex.gaiaswrath.core.WorldUtil;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * A shower: a finite salvo ({@code remaining}) of meteors dropped at random points around the
 * centre, spread across the active phase. Each meteor is an ordinary {@link MeteorDisaster}
 * parented to the shower.
 */
public class MeteorShowerDisaster extends Disaster {

    private float radius;
    private int remaining;
    /** Only one standout rock per shower. */
    private boolean bigOneFallen;

    @Override
    protected void setup(boolean fresh) {
        radius = table(40f, 60f, 90f, 120f, 160f, 200f);
        if (fresh) {
            remaining = tableInt(6, 12, 20, 32, 46, 64);
            warningTicks = tableInt(300, 400, 500, 600, 700, 800);
            activeTicks = tableInt(600, 900, 1200, 1600, 2000, 2400);
            aftermathTicks = 100;
        }
    }

    @Override
    public float radius() {
        return radius;
    }

    @Override
    public float syncRange() {
        return radius + 600f;
    }

    @Override
    protected void tickActive() {
        if (remaining <= 0) return;
        // Roughly even random pacing across the rest of the active window.
        float perTick = remaining / (float) Math.max(1, activeTicks - phaseTicks);
        if (random.nextFloat() < perTick * 1.2f) {
            remaining--;
            Tier t = Tier.MINOR;
            float roll = random.nextFloat();
            if (tier.atLeast(Tier.STRONG) && roll < 0.20f) t = Tier.MODERATE;
            // The roll above 0.97 cannot overlap the moderate range below 0.20; the one big rock
            // is severe at catastrophic tier, strong otherwise.
            if (tier.atLeast(Tier.SEVERE) && !bigOneFallen && roll > 0.97f) {
                t = tier.atLeast(Tier.CATASTROPHIC) ? Tier.SEVERE : Tier.STRONG;
                bigOneFallen = true;
            }
            double a = random.nextDouble() * Math.PI * 2;
            // The square root spreads points evenly over the disc's area rather than bunching them
            // at the centre.
            double r = Math.sqrt(random.nextDouble()) * radius;
            double px = x + Math.cos(a) * r;
            double pz = z + Math.sin(a) * r;
            int bx = Mth.floor(px);
            int bz = Mth.floor(pz);
            double py = loaded(bx, bz) ? WorldUtil.surface(level, bx, bz) : y;
            Disaster m = manager.spawn(DisasterTypes.METEOR, new Vec3(px, py, pz), t, random.nextFloat(), false);
            m.setParent(id);
        }
    }

    @Override
    public void appendInfo(List<Component> lines) {
        lines.add(Component.translatable("gaiaswrath.info.remaining_meteors", remaining));
    }

    @Override
    protected float[] clientParams() {
        return new float[] {remaining, 0f, 0f};
    }

    @Override
    protected void saveExtra(CompoundTag tag) {
        tag.putInt("Remaining", remaining);
        tag.putBoolean("Big", bigOneFallen);
    }

    @Override
    protected void loadExtra(CompoundTag tag) {
        remaining = tag.getIntOr("Remaining", 0);
        bigOneFallen = tag.getBooleanOr("Big", false);
    }
}
