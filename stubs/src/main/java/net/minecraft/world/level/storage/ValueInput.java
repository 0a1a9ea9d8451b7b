// Stand-in for Minecraft's net.minecraft.world.level.storage.ValueInput: reads saved entity values.
package net.minecraft.world.level.storage;

public interface ValueInput {
    float getFloatOr(String key, float def);

    int getIntOr(String key, int def);
}
