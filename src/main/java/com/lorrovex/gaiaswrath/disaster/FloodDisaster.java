package com.lorrovex.gaiaswrath.disaster;

import com.lorrovex.gaiaswrath.Config;
import com.lorrovex.gaiaswrath.core.Disaster;
import com.lorrovex.gaiaswrath.core.WaterColumnTracker;
import com.lorrovex.gaiaswrath.core.WorldUtil;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

/**
 * Flood — rivers and low land go under.
 *
 * <p>Rain sets in during the warning. Once active, the water level climbs one
 * block at a time from the water (or ground) level at the site, up to a
 * tier-scaled rise reached halfway through the active phase. Every tick a
 * budget of columns within the radius is sampled, and each one whose ground
 * lies below the current level is filled up to it. Whatever floats in the
 * flood is carried outward by the current. In the aftermath the water recedes
 * column by column if the config allows it.
 */
public class FloodDisaster extends Disaster {

    private int baseY;              // water (or ground) level at the site
    private float rise;             // highest rise above baseY
    private float crest;            // current rise above baseY

    private final WaterColumnTracker water = new WaterColumnTracker();

    @Override
    protected void setup(boolean fresh) {
        rise = table(1.5f, 2.5f, 4f, 6f, 8.5f, 12f);
        if (fresh) {
            int bx = Mth.floor(x), bz = Mth.floor(z);
            if (loaded(bx, bz)) y = WorldUtil.surface(level, bx, bz);
            baseY = Mth.floor(y) - 1;
            warningTicks = tableInt(300f, 400f, 500f, 600f, 700f, 800f);
            activeTicks = tableInt(1200f, 1600f, 2000f, 2600f, 3200f, 4000f);
            aftermathTicks = 400;
        }
    }

    @Override
    public float radius() {
        return table(22f, 34f, 52f, 76f, 105f, 145f);
    }

    // ---------------------------------------------------------------- ticks

    @Override
    protected void tickWarning() {
        ensureStorm(false, warningTicks + activeTicks);
    }

    @Override
    protected void onActiveStart() {
        ensureStorm(false, activeTicks);
    }

    @Override
    protected void tickActive() {
        crest = Math.min(rise, crest + rise / (activeTicks * 0.5f));
        int top = baseY + Mth.floor(crest);
        float r = radius();

        int samples = budget(Math.min(400f, r * r / 30f));
        for (int i = 0; i < samples; i++) {
            double a = random.nextDouble() * Math.PI * 2;
            double d = Math.sqrt(random.nextDouble()) * r;
            int cx = Mth.floor(x + Math.cos(a) * d);
            int cz = Mth.floor(z + Math.sin(a) * d);
            if (!loaded(cx, cz)) continue;
            int floor = WorldUtil.floor(level, cx, cz);
            if (floor > top) continue;              // high ground stays dry
            water.fill(level, blocks(), cx, cz, top, top - floor + 2, true);
            if (random.nextFloat() < 0.02f) {
                particles(ParticleTypes.SPLASH, cx + 0.5, top + 1, cz + 0.5, 8, 1.0, 0.2);
            }
        }

        if (age % 10 == 0) drift(r);
    }

    /** The current carries whatever is in the flood water away from the site. */
    private void drift(float r) {
        for (Entity e : entitiesInRadius(Entity.class, r, 16, Disaster::affectable)) {
            if (!e.isInWater()) continue;
            double ex = e.getX() - x, ez = e.getZ() - z;
            double d = Math.max(1.0, Math.sqrt(ex * ex + ez * ez));
            double force = 0.04 + 0.015 * tier.level();
            push(e, ex / d * force, 0.0, ez / d * force);
        }
    }

    // ------------------------------------------------------ finish / draining

    @Override
    protected void onAftermathStart() {
        // Draining disabled: forget the flooded columns so the water stays.
        if (!Config.DRAIN_WATER.get()) water.clear();
    }

    @Override
    protected void tickAftermath() {
        if (Config.DRAIN_WATER.get() && age % 4 == 0 && blocks().pending() < 6000) {
            water.drainPass(blocks(), 1);
        }
    }

    @Override
    protected boolean canFinish() {
        return water.isEmpty() || !Config.DRAIN_WATER.get();
    }

    // ----------------------------------------------------------- rest / info

    @Override
    public Component magnitudeLabel() {
        return Component.translatable("gaiaswrath.magnitude.rise",
            Integer.valueOf(Math.round(rise))).withStyle(tier.color());
    }

    @Override
    public void appendInfo(List<Component> lines) {
        lines.add(Component.translatable("gaiaswrath.info.flooded_columns", Integer.valueOf(water.size())));
    }

    @Override
    protected float[] clientParams() {
        return new float[]{crest, rise, baseY + crest};
    }

    @Override
    protected void saveExtra(CompoundTag tag) {
        tag.putInt("BaseY", baseY);
        tag.putFloat("Crest", crest);
        water.save(tag, "Water");
    }

    @Override
    protected void loadExtra(CompoundTag tag) {
        baseY = tag.getIntOr("BaseY", 0);
        crest = tag.getFloatOr("Crest", 0);
        water.load(tag, "Water");
    }
}
