package com.lorrovex.gaiaswrath.disaster;

import com.lorrovex.gaiaswrath.core.Disaster;
import com.lorrovex.gaiaswrath.core.DisasterTypes;
import com.lorrovex.gaiaswrath.core.Phase;
import com.lorrovex.gaiaswrath.core.SiteFinders;
import com.lorrovex.gaiaswrath.core.Tier;
import com.lorrovex.gaiaswrath.core.WorldUtil;
import com.lorrovex.gaiaswrath.network.FxPayload;
import com.lorrovex.gaiaswrath.registry.ModDamageTypes;
import com.lorrovex.gaiaswrath.registry.ModSounds;
import com.lorrovex.gaiaswrath.registry.ModTags;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Trembling ground: shaking that weakens with distance from the epicentre,
 * column damage that cracks and throws blocks, heaving ground, collapsing caves,
 * optional surface fissures and a straight fault that lifts terrain.
 * Tsunamis, landslides, avalanches, sinkholes, volcanoes and aftershocks are
 * dispatched as separate disasters via {@link #chain} / {@link #cascade}.
 */
public class EarthquakeDisaster extends Disaster {

    /* Intact → cracked counterpart, for "fractured" surface damage. */
    private static final Map<Block, Block> CRACKED = Map.of(
            Blocks.STONE_BRICKS, Blocks.CRACKED_STONE_BRICKS,
            Blocks.DEEPSLATE_BRICKS, Blocks.CRACKED_DEEPSLATE_BRICKS,
            Blocks.DEEPSLATE_TILES, Blocks.CRACKED_DEEPSLATE_TILES,
            Blocks.NETHER_BRICKS, Blocks.CRACKED_NETHER_BRICKS,
            Blocks.POLISHED_BLACKSTONE_BRICKS, Blocks.CRACKED_POLISHED_BLACKSTONE_BRICKS,
            Blocks.STONE, Blocks.COBBLESTONE,
            Blocks.COBBLESTONE, Blocks.GRAVEL,
            Blocks.MOSSY_STONE_BRICKS, Blocks.CRACKED_STONE_BRICKS);

    private float radius;
    /** Richter-style magnitude shown in the label. */
    private float magnitude;
    private boolean undersea;

    private int fissuresPlanned;
    private boolean faultPlanned;
    private Fault fault;
    private final List<Fissure> fissures = new ArrayList<>();

    /** Reused while sampling columns. */
    private final BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

    @Override
    protected void setup(boolean fresh) {
        // The radius is not saved, so it is rebuilt from the tier on every setup, including after
        // a load, and must come before the early return.
        radius = table(20, 38, 70, 120, 190, 280);
        // Everything below is rolled once; on a load these fields come from loadExtra instead.
        if (!fresh) return;

        magnitude = 2.4f + scale() * 1.2f + random.nextFloat() * 0.25f;
        warningTicks = tableInt(160, 260, 380, 500, 620, 760) + random.nextInt(80);
        activeTicks = tableInt(160, 260, 420, 640, 920, 1240);
        aftermathTicks = 200;

        int bx = Mth.floor(x), bz = Mth.floor(z);
        // The loaded check comes first so that a depth of at least 3 is only read from a loaded
        // column.
        undersea = loaded(bx, bz) && WorldUtil.waterDepth(level, bx, bz) >= 3;

        fissuresPlanned = tier.atLeast(Tier.MODERATE) ? tableInt(0, 1, 3, 7, 12, 20) : 0;
        faultPlanned = tier.atLeast(Tier.SEVERE);
    }

    @Override public float radius() { return radius; }
    /**
     * For example, a radius of 120 syncs to 500 blocks.
     */
    @Override public float syncRange() { return radius * 2.5f + 200f; }

    /** Shaking strength at {@code dist} from the epicentre, zero at and beyond the radius. */
    private float localStrength(double dist) {
        // The exponent 0.7 keeps the strength high further out than a linear falloff. For example,
        // at half the radius the result is 0.5^0.7 ≈ 0.62 of the peak, and the peak is 0.25 + 0.15
        // * scale() at the epicentre.
        return dist >= radius ? 0f
                : (float) Math.pow(1.0 - dist / radius, 0.70) * (0.25f + 0.15f * scale());
    }

    @Override
    protected void tickWarning() {
        float p = phaseProgress();
        // The chance rises from 1% to 4% per tick across the warning phase.
        if (random.nextFloat() < 0.01f + 0.03f * p) {
            /* Foreshock wobble: a short soft shake telegraphing what's coming. */
            float strength = (0.08f + 0.2f * p) * (0.4f + scale() * 0.15f);
            manager.fx(new FxPayload(2, x, y, z, strength, radius * 1.2f),
                    radius * 1.5f);
            sound(ModSounds.RUMBLE.get(), x, y, z, 2f + radius / 24f, 0.6f + random.nextFloat() * 0.2f);
        }
    }

    @Override
    protected void onActiveStart() {
        sound(ModSounds.RUMBLE.get(), x, y, z, 4f + radius / 16f, 0.5f);

        /* End-of-world quakes cascade into volcanoes, a tsunami and sinkholes. */
        if (tier.isEndOfWorld()) {
            for (int i = 0; i < 2; i++) {
                double a = random.nextDouble() * Math.PI * 2, r = radius * (0.2 + random.nextDouble() * 0.3);
                cascade(DisasterTypes.VOLCANO, new Vec3(x + Math.cos(a) * r, y, z + Math.sin(a) * r),
                        Tier.CATASTROPHIC, true);
            }
            BlockPos sea = SiteFinders.ocean(level, blockPos(), random);
            if (sea != null) cascade(DisasterTypes.TSUNAMI, Vec3.atBottomCenterOf(sea), Tier.APOCALYPTIC, true);
            for (int i = 0; i < 3; i++) {
                BlockPos hole = SiteFinders.nearLand(level, blockPos(), random);
                if (hole != null) cascade(DisasterTypes.SINKHOLE, Vec3.atBottomCenterOf(hole), Tier.APOCALYPTIC, false);
            }
        }

        /* Undersea quakes raise their own seas. */
        if (undersea && tier.atLeast(Tier.STRONG))
            chain(DisasterTypes.TSUNAMI, position(), tier.weaker(),
                    table(0f, 0f, 0.35f, 0.7f, 0.95f, 1f), true);

        /* Shaken slopes slide... */
        if (tier.atLeast(Tier.STRONG)) {
            BlockPos slope = SiteFinders.earthSlope(level, blockPos(), random);
            if (slope != null) chain(DisasterTypes.LANDSLIDE, Vec3.atBottomCenterOf(slope),
                    tier.weaker(), 0.45f, false);
            /* ...and snowy slopes come down as avalanches. */
            BlockPos snow = SiteFinders.snowySlope(level, blockPos(), random);
            if (snow != null) chain(DisasterTypes.AVALANCHE, Vec3.atBottomCenterOf(snow),
                    tier.weaker(), 0.7f, false);
        }

        /* Ground that gives way entirely. */
        if (tier.atLeast(Tier.SEVERE)) {
            BlockPos hole = SiteFinders.nearLand(level, blockPos(), random);
            if (hole != null)
                chain(DisasterTypes.SINKHOLE, Vec3.atBottomCenterOf(hole),
                        tier.weaker().weaker(), 0.35f, false);
        }
    }

    @Override
    protected void tickActive() {
        float envelope = envelope();

        /* Rumble every 30 ticks. */
        if (age % 30 == 0)
            sound(ModSounds.RUMBLE.get(), x, y, z, 3f + radius / 16f, 0.45f + random.nextFloat() * 0.2f);

        /* --- Shake every on-ground entity: horizontal jolt + hops --- */
        shakeEntities(envelope);

        /* --- Fissures start at random over the active phase --- */
        if (fissuresPlanned > 0 && random.nextFloat() < fissuresPlanned * 1.4f / activeTicks) {
            fissuresPlanned--;
            startFissure();
        }
        for (Fissure f : fissures) f.advance(this);
        fissures.removeIf(Fissure::finished);

        /* --- One long straight fault lifts the terrain beside it --- */
        if (faultPlanned && phaseProgress() > 0.15f) {
            faultPlanned = false;
            // The half length is 0.8 × radius, so the full trace is 1.6 × radius long. A lift of 0
            // makes finished() true, and the fault is dropped after its first advance.
            fault = new Fault(x, z, random.nextFloat() * (float) (Math.PI * 2),
                    Math.round(radius * 0.8f),
                    tableInt(0, 0, 1, 3, 5, 8), 7);
            sound(ModSounds.CRACK.get(), x, y, z, 10f, 0.4f);
            manager.fx(new FxPayload(2, x, y, z, 1.2f, radius), radius * 1.5f);
        }
        if (fault != null) {
            fault.advance(this);
            if (fault.finished()) fault = null;
        }

        /* --- Column damage around the epicentre --- */
        if (blocks().hasCapacity()) {
            int samples = budget(table(2f, 10f, 30f, 70f, 130f, 200f) * envelope);
            for (int i = 0; i < samples; i++) damageColumn();

            /* Moderate quakes and up heave terrain columns. */
            if (tier.atLeast(Tier.MODERATE)) {
                int heaves = budget(table(0f, 4f, 14f, 32f, 60f, 90f) * envelope);
                for (int i = 0; i < heaves; i++) heaveGround();
            }

            /* Cave ceilings collapse. */
            if (tier.atLeast(Tier.STRONG)) {
                int caves = budget(table(0f, 0f, 2f, 5f, 9f, 14f) * envelope);
                for (int i = 0; i < caves; i++) collapseCave();
            }

            /* Fragile detail near players rattles loose. */
            if (tier.atLeast(Tier.MODERATE)) {
                for (ServerPlayer p : level.players()) {
                    double d = Math.sqrt(WorldUtil.horizontalDistSq(p.getX(), p.getZ(), x, z));
                    float s = localStrength(d);
                    if (s > 0.1f && random.nextFloat() < s * envelope) breakFragileNear(p.blockPosition());
                }
            }
        }
    }

    /** Strength multiplier over the active phase: quick build, hold, then decay. */
    private float envelope() {
        float p = phaseProgress();
        // For example, p = 0.05 gives 0.5 and p = 0.9 gives 0.5. Past p = 0.98 the value is held
        // at the 0.1 floor.
        if (p < 0.1f) return p / 0.1f;       // build
        if (p > 0.8f) return Math.max(0.1f, (1f - p) / 0.2f); // decay
        return 1f;
    }

    /** Every third tick, jolts grounded entities in range by their local strength. */
    private void shakeEntities(float envelope) {
        if (age % 3 != 0) return;
        // The box is square, but localStrength returns 0 past the radius, so corners are skipped
        // below.
        for (Entity e : level.getEntities((Entity) null,
                new AABB(x - radius, y - 48, z - radius, x + radius, y + 48, z + radius),
                Disaster::affectable)) {
            if (!e.onGround()) continue;
            double d = Math.sqrt(WorldUtil.horizontalDistSq(e.getX(), e.getZ(), x, z));
            float s = localStrength(d) * envelope;
            if (s < 0.05f) continue;

            // Players get a smaller jolt than other entities.
            double amp = s * (e instanceof Player ? 0.22 : 0.30);
            double up = random.nextDouble() * amp * 0.6;
            /* Severe shaking occasionally throws entities upward. */
            if (tier.atLeast(Tier.SEVERE) && random.nextFloat() < 0.15f * s) up += 0.25 + 0.3 * s;
            push(e, (random.nextDouble() - 0.5) * amp, up, (random.nextDouble() - 0.5) * amp);

            /* Catastrophic quakes occasionally hurt living entities. */
            if (e instanceof LivingEntity
                    && tier.atLeast(Tier.CATASTROPHIC) && random.nextFloat() < 0.05f * s) {
                hurt(e, ModDamageTypes.CRUSHED, 1f + scale());
            }
        }
    }

    /* ====================================================================
     * Column damage
     * ==================================================================== */

    /** A random column within the radius; the distance is radius * u^bias. */
    private BlockPos randomColumn(float bias) {
        double ang = random.nextDouble() * Math.PI * 2;
        // A bias below 1 pushes samples outward and one above 1 pulls them inward. For example, u
        // = 0.5 gives 0.57 × radius at bias 0.8 and 0.44 × radius at bias 1.2.
        double r = radius * Math.pow(random.nextDouble(), bias);
        return BlockPos.containing(x + Math.cos(ang) * r, y, z + Math.sin(ang) * r);
    }

    private void damageColumn() {
        BlockPos c = randomColumn(0.8f);
        if (!loaded(c.getX(), c.getZ())) return;
        double d = Math.sqrt(WorldUtil.horizontalDistSq(c.getX() + 0.5, c.getZ() + 0.5, x, z));
        float s = localStrength(d);
        if (s <= 0f) return;

        int top = WorldUtil.top(level, c.getX(), c.getZ());
        // For example, a table entry of 4.5 at s = 0.5 gives a toughness limit of 3.6.
        float limit = table(0.5f, 1.5f, 2.8f, 4.5f, 8.0f, 15.0f) * s * 1.6f;

        /* Six samples at random depths within the top 24 blocks of the column. */
        for (int k = 0; k < 6; k++) {
            // The Math.max keeps the nextInt bound positive when top is at or below the minimum Y.
            // For example, with top 64 and min Y -64, yy falls in 40..63.
            int yy = top - 1 - random.nextInt(Math.max(1, Math.min(24, top - level.getMinY())));
            cursor.set(c.getX(), yy, c.getZ());
            BlockState st = level.getBlockState(cursor);
            if (st.isAir() || !st.getFluidState().isEmpty()) continue;

            /* Loose, brittle detail gives first — regardless of toughness. */
            if (WorldUtil.isFragile(st) && !st.is(BlockTags.LEAVES)) {
                blocks().destroy(cursor);
                continue;
            }

            /* Falling blocks drop when there is air beneath them. */
            if (st.getBlock() instanceof FallingBlock) {
                // A falling block with support is left in place and is not considered for any
                // other damage.
                if (level.getBlockState(cursor.below()).isAir())
                    blocks().fling(cursor, Vec3.ZERO);
                continue;
            }

            /* Natural ground is only touched by severe quakes and up. */
            if (WorldUtil.isNaturalGround(st) && !tier.atLeast(Tier.SEVERE)) continue;
            Block cracked = CRACKED.get(st.getBlock());
            if (cracked != null && tier.atLeast(Tier.STRONG) && random.nextFloat() < s
                    && !(st.is(Blocks.STONE) && WorldUtil.isNaturalGround(st))) {
                blocks().set(cursor, cracked.defaultBlockState());
                continue;
            }
            /* Only throw what the local strength can actually break. */
            if (WorldUtil.isNaturalGround(st)) continue;
            float tough = WorldUtil.toughness(level, cursor, st);
            boolean unsupported = level.getBlockState(cursor.below()).isAir();
            // Unsupported blocks under the limit always fly. Supported ones fly only by chance.
            if (tough < limit && (unsupported
                    || random.nextFloat() < (tier.atLeast(Tier.SEVERE) ? 0.6f : 0.3f) * s)) {
                Vec3 v = new Vec3((random.nextDouble() - 0.5) * 0.5 * s,
                        0.10 + 0.20 * s,
                        (random.nextDouble() - 0.5) * 0.5 * s);
                blocks().fling(cursor, v);
            }
        }
    }

    /**
     * Heaves one natural surface column in one of three ways:
     * <ul>
     *  <li><b>throw</b> — the top cells are flung upward.</li>
     *  <li><b>push up</b> — copies of the surface block are stacked above grade, grass
     *      only on the topmost and dirt beneath it.</li>
     *  <li><b>sink</b> — the top of the column is hollowed out.</li>
     * </ul>
     */
    private void heaveGround() {
        BlockPos c = randomColumn(0.9f);
        if (!loaded(c.getX(), c.getZ())) return;
        double d = Math.sqrt(WorldUtil.horizontalDistSq(c.getX() + 0.5, c.getZ() + 0.5, x, z));
        float s = localStrength(d);
        if (s <= 0.05f) return;

        int surf = WorldUtil.surface(level, c.getX(), c.getZ());
        // surf - 1 is taken as the top ground cell and surf as the cell above it.
        cursor.set(c.getX(), surf - 1, c.getZ());
        BlockState top = level.getBlockState(cursor);
        if (!WorldUtil.isNaturalGround(top) || !top.getFluidState().isEmpty()) return;

        final float roll = random.nextFloat();
        // The bound is at least 1, so amount is at least 1. For example, scale() * s = 2 gives
        // 1..4.
        final int amount = 1 + random.nextInt(1 + Math.round(scale() * s * 1.5f));

        /* Clear any plant sitting on the surface cell first. */
        BlockPos plant = new BlockPos(c.getX(), surf, c.getZ());
        if (WorldUtil.isPlant(level.getBlockState(plant))) blocks().destroy(plant);

        // The split is 45% throw, 27% push up and 28% sink.
        if (roll < 0.45f) {
            /* THROW: each top cell flies, lower ones a little slower. */
            for (int i = 0; i < amount; i++) {
                cursor.set(c.getX(), surf - 1 - i, c.getZ());
                blocks().fling(cursor, new Vec3((random.nextDouble() - 0.5) * 0.4 * s,
                        0.25 + 0.55 * s + i * 0.05, (random.nextDouble() - 0.5) * 0.4 * s));
            }
        } else if (roll < 0.72f) {
            /* PUSH UP: stack the surface block above grade. */
            for (int i = 0; i < amount; i++)
                blocks().set(cursor.set(c.getX(), surf + i, c.getZ()),
                        i == amount - 1 ? top
                                : (top.is(Blocks.GRASS_BLOCK) ? Blocks.DIRT.defaultBlockState() : top));
        } else {
            /* SINK: hollow out the top of the column. */
            for (int i = 0; i < amount + 1; i++)
                blocks().set(cursor.set(c.getX(), surf - 1 - i, c.getZ()), Blocks.AIR.defaultBlockState());
        }
    }

    /** Drops a natural cave ceiling block (and sometimes the one above it) into the air below. */
    private void collapseCave() {
        BlockPos c = randomColumn(0.6f);
        if (!loaded(c.getX(), c.getZ())) return;
        int surf = WorldUtil.surface(level, c.getX(), c.getZ());
        // The ceiling is picked 6 to 45 blocks below the surface.
        int yy = surf - 6 - random.nextInt(40);
        // This keeps at least two layers above the world's minimum Y.
        if (yy <= level.getMinY() + 2) return;
        cursor.set(c.getX(), yy, c.getZ());
        BlockState st = level.getBlockState(cursor);
        if (st.isAir() || !level.getBlockState(cursor.below()).isAir()
                || !WorldUtil.isNaturalGround(st)) return;
        blocks().fling(cursor, Vec3.ZERO);
        // The block above is checked only by position; the fling has already taken place at
        // cursor.
        if (random.nextBoolean()) blocks().fling(cursor.above(), Vec3.ZERO);
    }

    private void breakFragileNear(BlockPos around) {
        int bx = around.getX() + random.nextInt(25) - 12;
        int bz = around.getZ() + random.nextInt(25) - 12;
        if (!loaded(bx, bz)) return;
        int y0 = around.getY();
        // The scan runs from 4 below to 12 above the player's feet and breaks only the first
        // fragile block it finds.
        for (int dy = -4; dy <= 12; dy++) {
            cursor.set(bx, y0 + dy, bz);
            BlockState st = level.getBlockState(cursor);
            if (st.is(ModTags.FRAGILE)) {
                blocks().destroy(cursor);
                return;
            }
        }
    }

    /* ====================================================================
     * Fissures
     * ==================================================================== */

    private void startFissure() {
        // A bias above 1 keeps fissures nearer the epicentre than column damage.
        BlockPos c = randomColumn(1.2f);
        float angle = random.nextFloat() * (float) (Math.PI * 2);
        int length = tableInt(0, 10, 22, 42, 70, 110) + random.nextInt(12);
        // A trench covers 2 × width + 1 cells across.
        int width = Math.max(1, tableInt(0, 1, 1, 2, 3, 5));
        int depth = tableInt(0, 4, 7, 13, 24, 38);
        boolean lava = tier.atLeast(Tier.CATASTROPHIC) && random.nextFloat() < 0.6f;
        fissures.add(new Fissure(c.getX() + 0.5, c.getZ() + 0.5, angle, length, width, depth, lava));
        sound(ModSounds.CRACK.get(), c.getX(), y, c.getZ(), 4f, 0.6f);
    }

    /** Aftershocks: strong quakes and up leave a few weaker quakes near the epicentre. */
    @Override
    protected void onEnd() {
        if (!tier.atLeast(Tier.STRONG)) return;
        // nextInt needs a positive bound, so this relies on every tier from STRONG up having
        // level() above 2. Each aftershock is one or two levels weaker than this quake.
        int n = 1 + random.nextInt(tier.level() - 2);
        for (int i = 0; i < n; i++) {
            double ang = random.nextDouble() * Math.PI * 2;
            double r = radius * 0.4 * random.nextDouble();
            Vec3 p = new Vec3(x + Math.cos(ang) * r, y, z + Math.sin(ang) * r);
            chain(DisasterTypes.EARTHQUAKE, p, Tier.of(tier.level() - 1 - random.nextInt(2)), 0.8f, true);
        }
    }

    @Override
    public Component magnitudeLabel() {
        // String.format uses the default locale, so the decimal separator can differ.
        return Component.translatable("gaiaswrath.magnitude.richter", String.format("%.1f", magnitude))
                .withStyle(tier.color());
    }

    @Override
    public void appendInfo(List<Component> lines) {
        if (undersea) lines.add(Component.translatable("gaiaswrath.info.undersea"));
        lines.add(Component.translatable("gaiaswrath.info.fissures", fissures.size()));
    }

    @Override
    protected float[] clientParams() {
        // The client reads these by position, so the order must stay magnitude, undersea flag,
        // envelope.
        return new float[]{magnitude, undersea ? 1f : 0f, envelopeForClient()};
    }

    private float envelopeForClient() {
        // Outside the active phase the client receives 0.
        return phase == Phase.ACTIVE ? envelope() : 0f;
    }

    @Override
    protected void saveExtra(CompoundTag tag) {
        tag.putFloat("Magnitude", magnitude);
        tag.putBoolean("Undersea", undersea);
        tag.putInt("FissuresPlanned", fissuresPlanned);
        tag.putBoolean("FaultPlanned", faultPlanned);
        if (fault != null) tag.put("Fault", fault.save());
        ListTag list = new ListTag();
        for (Fissure f : fissures) list.add(f.save());
        tag.put("Fissures", list);
    }

    @Override
    protected void loadExtra(CompoundTag tag) {
        magnitude = tag.getFloatOr("Magnitude", 0f);
        undersea = tag.getBooleanOr("Undersea", false);
        fissuresPlanned = tag.getIntOr("FissuresPlanned", 0);
        faultPlanned = tag.getBooleanOr("FaultPlanned", false);
        // A missing Fissures list leaves no fissures, and the other missing keys fall back to zero
        // or false.
        fault = tag.contains("Fault") ? Fault.load(tag.getCompoundOrEmpty("Fault")) : null;
        fissures.clear();
        ListTag list = tag.getListOrEmpty("Fissures");
        for (int i = 0; i < list.size(); i++) fissures.add(Fissure.load(list.getCompoundOrEmpty(i)));
    }

    /**
     * One surface fissure crawling forward a step per tick along a wandering heading,
     * cutting a trench that tapers toward its edges and its tip; with lava the bottom
     * of the trench fills with lava.
     */
    static final class Fissure {
        double fx, fz;
        float angle;
        int remaining;
        int width;
        int depth;
        boolean lava;
        private final BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();

        Fissure(double fx, double fz, float angle, int length, int width, int depth, boolean lava) {
            this.fx = fx;
            this.fz = fz;
            this.angle = angle;
            this.remaining = length;
            this.width = width;
            this.depth = depth;
            this.lava = lava;
        }

        boolean finished() { return remaining <= 0; }

        void advance(EarthquakeDisaster q) {
            // When the budget is full the fissure stalls without using up its length.
            if (remaining <= 0 || !q.blocks().hasCapacity()) return; // waits while the block budget is full
            remaining--;
            // Each step the heading turns by up to ±0.25 radians.
            angle += (q.random.nextFloat() - 0.5f) * 0.5f; // wander
            fx += Mth.cos(angle);
            fz += Mth.sin(angle);
            float px = -Mth.sin(angle);
            float pz = Mth.cos(angle);

            // Steps are counted down before this, so taper is 1 while five or more steps remain
            // and 0.3 on the last step. With 3 left it is 0.8.
            float taper = Math.min(1f, remaining / 6f + 0.3f); // tapers to a point
            for (int w = -width; w <= width; w++) {
                // Side offsets are spaced 0.8 apart, so neighbouring cells of the trench leave no
                // gaps when the heading is diagonal.
                int cx = Mth.floor(fx + px * w * 0.8);
                int cz = Mth.floor(fz + pz * w * 0.8);
                if (!q.loaded(cx, cz)) continue;
                int surf = WorldUtil.surface(q.level, cx, cz);

                /* Cut depth shrinks toward the edges of the trench. */
                int wall = Math.round(depth * taper * (1f - Math.abs(w) / (float) (width + 1)));
                if (wall <= 0) continue;
                // This clears wall + 1 cells, counting down from surf.
                for (int yy = surf; yy >= surf - wall; yy--) {
                    p.set(cx, yy, cz);
                    BlockState st = q.level.getBlockState(p);
                    if (st.isAir() || !st.getFluidState().isEmpty()) continue;
                    // With lava, the bottom two cells of the cut become lava instead of air.
                    if (lava && yy <= surf - wall + 1) q.blocks().set(p, Blocks.LAVA.defaultBlockState());
                    else q.blocks().set(p, Blocks.AIR.defaultBlockState());
                }

                if (q.random.nextFloat() < 0.08f) { // debris particles over the cut
                    q.particles(new BlockParticleOption(ParticleTypes.BLOCK, q.level.getBlockState(p.set(cx, surf - 1, cz))),
                            cx + 0.5, surf, cz + 0.5, 12, 0.6, 0.1);
                }
            }

            if (q.random.nextFloat() < 0.10f)
                q.sound(ModSounds.CRACK.get(), fx, q.y, fz, 2.5f, 0.7f + q.random.nextFloat() * 0.3f);
        }

        CompoundTag save() {
            CompoundTag t = new CompoundTag();
            t.putDouble("X", fx);
            t.putDouble("Z", fz);
            t.putFloat("A", angle);
            t.putInt("R", remaining);
            t.putInt("W", width);
            t.putInt("D", depth);
            t.putBoolean("L", lava);
            return t;
        }

        static Fissure load(CompoundTag t) {
            return new Fissure(t.getDoubleOr("X", 0), t.getDoubleOr("Z", 0), t.getFloatOr("A", 0),
                    t.getIntOr("R", 0), t.getIntOr("W", 0), t.getIntOr("D", 0),
                    t.getBooleanOr("L", false));
        }
    }

    /**
     * One straight fault line: the ground along one side of the trace is lifted,
     * highest next to the trace and fading out over {@code band} columns.
     */
    static final class Fault {
        double fx, fz;
        final float angle;
        int remaining;
        final int lift;   // blocks of lift next to the trace
        final int band;   // how many columns out from the trace are lifted
        private final BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();

        Fault(double cx, double cz, float angle, int halfLength, int lift, int band) {
            this.angle = angle;
            // The walk starts one half length behind the centre, so the trace is centred on the
            // epicentre.
            this.fx = cx - Mth.cos(angle) * halfLength;
            this.fz = cz - Mth.sin(angle) * halfLength;
            this.remaining = halfLength * 2;
            this.lift = lift;
            this.band = band;
        }

        boolean finished() { return remaining <= 0 || lift <= 0; }

        void advance(EarthquakeDisaster q) {
            // The fault takes at most two steps per tick and stops early once the block budget is
            // full.
            for (int n = 0; n < 2 && remaining > 0 && q.blocks().hasCapacity(); n++) {
                remaining--;
                fx += Mth.cos(angle);
                fz += Mth.sin(angle);
                float px = -Mth.sin(angle), pz = Mth.cos(angle);

                // Offsets are only positive, so only one side of the trace rises.
                for (int o = 1; o <= band; o++) {
                    // For example, with lift 8 and band 7, heights are 8 at o = 1, 5 at o = 4 and
                    // 1 at o = 7.
                    int h = Math.round(lift * (1f - (o - 1f) / band)); // lift fades with distance
                    if (h <= 0) continue;
                    int cx = Mth.floor(fx + px * o);
                    int cz = Mth.floor(fz + pz * o);
                    if (!q.loaded(cx, cz)) continue;
                    raise(q, cx, cz, h);
                }
                if (q.random.nextFloat() < 0.15f)
                    q.sound(ModSounds.CRACK.get(), fx, q.y, fz, 3f, 0.5f + q.random.nextFloat() * 0.2f);
            }
        }

        /** Copies the top 12 blocks of the column {@code h} blocks higher, topmost first. */
        private void raise(EarthquakeDisaster q, int cx, int cz, int h) {
            int surf = WorldUtil.surface(q.level, cx, cz);
            int base = surf - 12;
            // Going top-down reads each cell before a copy from h below could land on it. The
            // bottom h cells of the copied range keep their blocks, so the column ends up h cells
            // taller.
            for (int yy = surf - 1; yy >= base; yy--) {
                p.set(cx, yy, cz);
                BlockState st = q.level.getBlockState(p);
                p.set(cx, yy + h, cz);
                q.blocks().set(p, st);
            }
        }

        CompoundTag save() {
            CompoundTag t = new CompoundTag();
            t.putDouble("X", fx);
            t.putDouble("Z", fz);
            t.putFloat("A", angle);
            t.putInt("R", remaining);
            t.putInt("L", lift);
            t.putInt("B", band);
            return t;
        }

        static Fault load(CompoundTag t) {
            // The constructor derives the start point and step count from a half length, so it
            // gets 0 here and the saved position and remaining steps are written over it
            // afterwards.
            Fault f = new Fault(0, 0, t.getFloatOr("A", 0), 0, t.getIntOr("L", 0), t.getIntOr("B", 0));
            f.fx = t.getDoubleOr("X", 0);
            f.fz = t.getDoubleOr("Z", 0);
            f.remaining = t.getIntOr("R", 0);
            return f;
        }
    }
}
