/*
 * Hooks client rendering into Forge. It registers the gust particle provider, the meteor entity
 * renderer and a disaster HUD layer, and drives ClientHooks on every client tick and on logout.
 * CameraShake and FogController adjust camera angles, fog distances and fog colour for each frame.
 * Each viewport handler reads the event's current values, passes them through, and writes the
 * results back.
 */
package com.lorrovex.gaiaswrath.platform;

import com.lorrovex.gaiaswrath.GaiasWrath;
import com.lorrovex.gaiaswrath.client.CameraShake;
import com.lorrovex.gaiaswrath.client.ClientHooks;
import com.lorrovex.gaiaswrath.client.DisasterHud;
import com.lorrovex.gaiaswrath.client.FogController;
import com.lorrovex.gaiaswrath.client.GustParticle;
import com.lorrovex.gaiaswrath.client.MeteorEntityRenderer;
import com.lorrovex.gaiaswrath.registry.ModEntities;
import com.lorrovex.gaiaswrath.registry.ModParticles;

import net.minecraft.world.level.material.FogType;
import net.minecraftforge.client.event.AddGuiOverlayLayersEvent;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/** Client-only Forge wiring: renderers, overlays, events. Entirely client-classloaded. */
final class GaiasWrathForgeClient {

    private GaiasWrathForgeClient() {}

    static void init(FMLJavaModLoadingContext context) {
        ClientHooks.init();
        ClientHooks.skyParticles = true;
        context.getModBusGroup();

        RegisterParticleProvidersEvent.BUS.addListener(e ->
                e.registerSpriteSet(ModParticles.GUST.get(), GustParticle.Provider::new));

        EntityRenderersEvent.RegisterRenderers.BUS.addListener(e ->
                e.registerEntityRenderer(ModEntities.METEOR.get(), MeteorEntityRenderer::new));

        // The HUD layer is keyed by the mod id "disaster_hud", and its lambda ignores the
        // partial-tick delta.
        AddGuiOverlayLayersEvent.BUS.addListener(e ->
                e.getLayeredDraw().add(GaiasWrath.id("disaster_hud"),
                        (g, delta) -> DisasterHud.render(g)));

        TickEvent.ClientTickEvent.Post.BUS.addListener(e -> ClientHooks.tick());

        ViewportEvent.ComputeCameraAngles.BUS.addListener(GaiasWrathForgeClient::angles);
        ViewportEvent.RenderFog.BUS.addListener(GaiasWrathForgeClient::fog);
        ViewportEvent.ComputeFogColor.BUS.addListener(GaiasWrathForgeClient::fogColor);

        ClientPlayerNetworkEvent.LoggingOut.BUS.addListener(e -> ClientHooks.logout());
    }

    /**
     * CameraShake returns null when there is no shake. Otherwise its offsets at indices 0, 1 and 2
     * are added to the existing yaw, pitch and roll, so a yaw of 90 with offset 1.5 becomes 91.5.
     */
    private static void angles(ViewportEvent.ComputeCameraAngles e) {
        float[] a = CameraShake.angles(e.getPartialTick());
        if (a == null) return;
        e.setYaw(e.getYaw() + a[0]);
        e.setPitch(e.getPitch() + a[1]);
        e.setRoll(e.getRoll() + a[2]);
    }

    /**
     * FogController is told whether the camera's fog type is NONE. If it reports active, the new
     * planes are written and true is returned to cancel the event so that Forge uses them.
     * Returning false leaves the vanilla fog as it is.
     */
    private static boolean fog(ViewportEvent.RenderFog e) {
        if (FogController.active(e.getType() == FogType.NONE)) {
            // The planes array holds the near distance at index 0 and the far distance at index 1.
            float[] p = FogController.planes(e.getNearPlaneDistance(), e.getFarPlaneDistance());
            e.setNearPlaneDistance(p[0]);
            e.setFarPlaneDistance(p[1]);
            return true;
        }
        return false;
    }

    /**
     * The RGB values are copied into an array that FogController may change in place. All three
     * are then written back, so any channel it leaves untouched keeps its vanilla value.
     */
    private static void fogColor(ViewportEvent.ComputeFogColor e) {
        float[] c = { e.getRed(), e.getGreen(), e.getBlue() };
        FogController.color(c);
        e.setRed(c[0]);
        e.setGreen(c[1]);
        e.setBlue(c[2]);
    }
}
