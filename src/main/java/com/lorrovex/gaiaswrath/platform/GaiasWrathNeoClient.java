/*
 * Wires client-only behaviour under NeoForge. On the mod bus it adds a config screen and a
 * raw-payload handler that runs ModNetwork.onClient on the main thread. It also registers the gust
 * particle provider, the meteor renderer and a top-most HUD layer. On the game bus it ticks
 * ClientHooks, adds camera shake, can replace fog distances, adjusts fog colour and calls
 * ClientHooks.logout on disconnect. init is called from the mod constructor, so its mod-bus
 * listeners exist before those registration events fire.
 */
package com.lorrovex.gaiaswrath.platform;

import com.lorrovex.gaiaswrath.GaiasWrath;
import com.lorrovex.gaiaswrath.client.CameraShake;
import com.lorrovex.gaiaswrath.client.ClientHooks;
import com.lorrovex.gaiaswrath.client.DisasterHud;
import com.lorrovex.gaiaswrath.client.FogController;
import com.lorrovex.gaiaswrath.client.GustParticle;
import com.lorrovex.gaiaswrath.client.MeteorEntityRenderer;
import com.lorrovex.gaiaswrath.network.ModNetwork;
import com.lorrovex.gaiaswrath.registry.ModEntities;
import com.lorrovex.gaiaswrath.registry.ModParticles;

import net.minecraft.world.level.material.FogType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Setup doar-client pentru NeoForge: ecranul de config, receptorul de
 * packet-uri client, particula gust, renderer-ul meteoritului, layer-ul HUD
 * și event-listenerele clientului.
 */
final class GaiasWrathNeoClient {
    private GaiasWrathNeoClient() {}

    static void init(IEventBus modBus, ModContainer container) {
        // Lets the mod list open NeoForge's generic screen, built from the registered config
        // specs.
        container.registerExtensionPoint(IConfigScreenFactory.class, (IConfigScreenFactory) ConfigurationScreen::new);

        // Runs before any listener below can call ClientHooks.tick or logout.
        ClientHooks.init();
        // handler-ul e mutat pe main thread prin enqueueWork
        modBus.addListener((final RegisterClientPayloadHandlersEvent e) ->
                e.register(Services.Raw.TYPE, (p, ctx) -> ctx.enqueueWork(() -> ModNetwork.onClient(p.data()))));
        modBus.addListener((final RegisterParticleProvidersEvent e) ->
                e.registerSpriteSet(ModParticles.GUST.get(), GustParticle.Provider::new));
        modBus.addListener((final EntityRenderersEvent.RegisterRenderers e) ->
                e.registerEntityRenderer(ModEntities.METEOR.get(), MeteorEntityRenderer::new));
        modBus.addListener((final RegisterGuiLayersEvent e) ->
                // HUD-ul dezastrelor, randat deasupra tuturor layer-elor
                e.registerAboveAll(GaiasWrath.id("disaster_hud"),
                        (g, delta) -> DisasterHud.render(g)));

        NeoForge.EVENT_BUS.addListener((final ClientTickEvent.Post e) -> {
            ClientHooks.tick();
        });

        // Camera shake — offset adunat peste yaw / pitch / roll
        NeoForge.EVENT_BUS.addListener((final ViewportEvent.ComputeCameraAngles e) -> {
            // angles returns null when there is no shake; otherwise it returns offsets added in
            // place, e.g. yaw 90 with a[0] = 1.5 becomes 91.5.
            float[] a = CameraShake.angles(e.getPartialTick());
            if (a != null) { e.setYaw(e.getYaw() + a[0]); e.setPitch(e.getPitch() + a[1]); e.setRoll(e.getRoll() + a[2]); }
        });
        // Fog — distanțele near/far înlocuite de FogController când e activ
        NeoForge.EVENT_BUS.addListener((final ViewportEvent.RenderFog e) -> {
            // The flag tells FogController whether the camera is outside any fluid or powder snow.
            // The event is canceled only when the planes are replaced, which the new distances
            // need to take effect.
            if (FogController.active(e.getType() == FogType.NONE)) {
                // Receives the current near and far distances and returns them as [near, far].
                float[] p = FogController.planes(e.getNearPlaneDistance(), e.getFarPlaneDistance());
                e.setNearPlaneDistance(p[0]); e.setFarPlaneDistance(p[1]);
                e.setCanceled(true);
            }
        });
        NeoForge.EVENT_BUS.addListener((final ViewportEvent.ComputeFogColor e) -> {
            // culoarea fog-ului e ajustată pe loc de FogController
            float[] rgb = {e.getRed(), e.getGreen(), e.getBlue()};
            // color edits the array in place, so the event is set from the array after the call.
            FogController.color(rgb);
            e.setRed(rgb[0]); e.setGreen(rgb[1]); e.setBlue(rgb[2]);
        });
        ClientHooks.skyParticles = true;
        // A disconnect from the server triggers ClientHooks.logout.
        NeoForge.EVENT_BUS.addListener((final ClientPlayerNetworkEvent.LoggingOut e) -> ClientHooks.logout());
    }
}
