// Stand-in for Minecraft's net.minecraft.core.Holder: a value, with its registry key and tags when registered.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    boolean is(ResourceKey<T> key);

    boolean is(TagKey<T> tag);

    static <T> Holder<T> direct(T value) {
        return new Holder<>() {
            public T value() {
                return value;
            }

            public boolean is(ResourceKey<T> key) {
                return false;
            }

            public boolean is(TagKey<T> tag) {
                return false;
            }
        };
    }

    record Reference<T>(Registry<T> registry, ResourceKey<T> key, T value) implements Holder<T> {
        @Override
        public boolean is(ResourceKey<T> k) {
            return key.equals(k);
        }

        @Override
        public boolean is(TagKey<T> tag) {
            return registry.isIn(tag, value);
        }
    }
}
