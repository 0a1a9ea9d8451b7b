/*
 * Runs a hurricane as a storm centre that drifts across the level, with a wind field that depends
 * on distance from the centre, and effects each tick on entities, surface blocks, lightning and
 * spawned sub-disasters. setup sizes radius, eye and wind from tier tables and, on a fresh start,
 * aims the heading at the nearest player and sets the phase lengths. tickWarning and tickActive
 * both call move, and tickActive folds a ramp-in and an end wane into one accent that scales wind
 * and block stripping. Over land, landDecay builds up until the tier drops and setup(false)
 * shrinks the storm without touching its timings. Only heading, landDecay and tornadoesSpawned are
 * written by saveExtra; the other fields are derived in setup.
 */
package com.lorrovex.gaiaswrath.disaster;

import com.lorrovex.gaiaswrath.Config;
import com.lorrovex.gaiaswrath.core.Disaster;
import com.lorrovex.gaiaswrath.core.DisasterTypes;
import com.lorrovex.gaiaswrath.core.SiteFinders;
import com.lorrovex.gaiaswrath.core.Tier;
import com.lorrovex.gaiaswrath.core.WorldUtil;
import com.lorrovex.gaiaswrath.network.FxPayload;
import com.lorrovex.gaiaswrath.registry.ModDamageTypes;
import com.lorrovex.gaiaswrath.registry.ModSounds;
import com.lorrovex.gaiaswrath.registry.ModTags;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Hurricane: a slowly moving tropical cyclone. The wind field is spiral-shaped
 * (tangential flow + inward pull), so entities are carried in a swirl. The eye is
 * nearly calm. A bounded number of block samples per tick lofts surface blocks as
 * flying debris. Strong hurricanes spawn tornadoes; landfall decays and downgrades
 * the storm. Apocalyptic adds water spouts over the sea, and the end-of-world tier
 * cascades into a tsunami, a thunderstorm and an inland flood.
 */
public class HurricaneDisaster extends Disaster {

    private float radius;
    /**
     * Calm core size, always 0.11 of radius; a radius of 200 gives an eye of 22 blocks.
     */
    private float eye;
    /**
     * Base push scale; windOnEntities multiplies it by windProfile, accent and gust, and it is
     * also sent to clients.
     */
    private float wind;
    /**
     * Travel direction in radians under the atan2 convention (0 points to +x, pi/2 to +z),
     * matching the cos/sin use in move.
     */
    private float heading;
    /**
     * Grows by 0.00035 per active tick while the centre is over land, so it passes 1 on the 2858th
     * such tick and triggers a downgrade.
     */
    private float landDecay;
    /**
     * Counts only tornadoes whose cascade or chain call returned a disaster; it caps spawning in
     * maybeSpawnTornado.
     */
    private int tornadoesSpawned;

    /**
     * Shared scratch position for stripBlocks, reset with set() for each block checked.
     */
    private final BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

    @Override
    protected void setup(boolean fresh) {
        this.radius = table(110F, 150F, 200F, 250F, 310F, 390F);
        this.eye = radius * 0.11F;
        this.wind = table(0.030F, 0.050F, 0.080F, 0.110F, 0.150F, 0.200F);
        if (fresh) {
            ServerPlayer nearest = null;
            double best = Double.MAX_VALUE;
            for (ServerPlayer p : level.players()) {
                double d = WorldUtil.horizontalDistSq(p.getX(), p.getZ(), x, z);
                if (d < best) {
                    best = d;
                    nearest = p;
                }
            }
            // atan2(dz, dx) pairs with move's cos/sin, so the storm travels toward where the
            // nearest player stood at creation; with no players the direction is random.
            this.heading = nearest != null
                    ? (float) Math.atan2(nearest.getZ() - z, nearest.getX() - x)
                    : random.nextFloat() * Mth.TWO_PI;
            // Phase lengths are set only when fresh, so a landfall downgrade through setup(false)
            // keeps the original timeline.
            this.warningTicks = tableInt(1100F, 1300F, 1500F, 1700F, 1900F, 2300F);
            this.activeTicks = tableInt(3000F, 3600F, 4400F, 5400F, 6600F, 8000F);
            this.aftermathTicks = 400;
        }
    }

    @Override
    public float radius() {
        return radius;
    }

    @Override
    public float syncRange() {
        // Sync reaches 400 blocks past the storm edge.
        return radius + 400;
    }

