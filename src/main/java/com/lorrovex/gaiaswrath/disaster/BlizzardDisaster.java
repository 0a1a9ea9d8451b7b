/*
 * Adds freezing and snowfall to the wind storm behaviour. computeParams sets radius, wind speed
 * and visibility every time, but sets the phase lengths only while activeTicks is still zero. The
 * deposit override alters the surface block of a column or lays a new snow layer above it.
 * affectExposed builds up freezing on exposed creatures unless a player stands near heat.
 * stormTick plays wind sounds and, from Strong tier on, may chain an avalanche.
 */
package com.lorrovex.gaiaswrath.disaster;

import com.lorrovex.gaiaswrath.core.DisasterTypes;
import com.lorrovex.gaiaswrath.core.SiteFinders;
import com.lorrovex.gaiaswrath.core.Tier;
import com.lorrovex.gaiaswrath.core.WorldUtil;
import com.lorrovex.gaiaswrath.registry.ModDamageTypes;
import com.lorrovex.gaiaswrath.registry.ModSounds;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

/**
 * Whiteout: a {@link WindStormDisaster} that freezes exposed creatures and buries the ground in snow.
 * Visibility drops with tier. Deposition climbs from single snow layers to full snow blocks; players
 * near a heat source are spared the freezing.
 */
public class BlizzardDisaster extends WindStormDisaster {

    /**
     * One mutable position is shared by every deposit call. Each call repositions it before
     * reading it, so it carries nothing between calls.
     */
    private final BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

    @Override
    protected void computeParams() {
        radius = table(50, 80, 110, 150, 200, 260);
        windSpeed = table(0.4F, 0.7F, 1.0F, 1.3F, 1.7F, 2.1F);
        visibility = table(72, 44, 26, 15, 9, 5);
        // A zero activeTicks marks durations as not yet set, so later recomputes keep the existing
        // phase lengths.
        if (activeTicks == 0) {
            warningTicks = tableInt(400, 500, 600, 700, 800, 900);
            activeTicks = tableInt(1400, 2000, 2800, 3600, 4600, 6000);
            aftermathTicks = 200;
        }
    }

    @Override
    protected void tickWarning() {
        super.tickWarning();
        // The storm spans both the warning and active phases; with the first table entries that is
        // 400 + 1400 = 1800 ticks.
        ensureStorm(false, warningTicks + activeTicks);
    }

    // ---- landscape ----------------------------------------------------------

    @Override
    protected float depositRate() {
        return table(2.0F, 6.0F, 14.0F, 26.0F, 40.0F, 60.0F);
    }

    @Override
    protected void deposit(int x, int z, float strength) {
        // A strength of zero or below changes nothing.
        if (strength <= 0) return;

        // Layers stack up to a tier-scaled cap; a full stack of layers becomes a snow block.
        int maxLayers = Math.max(1, Math.round(table(1, 2, 3, 5, 7, 8) * strength));
        // Here top - 1 is read as the surface block and top as the space above it. The cap rounds
        // half up and is never below 1: an entry of 5 at strength 0.5 gives 3, and 1 at strength
        // 0.1 gives 0, which is raised to 1.
        int top = WorldUtil.top(level, x, z);
        cursor.set(x, top - 1, z);
        BlockState below = level.getBlockState(cursor);

        if (below.is(Blocks.SNOW)) {
            int l = below.getValue(SnowLayerBlock.LAYERS);
            // A stack already at or above the cap is left as is. A stack of 7 that grows becomes a
            // full snow block instead of an 8-layer state.
            if (l < maxLayers)
                blocks().set(cursor, l + 1 >= 8
                        ? Blocks.SNOW_BLOCK.defaultBlockState()
                        : below.setValue(SnowLayerBlock.LAYERS, l + 1));

        } else if (below.is(Blocks.WATER) && tier.atLeast(Tier.MODERATE)) {
            // Surface water freezes over.
            blocks().set(cursor, Blocks.ICE.defaultBlockState());

        } else if (below.getBlock() instanceof BaseFireBlock) {
            // Fire under the snow is put out by replacing it with air.
            blocks().set(cursor, Blocks.AIR.defaultBlockState());

        } else if (below.is(BlockTags.CROPS) && tier.atLeast(Tier.STRONG)) {
            blocks().destroy(cursor);

        } else {
            // Falls back to placing a fresh single layer on top. This only happens if that space
            // is air or short grass and a snow layer can survive there.
            cursor.set(x, top, z);
            BlockState at = level.getBlockState(cursor);
            BlockState snow = Blocks.SNOW.defaultBlockState();
            if ((at.isAir() || at.is(Blocks.SHORT_GRASS)) && snow.canSurvive(level, cursor))
                blocks().set(cursor, snow);
        }
    }

