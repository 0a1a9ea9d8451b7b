/*
 * Starts each disaster type at a place in the test world that suits it, runs it until done, and
 * checks what it left in blocks and entities. The run helper ticks one step at a time and records,
 * after each tick, the phase, the player's lowest health, the player's greatest distance from
 * where it began, and the class of every entity present, then calls a per-test check. count
 * tallies matching blocks in a box so a test can compare before and after. startNear puts the
 * player six blocks off the site on the highest block, so hazards can reach them. Most tests
 * finish with assertFinished and then look for the damage typical of that type.
 */
package com.lorrovex.gaiaswrath.disaster;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrovex.gaiaswrath.TestWorld;
import com.lorrovex.gaiaswrath.core.Disaster;
import com.lorrovex.gaiaswrath.core.DisasterTypes;
import com.lorrovex.gaiaswrath.core.Phase;
import com.lorrovex.gaiaswrath.core.WorldUtil;
import com.lorrovex.gaiaswrath.entity.MeteorEntity;
import com.lorrovex.gaiaswrath.registry.ModBlocks;

import java.util.EnumSet;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

/** Each disaster type, started at a fitting place, runs its phases and leaves its mark on blocks and entities. */
class DisasterTypesTest {

    /** What a run saw: the phases passed, the player's lowest health and farthest move, the entities that appeared. */
    static final class Run {
        /**
         * Every phase seen after any tick; the starting phase is recorded only if it lasts past
         * the first tick.
         */
        final Set<Phase> phases = EnumSet.noneOf(Phase.class);
        float minHealth = 20;
        /**
         * Greatest straight-line distance from the starting point, not the length of the path.
         */
        double moved;
        /**
         * Classes of all entities present after any tick, so short-lived ones such as lightning
         * are caught.
         */
        final Set<Class<?>> seen = new java.util.HashSet<>();
    }

    /** Ticks until the disaster is done (or the limit), checking after each tick. */
    static Run run(TestWorld w, Disaster d, int limit, Runnable each) {
        Run r = new Run();
        var start = w.player.position();
        // Stops at the limit even if the disaster is not done; assertFinished then reports the
        // phase it reached.
        for (int t = 0; t < limit && !d.isDone(); t++) {
            w.tick(1);
            r.moved = Math.max(r.moved, w.player.position().subtract(start).length());
            r.phases.add(d.phase());
            r.minHealth = Math.min(r.minHealth, w.player.getHealth());
            for (Entity e : w.level.getAllEntities()) r.seen.add(e.getClass());
            // Runs after the tick and the records, so a check sees the state of this tick.
            each.run();
        }
        return r;
    }

    /**
     * Counts blocks matching p in a square of side 2r + 1 around cx, cz, from y0 to y1 inclusive;
     * for r 30 and y 50 to 66 that is 61 × 61 × 17 = 63257 blocks.
     */
    static int count(TestWorld w, int cx, int cz, int r, int y0, int y1, Predicate<BlockState> p) {
        int n = 0;
        for (int x = cx - r; x <= cx + r; x++)
            for (int z = cz - r; z <= cz + r; z++)
                for (int y = y0; y <= y1; y++) if (p.test(w.block(x, y, z))) n++;
        return n;
    }

    /** The player stands near the site, in the open (on top of any tree). */
    static Disaster startNear(TestWorld w, String type, int tier, int x, int z) {
        // Six blocks off in x and z.
        stand(w, x + 6, z + 6);
        // The site itself is on the surface of column x, z.
        return w.start(type, tier, x + 0.5, w.surface(x, z), z + 0.5);
    }

    static void stand(TestWorld w, int x, int z) {
        // Stands the player on the highest block of the column, which may be a treetop.
        w.player.teleportTo(x + 0.5, WorldUtil.top(w.level, x, z), z + 0.5);
    }

    static void assertFinished(Run r, Disaster d) {
        assertTrue(d.isDone(), "still " + d.phase());
        // Only ACTIVE, AFTERMATH and DONE are required; other phases may be seen or not.
        assertTrue(r.phases.containsAll(EnumSet.of(Phase.ACTIVE, Phase.AFTERMATH, Phase.DONE)), r.phases::toString);
    }

