// Stand-in for NeoForge's net.neoforged.fml.config.IConfigSpec: a config definition the loader can load.
package net.neoforged.fml.config;

import java.nio.file.Path;

public interface IConfigSpec {
    // Host: reads the file (or defaults), corrects the values and writes the file back when anything was corrected.
    void load(Path file);
}
