/*
 * Defines the server-side NeoForge config spec in one static initializer and offers small lookups
 * over the built values. Options are grouped into sections by paired push and pop calls, after
 * which one nested section is generated per configurable disaster id, its three values kept in a
 * map keyed by that id. of and isDisasterEnabled read that map, and dimensionAllowed matches a
 * level's dimension against the configured list.
 */
package com.lorrovex.gaiaswrath;

import com.lorrovex.gaiaswrath.core.DisasterTypes;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.ModConfigSpec;

/** All server-authoritative settings. */
public final class Config {

    public static final ModConfigSpec SPEC;

    // ---- general -----------------------------------------------------------
    public static final ModConfigSpec.BooleanValue ENABLED;
    /**
     * List of dimension ids as strings; it may be empty, in which case dimensionAllowed rejects
     * every dimension.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> DIMENSIONS;

    // ---- scheduling --------------------------------------------------------
    public static final ModConfigSpec.BooleanValue RANDOM_DISASTERS;
    public static final ModConfigSpec.DoubleValue MEAN_MINUTES_BETWEEN;
    public static final ModConfigSpec.DoubleValue MIN_MINUTES_BETWEEN;
    public static final ModConfigSpec.IntValue MAX_CONCURRENT;
    public static final ModConfigSpec.IntValue MAX_RANDOM_TIER;
    public static final ModConfigSpec.DoubleValue INTENSITY_BIAS;
    public static final ModConfigSpec.DoubleValue WARNING_TIME_SCALE;
    public static final ModConfigSpec.BooleanValue CHAIN_REACTIONS;
    public static final ModConfigSpec.BooleanValue ALLOW_END_OF_WORLD;
    /**
     * A probability in 0 to 1 whose default of 0.01 means about one random disaster in a hundred.
     */
    public static final ModConfigSpec.DoubleValue END_OF_WORLD_CHANCE;
    public static final ModConfigSpec.DoubleValue CHAIN_CHANCE_SCALE;

    // ---- world changes -----------------------------------------------------
    public static final ModConfigSpec.BooleanValue BLOCK_DAMAGE;
    public static final ModConfigSpec.DoubleValue DESTRUCTION_SCALE;
    /**
     * The config key is blockBudgetPerTick while the translation key is blockBudget; renaming one
     * does not rename the other, and changing the config key means existing files no longer set
     * this value.
     */
    public static final ModConfigSpec.IntValue BLOCK_BUDGET;
    public static final ModConfigSpec.IntValue MAX_QUEUED_CHANGES;
    public static final ModConfigSpec.IntValue MAX_DEBRIS;
    public static final ModConfigSpec.DoubleValue DROP_CHANCE;
    public static final ModConfigSpec.BooleanValue AFFECT_BLOCK_ENTITIES;
    public static final ModConfigSpec.BooleanValue DRAIN_WATER;
    public static final ModConfigSpec.BooleanValue FIRE;
    public static final ModConfigSpec.IntValue SPAWN_PROTECTION;

    // ---- entities ----------------------------------------------------------
    public static final ModConfigSpec.BooleanValue ENTITY_DAMAGE;
    public static final ModConfigSpec.DoubleValue DAMAGE_SCALE;
    public static final ModConfigSpec.BooleanValue ANIMALS_FLEE;

    // ---- alerts & items ----------------------------------------------------
    public static final ModConfigSpec.BooleanValue ALERTS_REQUIRE_RADIO;
    public static final ModConfigSpec.BooleanValue CHAT_ANNOUNCEMENTS;
    public static final ModConfigSpec.IntValue SCEPTER_COOLDOWN;
    public static final ModConfigSpec.IntValue SCEPTER_RANGE;

    /** Per-disaster overrides keyed by disaster id path. */
    private static final Map<String, PerDisaster> PER_DISASTER = new HashMap<>();

    /**
     * Holds the three values of one disaster's section: enabled, weight (0 to 1000) and maxTier (1
     * to 5).
     */
    public record PerDisaster(ModConfigSpec.BooleanValue enabled,
                              ModConfigSpec.IntValue weight,
                              ModConfigSpec.IntValue maxTier) {}

