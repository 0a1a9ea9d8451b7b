package com.lorrovex.gaiaswrath.core;

import com.lorrovex.gaiaswrath.GaiasWrath;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Persists disaster state per dimension, so restored disasters resume from their saved progress.
 */
public final class DisasterSavedData extends SavedData {

    private static final String NAME = "gaiaswrath_disasters";

    /** Data loaded before the manager exists; handed over on bind. */
    private CompoundTag pending = new CompoundTag();
    private DisasterManager manager;

    private static final SavedDataType<DisasterSavedData> TYPE = new SavedDataType<>(
            GaiasWrath.id(NAME),
            DisasterSavedData::new,
            CompoundTag.CODEC.xmap(DisasterSavedData::fromTag, DisasterSavedData::toTag),
            null
    );

    static DisasterSavedData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    private CompoundTag toTag() {
        CompoundTag tag = new CompoundTag();
        writeTo(tag);
        return tag;
    }

    private static DisasterSavedData fromTag(CompoundTag tag) {
        DisasterSavedData d = new DisasterSavedData();
        // Holds its own copy of the loaded tag until a manager binds.
        d.pending = tag.copy();
        return d;
    }

    void bind(DisasterManager manager) {
        this.manager = manager;
        manager.read(pending);
        // Cleared after the handover, so the restored data is never read a second time.
        pending = new CompoundTag();
    }

    private void writeTo(CompoundTag tag) {
        if (manager != null) {
            manager.write(tag);
        } else {
            // Before a manager binds, the loaded data is written back unchanged so it is not lost.
            tag.merge(pending);
        }
    }

    /**
     * Once a manager is bound, state is written on every save; before binding, nothing is written.
     */
    @Override
    public boolean isDirty() {
        // pull-based: always consult the manager rather than relying on setDirty() calls
        return manager != null;
    }
}
