/*
 * Builds the client-side NeoForge config spec once, in the static initializer: each visual or
 * audio option is defined on one shared builder and stored in its public field, and the finished
 * SPEC is built only after every define has been made.
 */
package com.lorrovex.gaiaswrath;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Purely cosmetic/perceptual settings. Never affects balance. */
public final class ClientConfig {

    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.DoubleValue CAMERA_SHAKE;
    public static final ModConfigSpec.DoubleValue PARTICLE_DENSITY;
    public static final ModConfigSpec.BooleanValue FOG_EFFECTS;
    public static final ModConfigSpec.BooleanValue SCREEN_FLASH;
    public static final ModConfigSpec.BooleanValue HUD_ALERTS;
    public static final ModConfigSpec.BooleanValue AMBIENT_SOUNDS;

    /**
     * Builds the translation key for an option, e.g. name cameraShake gives
     * gaiaswrath.configuration.cameraShake; Config uses the same scheme.
     */
    private static String key(String name) {
        return GaiasWrath.MOD_ID + ".configuration." + name;
    }

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        // Range options accept values only between the given bounds, so camera shake lies in 0 to
        // 2 and particle density in 0 to 3, both defaulting to 1.0.
        CAMERA_SHAKE = b.comment("Camera shake strength (0 disables it).")
                .translation(key("cameraShake"))
                .defineInRange("cameraShake", 1.0, 0.0, 2.0);
        PARTICLE_DENSITY = b.comment("Disaster particle density multiplier.")
                .translation(key("particleDensity"))
                .defineInRange("particleDensity", 1.0, 0.0, 3.0);
        FOG_EFFECTS = b.comment("Sandstorms, blizzards, ash and hurricanes reduce visibility with coloured fog.")
                .translation(key("fogEffects"))
                .define("fogEffects", true);
        SCREEN_FLASH = b.comment("Brief screen flash for large impacts.")
                .translation(key("screenFlash"))
                .define("screenFlash", true);
        HUD_ALERTS = b.comment("Show the disaster alert banner.")
                .translation(key("hudAlerts"))
                .define("hudAlerts", true);
        AMBIENT_SOUNDS = b.comment("Looping wind / rumble sounds near disasters.")
                .translation(key("ambientSounds"))
                .define("ambientSounds", true);

        // build() runs after all six defines so that SPEC covers every option above.
        SPEC = b.build();
    }

    private ClientConfig() {}
}
