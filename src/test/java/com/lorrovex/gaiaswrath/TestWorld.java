/*
 * Sets up worlds for tests. A static block makes one temporary root and boots the mod with its
 * config under that root. Each instance then opens a Host on its own directory and exposes that
 * host's level and player. Helpers run commands, tick the world, capture output, start disasters
 * and read blocks. close stops the host, so callers use try-with-resources.
 */
package com.lorrovex.gaiaswrath;

import static org.junit.jupiter.api.Assertions.assertFalse;

import com.lorrovex.gaiaswrath.core.Disaster;
import com.lorrovex.gaiaswrath.core.DisasterManager;
import com.lorrovex.gaiaswrath.core.WorldUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;

import standin.Host;

/** One stand-in world per test, started the way the launcher starts it; the mod is booted once per test run. */
public final class TestWorld implements AutoCloseable {

    static final Path ROOT;
    /** Where the booted mod keeps its config files. */
    public static final Path CONFIG;

    static {
        // This static block runs once when the class loads, before any instance exists. Its temp
        // root and its mod boot are shared by every TestWorld in the run.
        try {
            ROOT = Files.createTempDirectory("gaiaswrath-test");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        CONFIG = ROOT.resolve("config");
        Host.bootMod(CONFIG);
    }

    public final Host host;
    public final ServerLevel level;
    public final ServerPlayer player;
    public final Path dir;

    public TestWorld() {
        this(fresh());
    }

    /**
     * Uses the given directory for this world instead of making a new temporary one.
     */
    public TestWorld(Path dir) {
        this.dir = dir;
        host = new Host(dir);
        level = host.level;
        player = host.player;
    }

    /**
     * Each world gets a new temporary directory under ROOT, so no two worlds share a save.
     */
    static Path fresh() {
        try {
            return Files.createTempDirectory(ROOT, "world");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs a command as the player; returns what it printed. */
    public String run(String command) {
        return capture(() -> host.command(command));
    }

    /** Ticks the world; fails if a disaster crashed meanwhile. */
    public void tick(int n) {
        // stderr is swapped out while ticking so the log can be searched for the crash message.
        // The finally block restores it even if a tick throws, and the captured text is then
        // echoed so it still shows up.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            for (int i = 0; i < n; i++) host.tick();
        } finally {
            System.setErr(err);
        }
        err.print(log);
        // A supplier is passed so the full log is built only if the assertion fails.
        assertFalse(log.toString().contains("crashed and was removed"), log::toString);
    }

    /**
     * Runs r with stdout captured, echoes the captured text to the real stdout, and returns it.
     */
    public String capture(Runnable r) {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            r.run();
        } finally {
            System.setOut(out);
        }
        out.print(buf);
        return buf.toString();
    }

    public DisasterManager manager() {
        return DisasterManager.get(level);
    }

    /** Starts a disaster through the command, without warning, at half intensity; returns it. */
    public Disaster start(String type, int tier, double x, double y, double z) {
        run(String.format("/disaster start %s %d %s %s %s false 0.5", type, tier, x, y, z));
        // Takes the last disaster in the manager's list as the one just started. If the list is
        // empty, get(-1) throws IndexOutOfBoundsException.
        return manager().disasters().get(manager().disasters().size() - 1);
    }

    public BlockState block(int x, int y, int z) {
        return level.getBlockState(new BlockPos(x, y, z));
    }

    public int surface(int x, int z) {
        return WorldUtil.surface(level, x, z);
    }

    @Override
    public void close() {
        // Stops the host; every test calls this through try-with-resources.
        host.stop();
    }
}