    // wind speed (0..1) as a function of distance from the eye: calm eye, fast eyewall, decay outward
    public float windProfile(double r) {
        // Three bands, with eye 22 and radius 200 as an example: r=10 gives 0.05; r=25 gives
        // (25-15.4)/19.8 ≈ 0.49, rising to 1 at r=35.2; r=117.6 gives 0.5^0.8 ≈ 0.57, falling to 0
        // at the radius.
        if (r < eye * 0.7) return 0.05F;
        if (r < eye * 1.6) return (float) ((r - eye * 0.7) / (eye * 0.9));
        return (float) Math.max(0, Math.pow(1.0 - (r - eye * 1.6) / (radius - eye * 1.6), 0.8));
    }

    @Override
    protected void tickWarning() {
        float w = phaseProgress();
        // The storm is switched on once the warning is past its halfway point.
        ensureStorm(w > 0.5F, warningTicks + activeTicks);
        move(0.5F);
        // Every 80 ticks; the volume grows with warning progress and radius, so large storms are
        // heard from farther away.
        if (age % 80 == 0) sound(ModSounds.WIND.get(), x, y, z, 6F + radius / 32F * w, 0.5F);
    }

    @Override
    protected void onActiveStart() {
        // End-of-world storms start a tsunami at an ocean site (or at the storm centre if none is
        // found), a thunderstorm, and a flood when an inland plain is found.
        if (tier.isEndOfWorld()) {
            BlockPos sea = SiteFinders.ocean(level, blockPos(), random);
            cascade(DisasterTypes.TSUNAMI, sea != null ? Vec3.atBottomCenterOf(sea) : position(), Tier.APOCALYPTIC, false);
            cascade(DisasterTypes.THUNDERSTORM, position(), Tier.APOCALYPTIC, false);
            BlockPos inland = SiteFinders.floodPlain(level, blockPos(), random);
            if (inland != null) cascade(DisasterTypes.FLOOD, Vec3.atBottomCenterOf(inland), Tier.CATASTROPHIC, false);
        }
        ensureStorm(true, activeTicks);
        if (tier.atLeast(Tier.MODERATE)) {
            BlockPos plain = SiteFinders.floodPlain(level, blockPos(), random);
            // Moderate and stronger storms also chain a flood one tier weaker at a flood plain,
            // passing 0.85 to chain.
            if (plain != null) chain(DisasterTypes.FLOOD, Vec3.atBottomCenterOf(plain), tier.weaker(), 0.85F, false);
        }
    }

    @Override
    protected void tickActive() {
        move(1.0F);
        // Full strength is reached 200 ticks into the active phase.
        float ramp = Math.min(1.0F, phaseTicks / 200F);
        // dissipate gracefully near the end rather than vanishing at an instant
        float wane = phaseProgress() > 0.9F ? (1.0F - phaseProgress()) / 0.1F : 1.0F;
        float accent = ramp * wane;
        windOnEntities(accent);
        stripBlocks(accent);
        lightning();
        maybeSpawnTornado();
        if (tier.atLeast(Tier.APOCALYPTIC)) waterSpouts(accent);
        if (age % 60 == 0) {
            sound(ModSounds.WIND.get(), x, y, z, 8F + radius / 24F, 0.45F + random.nextFloat() * 0.1F);
        }
        // landfall decay
        int bx = Mth.floor(x), bz = Mth.floor(z);
        // Landfall is only judged when the centre's column is loaded.
        if (loaded(bx, bz)) {
            boolean ocean = level.getBiome(blockPos()).is(BiomeTags.IS_OCEAN);
            if (!ocean) {
                landDecay += 0.00035F;
                // The lowest tier never downgrades; otherwise the tier weakens and setup(false)
                // shrinks radius, eye and wind to the new tier.
                if (landDecay > 1.0F && tier.level() > 1) { landDecay = 0; tier = tier.weaker(); setup(false); }
            }
        }
    }

    private void move(float factor) {
        // Random drift of at most ±0.005 radians per tick bends the track slowly.
        heading += (random.nextFloat() - 0.5F) * 0.01F;
        // 0.06 blocks per tick at full factor, or 1.2 blocks per second at 20 ticks per second;
        // the warning phase moves at half that.
        float sp = 0.06F * factor;
        this.vx = Mth.cos(heading) * sp;
        this.vz = Mth.sin(heading) * sp;
        x += vx;
        z += vz;
        int bx = Mth.floor(x), bz = Mth.floor(z);
        // The height follows the terrain only where the column is loaded; elsewhere the last y is
        // kept.
        if (loaded(bx, bz)) this.y = WorldUtil.surface(level, bx, bz);
    }

