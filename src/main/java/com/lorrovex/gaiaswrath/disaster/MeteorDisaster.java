/*
 * Models a meteorite as a straight flight from a point in the sky down to a surface target, then
 * hands off to an impact. setup fixes the target on the surface, picks a random azimuth and a
 * tier-dependent entry angle, back-projects the start point and a constant velocity, and sizes the
 * active phase so the flight covers the distance. tickActive derives position from the start
 * point, velocity and phase clock instead of integrating it. When the aftermath starts, impact
 * spawns the impact once, guarded by impacted, which stop also sets so a removed meteor never
 * spawns one.
 */
package com.lorrovex.gaiaswrath.disaster;

import com.lorrovex.gaiaswrath.core.Disaster;
import com.lorrovex.gaiaswrath.core.DisasterTypes;
import com.lorrovex.gaiaswrath.core.Tier;
import com.lorrovex.gaiaswrath.core.WorldUtil;
import com.lorrovex.gaiaswrath.registry.ModSounds;

import java.util.List;
import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * A meteorite fall: a straight streak from a point in the sky to an impact point on the surface.
 * The position is interpolated from the start point, the fixed velocity and the phase clock. When
 * the flight ends it spawns an {@link ImpactDisaster} at the target.
 */
public class MeteorDisaster extends Disaster {

    private double sx;
    private double sy;
    private double sz;
    private double tx;
    private double ty;
    private double tz;
    private double fvx;
    private double fvy;
    private double fvz;
    private float diameter;
    private boolean impacted;

    @Override
    protected void setup(boolean fresh) {
        diameter = table(1.2f, 2.0f, 3.5f, 6.0f, 10.0f, 16.0f);
        if (fresh) {
            tx = x;
            tz = z;
            int bx = Mth.floor(x);
            int bz = Mth.floor(z);
            ty = loaded(bx, bz) ? WorldUtil.surface(level, bx, bz) : y;
            // Approach direction: random azimuth, entry angle getting shallower with tier.
            double az = random.nextDouble() * Math.PI * 2;
            // Entry elevation in radians: the tier's base angle plus up to 8 random degrees, so a
            // base of 50 gives 50–58 degrees.
            double el = Math.toRadians(table(65f, 58f, 50f, 42f, 36f, 32f) + random.nextFloat() * 8f);
            double dist = table(260, 320, 400, 480, 560, 650);
            double speed = table(2.6f, 2.9f, 3.2f, 3.5f, 3.9f, 4.4f);
            // Steps back from the target against the azimuth by cos(el)*dist horizontally and up
            // by sin(el)*dist; at dist 400 and 50 degrees that is about 257 blocks out and 306 up.
            sx = tx - Math.cos(az) * Math.cos(el) * dist;
            sy = ty + Math.sin(el) * dist;
            sz = tz - Math.sin(az) * Math.cos(el) * dist;
            // The start-to-target vector has length exactly dist, so dividing by dist normalises
            // it and multiplying by speed gives blocks per tick.
            fvx = (tx - sx) / dist * speed;
            fvy = (ty - sy) / dist * speed;
            fvz = (tz - sz) / dist * speed;
            warningTicks = tableInt(160, 300, 460, 640, 860, 1200);
            // Enough ticks to cover the path, e.g. 400 / 3.2 = 125; the ceiling and the minimum of
            // 1 keep a zero-length flight from ending with no active tick.
            activeTicks = Math.max(1, (int) Math.ceil(dist / speed));
            aftermathTicks = 0;
            // The tracked position starts at the sky point; impact later snaps it to the target.
            x = sx;
            y = sy;
            z = sz;
        }
    }

    @Override
    public float radius() {
        // Hazard radius around the impact point.
        return table(12f, 24f, 50f, 100f, 180f, 320f);
    }

    @Override
    public float syncRange() {
        return 700f + diameter * 30f;
    }

    @Override
    public float threatAt(double px, double pz) {
        // Full threat inside the radius around the target, fading out beyond it.
        double d = Math.sqrt(WorldUtil.horizontalDistSq(px, pz, tx, tz));
        float r = radius();
        // Threat is 1 inside the radius and fades linearly to 0 over a further r + 96 blocks; with
        // r 50 and distance 123, proximity is 1 - 73/146 = 0.5.
        float proximity = d <= r ? 1f : (float) Math.max(0, 1 - (d - r) / (r + 96f));
        return proximity * (0.35f + 0.13f * tier.level());
    }

