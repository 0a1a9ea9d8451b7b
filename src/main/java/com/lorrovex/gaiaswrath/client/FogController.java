package com.lorrovex.gaiaswrath.client;

import com.lorrovex.gaiaswrath.ClientConfig;

import net.minecraft.util.Mth;

/**
 * Smoothed fog "strength / visibility / colour" envelope for disaster
 * weather, fed by proposals each tick and consumed by fog rendering. A
 * separate colour tint envelope comes from the same controller.
 */
public final class FogController {

    private static float strength;
    private static float targetStrength;
    /**
     * 256 counts as "no fog"; visibilities are lerped from it.
     */
    private static float visibility = 256f;
    private static float targetVisibility = 256f;
    private static float r = 1f;
    private static float g = 1f;
    private static float b = 1f;
    private static float tr = 1f;
    private static float tg = 1f;
    private static float tb = 1f;

    /** Colour tint (separate envelope; applies without storm fog). */
    private static float tint;
    private static float targetTint;
    private static float tintR;
    private static float tintG;
    private static float tintB;

    private FogController() {
    }

    // ------------------------------------------------------------------ ticking

    static void reset() {
        targetStrength = 0f;
        targetVisibility = 256f;
        targetTint = 0f;
    }

    static void propose(float str, float vis, int rgb) {
        if (str <= 0f) {
            return;
        }
        // Keep the strongest (lowest effective visibility) contributor.
        float effective = Mth.lerp(str, 256f, vis);
        float current = Mth.lerp(targetStrength, 256f, targetVisibility);
        if (effective < current || targetStrength == 0f) {
            targetStrength = str;
            targetVisibility = vis;
            tr = ((rgb >> 16) & 0xff) / 255f;
            tg = ((rgb >> 8) & 0xff) / 255f;
            tb = (rgb & 0xff) / 255f;
        }
    }

    static void proposeTint(float amount, int rgb) {
        // The largest tint amount wins, along with its colour.
        if (amount > targetTint) {
            targetTint = amount;
            tintR = ((rgb >> 16) & 0xff) / 255f;
            tintG = ((rgb >> 8) & 0xff) / 255f;
            tintB = (rgb & 0xff) / 255f;
        }
    }

    static void tick() {
        // Exponential easing: strength and tint close 5% of the gap per tick, visibility 8% and
        // colour 10%.
        strength += (targetStrength - strength) * 0.05f;
        visibility += (targetVisibility - visibility) * 0.08f;
        tint += (targetTint - tint) * 0.05f;
        r += (tr - r) * 0.1f;
        g += (tg - g) * 0.1f;
        b += (tb - b) * 0.1f;
    }

    static float strength() {
        return strength;
    }

    // ------------------------------------------------------------------ queried by fog rendering

    /** Should the storm fog override be applied at all right now? */
    public static boolean active(boolean inAir) {
        return ClientConfig.FOG_EFFECTS.get() && !(strength < 0.01f) && inAir;
    }

    /** Fog planes (start, end) for the given vanilla defaults. */
    public static float[] planes(float near, float far) {
        float f = Mth.lerp(strength, far, Math.min(far, visibility));
        // Stronger fog pulls the start plane toward the camera. With strength 0.5, far 256 and
        // visibility 64, the end is 160 and the start is min(near, 4).
        return new float[]{Math.min(near, f * 0.05f * (1f - strength)), f};
    }

    /** Mix the fog colour toward the proposed tint and fog colours. */
    public static void color(float[] rgb) {
        if (!ClientConfig.FOG_EFFECTS.get()) {
            return;
        }
        float red = rgb[0];
        float green = rgb[1];
        float blue = rgb[2];
        // The tint is mixed first; storm fog colour then goes on top at up to 90%.
        if (tint > 0.01f) {
            red = Mth.lerp(tint, red, tintR);
            green = Mth.lerp(tint, green, tintG);
            blue = Mth.lerp(tint, blue, tintB);
        }
        if (strength > 0.01f) {
            float s = strength * 0.9f;
            red = Mth.lerp(s, red, r);
            green = Mth.lerp(s, green, g);
            blue = Mth.lerp(s, blue, b);
        }
        rgb[0] = red;
        rgb[1] = green;
        rgb[2] = blue;
    }
}
