/*
 * A looping weather sound tied to the listener, with no falloff, whose volume and pitch each tick
 * move 8% toward target values. The owner must call keepAlive at least every 40 ticks; release
 * fades the volume to zero, and after 40 idle ticks with near-silent volume it stops.
 */
package com.lorrovex.gaiaswrath.client;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/** A looping player-space sound whose volume/pitch ease toward a target every tick. */
public class LoopSound extends AbstractTickableSoundInstance {
    float targetVolume;
    float targetPitch = 1;
    int idleTicks;

    LoopSound(SoundEvent sound, RandomSource random) {
        super(sound, SoundSource.WEATHER, random);
        this.looping = true;
        this.delay = 0;
        this.volume = 0.01f;
        this.relative = true;
        this.attenuation = SoundInstance.Attenuation.NONE;
        this.x = 0;
        this.y = 0;
        this.z = 0;
    }

    @Override
    public void tick() {
        // From 0.01 toward 1, the first tick brings the volume to about 0.089.
        volume += (targetVolume - volume) * 0.08f;
        pitch += (targetPitch - pitch) * 0.08f;
        // Stops only after more than 40 ticks without keepAlive and once the volume has faded
        // below 0.01.
        if (++idleTicks > 40 && volume < 0.01f) {
            stop();
        }
    }

    void keepAlive(float vol, float pit) {
        // The target volume is clamped to the range 0 to 1.5.
        targetVolume = Math.max(0, Math.min(1.5f, vol));
        targetPitch = pit;
        idleTicks = 0;
    }

    void release() {
        targetVolume = 0;
    }

    boolean done() {
        return isStopped();
    }

    @Override
    public boolean canStartSilent() {
        return true;
    }
}
