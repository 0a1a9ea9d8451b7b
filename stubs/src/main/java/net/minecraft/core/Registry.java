// Stand-in for Minecraft's net.minecraft.core.Registry: id <-> value lookup with tags.
package net.minecraft.core;

import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Registry<T> {
    ResourceKey<? extends Registry<T>> key();

    Holder.Reference<T> getOrThrow(ResourceKey<T> key);

    T getValue(Identifier id);

    Identifier getKey(T value);

    boolean isIn(TagKey<T> tag, T value);

    Set<Identifier> keySet();
}
