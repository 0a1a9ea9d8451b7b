/*
 * Supplies the snow-specific choices for a mass-movement slide. These are which blocks it can
 * erode, what it deposits, its dust cloud, its sound and its friction. setup runs the parent's
 * setup first and then, only on a fresh start, replaces the warning length.
 */
package com.lorrovex.gaiaswrath.disaster;

import com.lorrovex.gaiaswrath.registry.ModSounds;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Deep snow and ice slides.
 *
 * <p>Erodes snow, powder snow and non-blue ice and deposits snow blocks and powder snow downslope.
 */
public class AvalancheDisaster extends MassMovementDisaster {

    @Override
    protected void setup(boolean fresh) {
        super.setup(fresh);
        // When fresh is false, whatever warningTicks already holds after super.setup is left
        // alone.
        if (fresh) warningTicks = tableInt(50, 70, 90, 120, 150, 180);
    }

    @Override
    protected boolean erodible(BlockState s) {
        // && binds tighter than ||, so the blue-ice exclusion applies only to the ice-tag test.
        return s.is(Blocks.SNOW_BLOCK) || s.is(Blocks.SNOW) || s.is(Blocks.POWDER_SNOW)
                || s.is(BlockTags.ICE) && !s.is(Blocks.BLUE_ICE);
    }

    @Override
    protected BlockState depositMaterial() {
        // Roughly one deposit in four is powder snow and the rest are snow blocks.
        return random.nextFloat() < 0.25F ? Blocks.POWDER_SNOW.defaultBlockState()
                : Blocks.SNOW_BLOCK.defaultBlockState();
    }

    @Override
    protected ParticleOptions dust() {
        // The cloud size grows with scale(); a scale of 1 gives 2.6.
        return cloud(0xF4F8FF, 2.2F + scale() * 0.4F);
    }

    @Override
    protected SoundEvent slideSound() {
        return ModSounds.AVALANCHE.get();
    }

    @Override
    protected float friction() {
        return 0.015F;
    }
}
