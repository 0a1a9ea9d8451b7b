/*
 * Adapts the mass-movement disaster to soil slides by supplying its tier-dependent hooks: warning
 * length, which blocks erode, what is deposited, the dust particles, the sound and a friction
 * value.
 */
package com.lorrovex.gaiaswrath.disaster;

import com.lorrovex.gaiaswrath.core.Tier;
import com.lorrovex.gaiaswrath.registry.ModSounds;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LandslideDisaster extends MassMovementDisaster {

    @Override
    protected void setup(boolean fresh) {
        super.setup(fresh);
        // Runs after the superclass setup so this warning length, from 100 to 460 ticks, replaces
        // its value when fresh.
        if (fresh) warningTicks = tableInt(100, 160, 220, 300, 380, 460);
    }

    @Override
    protected boolean erodible(BlockState s) {
        if (s.is(BlockTags.DIRT) || s.is(Blocks.GRAVEL) || s.is(Blocks.SAND) || s.is(Blocks.RED_SAND)
                || s.is(Blocks.CLAY) || s.is(Blocks.COARSE_DIRT) || s.is(Blocks.MUD)) return true;
        // From SEVERE upward, common natural stone erodes as well as loose soils.
        return tier.atLeast(Tier.SEVERE) && (s.is(Blocks.STONE) || s.is(Blocks.ANDESITE)
                || s.is(Blocks.DIORITE) || s.is(Blocks.GRANITE));
    }

    @Override
    protected BlockState depositMaterial() {
        float r = random.nextFloat();
        if (r < 0.35F) return Blocks.COARSE_DIRT.defaultBlockState();
        if (r < 0.6F) return Blocks.GRAVEL.defaultBlockState();
        if (r < 0.8F) return Blocks.DIRT.defaultBlockState();
        // Rolls give 35% coarse dirt, 25% gravel and 20% dirt; the last 20% is cobblestone from
        // STRONG upward, otherwise rooted dirt.
        return tier.atLeast(Tier.STRONG) ? Blocks.COBBLESTONE.defaultBlockState() : Blocks.ROOTED_DIRT.defaultBlockState();
    }

    @Override
    protected ParticleOptions dust() {
        // An even chance picks a coloured cloud that grows with scale, or dirt block dust.
        return random.nextBoolean() ? cloud(0x7A5E43, 1.6F + scale() * 0.3F)
                : blockDust(Blocks.DIRT.defaultBlockState());
    }

    @Override
    protected SoundEvent slideSound() {
        return ModSounds.SLIDE.get();
    }

    @Override
    protected float friction() {
        return 0.035F;
    }
}
