/*
 * Builds the disaster type registry during class initialisation. Each static field calls reg,
 * which constructs a DisasterType and records it in an insertion-ordered map, so all() returns
 * types in declaration order, and the scheduler walks that order when it builds its weighted pool.
 * bootstrap has an empty body; calling it only forces this initialisation to run. DEFAULT_WEIGHTS
 * supplies per-id defaults, with 5 used for unlisted ids, and CONFIGURABLE_IDS names the sixteen
 * non-internal types. Impact appears in neither list.
 */
package com.lorrovex.gaiaswrath.core;

import com.lorrovex.gaiaswrath.disaster.AvalancheDisaster;
import com.lorrovex.gaiaswrath.disaster.BlizzardDisaster;
import com.lorrovex.gaiaswrath.disaster.EarthquakeDisaster;
import com.lorrovex.gaiaswrath.disaster.FloodDisaster;
import com.lorrovex.gaiaswrath.disaster.HailstormDisaster;
import com.lorrovex.gaiaswrath.disaster.HurricaneDisaster;
import com.lorrovex.gaiaswrath.disaster.ImpactDisaster;
import com.lorrovex.gaiaswrath.disaster.LandslideDisaster;
import com.lorrovex.gaiaswrath.disaster.MeteorDisaster;
import com.lorrovex.gaiaswrath.disaster.MeteorShowerDisaster;
import com.lorrovex.gaiaswrath.disaster.SandstormDisaster;
import com.lorrovex.gaiaswrath.disaster.SinkholeDisaster;
import com.lorrovex.gaiaswrath.disaster.ThunderstormDisaster;
import com.lorrovex.gaiaswrath.disaster.TornadoDisaster;
import com.lorrovex.gaiaswrath.disaster.TsunamiDisaster;
import com.lorrovex.gaiaswrath.disaster.VolcanoDisaster;
import com.lorrovex.gaiaswrath.disaster.WildfireDisaster;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

/**
 * Registry of all disaster types and their default random-spawn weights.
 */
public final class DisasterTypes {

    /**
     * Sixteen ids: every registered type except impact, which is internal.
     */
    public static final List<String> CONFIGURABLE_IDS = List.of(
            "earthquake", "tsunami", "tornado", "hurricane", "flood", "volcano", "meteor",
            "meteor_shower", "sandstorm", "blizzard", "avalanche", "landslide", "wildfire",
            "thunderstorm", "hailstorm", "sinkhole"
    );

    /**
     * Relative weights; their sum is 128, so if configured weights match these defaults and every
     * type is enabled, earthquake wins a pick with probability 12/128, about 9.4%.
     */
    private static final Map<String, Integer> DEFAULT_WEIGHTS = Map.ofEntries(
            Map.entry("earthquake", 12), Map.entry("tsunami", 6), Map.entry("tornado", 12), Map.entry("hurricane", 5),
            Map.entry("flood", 8), Map.entry("volcano", 4), Map.entry("meteor", 10), Map.entry("meteor_shower", 5),
            Map.entry("sandstorm", 9), Map.entry("blizzard", 8), Map.entry("avalanche", 7), Map.entry("landslide", 7),
            Map.entry("wildfire", 8), Map.entry("thunderstorm", 12), Map.entry("hailstorm", 9), Map.entry("sinkhole", 6)
    );

    /**
     * Must be declared before the type fields: static initialisers run in textual order, so reg
     * would otherwise find this map still null.
     */
    private static final Map<String, DisasterType> BY_ID = new LinkedHashMap<>();

    /**
     * The fourth argument is the seismic flag and the fifth is the internal flag.
     */
    public static final DisasterType EARTHQUAKE = reg("earthquake", EarthquakeDisaster::new, SiteFinders::anyLand, true, false);
    public static final DisasterType TSUNAMI = reg("tsunami", TsunamiDisaster::new, SiteFinders::ocean, true, false);
    public static final DisasterType TORNADO = reg("tornado", TornadoDisaster::new, SiteFinders::tornadoAlley, false, false);
    public static final DisasterType HURRICANE = reg("hurricane", HurricaneDisaster::new, SiteFinders::coastalOcean, false, false);
    public static final DisasterType FLOOD = reg("flood", FloodDisaster::new, SiteFinders::floodPlain, false, false);
    public static final DisasterType VOLCANO = reg("volcano", VolcanoDisaster::new, SiteFinders::volcanic, true, false);
    public static final DisasterType METEOR = reg("meteor", MeteorDisaster::new, SiteFinders::anySurface, true, false);
    public static final DisasterType METEOR_SHOWER = reg("meteor_shower", MeteorShowerDisaster::new, SiteFinders::aroundPlayer, true, false);
    public static final DisasterType SANDSTORM = reg("sandstorm", SandstormDisaster::new, SiteFinders::dry, false, false);
    public static final DisasterType BLIZZARD = reg("blizzard", BlizzardDisaster::new, SiteFinders::cold, false, false);
    public static final DisasterType AVALANCHE = reg("avalanche", AvalancheDisaster::new, SiteFinders::snowySlope, true, false);
    public static final DisasterType LANDSLIDE = reg("landslide", LandslideDisaster::new, SiteFinders::earthSlope, true, false);
    public static final DisasterType WILDFIRE = reg("wildfire", WildfireDisaster::new, SiteFinders::forest, false, false);
    public static final DisasterType THUNDERSTORM = reg("thunderstorm", ThunderstormDisaster::new, SiteFinders::rainy, false, false);
    /**
     * Hailstorm and thunderstorm use the same rainy site finder.
     */
    public static final DisasterType HAILSTORM = reg("hailstorm", HailstormDisaster::new, SiteFinders::rainy, false, false);
    public static final DisasterType SINKHOLE = reg("sinkhole", SinkholeDisaster::new, SiteFinders::nearLand, true, false);
    /**
     * The only internal type, so random scheduling skips it and countScheduled does not include
     * it.
     */
    public static final DisasterType IMPACT = reg("impact", ImpactDisaster::new, SiteFinders::anySurface, true, true);

    /**
     * Map.put replaces an existing entry, so registering an id twice keeps only the later type.
     */
    private static DisasterType reg(String id, Supplier<? extends Disaster> factory,
                                    DisasterType.SiteFinder finder, boolean seismic, boolean internal) {
        DisasterType t = new DisasterType(id, factory, finder, seismic, internal);
        BY_ID.put(id, t);
        return t;
    }

    /** Forces class loading so the registry is populated. */
    public static void bootstrap() {
        // types self-register through static initializers above
    }

    /**
     * Returns an empty Optional for unknown ids, which DisasterManager.read uses to skip entries.
     */
    public static Optional<DisasterType> byId(String id) {
        return Optional.ofNullable(BY_ID.get(id));
    }

    /**
     * A read-only view that keeps the map's registration order.
     */
    public static Collection<DisasterType> all() {
        return Collections.unmodifiableCollection(BY_ID.values());
    }

    /**
     * Falls back to 5 for ids without a default, so "impact" gets 5.
     */
    public static int defaultWeight(String id) {
        return DEFAULT_WEIGHTS.getOrDefault(id, 5);
    }

    /**
     * Private constructor; the class holds only static members and is never instantiated.
     */
    private DisasterTypes() {
    }
}
