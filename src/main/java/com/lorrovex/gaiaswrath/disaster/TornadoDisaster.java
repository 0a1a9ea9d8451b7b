package com.lorrovex.gaiaswrath.disaster;

import com.lorrovex.gaiaswrath.core.Disaster;
import com.lorrovex.gaiaswrath.core.WorldUtil;
import com.lorrovex.gaiaswrath.registry.ModDamageTypes;
import com.lorrovex.gaiaswrath.registry.ModSounds;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A roaming Enhanced-Fujita-style tornado. Its wind swirls entities around the core,
 * draws them inward and lifts them, and tears up blocks whose toughness falls below
 * the local wind load.
 */
public class TornadoDisaster extends Disaster {

    private float core;
    private float height;
    private float speed;
    private float heading;
    private float wander;
    private int ef;
    private float smoothY;
    private double homeX;
    private double homeZ;

    private final BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

    @Override
    protected void setup(boolean fresh) {
        // EF rating follows the event scale.
        ef = Mth.clamp(Math.round(scale() - 0.2f), 0, 7);
        core = table(4, 7, 11, 16, 23, 32);
        height = table(55, 80, 105, 130, 165, 210);
        speed = table(0.08f, 0.10f, 0.12f, 0.13f, 0.15f, 0.17f);
        wander = table(40, 60, 80, 100, 130, 170);
        if (fresh) {
            // The home point is fixed at spawn. move() steers back toward it once the tornado
            // strays beyond wander.
            homeX = x;
            homeZ = z;
            heading = random.nextFloat() * Mth.TWO_PI;
            warningTicks = tableInt(300, 360, 420, 500, 580, 660);
            // Adds up to 399 random ticks so equal tiers differ in length.
            activeTicks = tableInt(1400, 2000, 2800, 3800, 5000, 6400) + random.nextInt(400);
            aftermathTicks = 160;
            smoothY = (float) y;
        }
    }

    /** Nearest non-spectator player within the given horizontal range, or null. */
    private ServerPlayer nearestPlayer(double range) {
        ServerPlayer best = null;
        // Starting at range² means only players strictly inside range count. Returns null if none
        // do.
        double bestD = range * range;
        for (ServerPlayer p : level.players()) {
            if (p.isSpectator()) continue;
            double d = WorldUtil.horizontalDistSq(p.getX(), p.getZ(), x, z);
            if (d < bestD) {
                bestD = d;
                best = p;
            }
        }
        return best;
    }

    @Override
    public float radius() {
        // Entity reach is three core radii.
        return core * 3f;
    }

    @Override
    public float syncRange() {
        return 360f;
    }

    @Override
    protected void tickWarning() {
        ensureStorm(true, warningTicks + activeTicks);
        if (age % 50 == 0) sound(ModSounds.WIND.get(), x, y + 30, z, 4f + ef, 0.5f);
        // Slow drift before it touches down.
        move(0.3f);
    }

    @Override
    protected void onActiveStart() {
        sound(ModSounds.GUST.get(), x, y, z, 8f + ef * 2, 0.5f);
    }

    @Override
    protected void tickActive() {
        move(1.0f);
        // Intensity ramps up at touchdown and fades out over the end of the phase.
        float fade = phaseProgress() > 0.93f
                ? (1f - phaseProgress()) / 0.07f
                : Math.min(1f, phaseTicks / 40f);
        affectEntities(fade);
        tearBlocks(fade);
        if (age % 30 == 0) {
            sound(ModSounds.WIND.get(), x, y + 5, z, 6f + ef * 2f, 0.5f + random.nextFloat() * 0.15f);
        }
        if (age % 50 == 0) {
            sound(ModSounds.GUST.get(), x, y + 10, z, 5f + ef, 0.4f + random.nextFloat() * 0.2f);
        }
    }

    private void move(float factor) {
        heading += (random.nextFloat() - 0.5f) * 0.14f;
        double hx = homeX - x;
        double hz = homeZ - z;
        double homeDist = Math.sqrt(hx * hx + hz * hz);
        // Past the wander distance, turns 8% of the way home each tick.
        if (homeDist > wander) steer((float) Math.atan2(hz, hx), 0.08f);
        // Every 20 ticks it leans 25% toward the nearest player within 220 blocks.
        if (age % 20 == 0) {
            ServerPlayer p = nearestPlayer(220);
            if (p != null) steer((float) Math.atan2(p.getZ() - z, p.getX() - x), 0.25f);
        }
        // The product of the two sines lies in −1..1, so the speed factor swings slowly between
        // 0.1 and 1.3.
        float sp = speed * factor * (0.7f + 0.6f * Mth.sin(age * 0.013f) * Mth.sin(age * 0.007f + 1f));
        vx = Mth.cos(heading) * sp;
        vz = Mth.sin(heading) * sp;
        x += vx;
        z += vz;
        int bx = Mth.floor(x);
        int bz = Mth.floor(z);
        // Height eases 10% per tick toward the surface. Over unloaded columns it keeps the last
        // value.
        if (loaded(bx, bz)) smoothY += (WorldUtil.surface(level, bx, bz) - smoothY) * 0.1f;
        y = smoothY;
    }

