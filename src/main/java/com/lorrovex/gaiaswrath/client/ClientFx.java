/*
 * Turns server effect payloads into client feedback that plays out over the following ticks.
 * handle dispatches on the payload kind. It applies flashes and near-field shakes at once, queues
 * sounds and distant shakes with a delay of distance over SOUND_SPEED ticks, and adds expanding
 * rings. tick counts those queues down, grows and removes rings, and decays the flash. All state
 * is static and shared by handle, tick and clear, and tick clears it whenever no player or level
 * is present. DisasterHud reads flash and flashColor to paint the overlay.
 */
package com.lorrovex.gaiaswrath.client;

import com.lorrovex.gaiaswrath.ClientConfig;
import com.lorrovex.gaiaswrath.network.FxPayload;
import com.lorrovex.gaiaswrath.particle.GustOptions;
import com.lorrovex.gaiaswrath.registry.ModSounds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side effects for disaster events: sounds delayed by the speed of
 * sound, expanding ground rings, delayed camera shakes and particle bursts.
 * Also owns the screen flash envelope.
 */
public final class ClientFx {

    /**
     * At 20 ticks per second this is 340 blocks per second, so an event 170 blocks away is heard
     * and felt 10 ticks later.
     */
    private static final float SOUND_SPEED = 17f; // blocks per tick (~340 m/s)

    private static final List<DelayedSound> SOUNDS = new ArrayList<>();
    private static final List<Ring> RINGS = new ArrayList<>();
    private static float flash;
    private static int flashColor = 0xffffff;
    /**
     * Each entry is {ticks remaining, shake amount}, and tick decrements the first slot in place.
     */
    private static final List<float[]> PENDING_SHAKES = new ArrayList<>();

    private ClientFx() {
    }

    public static float flash() {
        return flash;
    }

    public static int flashColor() {
        return flashColor;
    }

    static void clear() {
        SOUNDS.clear();
        RINGS.clear();
        PENDING_SHAKES.clear();
        flash = 0f;
    }

