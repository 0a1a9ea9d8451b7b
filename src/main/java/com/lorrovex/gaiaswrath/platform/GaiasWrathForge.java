/*
 * Wires the mod into Forge when it is constructed. It registers the common and client config
 * specs, runs the shared GaiasWrath init, and registers services on the mod bus group. It then
 * adds listeners that pass server-level ticks, level loads and unloads, server shutdown and
 * command registration on to GaiasWrath. Client setup is handed off only on the client
 * distribution.
 */
package com.lorrovex.gaiaswrath.platform;

import com.lorrovex.gaiaswrath.ClientConfig;
import com.lorrovex.gaiaswrath.Config;
import com.lorrovex.gaiaswrath.GaiasWrath;

import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

/** Forge entry point: registers config, services, and runtime event hooks. */
@Mod("gaiaswrath")
public final class GaiasWrathForge {

    public GaiasWrathForge(FMLJavaModLoadingContext context) {
        context.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
        context.registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC);
        GaiasWrath.init();

        Services.registerAll(context.getModBusGroup());

        // Each level listener filters with instanceof ServerLevel, so client-side levels never
        // reach the GaiasWrath handlers.
        TickEvent.LevelTickEvent.Post.BUS.addListener(e -> {
            if (e.level() instanceof ServerLevel l) GaiasWrath.onLevelTick(l);
        });
        LevelEvent.Load.BUS.addListener(e -> {
            if (e.getLevel() instanceof ServerLevel l) GaiasWrath.onLevelLoad(l);
        });
        LevelEvent.Unload.BUS.addListener(e -> {
            if (e.getLevel() instanceof ServerLevel l) GaiasWrath.onLevelUnload(l);
        });
        ServerStoppedEvent.BUS.addListener(e -> GaiasWrath.onServerStopped());
        RegisterCommandsEvent.BUS.addListener(e -> GaiasWrath.registerCommands(e.getDispatcher()));

        // Because GaiasWrathForgeClient is referenced only behind this check, a dedicated server
        // never initialises its client-only wiring.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            GaiasWrathForgeClient.init(context);
        }
    }
}
