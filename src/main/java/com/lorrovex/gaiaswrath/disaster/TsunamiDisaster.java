package com.lorrovex.gaiaswrath.disaster;

import com.lorrovex.gaiaswrath.Config;
import com.lorrovex.gaiaswrath.core.Disaster;
import com.lorrovex.gaiaswrath.core.DisasterTypes;
import com.lorrovex.gaiaswrath.core.Tier;
import com.lorrovex.gaiaswrath.core.WaterColumnTracker;
import com.lorrovex.gaiaswrath.core.WorldUtil;
import com.lorrovex.gaiaswrath.registry.ModDamageTypes;
import com.lorrovex.gaiaswrath.registry.ModSounds;

import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Tsunami — a wall of water sweeping inland.
 *
 * <p>The wave starts at a deep-water origin and travels in a fixed direction.
 * Every active tick the front advances {@code speed} blocks, and each newly
 * reached line of columns across the wave's width is processed (as far as the
 * block budget allows). For each column:
 * <ol>
 *   <li>Ground rising above the local wave top breaks the wave there and most
 *       of that slot's energy is lost.</li>
 *   <li>Otherwise the slot pays energy for climbing land, non-natural blocks
 *       weaker than the wave are destroyed or flung, and the column is filled
 *       with water up to the wave top.</li>
 *   <li>Lines further behind than the wall length are lowered again to a
 *       fraction of the wave height.</li>
 * </ol>
 * End-of-world tiers spawn two more waves behind the first. In the aftermath
 * the flooded columns are drained if the config allows it.
 */
public class TsunamiDisaster extends Disaster {

    private double ox, oz;          // origin of the wave (center follows the front)
    private double dx, dz;          // normalized travel direction
    private int baseY;              // water level at the origin
    private float waveHeight;
    private float speed;
    private float travel;
    private int width;
    private float front;
    private int processed;

    private final WaterColumnTracker water = new WaterColumnTracker();
    private float[] energy;         // per-slot wave strength
    private final BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

    @Override
    protected void setup(boolean fresh) {
        waveHeight = table(2f, 4f, 7f, 11f, 16f, 24f);
        speed = table(0.35f, 0.45f, 0.55f, 0.7f, 0.85f, 1.0f);
        width = tableInt(60f, 90f, 140f, 200f, 270f, 350f);
        travel = table(150f, 190f, 250f, 310f, 390f, 480f);

        if (fresh) {
            locateOrigin();
            energy = new float[width];
            Arrays.fill(energy, 1f);
            warningTicks = tableInt(300f, 400f, 500f, 600f, 700f, 800f);
            // Enough ticks for the front to cover the full travel, plus 60 spare. For example 150
            // / 0.35 = 428.6, rounded to 429, plus 60 gives 489.
            activeTicks = Math.round(travel / speed) + 60;
            aftermathTicks = 200;
        }
        // This also catches a zero-length array, which loadExtra yields when no energy was saved,
        // and a width that differs from the saved one. Without it averageEnergy would divide by
        // zero or processStep would index out of range.
        if (energy == null || energy.length != width) {
            energy = new float[width];
            Arrays.fill(energy, 1f);
        }
    }

