// Stand-in for Minecraft's net.minecraft.world.entity.Mob: a living entity that walks where its navigation points.
package net.minecraft.world.entity;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    private final PathNavigation navigation = new PathNavigation(this);

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    @Override
    protected void travel() {
        navigation.tick();
        if (isInWater()) setDeltaMovement(getDeltaMovement().add(0, 0.04, 0));
        super.travel();
    }

    public PathNavigation getNavigation() {
        return navigation;
    }

    protected SoundEvent getAmbientSound() {
        return null;
    }

    public void playAmbientSound() {
        SoundEvent sound = getAmbientSound();
        // Always neutral with volume and pitch 1, unlike Minecraft, which uses the mob's own sound
        // source, volume and a randomised pitch.
        if (sound != null) level().playSound(null, getX(), getY(), getZ(), sound, SoundSource.NEUTRAL, 1.0F, 1.0F);
    }
}
