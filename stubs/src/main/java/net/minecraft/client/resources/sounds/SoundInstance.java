// Stand-in for Minecraft's net.minecraft.client.resources.sounds.SoundInstance: a sound handed to the sound manager.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;

public interface SoundInstance {
    Identifier getLocation();

    float getVolume();

    float getPitch();

    default boolean canStartSilent() {
        return false;
    }

    enum Attenuation { NONE, LINEAR }
}
