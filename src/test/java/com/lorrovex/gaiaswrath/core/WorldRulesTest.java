/*
 * Covers how disasters behave across a whole world: persistence across closing and reopening the
 * same directory, settings read from the common config file, the master switch, spawn protection
 * and the dimension list, the random scheduler, chain reactions, and the titles, sounds and chat
 * text sent when a disaster starts. Settings go through the static Config values, which outlive
 * each TestWorld, so tests set them back, mostly in finally blocks. A world saves its disasters
 * when it is closed, and a new TestWorld on the same directory loads them.
 */
package com.lorrovex.gaiaswrath.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrovex.gaiaswrath.Config;
import com.lorrovex.gaiaswrath.TestWorld;
import com.lorrovex.gaiaswrath.platform.ConfigTypes;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.animal.Cow;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;

import org.junit.jupiter.api.Test;

/** Saving, settings, the random scheduler, chain reactions and announcements, from the start. */
class WorldRulesTest {

    @Test
    void disastersResumeAfterAStopAndANewStartOnTheSameWorld() {
        // Not in a try-with-resources block because the world is closed partway through and
        // reopened on the same directory.
        TestWorld w = new TestWorld();
        w.start("tsunami", 3, 156.5, 63, 90.5);
        w.start("impact", 2, 20.5, w.surface(20, 20), 20.5);
        w.tick(150);
        String before = w.run("/disaster info 1") + w.run("/disaster info 2");
        // Closing writes the disasters to disk.
        w.close();
        assertTrue(Files.exists(w.dir.resolve("data/gaiaswrath_disasters.dat")));
        try (TestWorld again = new TestWorld(w.dir)) {
            String after = again.run("/disaster info 1") + again.run("/disaster info 2");
            // Text of the form "N blocks" followed by compass letters is removed before comparing,
            // so only the rest of both info texts must survive the reload.
            assertEquals(before.replaceAll("\\d+ blocks [NESW]+", ""), after.replaceAll("\\d+ blocks [NESW]+", ""));
            assertTrue(after.contains("Flooded columns: ") && after.contains("Shockwave: "), after);
            // New ids continue after the loaded ones, so the next disaster is #3.
            assertTrue(again.run("/disaster start sinkhole 1 10 66 10").contains(" as #3 "));
        }
    }

    /** The common config file is read as NeoForge reads it: out-of-range values are clamped and written back. */
    @Test
    void commonConfigFileSettingsChangeWhatDisastersDo() throws Exception {
        Path dir = Files.createTempDirectory("config");
        Files.writeString(dir.resolve("gaiaswrath-common.toml"),
                "[world]\nblockDamage = false\n[random]\nmaxConcurrent = 99\n");
        ModContainer container = new ModContainer("gaiaswrath", dir);
        ModConfig.Type common = (ModConfig.Type) ConfigTypes.type("COMMON");
        try (TestWorld w = new TestWorld()) {
            container.registerConfig(common, Config.SPEC, "gaiaswrath-common.toml");
            // The 99 is clamped to 32, both in memory and in the file written back.
            assertEquals(32, Config.MAX_CONCURRENT.get());
            assertTrue(Files.readString(dir.resolve("gaiaswrath-common.toml")).contains("maxConcurrent = 32"));
            w.start("earthquake", 4, 0.5, w.surface(0, 0), 0.5);
            w.tick(300);
            // The block damage setting from the file keeps the earthquake from changing any block.
            assertEquals(0, w.manager().mutator().totalApplied());
        } finally {
            // Registering the test's own config file again restores the values the other tests
            // expect, which the check below confirms.
            container.registerConfig(common, Config.SPEC, TestWorld.CONFIG.resolve("gaiaswrath-common.toml").toString());
        }
        assertTrue(Config.BLOCK_DAMAGE.get());
    }

    @Test
    void masterSwitchDimensionsAndSpawnProtection() {
        try (TestWorld w = new TestWorld()) {
            Disaster d = w.start("earthquake", 3, 0.5, w.surface(0, 0), 0.5);
            Config.ENABLED.set(false);
            w.tick(50);
            Config.ENABLED.set(true);
            // While the master switch is off the disaster does not advance at all, so its age
            // stays 0.
            assertEquals(0, d.age, "ticked while disabled");
            Config.SPAWN_PROTECTION.set(200);
            w.tick(200);
            Config.SPAWN_PROTECTION.set(0);
            // With spawn protection at 200 the earthquake at 0, 0 changes no blocks.
            assertEquals(0, w.manager().mutator().totalApplied(), "changed blocks near the spawn");
            assertTrue(Config.dimensionAllowed(w.level.dimension()));
            Config.DIMENSIONS.set(java.util.List.of("minecraft:the_nether"));
            assertFalse(Config.dimensionAllowed(w.level.dimension()));
            // "*" allows every dimension.
            Config.DIMENSIONS.set(java.util.List.of("*"));
            assertTrue(Config.dimensionAllowed(w.level.dimension()));
            // Puts back the overworld-only list.
            Config.DIMENSIONS.set(java.util.List.of("minecraft:overworld"));
        }
    }