    private void locateOrigin() {
        // If the spot lies in deep water, the wave starts right there;
        // otherwise a deep-water origin is searched in rings around it.
        int bx = Mth.floor(x), bz = Mth.floor(z);
        boolean inSea = loaded(bx, bz) && WorldUtil.waterDepth(level, bx, bz) >= 3;
        Vec3 target;
        if (inSea) {
            ox = x;
            oz = z;
            // Aim at the nearest player within 450 blocks, otherwise toward
            // the nearest land.
            ServerPlayer best = null;
            // Squared distances avoid a square root; 450² is the cut-off.
            double bestD = 450.0 * 450.0;
            for (ServerPlayer p : level.players()) {
                double d = WorldUtil.horizontalDistSq(p.getX(), p.getZ(), x, z);
                if (d < bestD) { bestD = d; best = p; }
            }
            target = best != null ? best.position() : findLandDirection();
        } else {
            // On land: the wave heads for this spot from the nearest deep-water
            // column found on rings of 24 bearings, 30 to 260 blocks out.
            target = new Vec3(x, y, z);
            double foundR = Double.MAX_VALUE;
            // The break only leaves the bearing loop. The foundR test stops the outer loop at the
            // first ring with a hit.
            for (int r = 30; r <= 260 && foundR == Double.MAX_VALUE; r += 20) {
                for (int i = 0; i < 24; i++) {
                    double a = i * Math.PI * 2 / 24;
                    int sx = Mth.floor(x + Math.cos(a) * r);
                    int sz = Mth.floor(z + Math.sin(a) * r);
                    if (loaded(sx, sz) && WorldUtil.waterDepth(level, sx, sz) >= 3) {
                        foundR = r;
                        ox = sx;
                        oz = sz;
                        break;
                    }
                }
            }
            if (foundR == Double.MAX_VALUE) {
                // No deep water nearby: start 60 blocks away in a random direction.
                double a = random.nextDouble() * Math.PI * 2;
                // The origin is placed opposite to the angle, so the heading points along it
                // toward this spot.
                ox = x - Math.cos(a) * 60.0;
                oz = z - Math.sin(a) * 60.0;
            }
        }
        Vec3 dir = new Vec3(target.x - ox, 0, target.z - oz);
        // Guards against normalizing a zero vector, for instance when the chosen player stands on
        // the origin.
        if (dir.lengthSqr() < 1.0) dir = new Vec3(1, 0, 0);
        dir = dir.normalize();
        dx = dir.x;
        dz = dir.z;
        int obx = Mth.floor(ox), obz = Mth.floor(oz);
        // Anchor to the water surface when the origin is on water, else to sea level.
        baseY = loaded(obx, obz) && WorldUtil.waterDepth(level, obx, obz) > 0
                ? WorldUtil.surface(level, obx, obz) - 1
                : level.getSeaLevel() - 1;
        // The center starts at the origin and follows the front once active.
        x = ox;
        z = oz;
    }

    /** Nearest direction toward land (fallback when no player is within 450 of the epicentre). */
    private Vec3 findLandDirection() {
        double bestAngle = 0;
        int bestD = Integer.MAX_VALUE;
        for (int i = 0; i < 16; i++) {
            double a = i * Math.PI * 2 / 16;
            for (int r = 20; r <= 200; r += 12) {
                int sx = Mth.floor(x + Math.cos(a) * r), sz = Mth.floor(z + Math.sin(a) * r);
                // An unloaded column abandons the whole bearing.
                if (!loaded(sx, sz)) break;
                if (WorldUtil.waterDepth(level, sx, sz) == 0) {
                    // Radii grow outward, so the first dry column on a bearing is its nearest. If
                    // no bearing finds land, angle 0 (+X) is used.
                    if (r < bestD) { bestD = r; bestAngle = a; }
                    break;
                }
            }
        }
        return new Vec3(x + Math.cos(bestAngle) * 100.0, y, z + Math.sin(bestAngle) * 100.0);
    }

    /** Steer this wave (used by cascades so follow-up waves travel the same way). */
    void aim(double ndx, double ndz) {
        dx = ndx;
        dz = ndz;
    }

    @Override
    public float radius() {
        return width / 2f;
    }

    @Override
    public float syncRange() {
        return travel + width + 160f;
    }

    /** Depth of the wave wall behind the front. */
    private float wallLength() {
        return Math.max(6f, waveHeight * 1.6f);
    }

    // ---------------------------------------------------------------- ticks

    @Override
    protected void tickWarning() {
        if (age % 60 == 0) {
            sound(ModSounds.WAVE.get(), ox, baseY, oz, 6f + waveHeight, 0.5f);
        }
    }

    @Override
    protected void onActiveStart() {
        if (tier.isEndOfWorld()) {
            // Two more waves spawn behind the first.
            for (int i = 1; i <= 2; i++) {
                // The follow-up waves start 40 and 80 blocks back along the heading.
                double behind = 40.0 * i;
                Disaster c = cascade(DisasterTypes.TSUNAMI, new Vec3(ox - dx * behind, baseY, oz - dz * behind),
                    Tier.APOCALYPTIC, false);
                // Called after cascade returns, so the new wave's own heading is replaced.
                if (c instanceof TsunamiDisaster t) t.aim(dx, dz); // same heading as this wave
            }
        }
        sound(ModSounds.WAVE.get(), ox, baseY, oz, 10f + waveHeight * 2f, 0.6f);
    }