    @Test
    void earthquakeOpensTheGroundAndThrowsPeople() {
        try (TestWorld w = new TestWorld()) {
            int airBefore = count(w, 0, 0, 30, 50, 66, s -> s.isAir());
            Disaster d = startNear(w, "earthquake", 4, 0, 0);
            Run r = run(w, d, 3000, () -> {});
            assertFinished(r, d);
            // More than 50 new air blocks within 30 blocks, between y 50 and 66.
            assertTrue(count(w, 0, 0, 30, 50, 66, s -> s.isAir()) > airBefore + 50, "no fissures");
            assertTrue(r.moved > 0.3, "player not shaken");
        }
    }

    @Test
    void tsunamiFloodsTheShoreAndDrains() {
        try (TestWorld w = new TestWorld()) {
            Predicate<BlockState> water = s -> s.is(Blocks.WATER);
            stand(w, 95, 55);
            // The wave starts about sixty blocks east of the player at sea level, y 63.
            Disaster d = w.start("tsunami", 3, 156.5, 63, 90.5);
            int[] most = {0};
            Run r = run(w, d, 3000, () -> {
                // Every 100 game ticks while active, the water over the shore is counted and the
                // highest count kept.
                if (d.phase() == Phase.ACTIVE && w.level.getGameTime() % 100 == 0)
                    most[0] = Math.max(most[0], count(w, 90, 55, 15, 63, 80, water));
            });
            assertFinished(r, d);
            w.tick(200); // flowing water left by the receding sources dries up
            assertTrue(most[0] > 100, "shore not flooded: " + most[0]);
            // Every block of water in the box must be gone, so water from the wave is removed
            // again.
            assertEquals(0, count(w, 90, 55, 15, 63, 80, water), "not drained");
            assertTrue(r.minHealth < 20);
        }
    }

    @Test
    void tornadoTearsUpTreesAndLiftsDebris() {
        try (TestWorld w = new TestWorld()) {
            Predicate<BlockState> trees = s -> s.is(BlockTags.LEAVES) || s.is(BlockTags.LOGS);
            int before = count(w, 100, -30, 30, 60, 90, trees);
            Disaster d = startNear(w, "tornado", 3, 100, -30);
            Run r = run(w, d, 6000, () -> {});
            assertFinished(r, d);
            // At least a tenth of the leaves and logs must be gone.
            assertTrue(count(w, 100, -30, 30, 60, 90, trees) < before * 0.9, "trees stand");
            assertTrue(r.seen.contains(FallingBlockEntity.class));
            assertTrue(r.minHealth < 20);
        }
    }

    @Test
    void hurricaneBringsRainAndStripsTheCoast() {
        try (TestWorld w = new TestWorld()) {
            Predicate<BlockState> plants = s -> s.is(BlockTags.LEAVES) || s.is(Blocks.SHORT_GRASS);
            int before = count(w, 95, -30, 20, 60, 90, plants);
            stand(w, 95, -30);
            // The hurricane starts offshore at sea level and must reach the player at 95, −30.
            Disaster d = w.start("hurricane", 3, 170.5, 63, -59.5);
            boolean[] rain = {false};
            // Records whether it rained after any tick.
            Run r = run(w, d, 8000, () -> rain[0] |= w.level.isRaining());
            assertFinished(r, d);
            assertTrue(rain[0]);
            assertTrue(count(w, 95, -30, 20, 60, 90, plants) < before, "coast untouched");
        }
    }

    @Test
    void floodRaisesWaterOverLowLandAndRecedes() {
        try (TestWorld w = new TestWorld()) {
            Predicate<BlockState> water = s -> s.is(Blocks.WATER);
            Disaster d = startNear(w, "flood", 3, 50, 40);
            int[] most = {0};
            String[] info = {""};
            Run r = run(w, d, 4000, () -> {
                // Up to 41 × 41 × 7 blocks are counted, so more than 1000 means much of the area
                // was under water.
                if (w.level.getGameTime() % 100 == 0) most[0] = Math.max(most[0], count(w, 50, 40, 20, 64, 70, water));
                // Info is read once, past the midpoint of the active phase.
                if (d.phase() == Phase.ACTIVE && info[0].isEmpty() && d.phaseProgress() > 0.5f) info[0] = w.run("/disaster info 1");
            });
            assertFinished(r, d);
            // The flood must report a rise of 3 to 5 blocks and at least one flooded column.
            assertTrue(info[0].matches("(?s)#1 Flood \\+[3-5] blocks .*Flooded columns: [1-9].*"), info[0]);
            w.tick(200); // flowing water left by the receding sources dries up
            assertTrue(most[0] > 1000, "land stayed dry: " + most[0]);
            assertEquals(0, count(w, 50, 40, 20, 64, 70, water), "not drained");
        }
    }

