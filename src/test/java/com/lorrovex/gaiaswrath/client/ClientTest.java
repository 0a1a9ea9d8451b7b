/*
 * Drives the integrated client through TestWorld's host. Tests start disasters by command, tick
 * the server, and read the text that host.client.frame() returns to see what was drawn and played.
 * Assertions match substrings and regexes against that text, so the exact wording of each frame is
 * part of every test. Static configs are changed inside try blocks and set back in finally, so
 * later tests in the run see them unchanged.
 */
package com.lorrovex.gaiaswrath.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrovex.gaiaswrath.ClientConfig;
import com.lorrovex.gaiaswrath.Config;
import com.lorrovex.gaiaswrath.TestWorld;
import com.lorrovex.gaiaswrath.core.Disaster;
import com.lorrovex.gaiaswrath.entity.MeteorEntity;
import com.lorrovex.gaiaswrath.registry.ModItems;

import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The client half as the integrated client runs it: synced state, HUD, camera, fog, flashes, sounds, renderers. */
class ClientTest {

    /** A tick and a frame at a time, until a frame shows the text; returns the frames seen. */
    static String frameWith(TestWorld w, String text, int ticks) {
        // Collects every frame seen, including the one that matched. Callers can then assert on
        // anything that appeared along the way. With an empty text the loop never runs, because
        // "".contains("") is true, and the result is "".
        StringBuilder all = new StringBuilder();
        String f = "";
        for (int i = 0; i < ticks && !f.contains(text); i++) {
            w.tick(1);
            all.append(f = w.host.client.frame());
        }
        return all.toString();
    }

    @Test
    void disastersAreSyncedOnlyWithinRangeAndClearedOnLeaving() {
        try (TestWorld w = new TestWorld()) {
            // Arguments are type, tier, x, y, z and the trailing flag. This sinkhole sits 2000
            // blocks out along x.
            w.run("/disaster start sinkhole 1 2000 70 0 true");
            w.tick(10);
            assertTrue(ClientDisasters.all().isEmpty());
            w.run("/disaster start sinkhole 1 30 70 0 true");
            w.tick(10);
            assertEquals(1, ClientDisasters.all().size());
            assertEquals("sinkhole", ClientDisasters.all().iterator().next().snap.type());
            // Moves the player far from both sinkholes, so the client list has to empty itself.
            w.player.teleportTo(-1500, 200, 0);
            w.tick(10);
            assertTrue(ClientDisasters.all().isEmpty());
        }
    }

    @Test
    void alertBannerFollowsTheRadioRuleAndTheWindLoopPlays() {
        try (TestWorld w = new TestWorld()) {
            w.run("/disaster start tornado 2 90 66 0 false");
            // Waits for any frame that mentions Tornado. It then requires that none of the frames
            // seen shows the banner form, while the wind loop sound does play.
            String f = frameWith(w, "Tornado", 40);
            assertFalse(f.contains("⚠ Tornado"), "banner without a radio");
            assertTrue(f.contains("sound gaiaswrath:wind.loop"), f);
            w.host.use(ModItems.EMERGENCY_RADIO.get());
            assertTrue(frameWith(w, " blocks ", 10).contains("⚠ Tornado in Progress"));
            // Clearing the inventory removes the radio. The next check can then pass only because
            // ALERTS_REQUIRE_RADIO is turned off.
            w.player.getInventory().clear();
            Config.ALERTS_REQUIRE_RADIO.set(false);
            try {
                assertTrue(frameWith(w, " blocks ", 10).contains("⚠ Tornado in Progress"));
            } finally {
                // Config values are static and shared by the whole run, so this one is set back
                // even if the assertion fails.
                Config.ALERTS_REQUIRE_RADIO.set(true);
            }
        }
    }

    @Test
    void earthquakeShakesTheCameraUnlessTheClientConfigTurnsItOff() {
        try (TestWorld w = new TestWorld()) {
            w.run("/disaster start earthquake 3 5 66 5 false");
            // (?s) lets the dot span the concatenated frames. The pattern needs some yaw of the
            // form 0.x with a non-zero digit, so an all-zero reading does not count as shaking.
            assertTrue(frameWith(w, "camera yaw -", 60).matches("(?s).*camera yaw [-+]0\\.[0-9]*[1-9].*"));
            ClientConfig.CAMERA_SHAKE.set(0.0);
            try {
                w.tick(40);
                // With CAMERA_SHAKE at 0.0, the frame must print all three angles as exactly zero.
                assertTrue(w.host.client.frame().contains("camera yaw +0.000 pitch +0.000 roll +0.000"));
            } finally {
                ClientConfig.CAMERA_SHAKE.set(1.0);
            }
        }
    }

    @Test
    void sandstormThickensTheFog() {
        try (TestWorld w = new TestWorld()) {
            Disaster d = w.start("sandstorm", 4, -70.5, 67, -40.5);
            // Puts the player at the disaster's x and z, at height 90.
            w.player.teleportTo(d.position().x, 90, d.position().z);
            w.tick(100);
            String f = w.host.client.frame();
            assertFalse(f.contains("fog near 0.0 far 192.0 colour 0.620 0.750 1.000"), f);
            // No fog line in the frame may use a far plane of 192.0, with any near value or
            // colour.
            assertFalse(f.contains(" far 192.0 "), "the fog planes are applied: " + f);
        }
    }

    @Test
    void impactFlashesAtOnceAndIsHeardLater() {
        try (TestWorld w = new TestWorld()) {
            w.start("impact", 3, 60.5, w.surface(60, 0), 0.5);
            w.tick(1);
            String first = w.host.client.frame();
            // The two dots match any alpha byte, so the flash counts at any opacity as long as the
            // colour is fff4dc over 0,0 to 640,360.
            assertTrue(first.matches("(?s).*fill 0,0,640,360 #..fff4dc.*"), first);
            // The impact sound must not be in the first frame. It has to turn up within the next
            // 10 ticks.
            assertFalse(first.contains("sound gaiaswrath:meteor.impact volume 1"), first);
            assertTrue(frameWith(w, "sound gaiaswrath:meteor.impact volume 1", 10).contains("sound gaiaswrath:meteor.impact volume 1"));
        }
    }

    @Test
    void meteorsAreDrawnByTheirRendererAndInTheSky() {
        try (TestWorld w = new TestWorld()) {
            // A bomb starting at height 120 and falling straight down. Its frame must show the
            // magma block and a 4-vertex glow quad.
            MeteorEntity.spawn(w.level, new Vec3(10, 120, 10), new Vec3(0, -0.5, 0), MeteorEntity.KIND_BOMB, 1f);
            w.tick(1);
            String f = w.host.client.frame();
            assertTrue(f.contains("submitMovingBlock magma_block"), f);
            assertTrue(f.contains("customGeometry gaiaswrath:textures/misc/glow.png 4 vertices"), f);
            // After 60 ticks of a meteor disaster, the frame must show gust particles.
            w.run("/disaster start meteor 3 20 66 20 true");
            w.tick(60);
            String sky = w.host.client.frame();
            assertTrue(sky.contains("particles gaiaswrath:gust"), sky);
        }
    }

    @Test
    void loggingOutClearsTheClientState() {
        try (TestWorld w = new TestWorld()) {
            w.run("/disaster start sinkhole 1 30 70 0 true");
            w.tick(10);
            assertFalse(ClientDisasters.all().isEmpty());
            // Disconnecting, with no tick in between, must be enough to empty ClientDisasters.
            w.host.client.disconnect();
            assertTrue(ClientDisasters.all().isEmpty());
        }
    }
}
