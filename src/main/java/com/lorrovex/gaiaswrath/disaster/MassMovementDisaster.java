package com.lorrovex.gaiaswrath.disaster;

import com.lorrovex.gaiaswrath.core.Disaster;
import com.lorrovex.gaiaswrath.core.Tier;
import com.lorrovex.gaiaswrath.core.WorldUtil;
import com.lorrovex.gaiaswrath.network.FxPayload;
import com.lorrovex.gaiaswrath.particle.GustOptions;
import com.lorrovex.gaiaswrath.registry.ModDamageTypes;
import com.lorrovex.gaiaswrath.registry.ModTags;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Shared machinery for landslides / mudslides. A slide is a row of <em>parcels</em> of material
 * laid out across the downhill direction. Each tick every parcel accelerates down the local
 * surface slope, erodes the ground it slides over (growing heavier), breaks or flings blocks in
 * its column and comes to rest, dropping whatever it carried, when it slows down or has travelled
 * its maximum length.
 */
public abstract class MassMovementDisaster extends Disaster {

    /** Parcels: position, velocity (blocks per tick) and carried mass. */
    protected final List<Parcel> parcels = new ArrayList<>();
    private final BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

    protected float width;
    protected float maxLength;
    protected float heading;
    protected double startX;
    protected double startZ;

    /** Whether a block is torn up when the mass slides over it. */
    protected abstract boolean erodible(BlockState state);

    /** Material the mass leaves behind when it slows down. */
    protected abstract BlockState depositMaterial();

    /** Dust kicked up by the moving mass. */
    protected abstract ParticleOptions dust();

    /** Rumbling sound of the slide. */
    protected abstract SoundEvent slideSound();

    /** Surface drag: fraction of velocity shed per tick regardless of slope. */
    protected abstract float friction();

    @Override
    protected void setup(boolean fresh) {
        // Width and length are not saved, so they are rebuilt from the tier on every setup,
        // including after a load. Heading and start point are saved and only set when fresh.
        width = table(8, 14, 22, 32, 44, 60);
        maxLength = table(40, 70, 110, 160, 220, 300);
        if (fresh) {
            startX = x;
            startZ = z;
            heading = downhill();
            activeTicks = tableInt(300, 400, 550, 700, 900, 1100);
            aftermathTicks = 60;
        }
    }

    /** Direction of the steepest drop around the origin; random if nothing is loaded. */
    private float downhill() {
        int bx = Mth.floor(x);
        int bz = Mth.floor(z);
        if (!loaded(bx, bz)) return random.nextFloat() * (float) (Math.PI * 2);
        int here = WorldUtil.surface(level, bx, bz);
        // Starting bestDrop at MIN_VALUE means the first loaded sample always wins. So the random
        // angle survives only if none of the 16 probes is loaded. If every probe is uphill, the
        // smallest rise still wins.
        float best = random.nextFloat() * (float) (Math.PI * 2);
        int bestDrop = Integer.MIN_VALUE;
        // 16 probes every 22.5 degrees, 10 blocks out from the origin.
        for (int i = 0; i < 16; i++) {
            float a = i * (float) (Math.PI * 2) / 16f;
            int nx = Mth.floor(x + Mth.cos(a) * 10);
            int nz = Mth.floor(z + Mth.sin(a) * 10);
            if (!loaded(nx, nz)) continue;
            int drop = here - WorldUtil.surface(level, nx, nz);
            if (drop > bestDrop) {
                bestDrop = drop;
                best = a;
            }
        }
        return best;
    }

    @Override
    public float radius() {
        return Math.max(width, 16f);
    }

    @Override
    public float syncRange() {
        return maxLength + 200f;
    }

    /* ----------------------------------------------------------------------------------------
     * Phases
     * ---------------------------------------------------------------------------------------- */

    @Override
    protected void tickWarning() {
        // The warning phase is the ground failing: small puffs of dust and a low creak.
        if (random.nextFloat() < 0.05f) {
            particles(dust(), x, y + 1.0, z, 6, width * 0.3, 0.02);
            sound(slideSound(), x, y, z, 1.5f, 0.6f);
        }
    }