    @Override
    protected void tickActive() {
        // The front stops at travel, which also caps how many lines are ever processed.
        front = Math.min(travel, front + speed);
        x = ox + dx * front;                              // center follows the front
        z = oz + dz * front;
        vx = dx * speed;
        vz = dz * speed;
        // The reported height shrinks as the slots lose energy.
        y = baseY + waveHeight * averageEnergy();

        // Advance the wave one line at a time, only while we have block budget.
        while (processed < (int) front && blocks().hasCapacity()) {
            processed++;
            processStep(processed);
        }

        if (age % 40 == 0) {
            sound(ModSounds.WAVE.get(), x, y, z, 8f + waveHeight, 0.55f + random.nextFloat() * 0.1f);
        }
        if (age % 2 == 0) hitEntities();

        if (averageEnergy() < 0.03f) phaseTicks = activeTicks; // spent itself on the land
    }

    private float averageEnergy() {
        float s = 0;
        for (float e : energy) s += e;
        return s / energy.length;
    }

    private void processStep(int step) {
        // Perpendicular (horizontal) axis for the lateral offsets.
        double px = -dz, pz = dx;
        int half = width / 2;
        float threshold = table(1.0f, 1.5f, 2.3f, 3.2f, 4.4f, 6.5f);
        // With waveHeight 24 the wall is 38.4 deep, so step 50 lowers the line at 11.6. Below
        // waveHeight 3.75 the depth stays at the 6-block minimum.
        float behind = step - wallLength();      // lines older than this have receded
        for (int i = 0; i < width; i++) {
            // Energy can drop below zero from the subtraction below. Slots at 0.02 or less stop
            // flooding, wrecking and lowering for the rest of the wave.
            if (energy[i] <= 0.02f) continue;
            int lateral = i - half;
            // The outer 15% of the width on each side tapers the wave height,
            // so the wall is strongest down the middle.
            float taper = Mth.clamp((half - Math.abs(lateral)) / (width * 0.15f), 0.0f, 1.0f);
            float h = waveHeight * energy[i] * (0.35f + 0.65f * taper);
            int cx = Mth.floor(ox + dx * step + px * lateral);
            int cz = Mth.floor(oz + dz * step + pz * lateral);
            if (!loaded(cx, cz)) continue;

            int floor = WorldUtil.floor(level, cx, cz);
            int top = baseY + Math.round(h);
            // A one-block step above the wave top is still climbed.
            if (floor > top + 1) {                  // ground higher than the wave: it breaks here
                energy[i] *= 0.35f;
                continue;
            }
            // Climbing land costs energy in proportion to its height.
            int landHeight = floor - baseY;
            // For example waveHeight 4 with land 2 above baseY costs 0.004 + 0.04 / 4 = 0.014 per
            // line. Taller waves lose less on the same slope.
            if (landHeight > 0) energy[i] -= 0.004f + landHeight * 0.02f / Math.max(1f, waveHeight);
            else energy[i] -= 0.0008f;
            // Weakened slots only break blocks softer than the scaled threshold.
            if (destruction() > 0f) wreck(cx, cz, floor, top, threshold * energy[i]);
            // The flood: fill the column with water up to the wave top.
            water.fill(level, blocks(), cx, cz, top, Math.round(h) + 14, true);
            // The drawback: behind the wall the water recedes to a fraction of the wave height.
            if (behind > 0) {
                int bx = Mth.floor(ox + dx * behind + px * lateral);
                int bz = Mth.floor(oz + dz * behind + pz * lateral);
                water.lower(level, blocks(), bx, bz, baseY + Math.round(h * 0.35f));
            }
            if (random.nextFloat() < 0.01f) {
                particles(ParticleTypes.SPLASH, cx + 0.5, top + 1, cz + 0.5, 20, 1.5, 0.3);
            }
        }
    }

    /** Destroys or flings weak blocks in the column; natural ground is untouched. */
    private void wreck(int cx, int cz, int floor, int top, float threshold) {
        // The scan starts two blocks below the base level over low ground, and runs to one block
        // above the wave top.
        int from = Math.max(floor, baseY - 2);
        for (int yy = from; yy <= top + 1; yy++) {
            cursor.set(cx, yy, cz);
            BlockState s = level.getBlockState(cursor);
            // Only fluid blocks that are LiquidBlock are skipped, so waterlogged blocks are still
            // considered.
            if (s.isAir() || (!s.getFluidState().isEmpty() && s.getBlock() instanceof LiquidBlock)
                || WorldUtil.isNaturalGround(s)) continue;
            if (WorldUtil.isFragile(s)) blocks().destroy(cursor);
            else if (WorldUtil.toughness(level, cursor, s) < threshold) {
                if (random.nextFloat() < 0.08f) blocks().fling(cursor, new Vec3(dx * 0.9, 0.35, dz * 0.9));
                else blocks().destroy(cursor);
            }
        }
    }