    // slowly varying gust multiplier: bursts punctuated by lulls
    private float gust() {
        // The product of two sines of different periods gives irregular bursts; negative values
        // clamp to 0, so the multiplier ranges from 1 to 2.5.
        float g = Mth.sin(age * 0.05F) * Mth.sin(age * 0.013F + 2F);
        return 1F + 1.5F * Math.max(0, g);
    }

    // tangential wind + a fixed inward pull
    private Vec3 windAt(double ex, double ez) {
        double dx = ex - x, dz = ez - z;
        double r = Math.sqrt(dx * dx + dz * dz);
        // Skipped at the exact centre to avoid dividing by zero.
        if (r < 0.01) return Vec3.ZERO;
        double mag = windProfile(r);
        double ux = -dz / r, uz = dx / r;          // tangential
        double ix = -dx / r, iz = -dz / r;          // inward pull
        // The tangent (-dz, dx) plus 0.35 of the inward unit vector gives a spiral with no
        // vertical part, of length about 1.06 times the profile.
        return new Vec3((ux + ix * 0.35) * mag, 0, (uz + iz * 0.35) * mag);
    }

    private void windOnEntities(float accent) {
        List<Entity> list = level.getEntities((Entity) null,
                new AABB(x - radius, y - 40, z - radius, x + radius, y + 120, z + radius), Disaster::affectable);
        float g = gust();
        for (Entity e : list) {
            // Sheltered entities, with no sky above the block over them, are left alone.
            if (!level.canSeeSky(e.blockPosition().above())) continue;
            if (WorldUtil.horizontalDistSq(e.getX(), e.getZ(), x, z) > radius * radius) continue;
            Vec3 w = windAt(e.getX(), e.getZ()).scale(wind * accent * g);
            double mag = w.length();
            double lift = 0;
            // Lift applies only to strong storms during gust peaks above 1.8: 0.9 of the
            // horizontal speed at severe tier, otherwise 0.4.
            if (tier.atLeast(Tier.STRONG) && g > 1.8F) lift = mag * (tier.atLeast(Tier.SEVERE) ? 0.9 : 0.4);
            // sneaking players hold firmer against the wind
            if (e instanceof Player p && p.isShiftKeyDown()) w = w.scale(0.55);
            push(e, w.x, lift, w.z);
            if (e instanceof LivingEntity && tier.atLeast(Tier.MODERATE)
                    && random.nextFloat() < 0.01F * tier.level() * g * mag * 10) {
                hurt(e, ModDamageTypes.TORNADO, 1.0F + tier.level() * 0.7F);
            }
        }
    }

    private void stripBlocks(float accent) {
        float g = gust();
        // gusts fling more blocks in short bursts
        int tries = budget(table(10F, 25F, 50F, 90F, 140F, 200F) * accent * (0.6F + g * 0.4F));
        float strength = table(0.5F, 1.0F, 1.6F, 2.4F, 3.2F, 4.5F) * (0.7F + g * 0.3F);
        for (int i = 0; i < tries; i++) {
            double ang = random.nextDouble() * Math.PI * 2;
            // Half-normal offsets from the eye wall bunch samples near the fastest winds; only
            // about 0.4% land beyond the radius and are skipped.
            double r = eye + Math.abs(random.nextGaussian()) * (radius - eye) * 0.35;
            if (r > radius) continue;
            int px = Mth.floor(x + Math.cos(ang) * r), pz = Mth.floor(z + Math.sin(ang) * r);
            if (!loaded(px, pz)) continue;
            float mag = windProfile(r);
            int top = WorldUtil.top(level, px, pz);
            Vec3 w = windAt(px, pz);
            // walk the top three blocks of the column downward
            for (int k = 1; k <= 3; k++) {
                cursor.set(px, top - k, pz);
                BlockState s = level.getBlockState(cursor);
                if (s.isAir()) continue;
                // Thrown along the wind, scaled by gust, with an upward kick of 0.35 to 0.75.
                Vec3 fling = w.scale(2.4 * g).add(0, 0.35 + random.nextDouble() * 0.4, 0);
                // fragile surface clutter is torn off, sometimes flung as debris
                if (s.is(BlockTags.LEAVES) || WorldUtil.isPlant(s) || s.is(ModTags.FRAGILE)) {
                    // Fragile clutter is removed with probability equal to the local wind speed;
                    // 35% of removals become flying debris, and the scan then carries on lower.
                    if (random.nextFloat() < mag) {
                        if (random.nextFloat() < 0.35F) blocks().fling(cursor, fling);
                        else blocks().destroy(cursor);
                    }
                    continue;
                }
                // Any fluid ends the column scan.
                if (!s.getFluidState().isEmpty()) break;
                if (WorldUtil.isNaturalGround(s)) {
                    // Natural ground also ends the scan; only severe storms may fling soft ground,
                    // with chance 0.12 × speed × gust.
                    if (tier.atLeast(Tier.SEVERE) && WorldUtil.toughness(level, cursor, s) < 0.8F
                            && random.nextFloat() < 0.12F * mag * g) {
                        blocks().fling(cursor, fling);
                    }
                    break;
                }
                // Below strong tier, logs shield everything beneath them.
                if (s.is(BlockTags.LOGS) && !tier.atLeast(Tier.STRONG)) break;
                // A block is flung only if its toughness is below strength × local speed;
                // otherwise the scan stops.
                if (!(WorldUtil.toughness(level, cursor, s) < strength * mag)) break;
                blocks().fling(cursor, fling);
            }
        }
    }