    @Override
    protected void tickWarning() {
        // Strong tiers and up give an early whoosh above the target every 100 ticks.
        if (age % 100 == 0 && tier.atLeast(Tier.STRONG)) {
            sound(ModSounds.METEOR_WHOOSH.get(), tx, ty + 60, tz, 2f + diameter, 0.3f);
        }
    }

    @Override
    protected void onActiveStart() {
        sound(ModSounds.METEOR_WHOOSH.get(), sx, sy, sz, 10f + diameter * 3, 0.5f);
    }

    @Override
    protected void tickActive() {
        // Deterministic flight — position derives from the phase clock.
        x = sx + fvx * phaseTicks;
        y = sy + fvy * phaseTicks;
        z = sz + fvz * phaseTicks;
        // Only horizontal velocity is published through vx and vz; the vertical part stays in fvy.
        vx = fvx;
        vz = fvz;
        if (age % 15 == 0) {
            sound(ModSounds.METEOR_WHOOSH.get(), x, y, z, 6f + diameter * 2, 0.6f + random.nextFloat() * 0.2f);
        }
    }

    @Override
    protected void onAftermathStart() {
        impact();
    }

    @Override
    public void stop() {
        // Manually removed mid-flight: don't leave a dangling impact behind.
        impacted = true;
        kill();
    }

    private void impact() {
        // Blocks a second impact, whether from a repeated aftermath start or after stop.
        if (impacted) return;
        impacted = true;
        int bx = Mth.floor(tx);
        int bz = Mth.floor(tz);
        // The surface is re-read at impact time, falling back to the planned height when the
        // column is not loaded.
        double iy = loaded(bx, bz) ? WorldUtil.surface(level, bx, bz) : ty;
        Vec3 at = new Vec3(tx, iy, tz);
        // The incoming direction is passed on only when the spawned disaster is an ImpactDisaster.
        if (manager.spawn(DisasterTypes.IMPACT, at, tier, intensity, false) instanceof ImpactDisaster impact) {
            impact.setIncoming(fvx, fvz);
        }
        x = tx;
        y = iy;
        z = tz;
    }

    @Override
    public Component magnitudeLabel() {
        return Component.translatable("gaiaswrath.magnitude.meteor." + tier.name().toLowerCase(Locale.ROOT))
                .withStyle(tier.color());
    }

    @Override
    public void appendInfo(List<Component> lines) {
        lines.add(Component.translatable("gaiaswrath.info.impact_point", Math.round(tx), Math.round(ty), Math.round(tz)));
        lines.add(Component.translatable("gaiaswrath.info.diameter", String.format("%.1f", diameter)));
    }

    @Override
    protected float[] clientParams() {
        // Sends diameter, vertical speed and the horizontal distance still left to the target.
        return new float[] {diameter, (float) fvy, (float) Math.sqrt(WorldUtil.horizontalDistSq(x, z, tx, tz))};
    }

    @Override
    protected void saveExtra(CompoundTag tag) {
        tag.putDouble("SX", sx);
        tag.putDouble("SY", sy);
        tag.putDouble("SZ", sz);
        tag.putDouble("TX", tx);
        tag.putDouble("TY", ty);
        tag.putDouble("TZ", tz);
        tag.putDouble("FVX", fvx);
        tag.putDouble("FVY", fvy);
        tag.putDouble("FVZ", fvz);
        tag.putBoolean("Impacted", impacted);
    }

    @Override
    protected void loadExtra(CompoundTag tag) {
        sx = tag.getDoubleOr("SX", 0);
        sy = tag.getDoubleOr("SY", 0);
        sz = tag.getDoubleOr("SZ", 0);
        tx = tag.getDoubleOr("TX", 0);
        ty = tag.getDoubleOr("TY", 0);
        tz = tag.getDoubleOr("TZ", 0);
        fvx = tag.getDoubleOr("FVX", 0);
        fvy = tag.getDoubleOr("FVY", 0);
        fvz = tag.getDoubleOr("FVZ", 0);
        // Restoring impacted keeps a reloaded meteor from impacting twice.
        impacted = tag.getBooleanOr("Impacted", false);
    }
}
