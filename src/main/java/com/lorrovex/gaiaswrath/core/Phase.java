package com.lorrovex.gaiaswrath.core;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** The lifecycle of a disaster, in order; the ordinal is what is saved and synced. */
public enum Phase {
    WARNING,
    ACTIVE,
    AFTERMATH,
    DONE;

    /** The phase for a saved or synced ordinal; anything out of range is {@link #DONE}. */
    public static Phase byId(int id) {
        return id >= 0 && id < values().length ? values()[id] : DONE;
    }

    public MutableComponent displayName() {
        return Component.translatable("gaiaswrath.phase." + name().toLowerCase(Locale.ROOT));
    }
}
