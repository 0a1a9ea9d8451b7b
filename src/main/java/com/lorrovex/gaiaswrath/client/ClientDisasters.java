/*
 * Holds the client's copy of server-synced disasters, keyed by id, plus whether a radio is
 * required. update swaps in each new snapshot, places new or far-jumped entries directly, drops
 * ids missing from the latest batch, and estimates per-tick phase progress from successive
 * snapshots of the same phase. tick, run once per client tick, moves each render position toward
 * the snapshot extrapolated by its velocity and keeps the previous position so renderers can
 * interpolate within a frame. magnitude turns a snapshot into a tier-coloured scale label chosen
 * by disaster type.
 */
package com.lorrovex.gaiaswrath.client;

import com.lorrovex.gaiaswrath.core.Phase;
import com.lorrovex.gaiaswrath.core.Tier;
import com.lorrovex.gaiaswrath.network.DisasterSnapshot;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.Mth;

/**
 * Client view of synced disasters. Each disaster's render position glides toward its synced
 * position, extrapolated by the synced velocity since the last update.
 */
public final class ClientDisasters {

    /**
     * Insertion order keeps all() and tick() iterating in first-seen order.
     */
    private static final Map<Integer, Entry> ENTRIES = new LinkedHashMap<>();
    private static boolean radioRequired = true;

    private ClientDisasters() {}

    public static Collection<Entry> all() {
        return ENTRIES.values();
    }

    public static boolean radioRequired() {
        return radioRequired;
    }

    public static void clear() {
        ENTRIES.clear();
        // Sound loops are stopped together with the entries.
        ClientEffects.stopAllLoops();
    }

    static void update(List<DisasterSnapshot> snaps, boolean radio) {
        radioRequired = radio;
        // Ids in this batch; every other entry is removed at the end.
        Set<Integer> seen = new HashSet<>();
        for (DisasterSnapshot snap : snaps) {
            seen.add(snap.id());
            Entry entry = ENTRIES.get(snap.id());
            // A new entry starts at its synced position with prev equal, so it does not glide in
            // from the origin.
            if (entry == null) {
                entry = new Entry();
                entry.x = entry.prevX = snap.x();
                entry.y = entry.prevY = snap.y();
                entry.z = entry.prevZ = snap.z();
                ENTRIES.put(snap.id(), entry);
            } else if (entry.snap.phase() == snap.phase()
                    && entry.lastProgress >= 0 && entry.ticksSinceUpdate > 0) {
                // Progress gained per tick since the last sync, e.g. 0.2 to 0.3 over 20 ticks
                // gives 0.005.
                float rate = (snap.progress() - entry.lastProgress) / entry.ticksSinceUpdate;
                if (rate > 0) {
                    // Only positive rates count; the first seeds the estimate and later ones blend
                    // 60/40 with it to smooth sync jitter.
                    entry.progressRate = entry.progressRate <= 0 ? rate : entry.progressRate * 0.6f + rate * 0.4f;
                }
            } else if (entry.snap.phase() != snap.phase()) {
                // A phase change clears the rate, so ticksLeftInPhase returns -1 until a new rate
                // is measured.
                entry.progressRate = 0;
            }
            // Snap big jumps instead of gliding across them.
            if (entry.snap != null
                    && (Math.abs(entry.x - snap.x()) > 64 || Math.abs(entry.z - snap.z()) > 64
                    || Math.abs(entry.y - snap.y()) > 64)) {
                // A jump of more than 64 blocks on any axis teleports; the null check skips
                // entries just created and already placed.
                entry.x = entry.prevX = snap.x();
                entry.y = entry.prevY = snap.y();
                entry.z = entry.prevZ = snap.z();
            }
            entry.snap = snap;
            entry.lastProgress = snap.progress();
            // Restarts the extrapolation clock used by tick.
            entry.ticksSinceUpdate = 0;
        }
        // Disasters the server no longer sends are dropped.
        ENTRIES.keySet().removeIf(id -> !seen.contains(id));
    }

