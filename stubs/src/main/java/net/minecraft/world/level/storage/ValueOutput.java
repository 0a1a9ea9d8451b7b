// Stand-in for Minecraft's net.minecraft.world.level.storage.ValueOutput: writes saved entity values.
package net.minecraft.world.level.storage;

public interface ValueOutput {
    void putFloat(String key, float value);

    void putInt(String key, int value);
}
