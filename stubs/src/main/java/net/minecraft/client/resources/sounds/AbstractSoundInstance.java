// Stand-in for Minecraft's net.minecraft.client.resources.sounds.AbstractSoundInstance: the common sound fields.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractSoundInstance implements SoundInstance {
    protected final Identifier location;
    protected final SoundSource source;
    protected final RandomSource random;
    protected float volume = 1, pitch = 1;
    protected double x, y, z;
    protected boolean looping, relative;
    protected int delay;
    protected SoundInstance.Attenuation attenuation = SoundInstance.Attenuation.LINEAR;

    protected AbstractSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
        this.location = sound.location();
        this.source = source;
        this.random = random;
    }

    @Override
    public Identifier getLocation() {
        return location;
    }

    /**
     * Volume and pitch come back as the raw fields in this stub, while Minecraft multiplies them
     * by values sampled from the resolved sound.
     */
    @Override
    public float getVolume() {
        return volume;
    }

    @Override
    public float getPitch() {
        return pitch;
    }
}
