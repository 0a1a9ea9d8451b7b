/*
 * Sets up the mod on the Fabric loader for the common side. It loads the common and client config
 * files, runs the mod's own init and network registration, and then sends server level ticks,
 * level load and unload, server stop and command registration to static methods on GaiasWrath.
 */
package com.lorrovex.gaiaswrath.platform;

import com.lorrovex.gaiaswrath.ClientConfig;
import com.lorrovex.gaiaswrath.Config;
import com.lorrovex.gaiaswrath.GaiasWrath;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLevelEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.loader.api.FabricLoader;

/** Fabric entrypoint — wires the loader events to {@link GaiasWrath}'s platform-free code. */
public final class GaiasWrathFabric implements ModInitializer {

    @Override
    public void onInitialize() {
        // Both specs are read from the loader's config directory before anything else here runs.
        // load also rewrites each file, creating it if it is missing.
        ModConfigSpec.load(Config.SPEC, FabricLoader.getInstance().getConfigDir().resolve("gaiaswrath-common.toml"));
        ModConfigSpec.load(ClientConfig.SPEC, FabricLoader.getInstance().getConfigDir().resolve("gaiaswrath-client.toml"));

        GaiasWrath.init();
        Services.registerNetwork();

        // END_LEVEL_TICK fires after each server level has ticked and passes that level straight
        // to onLevelTick.
        ServerTickEvents.END_LEVEL_TICK.register(GaiasWrath::onLevelTick);
        // The server argument is dropped, because the GaiasWrath hooks take only the level.
        ServerLevelEvents.LOAD.register((server, level) -> GaiasWrath.onLevelLoad(level));
        ServerLevelEvents.UNLOAD.register((server, level) -> GaiasWrath.onLevelUnload(level));
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> GaiasWrath.onServerStopped());
        // The registry access and environment are ignored, so commands are registered the same way
        // in every environment.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                GaiasWrath.registerCommands(dispatcher));
    }
}
