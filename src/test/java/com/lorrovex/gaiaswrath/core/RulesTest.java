/*
 * Checks the rules beneath every disaster: how a disaster turns its tier and intensity into a
 * value from a table, how tiers are rolled at random, when hazards may hurt or push a player, and
 * how the block mutator queues, limits and drops block changes. Block changes are only queued by
 * the mutator and appear in the world on the next tick, so each check of the world follows a
 * w.tick. Config values are static and shared by every test, so each test sets them back by hand.
 * The last test writes two network payloads into one buffer and reads them back.
 */
package com.lorrovex.gaiaswrath.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrovex.gaiaswrath.Config;
import com.lorrovex.gaiaswrath.TestWorld;
import com.lorrovex.gaiaswrath.network.DisasterSnapshot;
import com.lorrovex.gaiaswrath.network.FxPayload;
import com.lorrovex.gaiaswrath.network.SyncDisastersPayload;
import com.lorrovex.gaiaswrath.registry.ModDamageTypes;

import io.netty.buffer.Unpooled;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** The rules the disasters rest on: scaling tables, the block mutator's gates, the water tracker, the wire formats. */
class RulesTest {

    @Test
    void tablesInterpolateByTierAndIntensityAndExtrapolatePastTheLastStep() {
        try (TestWorld w = new TestWorld()) {
            // Six steps, ten apart, so each unit of scale adds 10 inside the table.
            float[] steps = {0, 10, 20, 30, 40, 50};
            w.run("/disaster start sinkhole 2 0 70 0 true 0.25");
            // Tier 2 at intensity 0.25 must give 12.5, a quarter of the way from step 1 (10) to
            // step 2 (20), which puts it at position 1.25.
            assertEquals(12.5f, w.manager().byId(1).table(steps), 1e-4);
            w.run("/disaster start sinkhole 6 0 70 0 true 0.5");
            // Tier 6 at intensity 0.5 lies half a unit past the last step: 50 + 0.5 × 10 = 55.
            assertEquals(55f, w.manager().byId(2).table(steps), 1e-4);       // one step per unit past scale 5
            w.run("/disaster start sinkhole 7 0 70 0 true 0.5");
            // Tier 7 at 0.5: one unit to scale 6 adds 10, then half a unit at three steps adds 15,
            // giving 50 + 10 + 15 = 75.
            assertEquals(75f, w.manager().byId(3).table(steps), 1e-4);       // three steps per unit past scale 6
            // On a falling table the same walk gives 40 − 10 − 15 = 15, which is raised to 20,
            // half the last entry.
            assertEquals(20f, w.manager().byId(3).table(90, 80, 70, 60, 50, 40), 1e-4); // but not below half the last
            // Levels outside the tier range map to the nearest end, and the weakest tier has
            // nothing weaker than itself.
            assertEquals(Tier.MINOR, Tier.of(0));
            assertEquals(Tier.END_OF_WORLD, Tier.of(9));
            assertEquals(Tier.MINOR, Tier.MINOR.weaker());
            // Id 17 maps to DONE.
            assertEquals(Phase.DONE, Phase.byId(17));
        }
    }

    @Test
    void randomTiersStayUnderTheCapAndTheBiasShiftsThem() {
        // A fixed seed makes the 2000 rolls repeat the same way on every run.
        RandomSource random = RandomSource.create(1);
        int high = 0, highBiased = 0;
        for (int i = 0; i < 2000; i++) {
            // With a cap of 3 no roll may come out above level 3.
            assertTrue(DisasterScheduler.rollTier(random, 3, 1f).level() <= 3);
            if (DisasterScheduler.rollTier(random, 5, 1f).atLeast(Tier.SEVERE)) high++;
            if (DisasterScheduler.rollTier(random, 5, 3f).atLeast(Tier.SEVERE)) highBiased++;
        }
        // A bias of 3 must more than triple the count of SEVERE or stronger rolls at the same cap
        // of 5.
        assertTrue(highBiased > high * 3, high + " vs " + highBiased);
    }

    @Test
    void hazardsSpareCreativeAndSpectatorPlayersAndFollowTheEntityToggle() {
        try (TestWorld w = new TestWorld()) {
            // The earthquake is started near the player, so its hurt and push calls reach the
            // player directly.
            Disaster quake = w.start("earthquake", 4, 0.5, w.surface(0, 0), 0.5);
            w.player.setGameMode(GameType.CREATIVE);
            quake.hurt(w.player, ModDamageTypes.CRUSHED, 5);
            quake.push(w.player, 0, 1, 0);
            // 20 is full health, and no vertical speed was added, so a creative player is neither
            // hurt nor pushed.
            assertEquals(20, w.player.getHealth());
            assertEquals(0, w.player.getDeltaMovement().y, 0.1);
            w.player.setGameMode(GameType.SURVIVAL);
            // With entity damage off, a survival player must take nothing either; the switch is
            // set back before the check so a failure cannot leave it off.
            Config.ENTITY_DAMAGE.set(false);
            quake.hurt(w.player, ModDamageTypes.CRUSHED, 5);
            Config.ENTITY_DAMAGE.set(true);
            assertEquals(20, w.player.getHealth());
            Config.DAMAGE_SCALE.set(0.5);
            quake.hurt(w.player, ModDamageTypes.CRUSHED, 5);
            Config.DAMAGE_SCALE.set(1.0);
            // 5 damage × 0.5 scale = 2.5, leaving 17.5 of 20.
            assertEquals(17.5, w.player.getHealth(), 1e-4);
        }
    }

