/*
 * Runs a sandstorm on top of the wind storm base. computeParams fills six-entry tables for reach,
 * wind speed and visibility, and a fresh setup samples the ground once to choose red or ordinary
 * sand. Each deposit call either buries a plant or drops sand in the lee of higher ground upwind.
 * Exposed living entities take periodic sandblast damage and slowness. The sand colour is saved
 * with the storm and also reaches clients through the sign of the wind speed.
 */
package com.lorrovex.gaiaswrath.disaster;

import com.lorrovex.gaiaswrath.core.Tier;
import com.lorrovex.gaiaswrath.core.WorldUtil;
import com.lorrovex.gaiaswrath.registry.ModDamageTypes;
import com.lorrovex.gaiaswrath.registry.ModSounds;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Sandstorm: visibility collapses, sand drifts in and builds dunes where the
 * ground lets it settle, and anything caught in the blast takes sandblasting
 * damage. See {@link WindStormDisaster}.
 */
public class SandstormDisaster extends WindStormDisaster {

    private boolean redSand;
    private final BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

    @Override
    protected void computeParams() {
        radius = table(40, 60, 90, 130, 180, 240);
        windSpeed = table(0.4f, 0.7f, 1.0f, 1.4f, 1.8f, 2.3f);
        visibility = table(56, 34, 20, 12, 7, 4);
        // Durations are only filled in while activeTicks is still zero, so ones already set are
        // kept; radius, wind speed and visibility are recomputed on every call.
        if (activeTicks == 0) {
            warningTicks = tableInt(400, 500, 600, 700, 800, 900);
            activeTicks = tableInt(1200, 1800, 2600, 3400, 4200, 5200);
            aftermathTicks = 200;
        }
    }

    @Override
    protected void setup(boolean fresh) {
        super.setup(fresh);
        // Only a fresh storm samples the ground; a reloaded one gets redSand back from loadExtra.
        if (!fresh) return;
        int bx = Mth.floor(x), bz = Mth.floor(z);
        // Reads the block just under the surface at the floored centre; an unloaded centre gives
        // ordinary sand.
        redSand = loaded(bx, bz)
            && level.getBlockState(new BlockPos(bx, WorldUtil.surface(level, bx, bz) - 1, bz))
                .is(Blocks.RED_SAND);
    }

    private BlockState sand() {
        return redSand ? Blocks.RED_SAND.defaultBlockState() : Blocks.SAND.defaultBlockState();
    }

    @Override
    protected float depositRate() {
        return table(0.5f, 1.2f, 3.0f, 6.0f, 10.0f, 16.0f);
    }

    @Override
    protected void deposit(int bx, int bz, float strength) {
        if (strength <= 0) return;
        int surf = WorldUtil.surface(level, bx, bz);
        cursor.set(bx, surf, bz);
        BlockState at = level.getBlockState(cursor);

        if (WorldUtil.isPlant(at)) {
            // From STRONG up every plant is buried, and below it only crops are; either way a
            // plant cell returns here and never reaches the dune step.
            if (tier.atLeast(Tier.STRONG) || at.is(BlockTags.CROPS)) {
                blocks().set(cursor, sand());
            }
            return;
        }
        // Samples two blocks against the wind: with windAngle 0, cos is 1 and sin is 0, so the
        // point is (bx - 2, bz).
        int upX = bx - Math.round(Mth.cos(windAngle) * 2.0f);
        int upZ = bz - Math.round(Mth.sin(windAngle) * 2.0f);
        if (!loaded(upX, upZ)) return;
        int upSurf = WorldUtil.surface(level, upX, upZ);
        // Energy drops over the crest: the start of a dune line.
        if (upSurf > surf && at.isAir() && random.nextFloat() < strength) {
            BlockState below = level.getBlockState(cursor.below());
            // Sand is only placed on an air cell whose floor has a sturdy top face.
            if (below.isFaceSturdy(level, cursor.below(), Direction.UP)) {
                blocks().set(cursor, sand());
            }
        }
    }

    @Override
    protected void affectExposed(LivingEntity e, float strength) {
        // Runs every 40 ticks at STRONG and above when strength is over 0.3. A table value of 1.0
        // at strength 0.5 gives 0.5 damage, and any head item halves it to 0.25.
        if (tier.atLeast(Tier.STRONG) && age % 40 == 0 && strength > 0.3f) {
            float dmg = table(0, 0, 0.5f, 1.0f, 1.5f, 2.5f) * strength;
            if (!e.getItemBySlot(EquipmentSlot.HEAD).isEmpty()) dmg *= 0.5f;  // goggles-ish
            hurt(e, ModDamageTypes.SANDBLAST, dmg);
        }
        if (tier.atLeast(Tier.SEVERE) && strength > 0.6f && age % 60 == 0) {
            // The 80-tick slowness outlasts the 60-tick interval, so an entity that stays exposed
            // keeps it without a gap.
            e.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 80, 0, true, false));
        }
    }

    @Override
    protected void stormTick(float fade) {
        if (age % 40 == 0) {
            // Volume grows with reach: a radius of 240 gives 4 + 10 = 14.
            sound(ModSounds.WIND.get(), x, y + 4, z, 4.0f + radius / 24.0f, 0.7f);
        }
    }

    @Override
    protected float[] clientParams() {
        // Every windSpeed table value is positive, so a negative third value tells the client the
        // sand is red.
        return new float[]{visibility, windAngle, redSand ? -windSpeed : windSpeed};
    }

    @Override
    public void appendInfo(List<Component> lines) {
        lines.add(Component.translatable("gaiaswrath.info.visibility", Math.round(visibility)));
    }

    @Override
    protected void saveExtra(CompoundTag tag) {
        super.saveExtra(tag);
        tag.putBoolean("Red", redSand);
    }

    @Override
    protected void loadExtra(CompoundTag tag) {
        super.loadExtra(tag);
        // A tag without the key falls back to ordinary sand.
        redSand = tag.getBooleanOr("Red", false);
    }
}