    /** Per client tick: glide positions toward the server target. */
    static void tick() {
        for (Entry e : ENTRIES.values()) {
            e.age++;
            e.ticksSinceUpdate++;
            // The previous position is saved before moving, so lerp between prev and current
            // interpolates the last step.
            e.prevX = e.x;
            e.prevY = e.y;
            e.prevZ = e.z;
            DisasterSnapshot s = e.snap;
            // The snapshot carries its phase as an int, compared here with the ACTIVE ordinal.
            boolean meteorFlight = s.type().equals("meteor")
                    && s.phase() == Phase.ACTIVE.ordinal();
            // Target is the synced position plus velocity times ticks since sync, e.g. x 100, vx
            // 0.5, 10 ticks gives 105.
            double tx = s.x() + s.vx() * e.ticksSinceUpdate;
            double tz = s.z() + s.vz() * e.ticksSinceUpdate;
            // A meteor in flight follows its extrapolated straight line exactly between syncs.
            double ty = meteorFlight
                    ? s.y() + s.b() * e.ticksSinceUpdate : s.y();
            if (meteorFlight) {
                e.x = tx;
                e.y = ty;
                e.z = tz;
            } else {
                // Other disasters close a quarter of the gap per tick horizontally and 15 percent
                // vertically, toward a height that is not extrapolated.
                e.x += (tx - e.x) * 0.25;
                e.y += (ty - e.y) * 0.15;
                e.z += (tz - e.z) * 0.25;
            }
        }
    }

    /** Human-readable magnitude line, colored by tier. */
    public static MutableComponent magnitude(DisasterSnapshot s) {
        Tier tier = Tier.of(s.tier());
        // Tier plus intensity as one number, e.g. tier 3 at intensity 0.5 gives 2.5.
        float scale = s.tier() - 1 + s.intensity();
        MutableComponent text = switch (s.type()) {
            case "earthquake" -> Component.translatable("gaiaswrath.magnitude.richter",
                    String.format("%.1f", s.a()));
            case "tornado" -> Component.translatable("gaiaswrath.magnitude.ef", Math.round(s.c()));
            case "hurricane" -> Component.translatable("gaiaswrath.magnitude.category", Math.round(s.c()));
            case "tsunami" -> Component.translatable("gaiaswrath.magnitude.wave", Math.round(s.b()));
            case "flood" -> Component.translatable("gaiaswrath.magnitude.rise", Math.round(s.b()));
            case "volcano" -> Component.translatable("gaiaswrath.magnitude.vei", Math.round(veiTable(scale)));
            case "meteor", "impact" ->
                    Component.translatable("gaiaswrath.magnitude.meteor." + tier.name().toLowerCase(Locale.ROOT));
            default -> tier.displayName();
        };
        return text.withStyle(tier.color());
    }

    /** Rough VEI scaling: tier by integer, intensity spreads within the tier's VEI range. */
    private static float veiTable(float s) {
        float[] table = {1, 2, 3.5f, 5, 6.5f, 8};
        if (s > 6) {
            // Above 6 the scale grows by 3 per unit, e.g. 6.5 gives 10.5.
            return 9 + 3 * (s - 6);
        }
        if (s > 5) {
            // Between 5 and 6 it runs from 8 to 9.
            return 8 + (s - 5);
        }
        s = Mth.clamp(s, 0, 5);
        int i = Math.min(4, (int) s);
        // Interpolates within the table, e.g. 2.5 gives i = 2 and halfway from 3.5 to 5 is 4.25;
        // exactly 5 gives i = 4 and lerp(1, 6.5, 8) = 8.
        return Mth.lerp(s - i, table[i], table[i + 1]);
    }

    /**
     * Per-disaster render state; x/y/z and the prev fields feed the lerp methods.
     */
    public static final class Entry {
        public DisasterSnapshot snap;
        public double x, y, z;
        public double prevX, prevY, prevZ;
        int ticksSinceUpdate;
        /**
         * -1 marks that no progress sample exists yet, which blocks the rate estimate.
         */
        float lastProgress = -1;
        float progressRate;
        public boolean alerted;
        public boolean activeAlerted;
        public int age;

        public Phase phase() {
            return Phase.byId(snap.phase());
        }

        public Tier tier() {
            return Tier.of(snap.tier());
        }

        public float scale() {
            return snap.tier() - 1 + snap.intensity();
        }

        public double lerpX(float pt) {
            return Mth.lerp(pt, prevX, x);
        }

        public double lerpY(float pt) {
            return Mth.lerp(pt, prevY, y);
        }

        public double lerpZ(float pt) {
            return Mth.lerp(pt, prevZ, z);
        }

        /** Ticks until the current phase completes, -1 if unknown. */
        public int ticksLeftInPhase() {
            // Remaining progress over the rate, e.g. progress 0.6 at 0.005 per tick gives 80
            // ticks.
            return progressRate <= 0 ? -1 : Math.round((1 - snap.progress()) / progressRate);
        }

        /**
         * Uses the current tick position, not a frame-interpolated one.
         */
        public double horizontalDistance(double px, double pz) {
            double dx = px - x;
            double dz = pz - z;
            return Math.sqrt(dx * dx + dz * dz);
        }
    }
}
