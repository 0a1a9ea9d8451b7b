// Stand-in for NeoForge's net.neoforged.fml.ModContainer: one loaded mod, its configs and extension points.
package net.neoforged.fml;

import java.nio.file.Path;
import java.util.Locale;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;

public class ModContainer {
    private final String modId;
    private final Path configDir;

    public ModContainer(String modId, Path configDir) {
        this.modId = modId;
        this.configDir = configDir;
    }

    public String getModId() {
        return modId;
    }

    public void registerConfig(ModConfig.Type type, IConfigSpec spec) {
        registerConfig(type, spec, modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml");
    }

    public void registerConfig(ModConfig.Type type, IConfigSpec spec, String fileName) {
        // Loads the file at once, unlike NeoForge, which loads a registered config later, at its
        // loading stage.
        spec.load(configDir.resolve(fileName));
    }

    /** The stand-in has no mod list screen to open a registered config screen from. */
    public <T extends IExtensionPoint> void registerExtensionPoint(Class<? extends T> type, T extension) {
    }
}
