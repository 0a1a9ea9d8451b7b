/*
 * Runs a wildfire as a set of tracked flame positions packed as longs in a capped list. At the
 * start of the active phase a visual-only lightning strike is spawned and a cluster of fires is
 * lit around it. Each active tick samples random cells. It drops some cells that are no longer
 * fire, spreads new flames outward with a wind bias, chars nearby blocks and sometimes throws
 * embers downwind. Sampled centroid and extent updates move the disaster's position and radius,
 * and the cell list and wind are saved so a reloaded fire resumes from the same front.
 */
package com.lorrovex.gaiaswrath.disaster;

import com.lorrovex.gaiaswrath.Config;
import com.lorrovex.gaiaswrath.core.Disaster;
import com.lorrovex.gaiaswrath.core.Tier;
import com.lorrovex.gaiaswrath.core.WorldUtil;
import com.lorrovex.gaiaswrath.registry.ModBlocks;
import com.lorrovex.gaiaswrath.registry.ModSounds;

import it.unimi.dsi.fastutil.longs.LongArrayList;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Lightning starts a fire that spreads from tracked flame cells, biased by the wind; embers can
 * start spot fires downwind, logs char and leaves burn away. Rain slows it and may put it out
 * below the severe tier.
 */
public class WildfireDisaster extends Disaster {

    /**
     * Cap on tracked cells; addCell evicts from index 0 once this many are held.
     */
    private static final int MAX_CELLS = 3000;

    private float windAngle;
    private float spread;
    /**
     * Packed BlockPos longs of lit positions, not deduplicated, so one block can appear more than
     * once.
     */
    private final LongArrayList cells = new LongArrayList();
    private double cxSum;
    private double czSum;
    private float extent;

    /**
     * Scratch positions reused across calls; spreadFrom and char_ only write probe, so a cursor
     * set in tickActive survives those calls.
     */
    private final BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
    private final BlockPos.MutableBlockPos probe = new BlockPos.MutableBlockPos();

    @Override
    protected void setup(boolean fresh) {
        // Spread is recomputed on every setup because it is not saved, while wind and phase
        // lengths are chosen only for a fresh disaster.
        spread = table(2f, 3f, 4f, 5f, 6.5f, 8f);
        if (fresh) {
            windAngle = random.nextFloat() * (float) (Math.PI * 2);
            warningTicks = tableInt(200f, 300f, 400f, 500f, 600f, 700f);
            activeTicks = tableInt(1200f, 2000f, 3000f, 4200f, 6000f, 8000f);
            aftermathTicks = 600;
        }
    }

    @Override
    public float radius() {
        // Keeps a minimum radius of 16 while the sampled extent is still small, so an extent of 5
        // still reports 16.
        return Math.max(16f, extent);
    }

    @Override
    public float syncRange() {
        return radius() + 320f;
    }

    @Override
    protected void tickWarning() {
        if (age % 20 == 0) {
            particles(ParticleTypes.CAMPFIRE_COSY_SMOKE, x, y + 2, z, 1, 1.5, 0.01);
        }
    }

    @Override
    protected void onActiveStart() {
        if (!Config.FIRE.get()) {
            // With fire disabled the phase counter is set to the full active length, leaving the
            // active phase nothing to run, and no fire is placed.
            phaseTicks = activeTicks;
            return;
        }
        LightningBolt bolt = EntityTypes.LIGHTNING_BOLT.create(level, EntitySpawnReason.TRIGGERED);
        if (bolt != null) {
            bolt.snapTo(x, y, z);
            // The bolt is visual only, so every flame comes from the ignite calls below.
            bolt.setVisualOnly(true);
            level.addFreshEntity(bolt);
        }
        int bx = Mth.floor(x);
        int bz = Mth.floor(z);
        // Tries 4 + 2 × tier level columns in a 5×5 square centred on the strike, so level 2 gives
        // 8 attempts. Columns can repeat, and a column whose top block is not air lights nothing.
        for (int i = 0; i < 4 + tier.level() * 2; i++) {
            ignite(bx + random.nextInt(5) - 2, bz + random.nextInt(5) - 2);
        }
    }

    private void ignite(int bx, int bz) {
        // Unloaded columns are skipped so that reading the top block does not load chunks.
        if (!loaded(bx, bz)) return;
        int top = WorldUtil.top(level, bx, bz);
        cursor.set(bx, top, bz);
        if (level.getBlockState(cursor).isAir()) {
            blocks().ignite(cursor);
            addCell(cursor);
        }
    }

    private void addCell(BlockPos p) {
        if (cells.size() >= MAX_CELLS) cells.removeLong(0);
        cells.add(p.asLong());
        cxSum += p.getX();
        czSum += p.getZ();
    }