    private void hitEntities() {
        // Only entities within the wall's reach just behind the front are caught.
        float band = wallLength() + 4f;
        double reach = width / 2.0 + 4;
        // A coarse square around the center. The exact band and width test follows per entity.
        AABB box = new AABB(x - reach - band, baseY - 6, z - reach - band,
            x + reach + band, baseY + waveHeight + 8, z + reach + band);
        List<Entity> list = level.getEntities((Entity) null, box, Disaster::affectable);
        float dmg = table(0.5f, 1.0f, 2.0f, 3.5f, 5.0f, 8.0f);
        for (Entity e : list) {
            double rx = e.getX() - ox, rz = e.getZ() - oz;
            // Dot product with the heading. The next line is the cross product, giving the
            // sideways distance.
            double along = rx * dx + rz * dz;               // distance from the origin along the heading
            double lateral = Math.abs(-rx * dz + rz * dx);
            if (lateral > reach) continue;                  // beside the wave
            // Catches entities from 3 blocks ahead of the front back to the wall depth plus 4
            // behind it.
            if (along > front + 3 || along < front - band) continue;
            double top = baseY + waveHeight * averageEnergy() + 2;
            if (e.getY() > top) continue;                   // above the wave
            double force = 0.12 + 0.08 * tier.level();
            push(e, dx * force, 0.06, dz * force);
            // This runs only on even ages, so damage lands on ages divisible by 10, once every 10
            // ticks.
            if (e instanceof LivingEntity && age % 10 == 0) {
                hurt(e, ModDamageTypes.TSUNAMI, dmg);
            }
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
        // Throttled to every fourth tick, and only while fewer than 6000 block changes are queued.
        if (Config.DRAIN_WATER.get() && age % 4 == 0 && blocks().pending() < 6000) {
            water.drainPass(blocks(), 1);
        }
    }

    @Override
    protected boolean canFinish() {
        // Without draining, the disaster may end at once since nothing is waited on.
        return water.isEmpty() || !Config.DRAIN_WATER.get();
    }

    // ----------------------------------------------------------- rest / info

    @Override
    public float threatAt(double px, double pz) {
        double rx = px - ox, rz = pz - oz;
        double along = rx * dx + rz * dz;
        double lateral = Math.abs(-rx * dz + rz * dx);
        // Warns from 20 behind the front to 30 past the end of travel, and 30 beyond each side of
        // the wave.
        if (lateral > width / 2.0 + 30 || along < front - 20 || along > travel + 30) return 0f;
        return 0.5f + 0.1f * tier.level();
    }

    @Override
    public Component magnitudeLabel() {
        return Component.translatable("gaiaswrath.magnitude.wave",
            Math.round(waveHeight)).withStyle(tier.color());
    }

    @Override
    public void appendInfo(List<Component> lines) {
        lines.add(Component.translatable("gaiaswrath.info.flooded_columns", water.size()));
    }

    @Override
    protected float[] clientParams() {
        return new float[]{width, waveHeight * averageEnergy(), baseY};
    }

    @Override
    protected void saveExtra(CompoundTag tag) {
        tag.putDouble("OX", ox);
        tag.putDouble("OZ", oz);
        tag.putDouble("DX", dx);
        tag.putDouble("DZ", dz);
        tag.putInt("BaseY", baseY);
        tag.putFloat("Front", front);
        tag.putInt("Processed", processed);
        CompoundTag e = new CompoundTag();
        int[] packed = new int[energy.length];
        // Raw float bits in an int array keep every energy value exact.
        for (int i = 0; i < energy.length; i++) packed[i] = Float.floatToIntBits(energy[i]);
        e.putIntArray("E", packed);
        tag.put("Energy", e);
        water.save(tag, "Water");
    }

    @Override
    protected void loadExtra(CompoundTag tag) {
        ox = tag.getDoubleOr("OX", 0);
        oz = tag.getDoubleOr("OZ", 0);
        dx = tag.getDoubleOr("DX", 0);
        dz = tag.getDoubleOr("DZ", 0);
        baseY = tag.getIntOr("BaseY", 0);
        front = tag.getFloatOr("Front", 0);
        processed = tag.getIntOr("Processed", 0);
        // A missing tag gives an empty array; setup's length check then refills it at full
        // strength.
        int[] packed = tag.getCompoundOrEmpty("Energy").getIntArray("E").orElseGet(() -> new int[0]);
        energy = new float[packed.length];
        for (int i = 0; i < packed.length; i++) energy[i] = Float.intBitsToFloat(packed[i]);
        water.load(tag, "Water");
    }
}
