/*
 * Runs a sinkhole in two phases. During the warning, random points inside the radius throw block
 * particles and crack sounds, and in its second half they may turn natural ground to coarse dirt
 * or gravel. The active phase opens with one effect and sound. It then grows the collapsed radius
 * and carves only each new ring into a bowl that is deepest at the centre, with water or rubble at
 * the bottom. Radius and depth come from tables on every setup, while only the collapse progress
 * is saved.
 */
package com.lorrovex.gaiaswrath.disaster;

import com.lorrovex.gaiaswrath.core.Disaster;
import com.lorrovex.gaiaswrath.core.Tier;
import com.lorrovex.gaiaswrath.core.WorldUtil;
import com.lorrovex.gaiaswrath.network.FxPayload;
import com.lorrovex.gaiaswrath.registry.ModSounds;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Sinkhole: warns with crumbling ground, then the earth opens into a bowl and
 * everything on it falls in.
 */
public class SinkholeDisaster extends Disaster {

    private float radius;
    private float depth;
    private float collapsed;
    private final BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

    @Override
    protected void setup(boolean fresh) {
        // Radius and depth are rebuilt on every setup rather than saved; phase lengths are only
        // set for a fresh sinkhole.
        radius = table(2.0f, 3.5f, 6.0f, 10.0f, 15.0f, 22.0f);
        depth = table(6, 10, 16, 24, 34, 48);
        if (!fresh) return;
        warningTicks = tableInt(100, 160, 240, 320, 400, 500);
        activeTicks = tableInt(40, 60, 90, 120, 160, 220);
        aftermathTicks = 200;
    }

    @Override
    public float radius() {
        return radius;
    }

    @Override
    public float syncRange() {
        return radius * 4 + 120;
    }

    @Override
    protected void tickWarning() {
        float p = phaseProgress();
        // The per-tick chance climbs from 0.04 at the start of the warning to 0.14 at its end.
        if (random.nextFloat() < 0.04f + p * 0.1f) {
            double a = random.nextDouble() * Math.PI * 2;
            double r = random.nextDouble() * radius;
            int bx = Mth.floor(x + Math.cos(a) * r);
            int bz = Mth.floor(z + Math.sin(a) * r);
            if (!loaded(bx, bz)) return;
            // The particles take the state of the block one below the surface height, so they
            // match the ground at that point.
            int surf = WorldUtil.surface(level, bx, bz) - 1;
            cursor.set(bx, surf, bz);
            BlockState s = level.getBlockState(cursor);
            // Real cracking blocks: they advertise the hole under the player's feet.
            particles(new BlockParticleOption(ParticleTypes.BLOCK, s),
                bx + 0.5, surf + 1, bz + 0.5, 8, 0.4, 0.05);
            sound(ModSounds.CRACK.get(), bx, surf, bz,
                1.2f, 0.8f + random.nextFloat() * 0.4f);
            // Late in the warning, natural ground turns to coarse dirt or gravel.
            if (p > 0.5f && WorldUtil.isNaturalGround(s) && random.nextFloat() < 0.4f
                && destruction() > 0) {
                blocks().set(cursor, random.nextBoolean()
                    ? Blocks.COARSE_DIRT.defaultBlockState() : Blocks.GRAVEL.defaultBlockState());
            }
        }
    }

    @Override
    protected void onActiveStart() {
        manager.fx(new FxPayload(5, x, y, z, 0.25f + scale() * 0.08f, radius * 3), radius * 6 + 60);
        // Volume grows with the radius: a radius of 10 gives 4 + 5 = 9.
        sound(ModSounds.COLLAPSE.get(), x, y, z, 4.0f + radius / 2, 0.6f);
    }

    @Override
    protected void tickActive() {
        // The full radius is reached at progress 1/1.2, about 83% of the phase; a radius of 10 at
        // progress 0.5 gives a target of 6.
        float target = radius * Math.min(1.0f, phaseProgress() * 1.2f);
        // Nothing is carved unless the target grows, and because collapsed is saved, a reloaded
        // sinkhole carries on past the rings it already dug.
        if (target <= collapsed) return;
        float prev = collapsed;
        collapsed = target;
        int cx = Mth.floor(x), cz = Mth.floor(z);
        int r = Mth.ceil(collapsed);
        int waterTable = level.getSeaLevel() - 2;
        for (int ox = -r; ox <= r; ox++) {
            for (int oz = -r; oz <= r; oz++) {
                double d = Math.sqrt(ox * ox + oz * oz);
                // Only cells in the new ring between prev and collapsed are carved; the prev > 0
                // test lets the first pass include the centre, where d is 0.
                if (d > collapsed || (prev > 0 && d <= prev)) continue;
                int bx = cx + ox, bz = cz + oz;
                if (!loaded(bx, bz)) continue;
                int surf = WorldUtil.surface(level, bx, bz);
                // Deepest at the centre, shallowing toward the rim.
                int hole = (int) Math.round(depth * (1 - Math.pow(d / radius, 2.5)) + 2);
                int bottom = surf - hole;
                cursor.set(bx, surf - 1, bz);
                // A quarter of the time the top block is flung downward before its column is
                // cleared.
                if (random.nextFloat() < 0.25f) {
                    blocks().fling(cursor, new Vec3(0, -0.2, 0));
                }
                // Clear the column from just above the surface down to the bottom.
                for (int yy = surf + 2; yy > bottom; yy--) {
                    cursor.set(bx, yy, bz);
                    BlockState s = level.getBlockState(cursor);
                    if (s.isAir()) continue;
                    blocks().set(cursor, Blocks.AIR.defaultBlockState());
                }
                cursor.set(bx, bottom, bz);
                // At STRONG and above, a bottom at or below sea level minus two gets water just
                // above it; otherwise half of the cells get a gravel or cobblestone floor there.
                if (tier.atLeast(Tier.STRONG) && bottom <= waterTable) {
                    // Striking the water table: a pond forms under the hole.
                    blocks().set(cursor.above(), Blocks.WATER.defaultBlockState());
                } else if (random.nextFloat() < 0.5f) {
                    blocks().set(cursor.above(), random.nextBoolean()
                        ? Blocks.GRAVEL.defaultBlockState() : Blocks.COBBLESTONE.defaultBlockState());
                }
            }
        }
        // The particle count rises with the tier level and spreads over 0.6 of the collapsed
        // radius.
        particles(ParticleTypes.CLOUD, x, y, z, 10 + tier.level() * 6, collapsed * 0.6, 0.05);
    }

    @Override
    public void appendInfo(List<Component> lines) {
        lines.add(Component.translatable("gaiaswrath.info.sinkhole",
            Math.round(radius * 2), Math.round(depth)));
    }

    @Override
    protected float[] clientParams() {
        // Clients receive the depth and the current collapse radius.
        return new float[]{depth, collapsed, 0};
    }

    @Override
    protected void saveExtra(CompoundTag tag) {
        tag.putFloat("Collapsed", collapsed);
    }

    @Override
    protected void loadExtra(CompoundTag tag) {
        // A missing key restarts the collapse from the centre.
        collapsed = tag.getFloatOr("Collapsed", 0);
    }
}