    @Test
    void randomSchedulerStartsWeightedDisastersNearThePlayerUpToTheLimit() {
        // A one-minute mean with no minimum gap, a limit of one and only the sinkhole weighted, so
        // the first random disaster is a sinkhole.
        Config.MEAN_MINUTES_BETWEEN.set(1.0);
        Config.MIN_MINUTES_BETWEEN.set(0.0);
        Config.MAX_CONCURRENT.set(1);
        for (String id : DisasterTypes.CONFIGURABLE_IDS) Config.of(id).weight().set(id.equals("sinkhole") ? 1 : 0);
        try (TestWorld w = new TestWorld()) {
            // Up to 12000 ticks, ten minutes at twenty ticks a second, stopping at the first
            // disaster.
            for (int t = 0; t < 12000 && w.manager().disasters().isEmpty(); t++) w.tick(1);
            assertEquals(1, w.manager().disasters().size());
            Disaster d = w.manager().disasters().get(0);
            assertEquals("sinkhole", d.type().id());
            // It must start within 61 blocks horizontally of the player.
            assertTrue(WorldUtil.horizontalDistSq(d.x, d.z, w.player.getX(), w.player.getZ()) < 61 * 61);
            w.start("blizzard", 5, 0.5, 120, 300.5).setParent(-1);
            d.kill();
            w.tick(2400);
            // After the sinkhole is killed and two more minutes pass, exactly one disaster counts
            // as scheduled.
            assertEquals(1, w.manager().countScheduled(), "the limit was passed");
        } finally {
            Config.MEAN_MINUTES_BETWEEN.set(40.0);
            Config.MIN_MINUTES_BETWEEN.set(12.0);
            Config.MAX_CONCURRENT.set(3);
            for (String id : DisasterTypes.CONFIGURABLE_IDS) Config.of(id).weight().set(DisasterTypes.defaultWeight(id));
        }
    }

    @Test
    void chainReactionsFollowTheirSwitchAndScale() {
        try (TestWorld w = new TestWorld()) {
            Config.CHAIN_REACTIONS.set(false);
            w.start("thunderstorm", 3, 0.5, w.surface(0, 0), 0.5);
            w.tick(2);
            Config.CHAIN_REACTIONS.set(true);
            // With chains off the thunderstorm triggers nothing, so only one disaster exists after
            // two ticks.
            assertEquals(1, w.manager().disasters().size());
            // Chance scaled by five so the second thunderstorm sets off its chain within two
            // ticks.
            Config.CHAIN_CHANCE_SCALE.set(5.0);
            w.start("thunderstorm", 3, 0.5, w.surface(0, 0), 0.5);
            w.tick(2);
            Config.CHAIN_CHANCE_SCALE.set(1.0);
            // Index 2 is the third entry: both thunderstorms come first, then the flood, which is
            // #3.
            Disaster flood = w.manager().disasters().get(2);
            assertEquals("flood", flood.type().id());
            assertTrue(w.run("/disaster info 3").contains("Triggered by disaster #2"));
        }
    }

    @Test
    void endOfTheWorldAndSevereAnnouncementsAndFleeingAnimals() {
        try (TestWorld w = new TestWorld()) {
            Cow cow = EntityTypes.COW.create(w.level, EntitySpawnReason.NATURAL);
            // The cow stands five blocks east of the earthquake at x 55.
            cow.setPos(60.5, w.surface(60, 0), 0.5);
            w.level.addFreshEntity(cow);
            String said = w.run("/disaster start earthquake 7 55 66 0 true");
            // Tier 7 is world-ending: a title and subtitle come first, then the chat line naming x
            // and z only.
            assertTrue(said.startsWith("[title] THE END IS NIGH\n[subtitle] Gaia unleashes a world-ending Earthquake\n"
                    + "A world-ending Earthquake is forming at 55, 0."), said);
            var sent = w.player.connection.sent;
            assertTrue(sent.stream().anyMatch(p -> p instanceof ClientboundSetTitleTextPacket));
            assertTrue(sent.stream().anyMatch(p -> p instanceof ClientboundSetSubtitleTextPacket));
            // Two sounds on the MASTER source go to the player with the announcement.
            assertEquals(2, sent.stream().filter(p -> p instanceof ClientboundSoundPacket s && s.source().name().equals("MASTER")).count());
            w.tick(120);
            // After six seconds the cow has moved away from the quake, past x 62.
            assertTrue(cow.getX() > 62, "the cow stayed at " + cow.position());
            Config.CHAT_ANNOUNCEMENTS.set(true);
            try {
                String out = w.capture(() -> {
                    w.start("tornado", 4, 0.5, 66, 80.5);
                    w.tick(1);
                });
                // With chat announcements on, the tornado's strike is announced with its EF rating
                // and x, z position.
                assertTrue(out.matches("(?s).*Tornado \\(EF\\d\\) has struck near 0, 80!.*"), out);
            } finally {
                Config.CHAT_ANNOUNCEMENTS.set(false);
            }
        }
    }
}