    /**
     * Same key scheme as ClientConfig, e.g. enabled gives gaiaswrath.configuration.enabled.
     */
    private static String key(String name) {
        return GaiasWrath.MOD_ID + ".configuration." + name;
    }

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        // Each push opens a named section and the matching pop closes it; a missing pop would nest
        // every later option inside this section and move its path in the file.
        b.push("general");
        ENABLED = b.comment("Master switch. When false no disaster ticks, spawns or edits the world.")
                .translation(key("enabled"))
                .define("enabled", true);
        // The default list holds only the overworld; the supplier gives the value for a newly
        // added entry and the predicate accepts only strings.
        DIMENSIONS = b.comment("Dimensions where disasters may happen (random or manual). Use \"*\" for all.")
                .translation(key("dimensions"))
                .defineListAllowEmpty("dimensions", List.of("minecraft:overworld"), () -> "minecraft:overworld",
                        o -> o instanceof String);
        b.pop();

        b.push("random");
        RANDOM_DISASTERS = b.comment("Whether disasters start on their own near players.")
                .translation(key("randomDisasters"))
                .define("randomDisasters", true);
        MEAN_MINUTES_BETWEEN = b.comment("Average real minutes between random disasters in a dimension.")
                .translation(key("meanMinutesBetween"))
                .defineInRange("meanMinutesBetween", 40.0, 1.0, 100000.0);
        MIN_MINUTES_BETWEEN = b.comment("Minimum real minutes between two random disasters in a dimension.")
                .translation(key("minMinutesBetween"))
                .defineInRange("minMinutesBetween", 12.0, 0.0, 100000.0);
        MAX_CONCURRENT = b.comment("Maximum simultaneous disasters per dimension (chain reactions may exceed it by 2).")
                .translation(key("maxConcurrent"))
                .defineInRange("maxConcurrent", 3, 1, 32);
        MAX_RANDOM_TIER = b.comment("Highest intensity tier (1-5) random disasters may roll.")
                .translation(key("maxRandomTier"))
                .defineInRange("maxRandomTier", 5, 1, 5);
        INTENSITY_BIAS = b.comment("Above 1 favours stronger random disasters, below 1 favours weaker ones.")
                .translation(key("intensityBias"))
                .defineInRange("intensityBias", 1.0, 0.1, 5.0);
        WARNING_TIME_SCALE = b.comment("Multiplier for how long the warning signs last before a disaster strikes.")
                .translation(key("warningTimeScale"))
                .defineInRange("warningTimeScale", 1.0, 0.0, 5.0);
        ALLOW_END_OF_WORLD = b.comment("Random disasters may very rarely roll the 'End of the World' tier (VII).")
                .translation(key("allowEndOfWorld"))
                .define("allowEndOfWorld", true);
        END_OF_WORLD_CHANCE = b.comment("Chance that a random disaster becomes an 'End of the World' event.")
                .translation(key("endOfWorldChance"))
                .defineInRange("endOfWorldChance", 0.01, 0.0, 1.0);
        CHAIN_REACTIONS = b.comment("Allow disasters to trigger other disasters (undersea quake -> tsunami, meteor -> wildfire...).")
                .translation(key("chainReactions"))
                .define("chainReactions", true);
        CHAIN_CHANCE_SCALE = b.comment("Multiplier applied to every chain reaction probability.")
                .translation(key("chainChanceScale"))
                .defineInRange("chainChanceScale", 1.0, 0.0, 5.0);
        b.pop();

        b.push("world");
        BLOCK_DAMAGE = b.comment("If false, disasters never change blocks (purely visual + entity effects).")
                .translation(key("blockDamage"))
                .define("blockDamage", true);
        DESTRUCTION_SCALE = b.comment("Scales how many blocks disasters try to change (0 = none, 3 = triple).")
                .translation(key("destructionScale"))
                .defineInRange("destructionScale", 1.0, 0.0, 3.0);
        BLOCK_BUDGET = b.comment("Maximum block changes applied per tick per dimension. The main performance knob.")
                .translation(key("blockBudget"))
                .defineInRange("blockBudgetPerTick", 2000, 16, 50000);
        MAX_QUEUED_CHANGES = b.comment("Pending block changes cap. Disasters stop generating edits while the queue is full.")
                .translation(key("maxQueuedChanges"))
                .defineInRange("maxQueuedChanges", 150000, 1000, 5000000);
        MAX_DEBRIS = b.comment("Maximum flying debris (falling block entities) alive per dimension.")
                .translation(key("maxDebris"))
                .defineInRange("maxDebrisEntities", 500, 0, 4000);
        // The default of 0.04 means about 4 in 100 destroyed blocks drop as items.
        DROP_CHANCE = b.comment("Chance that a block destroyed by a disaster drops as an item.")
                .translation(key("dropChance"))
                .defineInRange("dropChance", 0.04, 0.0, 1.0);
        AFFECT_BLOCK_ENTITIES = b.comment("Allow disasters to destroy blocks with block entities (chests, furnaces...).")
                .translation(key("affectBlockEntities"))
                .define("affectBlockEntities", false);
        DRAIN_WATER = b.comment("Floods and tsunamis recede afterwards, removing the water they placed.")
                .translation(key("drainWater"))
                .define("drainWater", true);
        FIRE = b.comment("Disasters may start fires.")
                .translation(key("fire"))
                .define("fire", true);
        SPAWN_PROTECTION = b.comment("Radius around the world spawn where disasters never change blocks.")
                .translation(key("spawnProtection"))
                .defineInRange("spawnProtectionRadius", 0, 0, 100000);
        b.pop();

