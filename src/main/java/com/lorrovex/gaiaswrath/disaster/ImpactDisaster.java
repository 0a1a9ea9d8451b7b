/*
 * Simulates a meteor impact as a disaster with no warning phase. On activation it records the
 * ground point, sends client effects, starts a Shockwave, throws ejecta blocks and chains
 * follow-on disasters. Over later ticks it carves the crater through the block queue from
 * blocks(), in columns ordered outward from the centre. Once every column is handled, it places a
 * meteorite core sphere, and only then may the disaster finish. The progress fields are saved and
 * loaded, so an interrupted carve resumes where it stopped.
 */
package com.lorrovex.gaiaswrath.disaster;

import com.lorrovex.gaiaswrath.core.Disaster;
import com.lorrovex.gaiaswrath.core.DisasterTypes;
import com.lorrovex.gaiaswrath.core.Phase;
import com.lorrovex.gaiaswrath.core.SiteFinders;
import com.lorrovex.gaiaswrath.core.Tier;
import com.lorrovex.gaiaswrath.core.WorldUtil;
import com.lorrovex.gaiaswrath.network.FxPayload;
import com.lorrovex.gaiaswrath.registry.ModBlocks;
import com.lorrovex.gaiaswrath.registry.ModDamageTypes;
import com.lorrovex.gaiaswrath.registry.ModSounds;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class ImpactDisaster extends Disaster {

    /**
     * Carving stops for the current tick once this many block changes are already pending in the
     * queue.
     */
    private static final int QUEUE_HEADROOM = 60_000;

    private float craterR, depth, shockMax, shockSpeed, shaftR;
    private int ejecta;
    private boolean started, coreDone;
    private int carveIndex;
    private int impactY;
    private int waterTop;
    /**
     * Unit horizontal direction of the incoming body; it skews the ejecta and, at end-of-world
     * tier, offsets the core.
     */
    private double inX = 0, inZ = 1;
    /**
     * Stays null until activation, so every use of it is guarded.
     */
    private Shockwave shock;

    /**
     * One scratch position reused for every block placement instead of allocating a new one per
     * block.
     */
    private final BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos();
    // Cached disc offsets per radius, ordered from the centre outwards
    private static final Map<Integer, int[]> SPIRALS = new ConcurrentHashMap<>();

    @Override
    protected void setup(boolean fresh) {
        // Sizes are recomputed on every call, but phase lengths are set only when fresh.
        // activeTicks covers the shockwave's travel time plus 60 ticks, e.g. shockMax 100 at
        // shockSpeed 3.0 gives 33 + 60 = 93.
        craterR = table(2.5F, 4F, 8F, 14F, 24F, 40F);
        depth = craterR * 0.5F;
        shockMax = table(12F, 24F, 50F, 100F, 180F, 320F);
        shockSpeed = 1.5F + scale() * 0.6F;
        ejecta = tableInt(4, 10, 24, 40, 60, 90);
        // Only end-of-world tiers bore a lava shaft; a shaftR of zero turns off every shaft branch
        // in carveStep and placeCore.
        shaftR = tier.isEndOfWorld() ? craterR * 0.55F : 0F;
        if (fresh) {
            warningTicks = 0;
            activeTicks = Math.round(shockMax / shockSpeed) + 60;
            aftermathTicks = tableInt(200, 400, 600, 900, 1400, 2400);
        }
    }

    /**
     * Normalises the given horizontal vector, e.g. (3, 4) becomes (0.6, 0.8); a near-zero vector
     * keeps the previous direction.
     */
    void setIncoming(double dx, double dz) {
        double l = Math.sqrt(dx * dx + dz * dz);
        if (l > 1e-4) {
            inX = dx / l;
            inZ = dz / l;
        }
    }

    @Override
    public float radius() {
        return shockMax;
    }

    @Override
    public float syncRange() {
        return shockMax * 3 + 400;
    }

    /**
     * Outer rim radius in whole columns, e.g. craterR 8 gives ceil(11.2) = 12; it also selects
     * which cached spiral is used.
     */
    private int outer() {
        return Mth.ceil(craterR * 1.4F);
    }

    @Override
    protected void onActiveStart() {
        started = true;
        int cx = Mth.floor(x), cz = Mth.floor(z);
        impactY = Mth.floor(y);
        // waterTop is the highest y that carving refills with water. Integer.MIN_VALUE means the
        // impact column had no water, so the crater is cleared to air.
        waterTop = loaded(cx, cz) && WorldUtil.waterDepth(level, cx, cz) > 0
                ? WorldUtil.surface(level, cx, cz) - 1 : Integer.MIN_VALUE;
        float inten = 0.2F + scale() * 0.16F;
        manager.fx(new FxPayload(0, x, y, z, inten, shockMax), syncRange());
        manager.fx(new FxPayload(1, x, y, z, shockSpeed, shockMax), syncRange());
        sound(ModSounds.IMPACT.get(), x, y, z, 8 + craterR * 2, 0.5f);
        particles(ParticleTypes.EXPLOSION_EMITTER, x, y + 1, z, 1 + tier.level(), craterR * 0.6, 0);
        shock = new Shockwave(x, y, z, shockMax, shockSpeed);
        shock.threshold = table(1.2F, 1.8F, 2.6F, 3.6F, 5.0F, 8.0F);
        shock.knockback = table(0.6F, 0.9F, 1.3F, 1.8F, 2.4F, 3.2F);
        shock.damage = table(6F, 10F, 16F, 24F, 40F, 80F);
        // From MODERATE upward the fire reach scales with the shockwave; below that it stays close
        // to the crater.
        shock.fireRadius = tier.atLeast(Tier.MODERATE) ? shockMax * 0.35F : craterR * 1.5F;
        throwEjecta();
        chains();
    }

    private void chains() {
        int bx = Mth.floor(x), bz = Mth.floor(z);
        int water = loaded(bx, bz) ? WorldUtil.waterDepth(level, bx, bz) : 0;
        // Below end-of-world, follow-ups are gated by tier and chained one tier weaker (the
        // earthquake two levels lower). End-of-world instead cascades several disasters at fixed
        // high tiers, with the volcano 2.2 crater radii out at a random bearing.
        if (!tier.isEndOfWorld()) {
            if (water >= 5 && tier.atLeast(Tier.STRONG)) {
                chain(DisasterTypes.TSUNAMI, position(), tier.weaker(), table(0f, 0f, .5f, .85f, 1f, 1f), false);
            }
            if (tier.atLeast(Tier.STRONG)) {
                BlockPos f = SiteFinders.forest(level, blockPos(), random);
                // The wildfire is chained only if the forest site lies within the shockwave's
                // reach, compared as squared distances.
                if (f != null && f.distSqr(blockPos()) < (double) shockMax * shockMax) {
                    chain(DisasterTypes.WILDFIRE, Vec3.atBottomCenterOf(f), tier.weaker(), 0.7f, false);
                }
            }
            if (tier.atLeast(Tier.SEVERE)) {
                chain(DisasterTypes.EARTHQUAKE, position(), Tier.of(tier.level() - 2), 0.85f, false);
            }
        } else {
            cascade(DisasterTypes.EARTHQUAKE, position(), Tier.APOCALYPTIC, false);
            double a = random.nextDouble() * Math.PI * 2;
            cascade(DisasterTypes.VOLCANO,
                    position().add(Math.cos(a) * craterR * 2.2, 0, Math.sin(a) * craterR * 2.2),
                    Tier.CATASTROPHIC, true);
            cascade(DisasterTypes.METEOR_SHOWER, position(), Tier.CATASTROPHIC, false);
            cascade(DisasterTypes.WILDFIRE, position().add(craterR * 2, 0, 0), Tier.APOCALYPTIC, false);
            BlockPos sea = SiteFinders.ocean(level, blockPos(), random);
            // A tsunami follows when an ocean site is found or the impact column itself holds
            // water; the impact point is the fallback location.
            if (sea != null || water > 0) {
                cascade(DisasterTypes.TSUNAMI, sea != null ? Vec3.atBottomCenterOf(sea) : position(),
                        Tier.APOCALYPTIC, false);
            }
        }
    }

    private static int[] spiral(int r) {
        // Builds each disc once per radius: every (dx, dz) with dx²+dz² ≤ r², stably sorted by
        // squared distance and flattened into pairs. For example, r = 1 gives five offsets in ten
        // ints, centre first.
        return SPIRALS.computeIfAbsent(r, rr -> {
            List<int[]> list = new ArrayList<>();
            for (int dx = -rr; dx <= rr; dx++)
                for (int dz = -rr; dz <= rr; dz++) if (dx * dx + dz * dz <= rr * rr) {
                    list.add(new int[]{dx, dz});
                }
            list.sort(Comparator.comparingInt(o -> o[0] * o[0] + o[1] * o[1]));
            int[] a = new int[list.size() * 2];
            for (int i = 0; i < list.size(); i++) {
                a[i * 2] = list.get(i)[0];
                a[i * 2 + 1] = list.get(i)[1];
            }
            return a;
        });
    }

    /**
     * Handles at most 400 loaded columns per call and returns true only when every spiral offset
     * has been consumed. It returns false early when the block queue is full, leaving carveIndex
     * for the next tick to resume from.
     */
    private boolean carveStep() {
        int outer = outer();
        int[] spiral = spiral(outer);
        int count = spiral.length / 2;
        int cx = Mth.floor(x), cz = Mth.floor(z);
        int minY = level.getMinY() + 1;
        BlockState water = Blocks.WATER.defaultBlockState();
        BlockState air = Blocks.AIR.defaultBlockState();
        int done = 0;
        while (carveIndex < count && done < 400) {
            if (blocks().pending() >= QUEUE_HEADROOM || !blocks().hasCapacity()) {
                return false;
            }
            int dx = spiral[carveIndex * 2], dz = spiral[carveIndex * 2 + 1];
            // The index advances before the skip checks, so columns past the jittered edge or in
            // unloaded chunks are never revisited.
            carveIndex++;
            // Up to 0.6 of random jitter roughens the crater and rim edges.
            double d = Math.sqrt(dx * dx + dz * dz) + random.nextDouble() * 0.6;
            if (d > outer) continue;
            int bx = cx + dx, bz = cz + dz;
            if (!loaded(bx, bz)) continue;
            done++;
            int ground = WorldUtil.top(level, bx, bz);
            if (d < craterR) {
                double t = d / craterR;
                // Parabolic bowl: with craterR 8 and depth 4, a column at d 4 has t 0.5 and floor
                // impactY − 3, while the centre reaches impactY − 4.
                int bottom = impactY - (int) Math.round(depth * (1 - t * t));
                if (d < shaftR) bottom = minY;
                // Clearing starts at least two blocks above the column top and three above the
                // impact height, so anything standing there is removed.
                int topOut = Math.max(ground + 2, impactY + 3);
                for (int y = topOut; y > bottom; y--) {
                    mp.set(bx, y, bz);
                    BlockState fill = y <= waterTop ? water : air;
                    // In the shaft, the lowest eight levels above minY are filled with lava
                    // instead of air or water.
                    if (d < shaftR && y < minY + 8) fill = Blocks.LAVA.defaultBlockState();
                    blocks().set(mp, fill);
                }
                mp.set(bx, bottom, bz);
                blocks().set(mp, d < shaftR ? Blocks.LAVA.defaultBlockState() : liningMaterial(d));
            } else {
                // Rim height falls linearly from the crater edge to outer, e.g. craterR 8, outer
                // 12, depth 4 and d 9 give t 0.75 and round(1.35) = 1 block piled on the surface.
                double t = 1.0 - (d - craterR) / (outer - craterR);
                int build = (int) Math.round(t * depth * 0.45);
                int surf = WorldUtil.surface(level, bx, bz);
                for (int y = surf; y < surf + build; y++) {
                    mp.set(bx, y, bz);
                    blocks().set(mp, rimMaterial());
                }
            }
        }
        return carveIndex >= count;
    }

    /**
     * Fills a sphere of meteorite rock mixed with ore, with r = max(1, round(0.16·craterR));
     * craterR 24 gives 4. The r²+1 test slightly fattens the sphere.
     */
    private void placeCore() {
        coreDone = true;
        int cx = Mth.floor(x), cz = Mth.floor(z);
        int r = Math.max(1, Math.round(craterR * 0.16F));
        // Normally the centre sits r − 1 above the bowl's deepest point, so the core pokes out of
        // the floor. At end-of-world it is buried r + 2 below, then pushed along the incoming
        // direction past the shaft's edge so it misses the lava column.
        int y = tier.isEndOfWorld() ? (impactY - Math.round(depth) - r - 2)
                : (impactY - Math.round(depth) + r - 1);
        if (tier.isEndOfWorld()) {
            cx += Math.round(inX * (shaftR + r + 1));
            cz += Math.round(inZ * (shaftR + r + 1));
        }
        // Ore share grows with tier level, e.g. level 3 gives 0.10 + 0.21 = 0.31.
        float orePct = 0.10F + 0.07F * tier.level();
        for (int dx = -r; dx <= r; dx++)
            for (int dy = -r; dy <= r; dy++)
                for (int dz = -r; dz <= r; dz++)
                    if (dx * dx + dy * dy + dz * dz <= r * r + 1) {
                        mp.set(cx + dx, y + dy, cz + dz);
                        blocks().set(mp, random.nextFloat() < orePct
                                ? ModBlocks.METEORIC_IRON_ORE.get().defaultBlockState()
                                : ModBlocks.METEORITE_ROCK.get().defaultBlockState());
                    }
    }

    private BlockState liningMaterial(double d) {
        // One roll decides the material. Inside t 0.35 a roll under 0.4 already yields meteorite
        // rock, so magma occurs only for 0.35 ≤ t < 0.5 and obsidian only from t 0.5.
        float r = random.nextFloat();
        double t = d / craterR;
        if (t < 0.35 && r < 0.4F) return ModBlocks.METEORITE_ROCK.get().defaultBlockState();
        if (t < 0.5 && r < 0.25F) return Blocks.MAGMA_BLOCK.defaultBlockState();
        if (r < 0.15F) return Blocks.OBSIDIAN.defaultBlockState();
        if (r < 0.5F) return Blocks.BLACKSTONE.defaultBlockState();
        if (r < 0.75F) return Blocks.TUFF.defaultBlockState();
        return Blocks.COBBLED_DEEPSLATE.defaultBlockState();
    }

    private BlockState rimMaterial() {
        // Shares are 30% gravel, 25% cobbled deepslate, 20% tuff, 15% coarse dirt and 10%
        // blackstone.
        float r = random.nextFloat();
        if (r < 0.3F) return Blocks.GRAVEL.defaultBlockState();
        if (r < 0.55F) return Blocks.COBBLED_DEEPSLATE.defaultBlockState();
        if (r < 0.75F) return Blocks.TUFF.defaultBlockState();
        if (r < 0.9F) return Blocks.COARSE_DIRT.defaultBlockState();
        return Blocks.BLACKSTONE.defaultBlockState();
    }

    private void throwEjecta() {
        int cx = Mth.floor(x), cz = Mth.floor(z);
        // Targets in unloaded chunks are skipped, so fewer than ejecta blocks may be thrown.
        for (int i = 0; i < ejecta; i++) {
            double ang = random.nextDouble() * Math.PI * 2;
            double dist = random.nextDouble() * craterR * 0.9;
            int bx = Mth.floor(cx + Math.cos(ang) * dist), bz = Mth.floor(cz + Math.sin(ang) * dist);
            if (!loaded(bx, bz)) continue;
            int sy = WorldUtil.surface(level, bx, bz) - 1;
            // Horizontal direction blends 60% outward from the centre with 40% of the incoming
            // direction.
            double dx = Math.cos(ang) * 0.6 + inX * 0.4, dz = Math.sin(ang) * 0.6 + inZ * 0.4;
            double sp = 0.6 + random.nextDouble() * (0.6 + scale() * 0.25);
            blocks().fling(new BlockPos(bx, sy, bz),
                    new Vec3(dx * sp, 0.8 + random.nextDouble() * (0.6 + scale() * 0.2), dz * sp));
        }
    }

    private void progressCrater() {
        // Runs from activation until the core is placed, and is called in both the active and
        // aftermath phases.
        if (started && !coreDone) {
            if (carveStep()) placeCore();
        }
    }

    @Override
    protected void tickActive() {
        progressCrater();
        if (shock != null) shock.tick(this, ModDamageTypes.SHOCKWAVE);
        if (age % 3 == 0) {
            particles(ParticleTypes.LARGE_SMOKE, x, y + 1, z, 4 + tier.level() * 2, craterR * 0.5, 0.05);
        }
        // End-of-world impacts send a rumble effect and sound every 40 ticks, reaching twice the
        // shockwave radius.
        if (tier.isEndOfWorld() && age % 40 == 0) {
            manager.fx(new FxPayload(2, x, y, z, 0.8F, shockMax * 2), shockMax * 2);
            sound(ModSounds.RUMBLE.get(), x, y, z, 30, 0.35f);
        }
    }

    @Override
    protected void tickAftermath() {
        progressCrater();
        if (age % 6 == 0) {
            particles(ParticleTypes.CAMPFIRE_COSY_SMOKE, x, y, z, 1 + tier.level() / 2, craterR * 0.4, 0.01);
        }
    }

    @Override
    protected boolean canFinish() {
        // Holds the disaster open until the core is placed; one that never activated has nothing
        // to carve.
        return coreDone || !started;
    }

    @Override
    public Component magnitudeLabel() {
        return Component.translatable("gaiaswrath.magnitude.meteor."
                + tier.name().toLowerCase(Locale.ROOT)).withStyle(tier.color());
    }

    @Override
    public void appendInfo(List<Component> lines) {
        lines.add(Component.translatable("gaiaswrath.info.crater", Math.round(craterR * 2)));
        lines.add(Component.translatable("gaiaswrath.info.shockwave",
                Math.round(shock == null ? 0 : shock.radius), Math.round(shockMax)));
    }

    @Override
    protected float[] clientParams() {
        // The third value stays 1 until the aftermath, then falls toward 0 as that phase
        // progresses.
        return new float[]{craterR, shockMax, phase == Phase.AFTERMATH ? (1f - phaseProgress()) : 1f};
    }

    @Override
    protected void saveExtra(CompoundTag tag) {
        tag.putBoolean("Started", started);
        tag.putBoolean("CoreDone", coreDone);
        tag.putInt("CarveIndex", carveIndex);
        tag.putInt("ImpactY", impactY);
        tag.putInt("WaterTop", waterTop);
        tag.putDouble("InX", inX);
        tag.putDouble("InZ", inZ);
        // The shockwave is written only once created, and loadExtra rebuilds it only when the tag
        // is present.
        if (shock != null) {
            CompoundTag s = new CompoundTag();
            shock.save(s);
            tag.put("Shock", s);
        }
    }

    @Override
    protected void loadExtra(CompoundTag tag) {
        started = tag.getBooleanOr("Started", false);
        coreDone = tag.getBooleanOr("CoreDone", false);
        carveIndex = tag.getIntOr("CarveIndex", 0);
        impactY = tag.getIntOr("ImpactY", 0);
        waterTop = tag.getIntOr("WaterTop", 0);
        inX = tag.getDoubleOr("InX", 0);
        inZ = tag.getDoubleOr("InZ", 0);
        if (tag.contains("Shock")) {
            shock = new Shockwave();
            shock.load(tag.getCompoundOrEmpty("Shock"));
        }
    }
}