    @Override
    protected void onActiveStart() {
        // Lay down the parcels across the slope, already moving downhill.
        float px = -Mth.sin(heading); // perpendicular to heading
        float pz = Mth.cos(heading);
        // At least 3 parcels, so (n - 1) in the spread below is never zero. For example, width 8
        // gives round(5.33) = 5 parcels, and width 60 gives 40.
        int n = Math.max(3, Math.round(width / 1.5f));
        float mass = table(1.5f, 2.0f, 3.0f, 4.0f, 5.0f, 6.0f);
        for (int i = 0; i < n; i++) {
            // Offsets run evenly from -width/2 for the first parcel to +width/2 for the last,
            // along the perpendicular.
            float o = ((float) i / (n - 1) - 0.5f) * width;
            Parcel p = new Parcel();
            p.x = x + px * o + (random.nextFloat() - 0.5f);
            p.z = z + pz * o + (random.nextFloat() - 0.5f);
            p.vx = Mth.cos(heading) * 0.2;
            p.vz = Mth.sin(heading) * 0.2;
            p.mass = mass;
            parcels.add(p);
        }
        manager.fx(new FxPayload(2, x, y, z, 0.15f + scale() * 0.05f, width * 2f), width * 4 + 60);
        sound(slideSound(), x, y, z, 6 + width / 4, 0.5f);
    }

    @Override
    protected void tickActive() {
        // Integrate every parcel.
        double sumX = 0;
        double sumZ = 0;
        double sumV = 0;
        int alive = 0;
        for (Parcel p : parcels) {
            if (p.dead) continue;
            stepParcel(p);
            if (!p.dead) {
                alive++;
                sumX += p.x;
                sumZ += p.z;
                sumV += Math.sqrt(p.vx * p.vx + p.vz * p.vz);
            }
        }
        if (alive == 0) {
            // Everything deposited in place -> the slide is over.
            phaseTicks = activeTicks;
            return;
        }
        // The disaster centre tracks the mean position of the moving mass.
        x = sumX / alive;
        z = sumZ / alive;
        int bx = Mth.floor(x);
        int bz = Mth.floor(z);
        if (loaded(bx, bz)) y = WorldUtil.surface(level, bx, bz);
        // The reported velocity is the mean parcel speed along the initial heading, not the
        // parcels' actual mean direction.
        vx = Mth.cos(heading) * sumV / alive;
        vz = Mth.sin(heading) * sumV / alive;

        if (age % 12 == 0) {
            sound(slideSound(), x, y, z, 4 + width / 5, 0.5f + random.nextFloat() * 0.2f);
        }
        // Every 3 ticks. Crush damage inside also needs age % 12 == 0, and 12 is a multiple of 3,
        // so living entities are hurt once every 12 ticks.
        if (age % 3 == 0) hitEntities();
    }

    @Override
    protected void onAftermathStart() {
        // Anything still carried comes down right where it is.
        for (Parcel p : parcels) {
            if (!p.dead) depositAll(p);
        }
    }

    /* ----------------------------------------------------------------------------------------
     * Parcel physics
     * ---------------------------------------------------------------------------------------- */

