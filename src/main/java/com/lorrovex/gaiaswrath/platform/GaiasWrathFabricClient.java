/*
 * Sets up the mod's client side on Fabric. It initialises ClientHooks and the client send path,
 * then registers the gust particle provider and the meteor entity renderer. It adds the disaster
 * HUD element and connects client ticks and disconnects to ClientHooks. It turns on sky particles
 * last, after all registration is done.
 */
package com.lorrovex.gaiaswrath.platform;

import com.lorrovex.gaiaswrath.GaiasWrath;
import com.lorrovex.gaiaswrath.client.ClientHooks;
import com.lorrovex.gaiaswrath.client.DisasterHud;
import com.lorrovex.gaiaswrath.client.GustParticle;
import com.lorrovex.gaiaswrath.client.MeteorEntityRenderer;
import com.lorrovex.gaiaswrath.registry.ModEntities;
import com.lorrovex.gaiaswrath.registry.ModParticles;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.renderer.fog.FogRenderer;

/** Fabric client entrypoint — wires the loader events to {@link ClientHooks}. */
public final class GaiasWrathFabricClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        ClientHooks.init();
        // Logs the class the fog mixin targets.
        GaiasWrath.LOG.debug("Fog hook on {}", FogRenderer.class.getName());

        ClientSend.register();

        // Each gust particle is created by a new GustParticle.Provider built from the particle
        // sprite set.
        ParticleProviderRegistry.getInstance().register(ModParticles.GUST.get(), GustParticle.Provider::new);
        EntityRendererRegistry.register(ModEntities.METEOR.get(), MeteorEntityRenderer::new);

        // addLast draws this element after the HUD elements already registered. The frame delta is
        // not passed on to DisasterHud.
        HudElementRegistry.addLast(GaiasWrath.id("disaster_hud"), (g, delta) -> DisasterHud.render(g));
        ClientTickEvents.END_CLIENT_TICK.register(mc -> ClientHooks.tick());
        // Disconnecting from a server calls ClientHooks.logout, so client-side state can be reset
        // between sessions.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, mc) -> ClientHooks.logout());

        // This is a plain static field assignment on ClientHooks and happens after every hook
        // above is registered.
        ClientHooks.skyParticles = true;
    }
}
