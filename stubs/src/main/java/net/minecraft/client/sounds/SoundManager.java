// Stand-in for Minecraft's net.minecraft.client.sounds.SoundManager: logs the sounds played, ticks the tickable ones.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.Identifier;

public class SoundManager {
    public record Played(Identifier id, float volume, float pitch) {
        @Override
        public String toString() {
            return String.format(Locale.ROOT, "%s volume %.2f pitch %.2f", id, volume, pitch);
        }
    }

    private final List<Played> played = new ArrayList<>();
    private final List<TickableSoundInstance> ticking = new ArrayList<>();

    public void play(SoundInstance sound) {
        if (sound.getVolume() <= 0 && !sound.canStartSilent()) return;
        record(sound.getLocation(), sound.getVolume(), sound.getPitch());
        if (sound instanceof TickableSoundInstance t && !t.isStopped()) ticking.add(t);
    }

    public void tick() {
        for (TickableSoundInstance t : List.copyOf(ticking)) if (!t.isStopped()) t.tick();
        ticking.removeIf(TickableSoundInstance::isStopped);
    }

    // Host: sounds reaching the client some other way (server packets, level-local sounds).
    public void record(Identifier id, float volume, float pitch) {
        played.add(new Played(id, volume, pitch));
    }

    // Host: the log of sounds started since the last clearPlayed().
    public List<Played> played() {
        return played;
    }

    public void clearPlayed() {
        played.clear();
    }
}
