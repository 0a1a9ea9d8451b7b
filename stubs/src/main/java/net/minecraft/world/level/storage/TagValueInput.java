// Stand-in for Minecraft's net.minecraft.world.level.storage.TagValueInput: a ValueInput reading a CompoundTag.
package net.minecraft.world.level.storage;

import net.minecraft.nbt.CompoundTag;

public record TagValueInput(CompoundTag tag) implements ValueInput {
    @Override
    public float getFloatOr(String key, float def) {
        return tag.getFloatOr(key, def);
    }

    @Override
    public int getIntOr(String key, int def) {
        return tag.getIntOr(key, def);
    }
}
