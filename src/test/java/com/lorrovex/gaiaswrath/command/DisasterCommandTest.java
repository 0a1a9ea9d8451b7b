/*
 * Drives the /disaster command the way a player types it and checks the exact text sent back. Each
 * test opens a fresh TestWorld, sends commands through w.run and reads the manager to see what
 * they did. Coordinates are given as x y z and echoed back as "x, y, z". Error messages follow
 * Brigadier's wording, including the quoted input context. Completions come from the dispatcher
 * for a source with permission level 4, and a source with level 0 gets nothing.
 */
package com.lorrovex.gaiaswrath.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrovex.gaiaswrath.TestWorld;
import com.lorrovex.gaiaswrath.core.Disaster;
import com.lorrovex.gaiaswrath.core.Phase;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;

import org.junit.jupiter.api.Test;

/** /disaster as a player types it, through the stand-in Brigadier and the mod's command tree. */
class DisasterCommandTest {

    @Test
    void startThenList() {
        try (TestWorld w = new TestWorld()) {
            // Tier 3 earthquake at x 0, y 80, z 0. The reply names the type, its tier as a
            // magnitude, the new id (#1, the first in this world) and the position.
            String started = w.run("/disaster start earthquake 3 0 80 0 false");
            assertTrue(started.startsWith("Started Earthquake (Magnitude "), started);
            assertTrue(started.contains(" as #1 at 0, 80, 0"), started);
            // Ticks the world so the earthquake has left its first phase before the list, which
            // must then show it as Active.
            w.tick(100);
            String list = w.run("/disaster list");
            assertTrue(list.startsWith("Active disasters ("), list);
            assertTrue(list.contains("#1 Earthquake Magnitude ") && list.contains(" · Active ("), list);
        }
    }

    @Test
    void errorsAreReportedAsTheGameDoes() {
        try (TestWorld w = new TestWorld()) {
            assertEquals("Unknown disaster type: nosuch\n", w.run("/disaster start nosuch"));
            assertEquals("No disaster with id #99\n", w.run("/disaster stop 99"));
            assertEquals("No disaster with id #5\n", w.run("/disaster info 5"));
            // The tier argument is bounded at 7, so 9 fails. Brigadier then echoes the last few
            // characters of the input and marks where parsing stopped.
            assertEquals("Integer must not be more than 7, found 9\n...t tornado 9<--[HERE]\n",
                    w.run("/disaster start tornado 9"));
            // Only two of three coordinates are given, so the position argument reports it is
            // incomplete rather than using defaults.
            assertTrue(w.run("/disaster start tornado 2 0 70").startsWith("Incomplete (expected 3 coordinates)"));
            assertTrue(w.run("/disaster frobnicate").startsWith("Incorrect argument for command"));
            assertTrue(w.run("/disaster").startsWith("Unknown or incomplete command"));
            // None of the failed commands above may leave a disaster behind.
            assertTrue(w.manager().disasters().isEmpty());
        }
    }

    @Test
    void suggestionsComeFromTheTypesAndTheRunningDisasters() {
        try (TestWorld w = new TestWorld()) {
            w.run("/disaster start sinkhole 1 10 70 10 true");
            var dispatcher = w.host.commands.getDispatcher();
            CommandSourceStack src = new CommandSourceStack(w.player, 4);
            // Type ids are filtered by prefix, so "me" matches both ids that begin with it, in
            // sorted order.
            assertEquals(List.of("meteor", "meteor_shower"), dispatcher.getCompletionSuggestions("disaster start me", src));
            assertEquals(List.of("impact"), dispatcher.getCompletionSuggestions("disaster start im", src));
            // The random subcommand offers no id here even though start offers "impact" for the
            // same prefix.
            assertEquals(List.of(), dispatcher.getCompletionSuggestions("disaster random im", src));
            // Stop suggests the ids of running disasters plus "all"; the sinkhole started above is
            // #1.
            assertEquals(List.of("1", "all"), dispatcher.getCompletionSuggestions("disaster stop ", src));
            // A level 0 source gets no completions at all under /disaster.
            assertEquals(List.of(), dispatcher.getCompletionSuggestions("disaster st", new CommandSourceStack(w.player, 0)));
        }
    }

    @Test
    void stopInfoStatusAndRandom() {
        try (TestWorld w = new TestWorld()) {
            // Relative coordinates: x is ten blocks past the player's x, and y and z are the
            // player's own.
            w.run("/disaster start sinkhole 2 ~10 ~ ~ true");
            Disaster d = w.manager().byId(1);
            String info = w.run("/disaster info 1");
            assertTrue(info.contains("Sinkhole") && info.contains("Strikes in ") && info.contains("Tier Moderate, intensity "), info);
            // Stop without "now" moves the disaster into AFTERMATH instead of removing it.
            assertEquals("Disaster #1 is winding down\n", w.run("/disaster stop 1"));
            assertEquals(Phase.AFTERMATH, d.phase());
            assertTrue(w.run("/disaster random meteor").startsWith("Started Meteor Strike"));
            // "all now" counts both the winding-down sinkhole and the meteor started by random.
            assertEquals("Disasters stopped: 2\n", w.run("/disaster stop all now"));
            // Removal shows only after a tick, which is why the list is read after w.tick(1).
            w.tick(1);
            assertEquals("No active disasters\n", w.run("/disaster list"));
            assertTrue(w.run("/disaster status").startsWith("Active disasters: 0, block changes pending: 0"));
        }
    }
}