    @Test
    void volcanoErupts() {
        try (TestWorld w = new TestWorld()) {
            Disaster d = startNear(w, "volcano", 4, -50, 30);
            // A tier 4 volcano is reported as VEI 6.
            assertTrue(w.run("/disaster info 1").startsWith("#1 Volcanic Eruption VEI 6 "));
            Run r = run(w, d, 6000, () -> {});
            assertFinished(r, d);
            assertTrue(count(w, -50, 30, 60, 60, 130, s -> s.is(ModBlocks.VOLCANIC_ASH.get())) > 100, "no ash fall");
            assertTrue(count(w, -50, 30, 60, 60, 130, s -> s.is(Blocks.COARSE_DIRT)) > 20, "not scorched");
            // Charred logs are looked for in a wider square than the ash.
            assertTrue(count(w, -50, 30, 90, 60, 130, s -> s.is(ModBlocks.CHARRED_LOG.get())) > 0, "no charred logs");
            // Lava or magma remains close to the vent, within six blocks.
            assertTrue(count(w, -50, 30, 6, 60, 130, s -> s.is(Blocks.LAVA) || s.is(Blocks.MAGMA_BLOCK)) > 0);
            // Volcanic bombs show up as MeteorEntity.
            assertTrue(r.seen.contains(MeteorEntity.class), "no bombs");
            assertTrue(r.minHealth < 20);
        }
    }

    @Test
    void meteorStrikesAndLeavesACrater() {
        try (TestWorld w = new TestWorld()) {
            Disaster d = startNear(w, "meteor", 3, 0, 20);
            // Not checked with assertFinished; the 600 extra ticks give falling meteors time to
            // land.
            run(w, d, 2000, () -> {});
            w.tick(600);
            assertTrue(count(w, 0, 20, 12, 90, 130, s -> s.is(ModBlocks.METEORITE_ROCK.get())) > 0, "no meteorite");
        }
    }

    @Test
    void meteorShowerRainsMeteorites() {
        try (TestWorld w = new TestWorld()) {
            Disaster d = w.start("meteor_shower", 3, 0.5, w.surface(0, 0), 0.5);
            Run r = run(w, d, 3000, () -> {});
            assertFinished(r, d);
            w.tick(600);
            assertTrue(count(w, 0, 0, 60, 55, 150, s -> s.is(ModBlocks.METEORITE_ROCK.get())) > 0, "no meteorite");
        }
    }

    @Test
    void sandstormBuildsDunes() {
        try (TestWorld w = new TestWorld()) {
            Predicate<BlockState> sand = s -> s.is(BlockTags.SAND);
            int before = count(w, -70, -40, 90, 60, 80, sand);
            Disaster d = startNear(w, "sandstorm", 3, -70, -40);
            Run r = run(w, d, 5000, () -> {});
            assertFinished(r, d);
            assertTrue(count(w, -70, -40, 90, 60, 80, sand) > before, "no dunes");
            assertTrue(r.minHealth < 20);
        }
    }

    @Test
    void blizzardLaysSnow() {
        try (TestWorld w = new TestWorld()) {
            Disaster d = startNear(w, "blizzard", 3, 0, 70);
            Run r = run(w, d, 5000, () -> {});
            assertFinished(r, d);
            assertTrue(count(w, 0, 70, 40, 80, 150, s -> s.is(Blocks.SNOW)) > 100, "no snow layers");
            assertTrue(r.minHealth < 20);
        }
    }

    @Test
    void avalancheBringsSnowDown() {
        try (TestWorld w = new TestWorld()) {
            // Searches from the origin for a slope that suits an avalanche; the test needs one to
            // exist in this world.
            BlockPos p = DisasterTypes.AVALANCHE.findSite(w.level, BlockPos.ZERO, w.level.getRandom());
            assertNotNull(p);
            Disaster d = startNear(w, "avalanche", 3, p.getX(), p.getZ());
            Run r = run(w, d, 3000, () -> {});
            assertFinished(r, d);
            assertTrue(count(w, p.getX(), p.getZ(), 40, 70, 160, s -> s.is(Blocks.POWDER_SNOW)) > 0, "nothing slid");
        }
    }

