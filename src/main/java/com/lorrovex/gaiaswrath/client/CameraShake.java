package com.lorrovex.gaiaswrath.client;

import com.lorrovex.gaiaswrath.ClientConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;

/**
 * Camera shake. A continuous tremor baseline eases toward its target every tick, and decaying
 * impulses (explosions, hits) add on top of it.
 */
public final class CameraShake {

    private static float continuous;
    private static float continuousTarget;
    private static float impulse;
    private static int ticks;

    private CameraShake() {}

    static void setContinuous(float amount) {
        continuousTarget = amount;
    }

    /** One-off jolt (explosion, getting hit). Stacks with the tremor, hard-capped by current(). */
    public static void impulse(float amount) {
        // A new jolt replaces a weaker one instead of adding to it, and is capped at 2.5.
        impulse = Math.min(2.5f, Math.max(impulse, amount));
    }

    static void tick() {
        ticks++;
        // The tremor closes 15% of its remaining gap to the target each tick.
        continuous += (continuousTarget - continuous) * 0.15f;
        // An impulse loses 10% per tick; a full 2.5 jolt takes about 59 ticks to fall below the
        // cutoff, and then it snaps to exactly 0.
        impulse *= 0.9f;
        if (impulse < 0.005f) {
            impulse = 0;
        }
    }

    /** Current shake intensity, 0 when nothing is happening. */
    static float current() {
        // The combined value is capped at 2.0, below the 2.5 an impulse alone may reach.
        return Math.min(2.0f, continuous + impulse);
    }

    private static float noise(float t) {
        return Mth.sin(t) * 0.5f + Mth.sin(t * 2.31f + 1.3f) * 0.3f + Mth.sin(t * 5.17f + 4.2f) * 0.2f;
    }

    /** Shake angles for this frame, or null when nothing is shaking or the game is paused. */
    public static float[] angles(double partialTick) {
        // A config multiplier of 0 falls under the threshold and turns shaking off.
        float scale = current() * ClientConfig.CAMERA_SHAKE.get().floatValue();
        if (scale <= 0.001f || Minecraft.getInstance().isPaused()) {
            return null;
        }
        // Adding the partial tick keeps the noise time smooth between ticks.
        float t = (ticks + (float) partialTick) * 1.4f;
        return new float[] {
                noise(t) * scale * 1.4f,
                noise(t * 1.13f + 10) * scale * 1.1f,
                noise(t * 0.87f + 20) * scale * 1.8f
        };
    }
}