    /** Turn the heading toward a target direction by the fraction {@code amount} of the angle between them. */
    private void steer(float target, float amount) {
        // wrapDegrees keeps the difference within ±180°, so the turn always takes the short way
        // around.
        heading += Mth.wrapDegrees((target - heading) * Mth.RAD_TO_DEG) * Mth.DEG_TO_RAD * amount;
    }

    /** Apply the wind as a field: lift, a tangential flinging force and an inward draw,
     *  all scaled by radial falloff, altitude, and shelter. */
    private void affectEntities(float fade) {
        double reach = radius();
        AABB box = new AABB(x - reach, y - 8, z - reach, x + reach, y + height + 10, z + reach);
        List<Entity> list = level.getEntities((Entity) null, box, Disaster::affectable);
        float dmg = table(1.0f, 2.0f, 3.0f, 4.0f, 6.0f, 8.0f);
        double power = 0.6 + ef * 0.3;

        for (Entity e : list) {
            double rx = e.getX() - x;
            double rz = e.getZ() - z;
            double d = Math.sqrt(rx * rx + rz * rz);
            if (d > reach) continue;
            // Falls off with distance. At half reach f ≈ 0.5^0.7 ≈ 0.62, then it is scaled by
            // fade.
            double f = Math.pow(1.0 - d / reach, 0.7) * fade;
            // Entities with a block overhead feel only 10% of the wind.
            if (!level.canSeeSky(e.blockPosition().above())) f *= 0.1;
            if (f < 0.01) continue;

            // Guards the divide by zero at the centre by picking +x as the radial direction.
            double nx = d < 0.01 ? 1 : rx / d;
            double nz = d < 0.01 ? 0 : rz / d;
            double relHeight = (e.getY() - y) / height;
            Vec3 v = e.getDeltaMovement();

            // Tangential swirl around the core plus a slight inward draw toward it.
            double tangential = Math.min(2.6, 0.5 + ef * 0.28) * f * power;
            double inward = (-0.25) * f * power;
            // (−nz, nx) is the radial direction turned 90°, which gives the swirl. The negative
            // inward term pulls toward the core.
            double tx = -nz * tangential + nx * inward;
            double tz = nx * tangential + nz * inward;
            double vy = v.y;
            if (d < core * 1.7) {
                // Near the core: rip toward the sky.
                vy = Math.max(v.y, (0.3 + ef * 0.12) * f + 0.08);
            } else {
                vy += 0.04 * f * power;
            }
            // Above 85% of the funnel height the swirl is replaced by an outward throw with half
            // the swirl and a fixed lift.
            if (relHeight > 0.85) {
                // Flung off the top of the funnel.
                double out = 1.2 + ef * 0.35;
                tx = nx * out - nz * tangential * 0.5;
                tz = nz * out + nx * tangential * 0.5;
                vy = 0.3;
            }

            // Moves only 35% toward the wind velocity each tick, so speed builds over several
            // ticks.
            double blend = 0.35;
            Vec3 nv = new Vec3(Mth.lerp(blend, v.x, tx), vy, Mth.lerp(blend, v.z, tz));
            // A crouching living entity where f < 0.2 keeps its own motion.
            if (e instanceof LivingEntity le && le.isShiftKeyDown() && f < 0.2) {
                // Crouching and clear of the worst of it, a living entity can ride it out.
            } else {
                e.setDeltaMovement(nv);
                e.needsSync = true;
                if (e instanceof ServerPlayer) e.needsSync = true;
            }

            // Damage comes every 15 ticks, only within 1.2 core widths, and is scaled by fade.
            if (e instanceof LivingEntity && d < core * 1.2 && age % 15 == 0) {
                hurt(e, ModDamageTypes.TORNADO, dmg * fade);
            }
        }
    }