    private void stepParcel(Parcel p) {
        int bx = Mth.floor(p.x);
        int bz = Mth.floor(p.z);
        // A parcel that reaches an unloaded column is marked dead without depositing anything.
        if (!loaded(bx, bz)) {
            p.dead = true;
            return;
        }
        int here = WorldUtil.surface(level, bx, bz);

        // Slope acceleration from the surface heights two blocks away on each side.
        int ex = WorldUtil.surface(level, bx + 2, bz);
        int wx = WorldUtil.surface(level, bx - 2, bz);
        int sz = WorldUtil.surface(level, bx, bz + 2);
        int nz = WorldUtil.surface(level, bx, bz - 2);
        // Central difference over 4 blocks, positive toward the lower side. For example, west 70
        // and east 66 give gx = 1, which adds 0.09 blocks per tick before drag.
        double gx = (wx - ex) / 4.0;
        double gz = (nz - sz) / 4.0;
        // Slope acceleration is added before friction, so drag also eats this tick's gain.
        p.vx = (p.vx + gx * 0.09) * (1f - friction());
        p.vz = (p.vz + gz * 0.09) * (1f - friction());

        double speed = Math.sqrt(p.vx * p.vx + p.vz * p.vz);
        // The cap grows by 0.12 blocks per tick per unit of scale(). Rescaling keeps the direction
        // and leaves travelled counting the capped speed.
        double max = 0.9 + scale() * 0.12;
        if (speed > max) {
            p.vx *= max / speed;
            p.vz *= max / speed;
            speed = max;
        }

        p.x += p.vx;
        p.z += p.vz;
        p.travelled += speed;
        // Height of the column the parcel was on at the start of this step.
        p.y = here;

        // Gouge: the moving mass grinds the surface it slides over.
        if (speed > 0.25 && p.mass < 12f && random.nextFloat() < (speed * destruction())) {
            cursor.set(bx, here - 1, bz);
            BlockState s = level.getBlockState(cursor);
            if (erodible(s)) {
                blocks().set(cursor, Blocks.AIR.defaultBlockState());
                p.mass += 1f; // carried debris
            }
        }

        // Block breaching: plants, leaves and fragile blocks in the column are destroyed; logs
        // (strong tiers and up) and weak non-natural blocks are flung along with the mass.
        if (random.nextFloat() < 0.6f * destruction()) {
            // The scanned column height follows mass. Mass 1.5 scans dy 0 to 2, and any mass of 5
            // or more is capped at dy 0 to 6.
            for (int dy = 0; dy <= Math.min(6, (int) p.mass + 1); dy++) {
                cursor.set(bx, here + dy, bz);
                BlockState s = level.getBlockState(cursor);
                if (s.isAir()) continue;
                // Plants, leaves and fragile blocks are tested first, so a log that also matches
                // one of those is destroyed rather than flung.
                if (WorldUtil.isPlant(s) || s.is(BlockTags.LEAVES) || s.is(ModTags.FRAGILE)) {
                    blocks().destroy(cursor);
                } else if (s.is(BlockTags.LOGS) && tier.atLeast(Tier.STRONG)) {
                    blocks().fling(cursor, new Vec3(p.vx * 1.2, 0.2, p.vz * 1.2));
                } else if (!WorldUtil.isNaturalGround(s) && WorldUtil.toughness(level, cursor, s) < 0.8f + scale() * 0.5f) {
                    blocks().fling(cursor, new Vec3(p.vx, 0.25, p.vz));
                }
            }
        }

        // Stop conditions.
        boolean slackEnough = speed < 0.08 && p.travelled > 4;
        if (slackEnough || p.travelled > maxLength) {
            depositAll(p);
            return;
        }
        // A slow but heavy parcel sheds weight as a smear of debris.
        if (speed < 0.2 && p.mass > 1f && random.nextFloat() < 0.3f) {
            depositOne(bx, bz);
            p.mass -= 1f;
        }
        if (random.nextFloat() < 0.35f) {
            forcedParticles(dust(), p.x, here + 0.5 + p.mass * 0.3, p.z, 3, 0.8 + p.mass * 0.15, 0.05);
        }
    }

    private void depositAll(Parcel p) {
        int bx = Mth.floor(p.x);
        int bz = Mth.floor(p.z);
        // Only whole units are placed, each in a random cell of the 3x3 around the parcel. A
        // fractional remainder such as the 0.5 of 2.5 places nothing. The loop also ends early
        // once the parcel's own column is unloaded.
        while (p.mass >= 1f && loaded(bx, bz)) {
            depositOne(bx + random.nextInt(3) - 1, bz + random.nextInt(3) - 1);
            p.mass -= 1f;
        }
        p.dead = true;
    }

    private void depositOne(int bx, int bz) {
        // With destruction() at or below zero nothing is placed, but callers still subtract the
        // mass.
        if (!loaded(bx, bz) || destruction() <= 0) return;
        int surf = WorldUtil.surface(level, bx, bz);
        cursor.set(bx, surf, bz);
        BlockState at = level.getBlockState(cursor);
        // Only fill air, replaceable blocks or plants.
        if (at.isAir() || WorldUtil.isReplaceable(at) || WorldUtil.isPlant(at)) {
            blocks().set(cursor, depositMaterial());
        }
    }

