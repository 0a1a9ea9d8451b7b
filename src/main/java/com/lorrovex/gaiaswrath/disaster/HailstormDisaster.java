/*
 * Hail with its own cadences. setup derives radius and stone size from the tier tables and, on a
 * fresh start, the phase lengths. During the active phase a fade envelope scales three effects:
 * periodic damage to exposed creatures, random surface columns smashed, and, from Catastrophic on,
 * giant hailstones. Nearby players also hear hail sounds. stoneSize also drives the info line and
 * the client parameters.
 */
package com.lorrovex.gaiaswrath.disaster;

import com.lorrovex.gaiaswrath.core.Disaster;
import com.lorrovex.gaiaswrath.core.Tier;
import com.lorrovex.gaiaswrath.core.WorldUtil;
import com.lorrovex.gaiaswrath.entity.MeteorEntity;
import com.lorrovex.gaiaswrath.registry.ModDamageTypes;
import com.lorrovex.gaiaswrath.registry.ModSounds;
import com.lorrovex.gaiaswrath.registry.ModTags;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FarmlandBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Stones from the sky.
 *
 * <p>Exposed creatures take periodic hail damage, halved when wearing headgear. Random surface
 * columns within the radius are sampled each tick to smash crops, plants, leaves and fragile blocks.
 */
public class HailstormDisaster extends Disaster {

    /**
     * The horizontal reach in blocks, used for creature damage, surface sampling, hailstone
     * placement and sounds.
     */
    private float radius;
    /**
     * Scales sound volume and pitch, and is reported as a percentage.
     */
    private float stoneSize;

    /**
     * Reused by damageSurface; each call repositions it first.
     */
    private final BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

    @Override
    protected void setup(boolean fresh) {
        // Recomputed on every setup; only the durations wait for a fresh start.
        radius = table(40, 60, 90, 120, 160, 200);
        stoneSize = table(0.05F, 0.08F, 0.12F, 0.17F, 0.24F, 0.33F);
        if (fresh) {
            warningTicks = tableInt(300, 400, 500, 600, 700, 800);
            activeTicks = tableInt(800, 1200, 1600, 2000, 2400, 3000);
            aftermathTicks = 100;
        }
    }

    @Override
    public float radius() {
        return radius;
    }

    @Override
    protected void tickWarning() {
        // The storm spans both phases, and its first flag becomes true from Strong tier on.
        ensureStorm(tier.atLeast(Tier.STRONG), warningTicks + activeTicks);
    }

    @Override
    protected void tickActive() {
        // Ramps from 0 to full over the first 100 ticks, then falls linearly to 0 across the last
        // 10% of the phase. For example, 50 ticks gives 0.5, and progress 0.95 also gives 0.5.
        float t = phaseTicks / 100.0F;
        float fade = Math.min(1.0F, t)
                * (phaseProgress() > 0.9F ? (1.0F - phaseProgress()) / 0.1F : 1.0F);

        // Creature damage runs on its own tier-based cadence, separate from surface damage.
        int interval = switch (tier) {
            // An interval of 0 turns off creature damage at Minor tier. Higher tiers strike more
            // often, down to every 4 ticks.
            case MINOR -> 0;
            case MODERATE -> 40;
            case STRONG -> 30;
            case SEVERE -> 20;
            case CATASTROPHIC -> 14;
            case APOCALYPTIC -> 8;
            case END_OF_WORLD -> 4;
        };
        if (interval > 0 && (age % interval) == 0) {
            // For example, an entry of 2.0 at fade 0.5 deals 1.0, or 0.5 to a creature wearing
            // headgear.
            float raw = table(0.0F, 0.5F, 1.0F, 2.0F, 3.0F, 4.5F) * fade;
            for (LivingEntity e : entitiesInRadius(LivingEntity.class, radius, 64, Disaster::affectable)) {
                // Only exposed creatures are struck.
                if (!exposed(e)) continue;
                float dmg = raw;
                // Headgear halves hail damage.
                if (!e.getItemBySlot(EquipmentSlot.HEAD).isEmpty()) dmg *= 0.5F;
                hurt(e, ModDamageTypes.HAIL, dmg);
            }
        }

        // Surface smash
        int samples = budget(table(1, 3, 6, 12, 20, 30) * fade);
        // The sample count comes from the table scaled by fade and passed through budget. Each
        // sample tests one random column.
        for (int i = 0; i < samples; i++) damageSurface();

        // Giant hailstones from Catastrophic tier on.
        if (tier.atLeast(Tier.CATASTROPHIC) && random.nextFloat() < 0.08F * fade)
            giantHailstone();

        // Every 10 ticks, each player within the radius hears hail near them, scattered about 4
        // blocks. At the largest stone size, 0.33, the volume is 1.59 and the pitch is 0.87.
        if ((age % 10) == 0)
            for (ServerPlayer p : level.players())
                if (WorldUtil.horizontalDistSq(p.getX(), p.getZ(), x, z) < radius * radius)
                    level.playSound(null, p.getX() + random.nextGaussian() * 4,
                            p.getY() + 2, p.getZ() + random.nextGaussian() * 4,
                            ModSounds.HAIL.get(), SoundSource.WEATHER,
                            0.6F + stoneSize * 3.0F, 1.2F - stoneSize);
    }