    static void handle(FxPayload fx) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null) {
            return;
        }
        Vec3 at = new Vec3(fx.x(), fx.y(), fx.z());
        double d = player.position().distanceTo(at);
        switch (fx.kind()) {
            case 0 -> {
                // near falls linearly to zero at 200 + 4 * radius blocks; with radius 50 the
                // cutoff is 400, so at 100 blocks near is 0.75.
                float near = (float) Math.max(0, 1 - d / (200 + fx.radius() * 4));
                doFlash(Math.min(1f, fx.strength() * 1.2f) * near, 0xfff4dc);
                // Pitch drops as strength rises: strength 1 gives 0.45 and strength 0 gives 0.65.
                delayedSound(ModSounds.IMPACT.get(), at, d, 0.5f + fx.strength(), 0.45f + 0.2f * (1 - fx.strength()), fx.strength() * 1.5f);
                // The queued shake keeps at least a tenth of its full size, so strength 1 still
                // queues 0.22 at any range.
                int delay = (int) (d / SOUND_SPEED);
                // The shake arrives together with the delayed sound.
                shakeLater(delay, fx.strength() * 2.2f * (float) Math.max(0.1, 1 - d / (fx.radius() * 3 + 120)));
                burst(at, fx.strength());
            }
            // Kinds 1 and 6 differ only in the pyroclastic flag; radius becomes the ring's maximum
            // extent and strength its growth per tick.
            case 1 -> RINGS.add(new Ring(at, fx.radius(), fx.strength(), false));
            case 2 -> {
                // This shake is immediate and falls to zero at fx.radius(); the max(1) guard
                // avoids dividing by a zero radius.
                float s = fx.strength() * (float) Math.max(0, 1 - d / Math.max(1f, fx.radius()));
                CameraShake.impulse(s);
            }
            case 3 -> {
                // The orange flash is capped at 0.35 and is gone beyond 400 blocks.
                doFlash(Math.min(0.35f, fx.strength() * 0.4f) * (float) Math.max(0, 1 - d / 400), 0xff8a3c);
                delayedSound(ModSounds.ERUPTION.get(), at, d, 0.4f + fx.strength(), 0.5f, fx.strength());
                int delay = (int) (d / SOUND_SPEED);
                shakeLater(delay, fx.strength() * (float) Math.max(0.05, 1 - d / 300));
                eruptionBurst(at, fx.strength(), fx.radius());
            }
            case 4 -> {
                // The strength is fixed and nothing is delayed; the flash is gone beyond 120
                // blocks and the shake beyond 80.
                doFlash(0.6f * (float) Math.max(0, 1 - d / 120), 0xe8f0ff);
                CameraShake.impulse(0.6f * (float) Math.max(0, 1 - d / 80));
            }
            case 5 -> {
                delayedSound(ModSounds.COLLAPSE.get(), at, d, 0.5f + fx.strength(), 0.6f, fx.strength());
                int delay = (int) (d / SOUND_SPEED);
                // There is no floor here, so beyond fx.radius() the amount is zero and shakeLater
                // discards it.
                shakeLater(delay, fx.strength() * (float) Math.max(0, 1 - d / Math.max(1f, fx.radius())));
            }
            case 6 -> RINGS.add(new Ring(at, fx.radius(), fx.strength(), true));
            default -> { }
        }
    }

    /**
     * Only a brighter request replaces the flash and its colour, so a weak event cannot recolour a
     * stronger one still fading.
     */
    private static void doFlash(float amount, int color) {
        if (!ClientConfig.SCREEN_FLASH.get() || amount <= 0.01f) {
            return;
        }
        if (amount > flash) {
            flash = Math.min(0.9f, amount);
            flashColor = color;
        }
    }

    private static void shakeLater(int delay, float amount) {
        if (amount <= 0.01f) {
            return;
        }
        // The delay is stored as a float so tick can decrement it in the same array; a delay of 0
        // fires on the next tick.
        PENDING_SHAKES.add(new float[]{delay, amount});
    }

    private static void delayedSound(SoundEvent sound, Vec3 source, double distance, float loudness, float pitch, float reach) {
        int delay = (int) (distance / SOUND_SPEED);
        // Volume falls linearly toward zero at 600 + 900 * reach blocks and is then clamped to
        // [0.05, 1.5]; with loudness 1.5, reach 1.5 and distance 975 it is 1.5 * (1 - 975/1950) =
        // 0.75.
        float volume = (float) Math.max(0.05, Math.min(1.5, loudness * (1 - distance / (600 + 900 * reach))));
        // The countdown sits in a one-element array because record components are final; tick
        // decrements ticks[0].
        SOUNDS.add(new DelayedSound(sound, source, volume, pitch, new int[]{delay}));
    }

    private static void burst(Vec3 at, float strength) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            return;
        }
        RandomSource r = level.getRandom();
        // With strength 1 and density 1 this gives 40 dust particles, plus an orange glow particle
        // on every third index (14 in all).
        int n = (int) (40 * strength * ClientConfig.PARTICLE_DENSITY.get());
        for (int i = 0; i < n; i++) {
            double vx = r.nextGaussian() * 0.6 * strength;
            double vy = 0.4 + r.nextDouble() * 1.2 * strength;
            double vz = r.nextGaussian() * 0.6 * strength;
            level.addAlwaysVisibleParticle(new GustOptions(0x3b332c, 3f + strength * 5f, 120 + r.nextInt(80), -0.01f, false),
                    true, at.x, at.y + 1, at.z, vx, vy, vz);
            if (i % 3 == 0) {
                level.addAlwaysVisibleParticle(new GustOptions(0xff9a40, 1.5f + strength * 2f, 20, 0f, true),
                        true, at.x, at.y + 1, at.z, vx * 1.5, vy, vz * 1.5);
            }
        }
    }

    private static void eruptionBurst(Vec3 at, float strength, float columnHeight) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            return;
        }
        RandomSource r = level.getRandom();
        int n = (int) (30 * strength * ClientConfig.PARTICLE_DENSITY.get());
        for (int i = 0; i < n; i++) {
            // Rise speed grows with column height, so a 120-block column adds up to 2 on top of
            // the base 0.8.
            double vy = 0.8 + r.nextDouble() * columnHeight / 60.0;
            level.addAlwaysVisibleParticle(
                    new GustOptions(0x2e2a27, 4f + r.nextFloat() * 4f, 160 + r.nextInt(100), -0.004f, false),
                    true, at.x + r.nextGaussian() * 2, at.y, at.z + r.nextGaussian() * 2,
                    r.nextGaussian() * 0.15, vy, r.nextGaussian() * 0.15);
            // embers
            level.addAlwaysVisibleParticle(ParticleTypes.LAVA, true, at.x, at.y, at.z, 0, 0, 0);
        }
    }

    // ------------------------------------------------------------------ ticking

    static void tick() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        ClientLevel level = mc.level;
        // The flash decays by 14% per tick and snaps to zero below 0.01; from the 0.9 cap it is
        // gone after about 30 ticks.
        flash *= 0.86f;
        if (flash < 0.01f) {
            flash = 0f;
        }
        // Without a player or level, all queued sounds, shakes and rings are dropped so none of
        // them fire later.
        if (player == null || level == null) {
            clear();
            return;
        }

        // Distant shakes arriving after the sound travelled.
        Iterator<float[]> it = PENDING_SHAKES.iterator();
        while (it.hasNext()) {
            float[] s = it.next();
            s[0] -= 1f;
            if (s[0] <= 0f) {
                CameraShake.impulse(s[1]);
                it.remove();
            }
        }

        Iterator<DelayedSound> sit = SOUNDS.iterator();
        while (sit.hasNext()) {
            DelayedSound s = sit.next();
            // This is a pre-decrement, so a delay of 0 or 1 plays on the first tick after
            // queueing.
            if (--s.ticks[0] <= 0) {
                sit.remove();
                // Clamp positional sounds to a near-field radius so they're heard.
                Vec3 dir = s.source.subtract(player.position());
                double len = dir.length();
                // A source beyond 24 blocks is played 16 blocks from the player along its true
                // bearing; distance only affects the volume already computed in delayedSound.
                Vec3 at = len > 24 ? player.position().add(dir.scale(16 / len)) : s.source;
                mc.getSoundManager().play(
                        new SimpleSoundInstance(s.sound, SoundSource.WEATHER, s.volume, s.pitch,
                                level.getRandom(), at.x, at.y, at.z));
            }
        }

        Iterator<Ring> rit = RINGS.iterator();
        while (rit.hasNext()) {
            Ring ring = rit.next();
            float previous = ring.radius;
            ring.radius += ring.speed;
            double pd = Math.sqrt(Mth.square(player.getX() - ring.center.x) + Mth.square(player.getZ() - ring.center.z));
            // The ring reaches the player when the player's horizontal distance lies between last
            // tick's radius and the new radius plus one block; passedPlayer limits the shake and
            // gust sound to once per ring.
            if (!ring.passedPlayer && pd >= previous && pd < ring.radius + 1) {
                ring.passedPlayer = true;
                // The hit fades with the player's distance as a share of max: at half of max the
                // shake is 0.3 + 0.5 * 1.2 = 0.9.
                float f = (float) Math.max(0, 1 - pd / ring.max);
                CameraShake.impulse(0.3f + f * 1.2f);
                level.playLocalSound(player.getX(), player.getY(), player.getZ(), ModSounds.GUST.get(),
                        SoundSource.WEATHER, 0.5f + f, 0.7f, false);
            }
            spawnRingParticles(level, ring, player.position());
            // Particles are still spawned on the step that reaches max, and the ring is removed
            // after that.
            if (ring.radius >= ring.max) {
                rit.remove();
            }
        }
    }

    private static void spawnRingParticles(ClientLevel level, Ring ring, Vec3 player) {
        RandomSource r = level.getRandom();
        // f runs from 1 at the centre to 0 at max, so plain dust puffs shrink as the ring spreads.
        float f = 1 - ring.radius / ring.max;
        // The count grows with radius and is capped at 90; radius 100 at density 1 gives 60 per
        // tick.
        int n = (int) Math.min(90, ring.radius * 0.6f * ClientConfig.PARTICLE_DENSITY.get());
        int color = ring.pyroclastic ? 0x4a4440 : 0xb8aa96;
        for (int i = 0; i < n; i++) {
            double a = r.nextDouble() * Math.PI * 2;
            double px = ring.center.x + Math.cos(a) * ring.radius;
            double pz = ring.center.z + Math.sin(a) * ring.radius;
            // Points more than 200 blocks horizontally from the player are skipped, which also
            // saves their heightmap lookups.
            if (Mth.square(px - player.x) + Mth.square(pz - player.z) > 200 * 200) {
                continue;
            }
            // Each puff rests on the motion-blocking surface of its column and is raised by up to
            // 6 blocks for pyroclastic rings or 2 for others.
            int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING, Mth.floor(px), Mth.floor(pz));
            float size = ring.pyroclastic ? 3f + r.nextFloat() * 3f : 1.5f + f * 3f;
            level.addAlwaysVisibleParticle(new GustOptions(color, size, ring.pyroclastic ? 60 : 25, -0.005f, false),
                    true, px, top + r.nextDouble() * (ring.pyroclastic ? 6 : 2), pz,
                    Math.cos(a) * ring.speed * 0.3, 0.05 + (ring.pyroclastic ? 0.08 : 0), Math.sin(a) * ring.speed * 0.3);
        }
    }

    private record DelayedSound(SoundEvent sound, Vec3 source, float volume, float pitch, int[] ticks) {
    }

    /**
     * Mutable state of one expanding ring: radius starts at 0, grows by speed each tick and ends
     * at max.
     */
    private static final class Ring {
        final Vec3 center;
        final float max;
        final float speed;
        final boolean pyroclastic;
        float radius;
        boolean passedPlayer;

        Ring(Vec3 center, float max, float speed, boolean pyroclastic) {
            this.center = center;
            this.max = max;
            this.speed = speed;
            this.pyroclastic = pyroclastic;
        }
    }
}
