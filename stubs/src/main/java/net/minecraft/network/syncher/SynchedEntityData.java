// Stand-in for Minecraft's net.minecraft.network.syncher.SynchedEntityData: an entity's defined data values.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private static int nextId;
    private final Map<EntityDataAccessor<?>, Object> values;

    private SynchedEntityData(Map<EntityDataAccessor<?>, Object> values) {
        this.values = values;
    }

    public static <T> EntityDataAccessor<T> defineId(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        // Ids come from one counter shared by all classes here, while the game numbers them per
        // entity class, after the superclass's ids.
        return new EntityDataAccessor<>(nextId++, serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> key) {
        if (!values.containsKey(key)) throw new IllegalArgumentException("Data value id not defined: " + key.id());
        return (T) values.get(key);
    }

    public <T> void set(EntityDataAccessor<T> key, T value) {
        get(key);
        values.put(key, value);
    }

    public static class Builder {
        private final Map<EntityDataAccessor<?>, Object> values = new HashMap<>();

        public <T> Builder define(EntityDataAccessor<T> key, T value) {
            if (values.putIfAbsent(key, value) != null) throw new IllegalArgumentException("Duplicate id value for " + key.id());
            return this;
        }

        public SynchedEntityData build() {
            return new SynchedEntityData(values);
        }
    }
}