    private void lightning() {
        float p = table(0.03F, 0.06F, 0.1F, 0.16F, 0.24F, 0.35F);
        // With every shown table value below 1, the loop runs once and strikes with chance p;
        // larger values would add strikes.
        for (; p > 0; p--) if (random.nextFloat() < p) strike();
    }

    private void strike() {
        // sometimes strike near a player inside the storm
        List<ServerPlayer> near = level.players().stream()
                .filter(p -> !p.isSpectator() && WorldUtil.horizontalDistSq(p.getX(), p.getZ(), x, z) < radius * radius)
                .toList();
        int tx, tz;
        // 35% of strikes land 6 to 40 blocks from a random non-spectator player inside the storm;
        // the rest land evenly between the eye and the edge.
        if (!near.isEmpty() && random.nextFloat() < 0.35F) {
            ServerPlayer p = near.get(random.nextInt(near.size()));
            double a = random.nextDouble() * Math.PI * 2, rr = 6 + random.nextDouble() * 34;
            tx = Mth.floor(p.getX() + Math.cos(a) * rr);
            tz = Mth.floor(p.getZ() + Math.sin(a) * rr);
        } else {
            double ang = random.nextDouble() * Math.PI * 2;
            double r = eye + random.nextDouble() * (radius - eye);
            tx = Mth.floor(x + Math.cos(ang) * r);
            tz = Mth.floor(z + Math.sin(ang) * r);
        }
        if (!loaded(tx, tz)) return;
        int top = WorldUtil.top(level, tx, tz);
        // Creation can return null, in which case no strike happens.
        LightningBolt bolt = EntityTypes.LIGHTNING_BOLT.create(level, EntitySpawnReason.TRIGGERED);
        if (bolt != null) {
            bolt.snapTo(tx + 0.5, top, tz + 0.5);
            level.addFreshEntity(bolt);
            // stronger storms sometimes add an explosion at the strike point
            if (tier.atLeast(Tier.STRONG) && random.nextFloat() < table(0F, 0F, 0.10F, 0.18F, 0.26F, 0.35F)) {
                float power = Math.min(9.0F, table(1.0F, 1.5F, 2.5F, 3.5F, 4.5F, 6.0F));
                level.explode(null, tx + 0.5, top, tz + 0.5, power, Config.FIRE.get(),
                        Config.BLOCK_DAMAGE.get() ? Level.ExplosionInteraction.BLOCK : Level.ExplosionInteraction.NONE);
                // Sends an effect payload for the blast point to clients.
                manager.fx(new FxPayload(4, tx + 0.5, top, tz + 0.5, 0.8F, 0), 200);
            }
        }
    }

    // apocalyptic water spouts: surface water lifted as tracked falling-water entities
    // and carried along by the wind
    private void waterSpouts(float accent) {
        // Scaled by accent and rounded; an accent of 0.5 gives 5 spouts at end-of-world tier and 2
        // otherwise.
        int n = Math.round((tier.isEndOfWorld() ? 10 : 3) * accent);
        // Stops early when the manager will not take more debris.
        for (int i = 0; i < n && manager.canSpawnDebris(); i++) {
            double ang = random.nextDouble() * Math.PI * 2;
            double r = eye + random.nextDouble() * (radius - eye) * 0.6;
            int px = Mth.floor(x + Math.cos(ang) * r), pz = Mth.floor(z + Math.sin(ang) * r);
            if (!loaded(px, pz)) continue;
            int surf = WorldUtil.surface(level, px, pz) - 1;
            BlockPos at = new BlockPos(px, surf, pz);
            BlockState s = level.getBlockState(at);
            // The block just below the surface height must be water.
            if (!s.is(Blocks.WATER)) continue;
            // carried along by the storm's wind
            Vec3 w = windAt(px, pz).scale(3.0 * gust());
            var e = FallingBlockEntity.fall(level, at, Blocks.WATER.defaultBlockState());
            // The lifted water drops no item and is synced and tracked as debris.
            e.dropItem = false;
            e.setDeltaMovement(w.x, 0.9 + random.nextDouble() * 0.8, w.z);
            e.needsSync = true;
            manager.trackDebris(e);
            if (random.nextFloat() < 0.2F) particles(ParticleTypes.SPLASH, px + 0.5, surf + 1, pz + 0.5, 30, 1.5, 0.5);
        }
    }