    private void damageSurface() {
        double a = random.nextDouble() * Math.PI * 2.0;
        // Taking the square root spreads samples evenly over the disc's area rather than bunching
        // them at the centre.
        double rr = Math.sqrt(random.nextDouble()) * radius;
        int bx = Mth.floor(x + Math.cos(a) * rr);
        int bz = Mth.floor(z + Math.sin(a) * rr);
        // A column in an unloaded area is skipped, so that sample is spent without effect.
        if (!loaded(bx, bz)) return;

        int top = WorldUtil.top(level, bx, bz);
        cursor.set(bx, top - 1, bz);
        BlockState s = level.getBlockState(cursor);

        // Crops and plants break at every tier. Farmland beneath turns to dirt only from Strong
        // on.
        if (s.is(BlockTags.CROPS) || WorldUtil.isPlant(s)) {
            blocks().destroy(cursor);
            BlockState below = level.getBlockState(cursor.below());
            if (below.getBlock() instanceof FarmlandBlock && tier.atLeast(Tier.STRONG))
                blocks().set(cursor.below(), Blocks.DIRT.defaultBlockState());
        } else if (s.is(BlockTags.LEAVES) && tier.atLeast(Tier.STRONG)) {
            blocks().destroy(cursor);
        } else if (s.is(ModTags.FRAGILE) && tier.atLeast(Tier.SEVERE)) {
            // Fragile blocks break from Severe tier on.
            blocks().destroy(cursor);
        }
    }

    /**
     * Picks a column with the same even disc sampling. The stone starts 60 blocks above the
     * surface, capped just under the world's top. It falls at 1.2 with slight Gaussian drift, and
     * its last argument is between 0.6 and 1.2.
     */
    private void giantHailstone() {
        double a = random.nextDouble() * Math.PI * 2.0;
        double rr = Math.sqrt(random.nextDouble()) * radius;
        int bx = Mth.floor(x + Math.cos(a) * rr);
        int bz = Mth.floor(z + Math.sin(a) * rr);
        if (!loaded(bx, bz)) return;
        int top = WorldUtil.top(level, bx, bz);
        MeteorEntity.spawn(level,
                new Vec3(bx + 0.5, Math.min(level.getMaxY() + 1 - 2, top + 60), bz + 0.5),
                new Vec3(random.nextGaussian() * 0.1, -1.2, random.nextGaussian() * 0.1),
                MeteorEntity.KIND_HAIL, 0.6F + random.nextFloat() * 0.6F);
    }

    @Override
    public void appendInfo(List<Component> lines) {
        // For example, a stoneSize of 0.17 is reported as 17.
        lines.add(Component.translatable("gaiaswrath.info.hail_size", Math.round(stoneSize * 100)));
    }

    @Override
    protected float[] clientParams() {
        // Only stoneSize carries data; the other two slots stay zero.
        return new float[]{stoneSize, 0, 0};
    }
}