    /**
     * Structural pass. Sampled columns under the core are dug into from the top; each
     * block is released when the local wind load beats its toughness. The number of
     * samples per tick grows with the tier.
     */
    private void tearBlocks(float fade) {
        // The sample count shrinks with fade, so block damage tapers with the wind.
        int samples = budget(table(12, 30, 60, 110, 180, 260) * fade);
        if (samples == 0) return;
        // Wind load needed to release a block, for built blocks and natural ground. Bigger tiers bite deeper.
        float threshold = table(0.8f, 1.6f, 2.4f, 3.2f, 4.6f, 8.0f);
        float scour = table(0.2f, 0.7f, 1.1f, 1.6f, 2.3f, 3.6f);
        int depth = tableInt(1, 1, 2, 3, 4, 6);

        for (int i = 0; i < samples; i++) {
            double ang = random.nextDouble() * Math.PI * 2;
            // Samples evenly over a disc of 1.3 × core.
            double r = Math.sqrt(random.nextDouble()) * core * 1.3;
            int bx = Mth.floor(x + Math.cos(ang) * r);
            int bz = Mth.floor(z + Math.sin(ang) * r);
            if (!loaded(bx, bz)) continue;
            // 1.0 at the centre and 0.5 at the sampled edge, which lowers the limit outward.
            float falloff = (float) (1.0 - r / (core * 1.3)) * 0.5f + 0.5f;
            int top = WorldUtil.top(level, bx, bz);
            int solid = 0;
            // Looks at most 8 blocks below top and stops once depth solid blocks have been
            // released.
            for (int k = 1; k <= 8 && solid < depth; k++) {
                cursor.set(bx, top - k, bz);
                BlockState s = level.getBlockState(cursor);
                if (s.isAir()) continue;
                // Liquid ends the column, so nothing under water is torn.
                if (s.getBlock() instanceof LiquidBlock) {
                    if (random.nextFloat() < 0.1f) {
                        level.sendParticles(ParticleTypes.SPLASH, bx, top, bz, 10, 1.0, 1.0, 1.0, 0.5);
                    }
                    break;
                }
                if (s.is(BlockTags.LEAVES) || WorldUtil.isPlant(s)) {
                    // Foliage whips apart without counting toward the dig depth.
                    if (random.nextFloat() < 0.5f) blocks().fling(cursor, liftVelocity(bx, bz));
                    else blocks().destroy(cursor);
                    continue;
                }
                float tough = WorldUtil.toughness(level, cursor, s);
                boolean natural = WorldUtil.isNaturalGround(s);
                float limit = (natural ? scour : threshold) * falloff;
                // The first block that resists shields everything beneath it.
                if (tough >= limit) break;
                if (natural && s.is(Blocks.GRASS_BLOCK) && random.nextFloat() < 0.3f) {
                    // Scour the grass off, leaving dirt.
                    blocks().set(cursor, Blocks.DIRT.defaultBlockState());
                } else if (random.nextFloat() < 0.75f) {
                    blocks().fling(cursor, liftVelocity(bx, bz));
                } else {
                    blocks().destroy(cursor);
                }
                solid++;
            }
        }
    }

    /** A loft velocity for a block at the given column — tangential plus vertical. */
    private Vec3 liftVelocity(int bx, int bz) {
        double rx = bx + 0.5 - x;
        double rz = bz + 0.5 - z;
        double d = Math.max(0.5, Math.sqrt(rx * rx + rz * rz));
        double t = 0.7 + ef * 0.18;
        // Uses the same swirl direction as entities, with a small inward pull. The 0.5 floor on d
        // avoids dividing by zero on the centre column.
        return new Vec3(-rz / d * t - rx / d * 0.15,
                0.9 + ef * 0.15 + random.nextDouble() * 0.5,
                rx / d * t - rz / d * 0.15);
    }

    @Override
    public net.minecraft.network.chat.Component magnitudeLabel() {
        return Component.translatable("gaiaswrath.magnitude.ef", ef).withStyle(tier.color());
    }

    @Override
    public void appendInfo(List<Component> lines) {
        lines.add(Component.translatable("gaiaswrath.info.heading",
                Math.round(Mth.wrapDegrees(heading * Mth.RAD_TO_DEG - 90f) + 180f)));
        // Shows the diameter, twice core.
        lines.add(Component.translatable("gaiaswrath.info.core_width", Math.round(core * 2f)));
    }

    @Override
    protected float[] clientParams() {
        return new float[]{core, height, ef};
    }

    @Override
    protected void saveExtra(CompoundTag tag) {
        tag.putFloat("Heading", heading);
        tag.putFloat("SmoothY", smoothY);
        tag.putDouble("HomeX", homeX);
        tag.putDouble("HomeZ", homeZ);
    }

    @Override
    protected void loadExtra(CompoundTag tag) {
        heading = tag.getFloatOr("Heading", 0f);
        smoothY = tag.getFloatOr("SmoothY", 0f);
        homeX = tag.getDoubleOr("HomeX", 0.0);
        homeZ = tag.getDoubleOr("HomeZ", 0.0);
    }
}