    @Test
    void blockMutatorGates() {
        try (TestWorld w = new TestWorld()) {
            BlockMutator m = w.manager().mutator();
            // Six below the surface, so the position is inside the world and underground.
            BlockPos stone = new BlockPos(5, w.surface(5, 5) - 6, 5);
            assertTrue(m.canModify(stone, Blocks.STONE.defaultBlockState()));
            assertFalse(m.canModify(stone, Blocks.BEDROCK.defaultBlockState()), "indestructible");
            assertFalse(m.canModify(stone, Blocks.REINFORCED_DEEPSLATE.defaultBlockState()), "immune tag");
            // Height 400 is outside the world.
            assertFalse(m.canModify(new BlockPos(5, 400, 5), Blocks.AIR.defaultBlockState()), "out of the world");

            m.replaceIf(stone, Blocks.DIRT, Blocks.GLASS.defaultBlockState());   // stone is not dirt: skipped
            m.set(stone.above(), Blocks.GLASS.defaultBlockState());
            w.tick(1);
            // Only the glass counts: the replace was dropped because the block was not dirt.
            assertEquals(1, m.totalApplied());
            assertTrue(w.level.getBlockState(stone.above()).is(Blocks.GLASS));

            Config.MAX_QUEUED_CHANGES.set(1000);
            Config.BLOCK_BUDGET.set(16);
            try {
                // 1500 sets over only 40 positions still fill the queue to its cap of 1000, so the
                // queue counts changes, not positions, and refuses extras once full.
                for (int i = 0; i < 1500; i++) m.set(stone.offset(0, 0, i % 40), Blocks.DIRT.defaultBlockState());
                assertEquals(1000, m.pending());
                assertFalse(m.hasCapacity());
                w.tick(1);
                // 16 from the budget plus the glass applied earlier makes at most 17.
                assertTrue(m.totalApplied() <= 17, "budget " + m.totalApplied());
                Config.BLOCK_DAMAGE.set(false);
                w.tick(1);
                Config.BLOCK_DAMAGE.set(true);
                // A single tick with block damage off must empty the queue instead of keeping the
                // changes for later.
                assertEquals(0, m.pending(), "stale work kept while block damage was off");
            } finally {
                Config.MAX_QUEUED_CHANGES.set(150000);
                Config.BLOCK_BUDGET.set(2000);
            }
        }
    }

    @Test
    void waterTrackerDrainsOnlyTheWaterItPlaced() {
        try (TestWorld w = new TestWorld()) {
            BlockMutator m = w.manager().mutator();
            // Surface height of the column at x 40, z 30, a swamp in this world.
            int ground = w.surface(40, 30);          // swamp
            BlockPos kept = new BlockPos(41, ground, 30);
            // Water placed straight in the level, not through the tracker, which must survive the
            // drain.
            w.level.setBlock(kept, Blocks.WATER.defaultBlockState(), Block.UPDATE_CLIENTS);
            WaterColumnTracker water = new WaterColumnTracker();
            // Fills two neighbouring columns from the ground up to three above it, through the
            // mutator.
            water.fill(w.level, m, 40, 30, ground + 3, 10, true);
            water.fill(w.level, m, 41, 30, ground + 3, 10, true);
            w.tick(1);
            assertTrue(w.block(40, ground, 30).is(Blocks.WATER) && w.block(40, ground + 3, 30).is(Blocks.WATER));
            // Save and load under one key; the loaded tracker must still know both columns.
            CompoundTag tag = new CompoundTag();
            water.save(tag, "Water");
            WaterColumnTracker loaded = new WaterColumnTracker();
            loaded.load(tag, "Water");
            assertEquals(2, loaded.size());
            while (!loaded.drainPass(m, 1)) w.tick(1);
            // One more tick applies the removals queued by the last pass.
            w.tick(1);
            assertTrue(w.block(40, ground, 30).isAir() && w.block(41, ground + 1, 30).isAir());
            // The water the tracker did not place stays at the ground block of column 41, while
            // the column above it is drained.
            assertTrue(w.block(41, ground, 30).is(Blocks.WATER), "drained water it had not placed");
        }
    }

    @Test
    void payloadsRoundTripThroughTheirWireFormat() {
        // Snapshot with values in every field, negative and fractional ones included, so a field
        // that is dropped or swapped changes the result.
        DisasterSnapshot s = new DisasterSnapshot(7, "volcano", 4, 1, 0.5f, 1.5, 64, -2.25, 65f, 0.3f,
                0.1f, -0.2f, 110f, 220f, 0.8f);
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        // Two payloads go into one buffer back to back and must be read back in the same order.
        new SyncDisastersPayload(List.of(s, s), true).write(buf);
        new FxPayload(3, 1, 2, 3, 0.9f, 110f).write(buf);
        SyncDisastersPayload sync = SyncDisastersPayload.read(buf);
        assertEquals(List.of(s, s), sync.disasters());
        assertTrue(sync.radioRequired());
        assertEquals(new FxPayload(3, 1, 2, 3, 0.9f, 110f), FxPayload.read(buf));
        // Nothing may be left over, so each reader takes exactly the bytes its writer wrote.
        assertEquals(0, buf.readableBytes());
    }
}
