// Stand-in for Minecraft's net.minecraft.world.level.storage.TagValueOutput: a ValueOutput writing a CompoundTag.
package net.minecraft.world.level.storage;

import net.minecraft.nbt.CompoundTag;

public record TagValueOutput(CompoundTag tag) implements ValueOutput {
    @Override
    public void putFloat(String key, float value) {
        tag.putFloat(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        tag.putInt(key, value);
    }
}