    @Test
    void landslideBringsEarthDown() {
        try (TestWorld w = new TestWorld()) {
            BlockPos p = DisasterTypes.LANDSLIDE.findSite(w.level, BlockPos.ZERO, w.level.getRandom());
            assertNotNull(p);
            // Blocks counted as slide debris, compared before and after.
            Predicate<BlockState> debris = s -> s.is(Blocks.COARSE_DIRT) || s.is(Blocks.COBBLESTONE) || s.is(Blocks.ROOTED_DIRT);
            int before = count(w, p.getX(), p.getZ(), 40, 55, 110, debris);
            Disaster d = startNear(w, "landslide", 3, p.getX(), p.getZ());
            Run r = run(w, d, 3000, () -> {});
            assertFinished(r, d);
            assertTrue(count(w, p.getX(), p.getZ(), 40, 55, 110, debris) > before, "nothing slid");
        }
    }

    @Test
    void wildfireCharsTheForest() {
        try (TestWorld w = new TestWorld()) {
            Disaster d = startNear(w, "wildfire", 3, 80, -40);
            Run r = run(w, d, 6000, () -> {});
            assertFinished(r, d);
            assertTrue(count(w, 80, -40, 40, 60, 85, s -> s.is(ModBlocks.CHARRED_LOG.get())) > 0, "no charred logs");
        }
    }

    @Test
    void thunderstormStrikesLightning() {
        try (TestWorld w = new TestWorld()) {
            Disaster d = startNear(w, "thunderstorm", 4, 60, 50);
            Run r = run(w, d, 5000, () -> {});
            assertFinished(r, d);
            assertTrue(r.seen.contains(LightningBolt.class));
        }
    }

    @Test
    void hailstormStripsLeaves() {
        try (TestWorld w = new TestWorld()) {
            Predicate<BlockState> leaves = s -> s.is(BlockTags.LEAVES);
            int before = count(w, 90, -30, 25, 60, 85, leaves);
            Disaster d = startNear(w, "hailstorm", 4, 90, -30);
            Run r = run(w, d, 4000, () -> {});
            assertFinished(r, d);
            assertTrue(count(w, 90, -30, 25, 60, 85, leaves) < before, "leaves intact");
            assertTrue(r.minHealth < 20);
        }
    }

    @Test
    void sinkholeCollapses() {
        try (TestWorld w = new TestWorld()) {
            int y = w.surface(10, 10);
            Disaster d = startNear(w, "sinkhole", 3, 10, 10);
            var deep = java.util.regex.Pattern.compile("(\\d+) deep").matcher(w.run("/disaster info 1"));
            assertTrue(deep.find());
            // The ground two blocks past the sinkhole's radius, which must not move.
            int depth = Integer.parseInt(deep.group(1)), beyond = 10 + (int) d.radius() + 2, edge = w.surface(beyond, 10);
            Run r = run(w, d, 2000, () -> {});
            assertFinished(r, d);
            // The centre's bottom block lies its depth and two below the old surface (rubble may sit on it); the ground beyond stays.
            int sunk = y - WorldUtil.floor(w.level, 10, 10);
            // Within one block of the reported depth.
            assertTrue(sunk >= depth - 1 && sunk <= depth + 1, sunk + " deep, reported " + depth);
            assertEquals(edge, w.surface(beyond, 10));
        }
    }

    @Test
    void impactCarvesACraterOfMeteoriteBlocks() {
        try (TestWorld w = new TestWorld()) {
            Disaster d = startNear(w, "impact", 3, 20, 20);
            Run r = run(w, d, 3000, () -> {});
            assertFinished(r, d);
            // Meteorite rock or meteoric iron ore in a small square around the impact.
            assertTrue(count(w, 20, 20, 6, 50, 70, s -> s.is(ModBlocks.METEORITE_ROCK.get())
                    || s.is(ModBlocks.METEORIC_IRON_ORE.get())) > 0, "no meteorite core");
            assertTrue(r.minHealth < 20);
        }
    }

    @Test
    void randomFindsASiteForEveryType() {
        try (TestWorld w = new TestWorld()) {
            // Every type that can be configured must find a site by itself and start.
            for (String id : DisasterTypes.CONFIGURABLE_IDS)
                assertTrue(w.run("/disaster random " + id).startsWith("Started"), id);
        }
    }
}
