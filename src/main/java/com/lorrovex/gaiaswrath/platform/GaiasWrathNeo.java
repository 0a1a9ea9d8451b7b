/*
 * Boots the mod under NeoForge. It registers the common and client config specs and runs the
 * shared init. It then hands the mod bus to Services to attach registries and the payload channel.
 * Server-level ticks, level load and unload, server stop and command registration are forwarded to
 * GaiasWrath. Client-only setup runs only on a physical client.
 */
package com.lorrovex.gaiaswrath.platform;

import com.lorrovex.gaiaswrath.ClientConfig;
import com.lorrovex.gaiaswrath.Config;
import com.lorrovex.gaiaswrath.GaiasWrath;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Entry-point NeoForge: înregistrează config-urile, inițializează mod-ul comun
 * și leagă evenimentele de lume și de server.
 */
@Mod("gaiaswrath")
public final class GaiasWrathNeo {
    public GaiasWrathNeo(IEventBus modBus, ModContainer container) {
        // tipul config-ului COMMON e rezolvat pe nume (vezi ConfigTypes)
        try {
            // ConfigTypes.type returns Object and declares a checked ClassNotFoundException, hence
            // the cast and the enclosing try; when COMMON is absent it falls back to LOCAL.
            container.registerConfig((ModConfig.Type) ConfigTypes.type("COMMON"), Config.SPEC, "gaiaswrath-common.toml");
            container.registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC);
            GaiasWrath.init();
            Services.registerAll(modBus);

            // Evenimente de lume / server
            NeoForge.EVENT_BUS.addListener(
                    (final LevelTickEvent.Post e) -> {
                        // Post also fires for client levels; the instanceof check passes only
                        // server levels to onLevelTick.
                        if (e.getLevel() instanceof net.minecraft.server.level.ServerLevel sl) GaiasWrath.onLevelTick(sl);
                    });
            NeoForge.EVENT_BUS.addListener((final LevelEvent.Load e) -> {
                if (e.getLevel() instanceof net.minecraft.server.level.ServerLevel sl) GaiasWrath.onLevelLoad(sl);
            });
            NeoForge.EVENT_BUS.addListener((final LevelEvent.Unload e) -> {
                if (e.getLevel() instanceof net.minecraft.server.level.ServerLevel sl) GaiasWrath.onLevelUnload(sl);
            });
            NeoForge.EVENT_BUS.addListener((final ServerStoppedEvent e) -> GaiasWrath.onServerStopped());
            NeoForge.EVENT_BUS.addListener((final RegisterCommandsEvent e) -> GaiasWrath.registerCommands(e.getDispatcher()));

            // Keeps the GaiasWrathNeoClient setup from running on a dedicated server.
            if (FMLEnvironment.getDist().isClient()) {
                GaiasWrathNeoClient.init(modBus, container);
            }
        } catch (final Throwable t) { throw sneakyThrow(t); }
    }

    /**
     * Rethrows any Throwable unchanged, checked ones included, because T is inferred as an
     * unchecked type; the return type only lets the caller write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable t) throws T { throw (T) t; }
}