    @Override
    protected void tickActive() {
        // With no cells left the fire has burned out, so the active phase is ended early.
        if (cells.isEmpty()) {
            phaseTicks = activeTicks;
            return;
        }
        boolean raining = level.isRaining();
        // Below the severe tier, rain gives a 1% chance per tick of putting the whole fire out.
        if (raining && !tier.atLeast(Tier.SEVERE) && random.nextFloat() < 0.01f) {
            phaseTicks = activeTicks;
            return;
        }
        windAngle += (random.nextFloat() - 0.5f) * 0.02f;
        float rate = table(4f, 8f, 14f, 22f, 32f, 46f) * (raining ? 0.3f : 1f);
        int attempts = budget(rate);
        for (int i = 0; i < attempts && !cells.isEmpty(); i++) {
            int idx = random.nextInt(cells.size());
            long l = cells.getLong(idx);
            cursor.set(l);
            if (!(level.getBlockState(cursor).getBlock() instanceof BaseFireBlock) && random.nextFloat() < 0.5f) {
                // Removes a dead cell by moving the last entry into its slot, which takes constant
                // time but reorders the list. A non-fire cell survives this roll half the time and
                // still spreads and chars once more.
                cells.set(idx, cells.getLong(cells.size() - 1));
                cells.removeLong(cells.size() - 1);
                continue;
            }
            spreadFrom(cursor.immutable());
            char_(cursor);
        }
        // wind-carried embers start spot fires downwind
        float emberChance = table(0f, 0.02f, 0.05f, 0.1f, 0.18f, 0.3f);
        if (!raining && !cells.isEmpty() && random.nextFloat() < emberChance) {
            BlockPos from = BlockPos.of(cells.getLong(random.nextInt(cells.size())));
            // Embers land 8 to 18 + 6 × scale() blocks from a random cell, within ±0.3 rad of the
            // wind direction, so a scale of 1 gives 8 to 24 blocks.
            double dist = 8 + random.nextDouble() * (10f + scale() * 6f);
            double a = windAngle + (random.nextDouble() - 0.5) * 0.6;
            int tx = Mth.floor(from.getX() + Math.cos(a) * dist);
            int tz = Mth.floor(from.getZ() + Math.sin(a) * dist);
            // A spot fire needs a flammable block touching the top position of the target column.
            if (loaded(tx, tz) && flammableNear(new BlockPos(tx, WorldUtil.top(level, tx, tz), tz))) {
                ignite(tx, tz);
            }
        }
        if (age % 20 == 0) updateCentroid();
        if (age % 4 == 0) smoke();
        if (age % 40 == 0) {
            // Volume grows with extent, so an extent of 60 gives 10.
            sound(ModSounds.FIRE_ROAR.get(), x, y, z, 4f + extent / 10f, 0.6f + random.nextFloat() * 0.2f);
        }
    }

    private void spreadFrom(BlockPos c) {
        double wx = Math.cos(windAngle);
        double wz = Math.sin(windAngle);
        for (int k = 0; k < 3; k++) {
            // Each of three tries picks a random direction at distance r in [1, 1 + spread) and
            // adds 0.8·r along the wind. With r = 3, the offset reaches 5.4 blocks downwind but
            // only 0.6 blocks upwind.
            double r = 1 + random.nextDouble() * spread;
            double a = random.nextDouble() * Math.PI * 2;
            double ox = Math.cos(a) * r + wx * r * 0.8;
            double oz = Math.sin(a) * r + wz * r * 0.8;
            int tx = Mth.floor(c.getX() + ox);
            int tz = Mth.floor(c.getZ() + oz);
            // Height varies by −2 to +2 from the source cell, so flames can climb or descend
            // slopes and trees.
            int ty = c.getY() + random.nextInt(5) - 2;
            probe.set(tx, ty, tz);
            if (!loaded(tx, tz)) continue;
            BlockState s = level.getBlockState(probe);
            if ((s.isAir() || WorldUtil.isPlant(s)) && flammableNear(probe)) {
                // A plant is cleared to air first so the fire block can take its place.
                if (WorldUtil.isPlant(s)) blocks().set(probe, Blocks.AIR.defaultBlockState());
                blocks().ignite(probe.immutable());
                addCell(probe);
            }
        }
    }

    private boolean flammableNear(BlockPos p) {
        for (Direction d : Direction.values()) {
            BlockPos n = p.relative(d);
            BlockState s = level.getBlockState(n);
            // Each neighbour is asked about flammability on the face that points back toward p.
            if (s.isFlammable(level, n, d.getOpposite())) return true;
        }
        return false;
    }

