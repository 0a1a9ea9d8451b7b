package com.lorrovex.gaiaswrath;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;

/** Calls whose Minecraft names change between versions, kept in one place. */
public final class Compat {

    private Compat() {}

    /** The dimension id as "namespace:path", e.g. "minecraft:overworld". */
    public static String dimId(ResourceKey<Level> dim) {
        return dim.identifier().toString();
    }

    /** Plays a sound to this one player only, at their position. */
    public static void notifySound(ServerPlayer p, SoundEvent sound, SoundSource source, float volume, float pitch) {
        p.playNotifySound(sound, source, volume, pitch);
    }
}