    // ---- creatures ----------------------------------------------------------

    @Override
    protected void affectExposed(LivingEntity e, float intensity) {
        // Weak exposure below 0.15 and creatures that cannot freeze are skipped.
        if (intensity < 0.15F || !e.canFreeze()) return;
        // Players next to a heat source are spared, but other creatures are not.
        if (e instanceof Player && nearHeat(e.blockPosition())) return;

        // For example, an entry of 3 at intensity 1 adds 7 frozen ticks. The min keeps the total
        // at most 20 ticks past the full-freeze threshold.
        int add = 4 + Math.round(table(0, 1, 2, 3, 5, 7) * intensity);
        e.setTicksFrozen(Math.min(e.getTicksRequiredToFreeze() + 20, e.getTicksFrozen() + add));
        // Fully frozen creatures take frostbite only from Severe tier on, and only on ticks where
        // age is a multiple of 40.
        if (e.isFullyFrozen() && tier.atLeast(Tier.SEVERE) && (age % 40) == 0)
            hurt(e, ModDamageTypes.FROSTBITE, 1.0F);
    }

    private boolean nearHeat(BlockPos p) {
        // Scans a box 7 wide, 7 deep and 4 tall, from one block below to two above: 196 positions.
        for (BlockPos b : BlockPos.betweenClosed(p.offset(-3, -1, -3), p.offset(3, 2, 3))) {
            BlockState s = level.getBlockState(b);
            // A match is a lit campfire, any fire block, lava, magma, or any lit block other than
            // a redstone torch. The final && chain binds as one term.
            if (s.is(BlockTags.CAMPFIRES) && s.getValue(BlockStateProperties.LIT)
                    || s.getBlock() instanceof BaseFireBlock
                    || s.is(Blocks.LAVA) || s.is(Blocks.MAGMA_BLOCK)
                    || s.hasProperty(BlockStateProperties.LIT) && s.getValue(BlockStateProperties.LIT)
                    && !s.is(Blocks.REDSTONE_TORCH))
                return true;
        }
        return false;
    }

    // ---- long burn ----------------------------------------------------------

    @Override
    protected void stormTick(float intensity) {
        // The wind sound plays every 40 ticks, four blocks above the centre. Its volume grows with
        // radius; radius 240 gives 14.
        if ((age % 40) == 0)
            sound(ModSounds.WIND.get(), x, y + 4, z, 4 + radius / 24.0F, 0.55F);

        // From Strong tier on, blizzards can set off avalanches on nearby snowy slopes.
        if (tier.atLeast(Tier.STRONG) && (age % 400) == 0) {
            // Every 400 ticks it looks for a snowy slope near the centre. A null result means no
            // avalanche is chained that time.
            BlockPos slope = SiteFinders.snowySlope(level, blockPos(), random);
            if (slope != null)
                chain(DisasterTypes.AVALANCHE, Vec3.atBottomCenterOf(slope),
                        tier.weaker(), 0.3F, true);
        }
    }

    @Override
    public void appendInfo(List<Component> lines) {
        // Visibility is shown rounded to a whole number.
        lines.add(Component.translatable("gaiaswrath.info.visibility", Math.round(visibility)));
    }
}