    private void char_(BlockPos c) {
        if (destruction() <= 0) return;
        for (int k = 0; k < 2; k++) {
            // Two random probes in the 3×3×3 cube around the cell, which can include the cell
            // itself.
            probe.set(c.getX() + random.nextInt(3) - 1, c.getY() + random.nextInt(3) - 1, c.getZ() + random.nextInt(3) - 1);
            BlockState s = level.getBlockState(probe);
            // Logs already charred are excluded so they are not replaced again. A log or leaf
            // block that misses its roll falls through to the scorched lookup below.
            if (s.is(BlockTags.LOGS) && !s.is(ModBlocks.CHARRED_LOG.get()) && random.nextFloat() < 0.35f) {
                BlockState charred = ModBlocks.CHARRED_LOG.get().defaultBlockState();
                if (s.hasProperty(RotatedPillarBlock.AXIS)) {
                    charred = charred.setValue(RotatedPillarBlock.AXIS, s.getValue(RotatedPillarBlock.AXIS));
                }
                blocks().set(probe, charred);
            } else if (s.is(BlockTags.LEAVES) && random.nextFloat() < 0.3f) {
                blocks().set(probe, Blocks.AIR.defaultBlockState());
            } else {
                BlockState scorched = WorldUtil.scorched(s);
                // A null result means the block has no scorched form and is left alone.
                if (scorched != null) blocks().set(probe, scorched);
            }
        }
    }

    private void updateCentroid() {
        if (cells.isEmpty()) return;
        double sx = 0;
        double sz = 0;
        // Samples up to 256 random cells with replacement, so for large fires the centre is an
        // estimate.
        int n = Math.min(cells.size(), 256);
        for (int i = 0; i < n; i++) {
            BlockPos p = BlockPos.of(cells.getLong(random.nextInt(cells.size())));
            sx += p.getX();
            sz += p.getZ();
        }
        x = sx / n;
        z = sz / n;
        float max = 0;
        // Extent is the largest distance from the new centre across a second, independent sample,
        // so it can underestimate the true spread.
        for (int i = 0; i < n; i++) {
            BlockPos p = BlockPos.of(cells.getLong(random.nextInt(cells.size())));
            max = (float) Math.max(max, Math.sqrt(WorldUtil.horizontalDistSq(p.getX(), p.getZ(), x, z)));
        }
        extent = max;
        int bx = Mth.floor(x);
        int bz = Mth.floor(z);
        if (loaded(bx, bz)) y = WorldUtil.surface(level, bx, bz);
    }

    private void smoke() {
        if (cells.isEmpty()) return;
        for (int i = 0; i < 3; i++) {
            BlockPos p = BlockPos.of(cells.getLong(random.nextInt(cells.size())));
            for (ServerPlayer pl : level.players()) {
                // 90000 is 300 squared, so smoke goes only to players within 300 blocks of the
                // cell.
                if (pl.distanceToSqr(p.getX(), p.getY(), p.getZ()) < 90000) {
                    level.sendParticles(pl, ParticleTypes.CAMPFIRE_SIGNAL_SMOKE, true, true,
                            p.getX() + 0.5, p.getY() + 1, p.getZ() + 0.5, 1, 0.5, 0.5, 0.5, 0.02);
                }
            }
        }
    }

    @Override
    protected void tickAftermath() {
        // Cells are kept after the active phase so the scar keeps smoking at random former flame
        // spots.
        if (age % 10 == 0 && !cells.isEmpty()) {
            BlockPos p = BlockPos.of(cells.getLong(random.nextInt(cells.size())));
            particles(ParticleTypes.CAMPFIRE_COSY_SMOKE, p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5, 1, 0.3, 0.01);
        }
    }

    @Override
    public Component magnitudeLabel() {
        return tier.displayName();
    }

    @Override
    public void appendInfo(List<Component> lines) {
        lines.add(Component.translatable("gaiaswrath.info.fire_front", cells.size(), Math.round(extent)));
        lines.add(Component.translatable("gaiaswrath.info.wind",
                Math.round(Mth.wrapDegrees(windAngle * Mth.RAD_TO_DEG - 90f) + 180f)));
    }

    @Override
    protected float[] clientParams() {
        // Order matters to whatever reads these client params: extent, cell count, wind angle.
        return new float[]{extent, cells.size(), windAngle};
    }

    @Override
    protected void saveExtra(CompoundTag tag) {
        tag.putFloat("Wind", windAngle);
        tag.putFloat("Extent", extent);
        // The coordinate sums and spread are not saved; spread comes back from setup.
        tag.putLongArray("Cells", cells.toLongArray());
    }

    @Override
    protected void loadExtra(CompoundTag tag) {
        windAngle = tag.getFloatOr("Wind", 0f);
        extent = tag.getFloatOr("Extent", 0f);
        cells.clear();
        // A missing array loads as an empty list, and an active fire with no cells then ends on
        // its next tick.
        for (long l : tag.getLongArray("Cells").orElseGet(() -> new long[0])) cells.add(l);
    }
}