    /** Pushes creatures in the path and periodically crushes living ones. */
    private void hitEntities() {
        float dmg = 1.0f + scale() * 1.2f;
        for (Parcel p : parcels) {
            if (p.dead) continue;
            // The box is a 5x5 footprint that grows taller with mass. It uses p.y, the surface
            // height at the start of the parcel's last step.
            AABB box = new AABB(p.x - 2.5, p.y - 1, p.z - 2.5, p.x + 2.5, p.y + 2 + p.mass * 0.5, p.z + 2.5);
            for (Entity e : level.getEntities((Entity) null, box, Disaster::affectable)) {
                // Push with the parcel's own velocity.
                push(e, p.vx * 0.8, 0.12, p.vz * 0.8);
                if (e instanceof LivingEntity && age % 12 == 0) {
                    hurt(e, ModDamageTypes.CRUSHED, dmg);
                }
            }
        }
    }

    protected void forcedParticles(ParticleOptions type, double px, double py, double pz,
                                   int count, double spread, double speed) {
        for (ServerPlayer pl : level.players()) {
            // Sent per player within 256 blocks with the force flag set, so the dust reaches
            // players beyond normal particle range.
            if (pl.distanceToSqr(px, py, pz) < 256 * 256) {
                level.sendParticles(pl, type, true, true, px, py, pz, count, spread, spread * 0.4, spread, speed);
            }
        }
    }

    @Override
    public void appendInfo(List<Component> lines) {
        int alive = 0;
        float mass = 0;
        for (Parcel p : parcels) {
            if (!p.dead) {
                alive++;
                mass += p.mass;
            }
        }
        lines.add(Component.translatable("gaiaswrath.info.mass", Math.round(mass), alive));
    }

    @Override
    protected float[] clientParams() {
        return new float[] {width, (float) Math.sqrt(vx * vx + vz * vz), heading};
    }

    /* ----------------------------------------------------------------------------------------
     * Persistence
     * ---------------------------------------------------------------------------------------- */

    @Override
    protected void saveExtra(CompoundTag tag) {
        tag.putFloat("Heading", heading);
        tag.putDouble("SX", startX);
        tag.putDouble("SZ", startZ);
        ListTag list = new ListTag();
        for (Parcel p : parcels) list.add(p.save());
        tag.put("Parcels", list);
    }

    @Override
    protected void loadExtra(CompoundTag tag) {
        heading = tag.getFloatOr("Heading", 0f);
        startX = tag.getDoubleOr("SX", 0);
        startZ = tag.getDoubleOr("SZ", 0);
        // Dead parcels are saved and reloaded too, so the list never shrinks during a slide.
        parcels.clear();
        ListTag list = tag.getListOrEmpty("Parcels");
        for (int i = 0; i < list.size(); i++) parcels.add(Parcel.load(list.getCompoundOrEmpty(i)));
    }

    /**
     * y holds the surface height from the last step and is only read by hitEntities. travelled is
     * the summed capped speed in blocks.
     */
    static final class Parcel {
        double x, y, z, vx, vz;
        float mass;
        double travelled;
        boolean dead;

        CompoundTag save() {
            CompoundTag t = new CompoundTag();
            t.putDouble("X", x);
            t.putDouble("Y", y);
            t.putDouble("Z", z);
            t.putDouble("VX", vx);
            t.putDouble("VZ", vz);
            t.putFloat("M", mass);
            t.putDouble("T", travelled);
            t.putBoolean("D", dead);
            return t;
        }

        static Parcel load(CompoundTag t) {
            Parcel p = new Parcel();
            p.x = t.getDoubleOr("X", 0);
            p.y = t.getDoubleOr("Y", 0);
            p.z = t.getDoubleOr("Z", 0);
            p.vx = t.getDoubleOr("VX", 0);
            p.vz = t.getDoubleOr("VZ", 0);
            p.mass = t.getFloatOr("M", 0);
            p.travelled = t.getDoubleOr("T", 0);
            p.dead = t.getBooleanOr("D", false);
            return p;
        }
    }

    /** Dust cloud particle options of the given colour and size. */
    protected static GustOptions cloud(int color, float size) {
        return new GustOptions(color, size, 50, 0f, false);
    }

    /** Block-crack particle for the given block state. */
    protected static BlockParticleOption blockDust(BlockState s) {
        return new BlockParticleOption(ParticleTypes.BLOCK, s);
    }
}