    // tornadoes: end-of-world storms cascade strong ones, weaker hurricanes chain lower-tier ones
    private void maybeSpawnTornado() {
        boolean end = tier.isEndOfWorld();
        // Cap is 10 at end-of-world tier, otherwise one less than the tier level.
        int max = end ? 10 : tier.level() - 1;
        if (!tier.atLeast(Tier.STRONG) || tornadoesSpawned >= max) return;
        // Per-tick chance is 1/140 at end-of-world tier and 1/500 otherwise.
        if (random.nextFloat() >= (end ? 0.007142857F : 0.002F)) return;
        double ang = random.nextDouble() * Math.PI * 2;
        List<ServerPlayer> inside = level.players().stream()
                .filter(p -> !p.isSpectator() && WorldUtil.horizontalDistSq(p.getX(), p.getZ(), x, z) < radius * radius)
                .toList();
        BlockPos spot;
        if (!inside.isEmpty()) {
            ServerPlayer p = inside.get(random.nextInt(inside.size()));
            // Spawns 40 to 120 blocks from a random player inside the storm, otherwise just
            // outside the eye wall.
            double r = 40 + random.nextDouble() * 80;
            spot = BlockPos.containing(p.getX() + Math.cos(ang) * r, y, p.getZ() + Math.sin(ang) * r);
        } else {
            double r = eye * 1.5 + random.nextDouble() * radius * 0.3;
            spot = BlockPos.containing(x + Math.cos(ang) * r, y, z + Math.sin(ang) * r);
        }
        if (!loaded(spot.getX(), spot.getZ())) return;
        // The chosen spot is moved to the terrain surface before spawning.
        spot = new BlockPos(spot.getX(), WorldUtil.surface(level, spot.getX(), spot.getZ()), spot.getZ());
        Disaster d = end
                ? cascade(DisasterTypes.TORNADO, Vec3.atBottomCenterOf(spot), Tier.of(4 + random.nextInt(3)), false)
                : chain(DisasterTypes.TORNADO, Vec3.atBottomCenterOf(spot), Tier.of(1 + random.nextInt(Math.min(5, tier.level() - 1))), 1.0F, false);
        if (d != null) tornadoesSpawned++;
    }

    @Override
    public net.minecraft.network.chat.Component magnitudeLabel() {
        return net.minecraft.network.chat.Component.translatable("gaiaswrath.magnitude.category", tier.level())
                .withStyle(tier.color());
    }

    @Override
    public void appendInfo(List<net.minecraft.network.chat.Component> lines) {
        // Reported as a width: eye × 2.
        lines.add(net.minecraft.network.chat.Component.translatable("gaiaswrath.info.eye", Math.round(eye * 2)));
        // Radians become a compass bearing: east (heading 0) gives 90, +z (heading pi/2) gives
        // 180.
        int compass = Math.round(Mth.wrapDegrees(heading * Mth.RAD_TO_DEG - 90) + 180);
        lines.add(net.minecraft.network.chat.Component.translatable("gaiaswrath.info.heading", compass));
    }

    @Override
    protected float[] clientParams() {
        // Clients receive eye, wind and tier level in this order.
        return new float[]{eye, wind, tier.level()};
    }

    @Override
    protected void saveExtra(CompoundTag t) {
        t.putFloat("Heading", heading);
        t.putFloat("LandDecay", landDecay);
        t.putInt("Tornadoes", tornadoesSpawned);
    }

    @Override
    protected void loadExtra(CompoundTag t) {
        // Missing keys fall back to 0.
        heading = t.getFloatOr("Heading", 0);
        landDecay = t.getFloatOr("LandDecay", 0);
        tornadoesSpawned = t.getIntOr("Tornadoes", 0);
    }
}
