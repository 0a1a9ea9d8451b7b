/*
 * Runs a thunderstorm event: setup sizes the storm's radius and per-tick strike rate, the warning
 * phase starts the weather and plays distant thunder, and the start of the active phase may chain
 * a flood. Each active tick rolls strikes. Each strike picks a target, moves to a nearby lightning
 * rod if one exists, spawns a bolt, hurts entities standing in water and, in strong storms, may
 * explode and chain a wildfire. The strike count is saved, reloaded and shown in the info lines.
 */
package com.lorrovex.gaiaswrath.disaster;

import com.lorrovex.gaiaswrath.Config;
import com.lorrovex.gaiaswrath.core.Disaster;
import com.lorrovex.gaiaswrath.core.DisasterTypes;
import com.lorrovex.gaiaswrath.core.SiteFinders;
import com.lorrovex.gaiaswrath.core.Tier;
import com.lorrovex.gaiaswrath.core.WorldUtil;
import com.lorrovex.gaiaswrath.network.FxPayload;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Storm cell: a heavy-rain weather deluge plus lightning strikes that burn,
 *  blast and — in worse storms — spawn wildfires and flooded rivers. */
public class ThunderstormDisaster extends Disaster {

    private float radius;
    private float rate;
    private int strikes;

    @Override
    protected void setup(boolean fresh) {
        // Radius and rate are recomputed on every setup call because saveExtra does not store
        // them; phase lengths are set only when fresh.
        radius = table(40, 70, 100, 140, 190, 250);
        rate = table(0.04f, 0.08f, 0.15f, 0.25f, 0.4f, 0.6f);
        if (fresh) {
            warningTicks = tableInt(400, 500, 600, 700, 850, 1000);
            activeTicks = tableInt(1200, 1800, 2400, 3200, 4000, 4800);
            aftermathTicks = 200;
        }
    }

    @Override public float radius() { return radius; }

    @Override
    protected void tickWarning() {
        // The first argument becomes true past the halfway point of the warning phase, and the
        // requested duration covers both warning and active phases.
        ensureStorm(phaseProgress() > 0.5f, warningTicks + activeTicks);
        // A 1% chance per tick averages one thunder sound every 100 ticks, placed within a square
        // of half-width radius, 60 blocks up.
        if (random.nextFloat() < 0.01f) {
            sound(SoundEvents.LIGHTNING_BOLT_THUNDER, x + (random.nextDouble() - 0.5) * radius * 2,
                    y + 60, z + (random.nextDouble() - 0.5) * radius * 2, 6f, 0.6f);
        }
    }

    @Override
    protected void onActiveStart() {
        ensureStorm(true, activeTicks);
        if (tier.atLeast(Tier.STRONG)) {
            BlockPos low = SiteFinders.floodPlain(level, blockPos(), random);
            // The flood runs two tiers below this storm and only when floodPlain returns a site.
            if (low != null) chain(DisasterTypes.FLOOD, Vec3.atBottomCenterOf(low), tier.weaker().weaker(), 0.3f, true);
        }
    }

    @Override
    protected void tickActive() {
        // The rate fades linearly to zero over the last 15% of the phase; at progress 0.925, tail
        // is 0.5.
        float tail = phaseProgress() > 0.85f ? (1f - phaseProgress()) / 0.15f : 1f;
        // Each pass rolls the remaining rate, so a rate of 2.3 gives two sure strikes and then a
        // 0.3 chance of a third.
        for (float r = rate * tail; r > 0; r -= 1) {
            if (random.nextFloat() < r) strike();
        }
    }

