package com.lorrovex.gaiaswrath.platform;

/**
 * Rezolvă {@code ModConfig.Type} PE NUME, prin reflecție: întâi numele exact,
 * apoi alternativa (COMMON → LOCAL, SERVER → SYNCED).
 */
public final class ConfigTypes {
    private ConfigTypes() {}

    public static Object type(String name) throws ClassNotFoundException {
        // Passing false loads the enum class without initializing it here.
        Class<?> cls = Class.forName("net.neoforged.fml.config.ModConfig$Type", false,
                ConfigTypes.class.getClassLoader());
        // Only COMMON and SERVER have an alias; any other name is its own fallback.
        String alt = name.equals("COMMON") ? "LOCAL" : name.equals("SERVER") ? "SYNCED" : name;
        // An exact match wins, so the alias is tried only when the requested name is absent.
        for (Object c : cls.getEnumConstants())
            if (((Enum<?>) c).name().equals(name)) return c;
        for (Object c : cls.getEnumConstants())
            if (((Enum<?>) c).name().equals(alt)) return c;
        throw new IllegalStateException("No ModConfig.Type " + name + " / " + alt);
    }
}
