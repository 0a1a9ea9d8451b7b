/*
 * Drives the client-side presentation of tracked disasters once per client tick. For each entry
 * from ClientDisasters it picks a handler by the snapshot's type string; the handler spawns
 * particles near the disaster or the player, proposes fog and sky tints to FogController and
 * returns a camera-shake strength. The strongest shake across all entries becomes CameraShake's
 * continuous value. loops() keeps one looping sound per disaster id in the shared LOOPS map, and
 * alerts() fires the one-shot alert sound and HUD banner. The static density is recomputed at the
 * start of each tick and scales particle budgets. FogController.reset() runs before any handler
 * proposes and FogController.tick() runs after all of them.
 */
package com.lorrovex.gaiaswrath.client;

import com.lorrovex.gaiaswrath.ClientConfig;
import com.lorrovex.gaiaswrath.core.Phase;
import com.lorrovex.gaiaswrath.network.DisasterSnapshot;
import com.lorrovex.gaiaswrath.particle.GustOptions;
import com.lorrovex.gaiaswrath.registry.ModItems;
import com.lorrovex.gaiaswrath.registry.ModSounds;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ParticleStatus;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public final class ClientEffects {

    /**
     * One looping sound per disaster, keyed by snapshot id. Entries are added by loops() and
     * removed either by the cleanup pass at the end of tick() or by stopAllLoops().
     */
    private static final Map<Integer, LoopSound> LOOPS = new HashMap<>();
    /**
     * Level seen on the previous tick. A change of level clears the tracked disasters. The null
     * check below makes the no-world clear happen only once after leaving a world.
     */
    private static Level lastLevel;
    /**
     * Particle multiplier for the current tick, read by count() and shootingStars(); for example,
     * config 1.0 with the DECREASED video setting gives 0.5.
     */
    private static float density;

    private ClientEffects() {
    }

    /** Stops and forgets all managed loops. */
    static void stopAllLoops() {
        // Each loop is released before the map is emptied, since after clear() nothing here holds
        // a reference to release it.
        for (LoopSound loop : LOOPS.values()) {
            loop.release();
        }
        LOOPS.clear();
    }

    /** Whether the player is carrying an emergency radio anywhere in their inventory. */
    public static boolean hasRadio(LocalPlayer player) {
        return player.getInventory().hasAnyMatching(s -> s.is(ModItems.EMERGENCY_RADIO.get()));
    }

    /** Whether radio-only alerts can currently reach the player (always true if not required). */
    public static boolean alertsAvailable(LocalPlayer player) {
        // Short-circuits, so the inventory is only scanned when ClientDisasters reports that a
        // radio is required.
        return !ClientDisasters.radioRequired() || hasRadio(player);
    }

    // ── Main client tick ────────────────────────────────────────────────────────

    /**
     * Per-client-tick driver: cosmetic particles, looped sounds, alerts and fog
     * proposals for every tracked disaster.
     */
    static void tick() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        ClientLevel level = mc.level;
        // With no player or world, all tracked disaster and effect state is cleared, but only on
        // the first such tick, because lastLevel is then set to null.
        if (player == null || level == null) {
            if (lastLevel != null) {
                ClientDisasters.clear();
                ClientFx.clear();
                lastLevel = null;
            }
            return;
        }
        if (level != lastLevel) {
            // New level: drop the disasters tracked for the previous one.
            ClientDisasters.clear();
            lastLevel = level;
        }
        // Pausing returns before ClientDisasters.tick(), so disasters, fog, shake and HUD all hold
        // still while the game is paused.
        if (mc.isPaused()) {
            return;
        }
        ClientDisasters.tick();
        // Fog proposals are cleared before the handlers run so that only this tick's proposals
        // reach FogController.tick() below.
        FogController.reset();

        ParticleStatus status = mc.options.particles().get();
        // Config density times a factor from the video setting: ALL keeps it, DECREASED halves it,
        // and any other setting keeps 20%.
        density = (float) ClientConfig.PARTICLE_DENSITY.get().doubleValue()
                * (status == ParticleStatus.ALL ? 1.0F : status == ParticleStatus.DECREASED ? 0.5F : 0.2F);

        // Radio availability is checked once per tick and shared by every entry's alerts() call.
        boolean alerts = alertsAvailable(player);
        // Strongest shake requested by any disaster this tick; shakes are combined by maximum, not
        // summed.
        float contShake = 0.0F;

        for (ClientDisasters.Entry e : ClientDisasters.all()) {
            DisasterSnapshot s = e.snap;
            // Horizontal distance only; every handler that takes d ignores the height difference.
            double d = e.horizontalDistance(player.getX(), player.getZ());

            float shake = 0.0F;
            // An unknown type gets no cosmetics but still passes through loops() and alerts().
            switch (s.type()) {
                case "tornado" -> shake = tornado(e, d, level);
                case "hurricane" -> shake = hurricane(e, d, level, player);
                case "tsunami" -> shake = tsunami(e, d, level, player);
                case "earthquake" -> shake = earthquake(e, d, level, player);
                case "volcano" -> shake = volcano(e, d, level, player);
                case "wildfire" -> shake = wildfire(e, d, level, player);
                case "meteor" -> shake = meteor(e, level, player);
                case "meteor_shower" -> shake = shootingStars(e, level, player);
                case "impact" -> shake = impact(e, d, level);
                case "sandstorm", "blizzard" -> shake = windStorm(e, d, level, player);
                case "avalanche", "landslide" -> shake = massMovement(e, d, level);
                case "hailstorm" -> shake = hail(e, d, level, player);
                case "sinkhole" -> shake = sinkhole(e, d, level);
                case "thunderstorm" -> {
                    // Thunderstorms only tint, out to 60 blocks past their radius, and never
                    // shake.
                    if (d < e.snap.radius() + 60) {
                        FogController.proposeTint(0.35F, 0x3E434C);
                    }
                }
                default -> {
                }
            }
            contShake = Math.max(contShake, shake);

            // Top-tier events tint the sky and keep a faint tremor going.
            if (s.tier() >= 7 && e.phase() != Phase.DONE) {
                FogController.proposeTint(e.phase() == Phase.AFTERMATH ? 0.3F : 0.55F, 0x5A0E06);
                contShake = Math.max(contShake, 0.06F);
            }

            // Runs for every entry, including ones whose handler returned early, so distant
            // disasters still update or release their sounds.
            loops(e, d, player);
            alerts(e, d, player, alerts);
        }

        // Release and drop loops whose disaster is gone or whose sound has finished.
        LOOPS.entrySet().removeIf(en -> {
            boolean gone = ClientDisasters.all().stream()
                    .noneMatch(x -> x.snap.id() == en.getKey());
            if (gone) {
                en.getValue().release();
            }
            return gone || en.getValue().done();
        });

        // Set only after all entries have run, so it holds the maximum over all of them.
        CameraShake.setContinuous(contShake);
        CameraShake.tick();

        // These run after every proposal for the tick has been made.
        FogController.tick();
        ClientFx.tick();
        DisasterHud.tick();
    }

    // ── Helpers ─────────────────────────────────────────────────────────────────

    private static void spawn(ClientLevel level, ParticleOptions o,
                              double x, double y, double z, double vx, double vy, double vz) {
        level.addAlwaysVisibleParticle(o, true, x, y, z, vx, vy, vz);
    }

    /** Scales a per-tick particle budget by the player's particle-density setting. */
    private static int count(float base) {
        // Stochastic rounding keeps the average at base * density: base 2.7 at density 1 yields 3
        // with 70% chance and 2 otherwise, so budgets below 1 still spawn now and then. Zero or
        // negative budgets yield 0.
        float n = base * density;
        int i = (int) n;
        return Math.random() < n - i ? i + 1 : i;
    }

    /** Linear blend of two 0xRRGGBB colors. */
    private static int mix(int a, int b, float t) {
        // Each 8-bit channel is interpolated separately and truncated by the cast: t = 0 gives a,
        // t = 1 gives b, and channel values 0 and 200 at t = 0.5 give 100.
        int r = (int) Mth.lerp(t, a >> 16 & 0xFF, b >> 16 & 0xFF);
        int g = (int) Mth.lerp(t, a >> 8 & 0xFF, b >> 8 & 0xFF);
        int bl = (int) Mth.lerp(t, a & 0xFF, b & 0xFF);
        return r << 16 | g << 8 | bl;
    }

    /** Jitter a color so particle fields look organic rather than flat. */
    private static int vary(int c, RandomSource r, int amount) {
        // One offset in [-amount, amount] is added to all three channels, so brightness varies
        // while the balance between channels mostly holds. With amount 10 the offset is one of 21
        // values. Each channel is clamped to 0..255.
        int d = r.nextInt(amount * 2 + 1) - amount;
        int red = Mth.clamp((c >> 16 & 0xFF) + d, 0, 255);
        int g = Mth.clamp((c >> 8 & 0xFF) + d, 0, 255);
        int b = Mth.clamp((c & 0xFF) + d, 0, 255);
        return red << 16 | g << 8 | b;
    }

    /** Top motion-blocking height of a column. */
    private static int groundY(ClientLevel level, double x, double z) {
        // Callers treat this as the first position above the surface; earthquake samples the block
        // at this height minus one as the ground.
        return level.getHeight(Heightmap.Types.MOTION_BLOCKING, Mth.floor(x), Mth.floor(z));
    }

    // ── Per-disaster cosmetics ──────────────────────────────────────────────────

    private static float earthquake(ClientDisasters.Entry e, double d, ClientLevel level, LocalPlayer player) {
        DisasterSnapshot s = e.snap;
        float r = s.radius();
        // Beyond 1.2 radii nothing happens. Between r and 1.2r, local is zero, so only the WARNING
        // ceiling dust can still appear.
        if (d > r * 1.2) {
            return 0.0F;
        }
        // Strength falls from the centre with exponent 0.7 and grows with scale: at d = 0 with
        // scale 2, local = 1 * (0.25 + 0.3) = 0.55, and at d = r/2 it is about 0.62 of that.
        float local = (float) Math.pow(Math.max(0.0, 1.0 - d / r), 0.7) * (0.25F + e.scale() * 0.15F);
        RandomSource rnd = level.getRandom();
        if (e.phase() == Phase.ACTIVE) {
            // s.c() is used as an envelope multiplier on particles, ceiling dust and shake alike.
            float env = s.c();
            // The loop bound calls count() again on every pass, so its random rounding is rolled
            // anew each iteration.
            for (int i = 0; i < count(local * env * 10.0F); i++) {
                // Ground puffs are scattered around the player (Gaussian, sigma 8) rather than
                // around the epicentre, so the effect follows the player anywhere inside the
                // quake.
                double px = player.getX() + rnd.nextGaussian() * 8.0;
                double pz = player.getZ() + rnd.nextGaussian() * 8.0;
                int gy = groundY(level, px, pz);
                BlockState ground = level.getBlockState(BlockPos.containing(px, gy - 1, pz));
                // Block particles need a non-air surface block; otherwise only the gust puff
                // spawns.
                if (!ground.isAir()) {
                    spawn(level, new BlockParticleOption(ParticleTypes.BLOCK, ground), px, gy + 0.1, pz,
                            0.0, 0.15, 0.0);
                }
                // Gust puffs spawn on even iterations only, about half the count.
                if (i % 2 == 0) {
                    spawn(level, new GustOptions(0x8E8472, 1.2F, 40, 0.0F, false),
                            px, gy + 0.3, pz, rnd.nextGaussian() * 0.02, 0.02, rnd.nextGaussian() * 0.02);
                }
            }
            ceilingDust(level, player, count(local * env * 6.0F));
            // Shake is local * env * 1.9; with env 1 at the centre and scale 2, that is 0.55 *
            // 1.9, about 1.05.
            return local * env * 1.9F;
        }
        // Before the quake, dust falls occasionally, with a per-tick chance that rises to 5% as
        // progress reaches 1.
        if (e.phase() == Phase.WARNING && rnd.nextFloat() < 0.05F * s.progress()) {
            ceilingDust(level, player, 2);
        }
        return 0.0F;
    }

    /** Falling dust from the first solid block above the player's head (caves and overhangs). */
    private static void ceilingDust(ClientLevel level, LocalPlayer player, int n) {
        RandomSource rnd = level.getRandom();
        BlockPos head = player.blockPosition().above(2);
        // Scans ten blocks, starting two above the player's block, and uses only the first non-air
        // one; if none is found, nothing spawns.
        for (int dy = 0; dy < 10; dy++) {
            BlockPos p = head.above(dy);
            BlockState s = level.getBlockState(p);
            if (!s.isAir()) {
                for (int i = 0; i < n; i++) {
                    // Spread over x and z offsets from -2 to +3 around that block, just below its
                    // bottom face.
                    spawn(level, new BlockParticleOption(ParticleTypes.FALLING_DUST, s),
                            p.getX() + rnd.nextDouble() * 5.0 - 2.0, p.getY() - 0.05,
                            p.getZ() + rnd.nextDouble() * 5.0 - 2.0, 0.0, 0.0, 0.0);
                }
                return;
            }
        }
    }

    private static float tornado(ClientDisasters.Entry e, double d, ClientLevel level) {
        // Tornado cosmetics and shake are culled past 480 blocks horizontally.
        if (d > 480.0) {
            return 0.0F;
        }
        DisasterSnapshot s = e.snap;
        float core = s.a();
        float height = s.b();
        float ef = s.c();
        // vis drives both the particle count and how much of the funnel height is filled.
        float vis = switch (e.phase()) {
            case WARNING -> (float) Math.pow(s.progress(), 1.6); // grows as it takes shape
            case ACTIVE -> 1.0F;
            case AFTERMATH -> 1.0F - s.progress();
            default -> 0.0F;
        };
        // Near-invisible funnels, including the DONE phase, skip all particles and shake.
        if (vis <= 0.01F) {
            return 0.0F;
        }
        RandomSource rnd = level.getRandom();
        double x = e.x, y = e.y, z = e.z;
        // Full density within 150 blocks, then a linear falloff to a floor of 0.25, reached at
        // about 397.5 blocks; d = 315 gives 0.5.
        float df = d < 150.0 ? 1.0F : (float) Math.max(0.25, 1.0 - (d - 150.0) / 330.0);

        // The ground below sets the column's base color.
        BlockPos groundPos = BlockPos.containing(x, y - 1, z);
        BlockState ground = level.getBlockState(groundPos);
        // Water counts if the block under the base is a source fluid or the one below that is
        // water. The column then takes the fixed water color, and spray replaces block debris.
        boolean water = ground.getFluidState().isSource() || level.getBlockState(groundPos.below()).is(Blocks.WATER);
        int groundColor = water ? 0xB9C6CF : ground.getMapColor(level, groundPos).col;

        // Funnel body: particles spiral around the core, widening with height.
        int n = count((22.0F + ef * 16.0F) * df * vis);
        for (int i = 0; i < n; i++) {
            // hr lies in [1 - vis, 1]: at vis 0.5 particles fill only the upper half, so the
            // funnel reaches down toward the ground as it forms.
            float hr = 1.0F - vis * (float) Math.pow(rnd.nextFloat(), 0.85); // high-biased so the body reads solid
            // Radius widens with height, from core*0.3 at the base to core*1.8 at the top, plus
            // Gaussian jitter; core 10 gives roughly 3 to 18 blocks.
            float rr = core * 0.3F + core * 1.5F * (float) Math.pow(hr, 1.7) + (float) rnd.nextGaussian() * 0.4F;
            double a = rnd.nextDouble() * Math.PI * 2.0;
            double px = x + Math.cos(a) * rr;
            double pz = z + Math.sin(a) * rr;
            double py = y + hr * height;
            // Tangential speed grows with radius, capped at 2.4. The velocity (-sin a, cos a) is
            // perpendicular to the radial direction, so particles circle the axis while rising
            // faster near the top.
            double tang = Math.min(2.4, 0.3 + 0.28 * rr);
            // Ground color low, blending to gray and then darker gray aloft.
            int color = vary(mix(mix(groundColor, 0x6E6F72, 0.35F + hr * 0.6F), 0x45484C, hr * 0.5F), rnd, 10);
            spawn(level, new GustOptions(color, 1.4F + rr * 0.45F, 9 + rnd.nextInt(7), 0.0F, false),
                    px, py, pz, -Math.sin(a) * tang, 0.12 + 0.25 * hr, Math.cos(a) * tang);
        }

        // Dark cloud base spinning above the funnel.
        for (int i = 0; i < count(5.0F * df); i++) {
            double a = rnd.nextDouble() * Math.PI * 2.0;
            double rr = rnd.nextDouble() * core * 4.5;
            spawn(level, new GustOptions(vary(0x3A3D42, rnd, 8), 7.0F + rnd.nextFloat() * 5.0F, 50, 0.0F, false),
                    x + Math.cos(a) * rr, y + height + rnd.nextDouble() * 5.0, z + Math.sin(a) * rr,
                    -Math.sin(a) * 0.25, 0.0, Math.cos(a) * 0.25);
        }

        // Debris or spray kicked up at the base while active and close.
        if (e.phase() == Phase.ACTIVE && d < 160.0 && !ground.isAir()) {
            for (int i = 0; i < count(6.0F); i++) {
                double a = rnd.nextDouble() * Math.PI * 2.0;
                double rr = core * (0.6 + rnd.nextDouble());
                spawn(level, water ? ParticleTypes.SPLASH : new BlockParticleOption(ParticleTypes.BLOCK, ground),
                        x + Math.cos(a) * rr, y + rnd.nextDouble() * 3.0, z + Math.sin(a) * rr,
                        -Math.sin(a) * 0.8, 0.5 + rnd.nextDouble(), Math.cos(a) * 0.8);
            }
        }

        // Shake applies only while ACTIVE and within eight core radii, rising linearly inward and
        // with s.c(): core 10, d 40 and s.c() 3 give 0.5 * 0.5 * 1.1 = 0.275.
        return e.phase() == Phase.ACTIVE && d < core * 8.0F
                ? 0.5F * (float) (1.0 - d / (core * 8.0F)) * (0.5F + ef / 5.0F)
                : 0.0F;
    }

    /** Wind-field profile: calm eye, rising across the eyewall, fading toward the edge. */
    private static float windProfile(double d, float eye, float radius) {
        // Inside 70% of the eye the value is 0.05. From 0.7 to 1.6 eye radii it ramps from 0 to 1,
        // then decays to 0 at the radius with exponent 0.8. With eye 20 and radius 200: d 10 gives
        // 0.05, d 23 gives 0.5, d 32 gives 1 and d 200 gives 0.
        if (d < eye * 0.7) {
            return 0.05F;
        }
        return d < eye * 1.6
                ? (float) ((d - eye * 0.7) / (eye * 0.9))
                : (float) Math.max(0.0, Math.pow(1.0 - (d - eye * 1.6) / (radius - eye * 1.6), 0.8));
    }

    private static float hurricane(ClientDisasters.Entry e, double d, ClientLevel level, LocalPlayer player) {
        DisasterSnapshot s = e.snap;
        float r = s.radius();
        float eye = s.a();
        float cat = s.c();
        if (d > r + 200.0F) {
            return 0.0F;
        }
        // In any phase, the tint starts 200 blocks outside the radius and reaches 0.5 at the edge.
        FogController.proposeTint(d < r ? 0.5F : 0.5F * (float) (1.0 - (d - r) / 200.0), 0x4D535B);
        // Fog, particles and shake need the player inside the radius during ACTIVE.
        if (d > r || e.phase() != Phase.ACTIVE) {
            return 0.0F;
        }
        float prof = windProfile(d, eye, r);
        // Fog distance lerps from 150 down to 26 as category and wind profile rise; category 5 at
        // full profile gives 26.
        FogController.propose(0.35F + 0.5F * prof, Mth.lerp(cat / 5.0F * prof, 150.0F, 26.0F), 0x5C636B);

        RandomSource rnd = level.getRandom();
        double rx = player.getX() - e.x;
        double rz = player.getZ() - e.z;
        double len = Math.max(0.01, Math.sqrt(rx * rx + rz * rz));
        // Unit tangent around the centre plus a 0.35 inward radial part; the sum is not
        // renormalised, so its length is about 1.06.
        double wx = -rz / len - rx / len * 0.35; // spiral inward
        double wz = rx / len - rz / len * 0.35;
        double sp = 0.6 + cat * 0.35 * prof;
        // Streaks start eight blocks upwind of the player, so they blow across the player's view.
        for (int i = 0; i < count(18.0F * prof); i++) {
            spawn(level, new GustOptions(vary(0xC4CDD6, rnd, 12), 0.12F + rnd.nextFloat() * 0.1F, 18, 0.0F, false),
                    player.getX() + rnd.nextGaussian() * 12.0 - wx * 8.0, player.getY() + rnd.nextDouble() * 10.0 - 2.0,
                    player.getZ() + rnd.nextGaussian() * 12.0 - wz * 8.0, wx * sp, -0.35, wz * sp);
        }
        if (rnd.nextFloat() < prof * 0.6F) {
            spawn(level, new BlockParticleOption(ParticleTypes.BLOCK, Blocks.OAK_LEAVES.defaultBlockState()),
                    player.getX() + rnd.nextGaussian() * 8.0, player.getY() + 3.0 + rnd.nextDouble() * 5.0,
                    player.getZ() + rnd.nextGaussian() * 8.0, wx * sp, 0.1, wz * sp);
        }
        // Shake is prof * cat * 0.05, for example 0.25 for category 5 at the peak of the eyewall.
        return prof * cat * 0.05F;
    }

    private static float tsunami(ClientDisasters.Entry e, double d, ClientLevel level, LocalPlayer player) {
        DisasterSnapshot s = e.snap;
        if (e.phase() != Phase.ACTIVE) {
            return 0.0F;
        }
        double vlen = Math.sqrt(s.vx() * s.vx() + s.vz() * s.vz());
        // A wave with no horizontal velocity has no front direction, and this guard also protects
        // the divisions below. The wave is culled beyond half its width plus 260 blocks.
        if (vlen < 1e-4 || d > s.a() / 2.0F + 260.0F) {
            return 0.0F;
        }
        double dx = s.vx() / vlen;
        double dz = s.vz() / vlen;
        // The velocity direction turned 90 degrees; particles spread along it across the full
        // width s.a().
        double px = -dz, pz = dx; // front-line unit vector
        float width = s.a();
        float height = s.b();
        RandomSource rnd = level.getRandom();
        for (int i = 0; i < count(45.0F); i++) {
            double o = (rnd.nextDouble() - 0.5) * width;
            double x = e.x + px * o;
            double z = e.z + pz * o;
            // Points more than 220 blocks from the player are skipped but still use up the count.
            if (Mth.square(x - player.getX()) + Mth.square(z - player.getZ()) > 220.0 * 220.0) {
                continue;
            }
            // Crest height is s.c() plus the wave height b, with up to 1.5 blocks of spread.
            double y = s.c() + height + rnd.nextDouble() * 1.5;
            spawn(level, new GustOptions(vary(0xE6F0F6, rnd, 10), 1.5F + rnd.nextFloat() * 2.0F, 22, 0.2F, false),
                    x, y, z, dx * 0.5 + rnd.nextGaussian() * 0.05, 0.25 + rnd.nextDouble() * 0.2,
                    dz * 0.5 + rnd.nextGaussian() * 0.05);
            if (i % 3 == 0) {
                spawn(level, ParticleTypes.SPLASH, x, y, z, 0, 0, 0);
            }
        }
        // Shake while the front is close to the player.
        double along = (player.getX() - e.x) * dx + (player.getZ() - e.z) * dz;
        // The shake window runs from 10 behind to 60 ahead, peaking at the front. along 30 with
        // height 8 gives 0.25 * 0.5 * 1 = 0.125; waves under 8 high shake proportionally less.
        return along > -10.0 && along < 60.0
                ? (float) (0.25 * (1.0 - Math.abs(along) / 60.0)) * Math.min(1.0F, height / 8.0F)
                : 0.0F;
    }

    private static float volcano(ClientDisasters.Entry e, double d, ClientLevel level, LocalPlayer player) {
        DisasterSnapshot s = e.snap;
        float columnH = s.a();
        float ashR = s.b();
        float act = s.c();
        // Culled past 450 blocks beyond the ash radius b.
        if (d > ashR + 450.0F) {
            return 0.0F;
        }
        RandomSource rnd = level.getRandom();
        double ventX = e.x, ventY = e.y + 3.0, ventZ = e.z;
        boolean groundZero = d < 250.0;
        // The plume budget is 6 + 30 * activity while ACTIVE and 3 otherwise, halved beyond 250
        // blocks; activity 0.5 close by gives 21.
        int n = count((e.phase() == Phase.ACTIVE ? 6.0F + 30.0F * act : 3.0F) * (groundZero ? 1.0F : 0.5F));
        for (int i = 0; i < n; i++) {
            // WARNING emits pale steam. Other phases emit darker ash puffs that rise faster under
            // taller columns; a column of 220 adds up to 2 to the upward speed.
            boolean steam = e.phase() == Phase.WARNING;
            int color = steam ? vary(0xD8D8D8, rnd, 10)
                    : vary(rnd.nextBoolean() ? 0x2B2724 : 0x4A4540, rnd, 10);
            float size = steam ? 1.5F + rnd.nextFloat() * 2.0F : 3.0F + rnd.nextFloat() * 6.0F;
            double up = steam ? 0.15 + rnd.nextDouble() * 0.15 : 0.5 + rnd.nextDouble() * columnH / 110.0;
            spawn(level, new GustOptions(color, size, steam ? 60 : 140 + rnd.nextInt(90), -0.003F, false),
                    ventX + rnd.nextGaussian() * 1.5, ventY, ventZ + rnd.nextGaussian() * 1.5,
                    rnd.nextGaussian() * 0.06, up, rnd.nextGaussian() * 0.06);
        }
        // Lava bursts need activity above 0.25 during ACTIVE.
        if (e.phase() == Phase.ACTIVE && act > 0.25F) {
            for (int i = 0; i < count(4.0F * act); i++) {
                spawn(level, new GustOptions(vary(0xFF7A20, rnd, 20), 0.5F + rnd.nextFloat() * 0.6F, 30, 1.5F, true),
                        ventX + rnd.nextGaussian(), ventY, ventZ + rnd.nextGaussian(),
                        rnd.nextGaussian() * 0.25, 0.8 + rnd.nextDouble() * 0.8, rnd.nextGaussian() * 0.25);
                spawn(level, ParticleTypes.LAVA, ventX, ventY, ventZ, 0, 0, 0);
            }
        }
        // Ashfall, fog and tint apply inside the ash radius, scaled by activity and closeness: f =
        // act * (1 - d / ashR).
        if (d < ashR && act > 0.05F) {
            float f = act * (float) (1.0 - d / ashR);
            for (int i = 0; i < count(25.0F * f); i++) {
                spawn(level, rnd.nextInt(3) == 0 ? ParticleTypes.WHITE_ASH : ParticleTypes.ASH,
                        player.getX() + rnd.nextGaussian() * 10.0, player.getY() + 4.0 + rnd.nextDouble() * 8.0,
                        player.getZ() + rnd.nextGaussian() * 10.0, 0, -0.05, 0);
            }
            // Fog strength is capped at 0.9, and the second value shrinks from 120 toward 22 as
            // scale rises to 5.
            FogController.propose(Math.min(0.9F, f * 1.3F), Mth.lerp(e.scale() / 5.0F, 120.0F, 22.0F), 0x3E3A37);
            FogController.proposeTint(f * 0.6F, 0x5A3A2A);
        }
        // Shake is limited to the inner half of the ash radius.
        return e.phase() == Phase.ACTIVE && d < ashR * 0.5
                ? act * 0.22F * (float) (1.0 - d / (ashR * 0.5)) : 0.0F;
    }

    private static float meteor(ClientDisasters.Entry e, ClientLevel level, LocalPlayer player) {
        if (e.phase() != Phase.ACTIVE) {
            return 0.0F;
        }
        DisasterSnapshot s = e.snap;
        float dia = s.a();
        RandomSource rnd = level.getRandom();
        // dist is full 3D distance, unlike d. It also sets the shake at the end: within 90 blocks,
        // 45 blocks with diameter 6 gives 0.35 * 0.5 * 1.5, about 0.26.
        double dist = Math.sqrt(player.distanceToSqr(e.x, e.y, e.z));
        float far = dist > 300.0 ? 0.5F : 1.0F; // thin out the trail when it's only a smudge
        // Glowing core plus a smoke trail, spread along the path travelled since the last tick.
        for (int i = 0; i < Math.max(2, count(6.0F * far)); i++) {
            double t = rnd.nextDouble();
            // Sampling between the previous and current position fills the gap that a fast meteor
            // covers in one tick.
            double x = Mth.lerp(t, e.prevX, e.x);
            double y = Mth.lerp(t, e.prevY, e.y);
            double z = Mth.lerp(t, e.prevZ, e.z);
            spawn(level, new GustOptions(vary(0xFFB45A, rnd, 20), dia * (0.8F + rnd.nextFloat() * 0.6F),
                    10 + rnd.nextInt(6), 0.0F, true), x + rnd.nextGaussian() * dia * 0.2, y,
                    z + rnd.nextGaussian() * dia * 0.2, 0, 0, 0);
            spawn(level, new GustOptions(vary(0x3A3430, rnd, 12), dia * (1.2F + rnd.nextFloat()),
                    80 + rnd.nextInt(60), -0.002F, false), x + rnd.nextGaussian() * dia * 0.3, y,
                    z + rnd.nextGaussian() * dia * 0.3, rnd.nextGaussian() * 0.02, 0.01,
                    rnd.nextGaussian() * 0.02);
        }
        // Shake when it passes close.
        return dist < 90.0 ? 0.35F * (float) (1.0 - dist / 90.0) * Math.min(1.5F, dia / 3.0F) : 0.0F;
    }

    private static float shootingStars(ClientDisasters.Entry e, ClientLevel level, LocalPlayer player) {
        // Occasional short streaks high above the player.
        RandomSource rnd = level.getRandom();
        // The per-tick chance rises from 0.05 to 0.30 over WARNING and is 0.30 otherwise. It is
        // scaled directly by density rather than through count(), so at density 1 an active shower
        // streaks roughly every three ticks.
        float chance = (e.phase() == Phase.WARNING ? 0.05F + 0.25F * e.snap.progress() : 0.3F) * density;
        if (rnd.nextFloat() < chance) {
            double sx = player.getX() + rnd.nextGaussian() * 120.0;
            double sy = player.getY() + 120.0 + rnd.nextDouble() * 60.0;
            double sz = player.getZ() + rnd.nextGaussian() * 120.0;
            double a = rnd.nextDouble() * Math.PI * 2.0;
            double sp = 3.0 + rnd.nextDouble() * 2.0;
            // Six particles step back along the heading and upward, shrinking from size 0.9 to 0.4
            // and from lifetime 14 to 9, which forms a tapering streak.
            for (int i = 0; i < 6; i++) {
                spawn(level, new GustOptions(0xDDE8FF, 0.9F - i * 0.1F, 14 - i, 0.0F, true),
                        sx - Math.cos(a) * i * 1.5, sy + i * 0.4, sz - Math.sin(a) * i * 1.5,
                        Math.cos(a) * sp, -0.8, Math.sin(a) * sp);
            }
        }
        return 0.0F;
    }

    private static float impact(ClientDisasters.Entry e, double d, ClientLevel level) {
        DisasterSnapshot s = e.snap;
        RandomSource rnd = level.getRandom();
        float crater = s.a();
        // Crater dust appears within 400 blocks in any phase: 6 per tick while ACTIVE, 2
        // otherwise.
        if (d < 400.0) {
            int n = count(e.phase() == Phase.ACTIVE ? 6.0F : 2.0F);
            for (int i = 0; i < n; i++) {
                spawn(level, new GustOptions(vary(0x4A413A, rnd, 10), 3.0F + crater * 0.3F, 120, -0.004F, false),
                        e.x + rnd.nextGaussian() * crater * 0.5, e.y + 1.0, e.z + rnd.nextGaussian() * crater * 0.5,
                        rnd.nextGaussian() * 0.04, 0.2 + rnd.nextDouble() * 0.3, rnd.nextGaussian() * 0.04);
            }
        }
        // Large impacts leave a dusty haze over a wide area in the aftermath.
        if (s.tier() >= 5 && e.phase() == Phase.AFTERMATH && d < 2500.0) {
            // Haze strength is s.c() times a distance factor with a floor of 0.3, reached at 1750
            // blocks.
            float f = s.c() * (float) Math.max(0.3, 1.0 - d / 2500.0);
            FogController.propose(f * 0.7F, 70.0F, 0x4B4540);
            FogController.proposeTint(f * 0.6F, 0x4B4540);
        }
        return 0.0F;
    }

    private static float windStorm(ClientDisasters.Entry e, double d, ClientLevel level, LocalPlayer player) {
        DisasterSnapshot s = e.snap;
        // The type string picks the palette and particle style. The sign of s.c() picks between
        // the two sand colors and its magnitude is the wind speed; s.b() is the wind angle, fed to
        // cos and sin as radians.
        boolean sand = s.type().equals("sandstorm");
        float r = s.radius();
        float vis = s.a();
        float angle = s.b();
        float speed = Math.abs(s.c());
        int color = sand ? (s.c() < 0.0F ? 0xB2622F : 0xCBAE78) : 0xE8EEF4;
        RandomSource rnd = level.getRandom();
        float phaseF = switch (e.phase()) {
            case ACTIVE -> 1.0F;
            case AFTERMATH -> 1.0F - s.progress(); // dissipating
            default -> 0.0F;
        };
        double wx = Math.cos(angle) * speed * 0.7;
        double wz = Math.sin(angle) * speed * 0.7;

        if (d < r && phaseF > 0.0F) {
            // Full strength from the centre out to 60% of the radius, then linear to 0 at the
            // edge; d = 0.8r gives 0.5.
            float str = (float) Math.min(1.0, (1.0 - d / r) * 2.5) * phaseF;
            FogController.propose(str, vis, color);
            int n = count(35.0F * str);
            for (int i = 0; i < n; i++) {
                spawn(level, new GustOptions(vary(color, rnd, 14), sand ? 0.3F + rnd.nextFloat() * 0.6F : 0.12F + rnd.nextFloat() * 0.2F,
                                30, sand ? 0.0F : 0.05F, false),
                        player.getX() + rnd.nextGaussian() * 14.0 - wx * 10.0, player.getY() + rnd.nextDouble() * 8.0 - 1.0,
                        player.getZ() + rnd.nextGaussian() * 14.0 - wz * 10.0,
                        wx + rnd.nextGaussian() * 0.05, rnd.nextGaussian() * 0.03, wz + rnd.nextGaussian() * 0.05);
            }
            // Blizzards also add a snowflake with probability equal to the strength.
            if (!sand && rnd.nextFloat() < str) {
                spawn(level, ParticleTypes.SNOWFLAKE, player.getX() + rnd.nextGaussian() * 6.0, player.getY() + 3.0,
                        player.getZ() + rnd.nextGaussian() * 6.0, wx, -0.1, wz);
            }
        } else if (d < r + 260.0F && (e.phase() == Phase.WARNING || e.phase() == Phase.ACTIVE)) {
            // Outside the storm: a wall of dust or snow at its edge, on the side facing the player.
            double nx = (player.getX() - e.x) / d;
            double nz = (player.getZ() - e.z) / d;
            float h = sand ? 45.0F : 30.0F;
            // Wall puffs sit on the radius in the direction of the player, spread sideways with
            // sigma 50 blocks, from the ground up to 45 blocks for sand or 30 for snow.
            for (int i = 0; i < count(12.0F); i++) {
                double lat = rnd.nextGaussian() * 50.0;
                double px = e.x + nx * r - nz * lat;
                double pz = e.z + nz * r + nx * lat;
                int gy = groundY(level, px, pz);
                spawn(level, new GustOptions(vary(color, rnd, 12), 8.0F + rnd.nextFloat() * 8.0F, 70, 0.0F, false),
                        px, gy + rnd.nextDouble() * h, pz, wx * 0.5, 0.02, wz * 0.5);
            }
        }
        return 0.0F;
    }

    private static float massMovement(ClientDisasters.Entry e, double d, ClientLevel level) {
        // Only ACTIVE slides within 300 blocks produce effects.
        if (e.phase() != Phase.ACTIVE || d > 300.0) {
            return 0.0F;
        }
        DisasterSnapshot s = e.snap;
        boolean snow = s.type().equals("avalanche");
        float width = s.a();
        float heading = s.c();
        RandomSource rnd = level.getRandom();
        // Spread across the moving front, perpendicular to the heading.
        double px = -Math.sin(heading), pz = Math.cos(heading);
        for (int i = 0; i < count(14.0F); i++) {
            double o = (rnd.nextDouble() - 0.5) * width;
            double x = e.x + px * o, z = e.z + pz * o;
            int gy = groundY(level, x, z);
            spawn(level, new GustOptions(vary(snow ? 0xF2F6FB : 0x7B6048, rnd, 10), 3.0F + rnd.nextFloat() * 4.0F,
                            60, -0.002F, false),
                    x, gy + rnd.nextDouble() * 3.0, z, Math.cos(heading) * s.b() * 0.6, 0.08,
                    Math.sin(heading) * s.b() * 0.6);
        }
        // Shake applies within three widths; width 20 and d 30 give 0.3 * 0.5 = 0.15.
        return d < width * 3.0F ? 0.3F * (float) (1.0 - d / (width * 3.0F)) : 0.0F;
    }

    private static float wildfire(ClientDisasters.Entry e, double d, ClientLevel level, LocalPlayer player) {
        DisasterSnapshot s = e.snap;
        // The extent is at least 12 blocks, even if s.a() is smaller.
        float extent = Math.max(12.0F, s.a());
        if (d > extent + 60.0F || e.phase() != Phase.ACTIVE) {
            return 0.0F;
        }
        RandomSource rnd = level.getRandom();
        // f is 1 anywhere inside the extent, because min caps it, and falls linearly to 0 at 60
        // blocks beyond; d = extent + 30 gives 0.5.
        float f = (float) Math.min(1.0, 1.0 - (d - extent) / 60.0);
        // Embers around the player drift toward angle s.c().
        for (int i = 0; i < count(8.0F * f); i++) {
            spawn(level, new GustOptions(vary(0xFF8A2A, rnd, 25), 0.08F + rnd.nextFloat() * 0.1F, 40, -0.02F, true),
                    player.getX() + rnd.nextGaussian() * 10.0, player.getY() + rnd.nextDouble() * 4.0,
                    player.getZ() + rnd.nextGaussian() * 10.0, Math.cos(s.c()) * 0.1, 0.05, Math.sin(s.c()) * 0.1);
        }
        FogController.propose(0.55F * f, 60.0F, 0x6B6259);
        FogController.proposeTint(0.3F * f, 0x8A5A3A);
        return 0.0F;
    }

    private static float hail(ClientDisasters.Entry e, double d, ClientLevel level, LocalPlayer player) {
        DisasterSnapshot s = e.snap;
        if (d > s.radius() + 80.0F) {
            return 0.0F;
        }
        // The tint reaches 80 blocks beyond the radius in every phase; hailstones need the player
        // inside the radius during ACTIVE.
        FogController.proposeTint(0.35F, 0x55675A);
        if (d > s.radius() || e.phase() != Phase.ACTIVE) {
            return 0.0F;
        }
        RandomSource rnd = level.getRandom();
        float size = s.a();
        // The budget grows with stone size a: size 0.5 gives 20 + 30 = 50 before density.
        for (int i = 0; i < count(20.0F + size * 60.0F); i++) {
            spawn(level, new GustOptions(vary(0xEEF6FF, rnd, 8), size * (0.8F + rnd.nextFloat() * 0.5F), 60, 3.0F, false),
                    player.getX() + rnd.nextGaussian() * 12.0, player.getY() + 12.0 + rnd.nextDouble() * 4.0,
                    player.getZ() + rnd.nextGaussian() * 12.0, 0.0, -1.2, 0.0);
        }
        return 0.0F;
    }

    private static float sinkhole(ClientDisasters.Entry e, double d, ClientLevel level) {
        // Sinkhole cosmetics stop at 120 blocks, whatever the radius.
        if (d > 120.0) {
            return 0.0F;
        }
        RandomSource rnd = level.getRandom();
        if (e.phase() == Phase.ACTIVE) {
            // Dust rises from a Gaussian spread of half the radius around the hole.
            for (int i = 0; i < count(10.0F); i++) {
                spawn(level, new GustOptions(vary(0x8A7A66, rnd, 10), 2.0F + rnd.nextFloat() * 2.0F, 50, -0.003F, false),
                        e.x + rnd.nextGaussian() * e.snap.radius() * 0.5, e.y,
                        e.z + rnd.nextGaussian() * e.snap.radius() * 0.5, 0.0, 0.15, 0.0);
            }
            // Shake near the hole.
            if (d < e.snap.radius() * 4.0F) {
                // For example, radius 5 and d 10 give 0.35 * 0.5 = 0.175.
                return 0.35F * (float) (1.0 - d / (e.snap.radius() * 4.0F));
            }
        }
        return 0.0F;
    }

    // ── Loops & alerts ──────────────────────────────────────────────────────────

    private static void loops(ClientDisasters.Entry e, double d, LocalPlayer player) {
        // With ambient sounds off, existing loops are neither kept alive nor released here; the
        // cleanup in tick() drops them once their disaster goes or they report done.
        if (!ClientConfig.AMBIENT_SOUNDS.get()) {
            return;
        }
        DisasterSnapshot s = e.snap;
        Phase ph = e.phase();
        SoundEvent sound = null;
        float vol = 0.0F;
        float pitch = 1.0F;
        // Each case sets sound, volume and pitch. A case that leaves the sound null, or the volume
        // at or below 0.01, releases any existing loop.
        switch (s.type()) {
            case "tornado" -> {
                sound = ModSounds.WIND.get();
                // Sound has its own visibility: WARNING reaches only 0.5, and any phase other than
                // ACTIVE or WARNING fades by 1 - progress.
                float vis = ph == Phase.ACTIVE ? 1.0F : ph == Phase.WARNING ? s.progress() * 0.5F : 1.0F - s.progress();
                // Quadratic falloff to 0 at 260 blocks; at 130 blocks the distance factor is 0.25.
                vol = (float) Math.pow(Math.max(0.0, 1.0 - d / 260.0), 2.0) * (0.6F + s.c() * 0.12F) * vis;
                // Pitch rises from 0.5 to 0.8 as the player closes within 80 blocks.
                pitch = 0.5F + (float) Math.max(0.0, 1.0 - d / 80.0) * 0.3F;
            }
            case "hurricane" -> {
                sound = ModSounds.WIND.get();
                // Inside the radius: 0.3 plus up to 0.8 from the wind profile. Outside: a fade
                // from 0.3 to 0 over 200 blocks.
                vol = d < s.radius()
                        ? 0.3F + 0.8F * windProfile(d, s.a(), s.radius())
                        : (float) Math.max(0.0, 0.3 * (1.0 - (d - s.radius()) / 200.0));
                if (ph != Phase.ACTIVE) vol *= 0.4F;
                pitch = 0.55F;
            }
            case "sandstorm", "blizzard" -> {
                sound = ModSounds.WIND.get();
                // Uses the same inner ramp as the visual strength, scaled to 0.9. Outside it fades
                // from 0.4 to 0 over 150 blocks, and WARNING plays at 40%.
                vol = d < s.radius()
                        ? (float) Math.min(1.0, (1.0 - d / s.radius()) * 2.5) * 0.9F
                        : (float) Math.max(0.0, 0.4 * (1.0 - (d - s.radius()) / 150.0));
                if (ph == Phase.WARNING) vol *= 0.4F;
                pitch = s.type().equals("sandstorm") ? 0.75F : 0.6F;
            }
            case "earthquake" -> {
                if (ph == Phase.ACTIVE && d < s.radius() * 1.2) {
                    sound = ModSounds.RUMBLE.get();
                    vol = (float) Math.pow(Math.max(0.0, 1.0 - d / (s.radius() * 1.2)), 0.6) * s.c()
                            * (0.5F + e.scale() * 0.15F);
                    pitch = 0.45F;
                }
            }
            case "volcano" -> {
                // Audible out to 150 blocks past the ash radius, louder with activity.
                sound = ModSounds.VOLCANO_RUMBLE.get();
                // Volume is (1 - d / (b + 150)) * (0.2 + activity), so it can exceed 1 close in at
                // high activity.
                vol = (float) Math.max(0.0, 1.0 - d / (s.b() + 150.0F)) * (0.2F + s.c());
                pitch = 0.5F;
            }
            case "tsunami" -> {
                if (ph == Phase.ACTIVE) {
                    sound = ModSounds.WAVE.get();
                    // Louder with wave height, up to a factor of 1.2 at height 7.2, and fading to
                    // 0 at 220 blocks.
                    vol = (float) Math.max(0.0, 1.0 - d / 220.0) * Math.min(1.2F, s.b() / 6.0F);
                    pitch = 0.6F;
                }
            }
            case "wildfire" -> {
                sound = ModSounds.FIRE_ROAR.get();
                // Full volume anywhere within extent s.a(), fading to 0 over the 80 blocks beyond;
                // pitch stays 1.
                vol = ph == Phase.ACTIVE ? (float) Math.max(0.0, 1.0 - Math.max(0.0, d - s.a()) / 80.0) : 0.0F;
            }
            case "avalanche", "landslide" -> {
                if (ph == Phase.ACTIVE) {
                    sound = s.type().equals("avalanche") ? ModSounds.AVALANCHE.get() : ModSounds.SLIDE.get();
                    vol = (float) Math.max(0.0, 1.0 - d / 160.0);
                    pitch = 0.6F;
                }
            }
            default -> {
            }
        }

        // Keyed by snapshot id, so each disaster has at most one loop whatever its sound type.
        LoopSound loop = LOOPS.get(s.id());
        if (sound != null && !(vol <= 0.01F)) {
            // A finished loop is replaced by a fresh instance under the same id. keepAlive() is
            // then handed the current volume and pitch on every tick the loop stays audible.
            if (loop == null || loop.done()) {
                loop = new LoopSound(sound, player.getRandom());
                LOOPS.put(s.id(), loop);
                Minecraft.getInstance().getSoundManager().play(loop);
            }
            loop.keepAlive(vol, pitch);
        } else if (loop != null) {
            // The released loop stays in the map until the cleanup in tick() sees it done or its
            // disaster gone.
            loop.release();
        }
    }

    /** Whether this event's alerts concern this position at all. */
    public static boolean relevant(ClientDisasters.Entry e, double d) {
        DisasterSnapshot s = e.snap;
        // Tier 7 and above bypass the distance test, so the alert reaches players anywhere.
        if (s.tier() >= 7) {
            return true; // top-tier events matter everywhere
        }
        return switch (s.type()) {
            case "tsunami" -> d < s.a() + 300.0F;
            case "meteor" -> d < s.radius() + 600.0F;
            // Impacts below tier 7 never alert.
            case "impact" -> false;
            // Default range is one and a half radii plus 120 blocks; radius 40 gives 180.
            default -> d < s.radius() * 1.5 + 120.0;
        };
    }

    private static void alerts(ClientDisasters.Entry e, double d, LocalPlayer player, boolean alerts) {
        // No flags are set while the player lacks a radio or is out of range. The alert therefore
        // fires later if either changes while the disaster is still in WARNING or ACTIVE.
        if (!alerts || !relevant(e, d)) {
            return;
        }
        // Tier-1 meteors raise no alert.
        if (e.snap.type().equals("meteor") && e.snap.tier() <= 1) {
            return;
        }
        Phase ph = e.phase();
        boolean fire = false;
        // Two one-shot flags on the entry: alerted for the first WARNING or ACTIVE tick, and
        // activeAlerted for the first ACTIVE tick. A disaster first seen already ACTIVE sets both
        // at once and sounds a single alert.
        if (!e.alerted && (ph == Phase.WARNING || ph == Phase.ACTIVE)) {
            e.alerted = true;
            fire = true;
        }
        if (!e.activeAlerted && ph == Phase.ACTIVE) {
            e.activeAlerted = true;
            fire = true;
        }
        // The flags are set even with HUD alerts off, so turning the option on later does not
        // replay alerts for disasters already seen.
        if (fire && ClientConfig.HUD_ALERTS.get()) {
            Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(ModSounds.ALERT.get(), 1.0F, 0.8F));
            DisasterHud.flashBanner();
        }
    }
}