    private void strike() {
        BlockPos target = null;
        // Bias strikes near players.
        for (ServerPlayer pl : level.players()) {
            if (pl.isSpectator()) continue;
            // Each player is skipped with 70% chance; the first player not skipped ends the loop,
            // even when the chosen column is unloaded and target stays null.
            if (random.nextFloat() > 0.3f) continue;
            if (WorldUtil.horizontalDistSq(pl.getX(), pl.getZ(), x, z) > radius * radius) continue;
            double a = random.nextDouble() * Math.PI * 2;
            // Bolts land 5 to 35 blocks from that player.
            double d = 5 + random.nextDouble() * 30;
            int bx = Mth.floor(pl.getX() + Math.cos(a) * d);
            int bz = Mth.floor(pl.getZ() + Math.sin(a) * d);
            if (loaded(bx, bz)) target = new BlockPos(bx, WorldUtil.top(level, bx, bz), bz);
            break;
        }
        // This fallback tries up to three random columns and stops at the first loaded one.
        for (int i = 0; i < 3 && target == null; i++) {
            double a = random.nextDouble() * Math.PI * 2;
            // Taking the square root spreads samples evenly over the disc's area rather than
            // crowding the centre.
            double d = Math.sqrt(random.nextDouble()) * radius;
            int bx = Mth.floor(x + Math.cos(a) * d);
            int bz = Mth.floor(z + Math.sin(a) * d);
            if (!loaded(bx, bz)) continue;
            BlockPos p = new BlockPos(bx, WorldUtil.top(level, bx, bz), bz);
            if (target == null || p.getY() > target.getY()) target = p;
        }
        if (target == null) return;

        // A lightning rod within reach diverts the bolt and protects the area.
        Optional<BlockPos> rod = level.getPoiManager()
                .findClosest(p -> p.is(PoiTypes.LIGHTNING_ROD), target, 48, PoiManager.Occupancy.ANY);
        // The bolt lands on top of the closest rod within 48 blocks, and the later explosion check
        // is then skipped.
        if (rod.isPresent()) target = rod.get().above();

        LightningBolt bolt = EntityTypes.LIGHTNING_BOLT.create(level, EntitySpawnReason.TRIGGERED);
        if (bolt == null) return;
        bolt.snapTo(Vec3.atBottomCenterOf(target));
        level.addFreshEntity(bolt);
        strikes++;

        // Living things standing in water take the lightning proper.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(target).inflate(10, 6, 10),
                e -> e.isInWater() && affectable(e))) {
            // Damage is 3 times the configured scale and is applied only when entity damage is
            // enabled; the search box reaches 10 blocks sideways and 6 up or down.
            if (Config.ENTITY_DAMAGE.get()) e.hurt(level.damageSources().lightningBolt(), 3f * Config.DAMAGE_SCALE.get().floatValue());
        }

        // Strong+ storms: some strikes scorch or explode, and may light a fire.
        if (tier.atLeast(Tier.STRONG) && rod.isEmpty()
                && random.nextFloat() < table(0f, 0f, 0.10f, 0.18f, 0.26f, 0.35f)) {
            // Power is 2.5 below catastrophic; at catastrophic it is 3.5 plus 2 per level above 5,
            // so level 6 gives 5.5. Blocks are broken only at severe or above with block damage
            // enabled.
            level.explode(null, target.getX() + 0.5, target.getY(), target.getZ() + 0.5,
                    tier.atLeast(Tier.CATASTROPHIC) ? 3.5f + (tier.level() - 5) * 2f : 2.5f,
                    Config.FIRE.get(),
                    Config.BLOCK_DAMAGE.get() && tier.atLeast(Tier.SEVERE)
                            ? Level.ExplosionInteraction.BLOCK : Level.ExplosionInteraction.NONE);
            manager.fx(new FxPayload(4, target.getX() + 0.5, target.getY(), target.getZ() + 0.5,
                    0.6f, 0f), 160);
            BlockPos forest = SiteFinders.forest(level, target, random);
            // A wildfire is chained only when it is not raining.
            if (forest != null && !level.isRaining()) {
                chain(DisasterTypes.WILDFIRE, Vec3.atBottomCenterOf(forest), Tier.MINOR, 0.15f, false);
            }
        }
    }

    @Override public Component magnitudeLabel() { return tier.displayName(); }

    @Override
    public void appendInfo(List<Component> lines) {
        // Multiplying the per-tick rate by 1200 gives expected strikes per minute at 20 ticks a
        // second; a rate of 0.15 shows as 180.0.
        lines.add(Component.translatable("gaiaswrath.info.strikes", strikes, String.format("%.1f", rate * 20 * 60)));
    }

    @Override
    protected float[] clientParams() {
        return new float[]{rate, 0f, 0f};
    }

    @Override
    protected void saveExtra(CompoundTag tag) {
        tag.putInt("Strikes", strikes);
    }

    @Override
    protected void loadExtra(CompoundTag tag) {
        // A tag without the key restores a count of zero.
        strikes = tag.getIntOr("Strikes", 0);
    }
}
