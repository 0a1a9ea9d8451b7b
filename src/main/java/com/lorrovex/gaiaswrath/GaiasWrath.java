/*
 * Entry point that registers mod content and forwards server lifecycle events to DisasterManager
 * and command registration to DisasterCommand. init runs DisasterTypes.bootstrap before the
 * content registries, in a fixed order. The per-level hooks fetch, tick, unload and clear
 * managers, and onLevelTick checks the master switch and the dimension list before it creates a
 * manager.
 */
package com.lorrovex.gaiaswrath;

import com.lorrovex.gaiaswrath.command.DisasterCommand;
import com.lorrovex.gaiaswrath.core.DisasterManager;
import com.lorrovex.gaiaswrath.core.DisasterTypes;
import com.lorrovex.gaiaswrath.registry.ModBlocks;
import com.lorrovex.gaiaswrath.registry.ModCreativeTabs;
import com.lorrovex.gaiaswrath.registry.ModEntities;
import com.lorrovex.gaiaswrath.registry.ModItems;
import com.lorrovex.gaiaswrath.registry.ModParticles;
import com.lorrovex.gaiaswrath.registry.ModSounds;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mod entry point: content registration in {@link #init()} and server lifecycle hooks such as
 * {@link #onLevelTick}.
 */
public final class GaiasWrath {

    public static final String MOD_ID = "gaiaswrath";
    public static final Logger LOG = LoggerFactory.getLogger("GaiasWrath");

    private GaiasWrath() {}

    /** Registers everything. */
    public static void init() {
        DisasterTypes.bootstrap();
        ModSounds.init();
        ModBlocks.init();
        ModItems.init();
        ModEntities.init();
        ModParticles.init();
        ModCreativeTabs.init();
    }

    /**
     * Builds an id in the mod's namespace, e.g. id("radio") gives gaiaswrath:radio.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    // ---- lifecycle delegation ------------------------------------------------

    public static void onLevelTick(ServerLevel level) {
        // With the master switch off nothing ticks, including managers that already exist.
        if (!Config.ENABLED.get()) return;
        DisasterManager m = DisasterManager.getIfPresent(level);
        // The dimension list is checked only when no manager exists yet, so a level that already
        // has one keeps ticking even if its dimension is later removed from the list.
        if (m == null) {
            // Only stand up managers lazily for dimensions we might actually use.
            if (!Config.dimensionAllowed(level.dimension())) return;
            m = DisasterManager.get(level);
        }
        m.tick();
    }

    public static void onLevelLoad(ServerLevel level) {
        // Unlike onLevelTick, this calls get without checking the master switch or the dimension
        // list.
        DisasterManager.get(level);
    }

    public static void onLevelUnload(ServerLevel level) {
        DisasterManager.unload(level);
    }

    public static void onServerStopped() {
        DisasterManager.clearAll();
    }

    public static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        DisasterCommand.register(dispatcher);
    }
}