        b.push("entities");
        ENTITY_DAMAGE = b.comment("Disasters hurt and push entities.")
                .translation(key("entityDamage"))
                .define("entityDamage", true);
        DAMAGE_SCALE = b.comment("Multiplier for all disaster damage.")
                .translation(key("damageScale"))
                .defineInRange("damageScale", 1.0, 0.0, 10.0);
        ANIMALS_FLEE = b.comment("Animals sense incoming disasters and flee from them during the warning phase.")
                .translation(key("animalsFlee"))
                .define("animalsFlee", true);
        b.pop();

        b.push("alerts");
        ALERTS_REQUIRE_RADIO = b.comment("If true, detailed HUD alerts need an Emergency Radio in the inventory. Otherwise everyone gets them.")
                .translation(key("alertsRequireRadio"))
                .define("alertsRequireRadio", true);
        CHAT_ANNOUNCEMENTS = b.comment("Announce severe and catastrophic disasters in chat to the whole dimension.")
                .translation(key("chatAnnouncements"))
                .define("chatAnnouncements", false);
        b.pop();

        b.push("harbinger");
        // Harbinger options use the short keys cooldownSeconds and range inside the harbinger
        // section, unlike their field names.
        SCEPTER_COOLDOWN = b.comment("Seconds the Harbinger of the Apocalypse needs to recharge after unleashing a disaster (creative ignores it).")
                .translation(key("scepterCooldown"))
                .defineInRange("cooldownSeconds", 30, 0, 36000);
        SCEPTER_RANGE = b.comment("Maximum distance (blocks) at which the Harbinger can place a disaster.")
                .translation(key("scepterRange"))
                .defineInRange("range", 512, 16, 4096);
        b.pop();

        // The comment attaches to the disasters section itself; inside it each id from
        // DisasterTypes.CONFIGURABLE_IDS gets its own subsection, so a value sits at a path such
        // as disasters.<id>.weight.
        b.comment("Per-disaster settings").push("disasters");
        for (String id : DisasterTypes.CONFIGURABLE_IDS) {
            b.push(id);
            // The enabled entry has no comment of its own, only a translation key; weight defaults
            // to the value from DisasterTypes.defaultWeight for this id, while maxTier defaults to
            // 5 for every id. A repeated id would replace the earlier map entry.
            PER_DISASTER.put(id, new PerDisaster(
                    b.translation(key("disasterEnabled"))
                            .define("enabled", true),
                    b.comment("Relative chance of being chosen by the random scheduler.")
                            .translation(key("weight"))
                            .defineInRange("weight", DisasterTypes.defaultWeight(id), 0, 1000),
                    b.comment("Maximum tier (1-5) this disaster can reach when random.")
                            .translation(key("maxTier"))
                            .defineInRange("maxTier", 5, 1, 5)));
            // Closes the per-id section before the next id; without it the ids would nest inside
            // one another.
            b.pop();
        }
        b.pop();

        // SPEC is built after the per-disaster loop, so it includes every generated section.
        SPEC = b.build();
    }

    private Config() {}

    /**
     * Returns the record for an id, or null for any id not in CONFIGURABLE_IDS, so callers must
     * handle null.
     */
    public static PerDisaster of(String id) {
        return PER_DISASTER.get(id);
    }

    /**
     * An id without an entry counts as enabled, so only a configured id can be switched off; an
     * unknown id returns true without reading any config value.
     */
    public static boolean isDisasterEnabled(String id) {
        PerDisaster p = PER_DISASTER.get(id);
        return p == null || p.enabled().get();
    }

    /**
     * Compares the level's id from Compat.dimId with each configured entry by exact string
     * equality, with "*" matching any dimension; the first match returns true, and an empty list
     * returns false.
     */
    public static boolean dimensionAllowed(ResourceKey<Level> dim) {
        String id = Compat.dimId(dim);
        for (String s : DIMENSIONS.get()) {
            if (s.equals("*") || s.equals(id)) {
                return true;
            }
        }
        return false;
    }
}
