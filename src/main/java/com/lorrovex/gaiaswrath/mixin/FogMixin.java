/*
 * Adjusts the fog that FogRenderer writes out each time its buffer is updated. When
 * FogController.active accepts the current in-air state, both the environmental and
 * render-distance start/end distances are replaced by what FogController.planes returns for them.
 * FogController.color is then given the fog colour on every call, whether or not the distances
 * were changed.
 */
package com.lorrovex.gaiaswrath.mixin;

import com.lorrovex.gaiaswrath.client.FogController;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.client.renderer.fog.FogRenderer;
import net.minecraft.world.level.material.FogType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Re-aims both fog paths (environmental and render distance) and recolours the fog. */
@Mixin(FogRenderer.class)
public abstract class FogMixin {

    /**
     * True only when the main camera is inside no fluid or other fog medium, meaning its fog type
     * is NONE.
     */
    private static boolean gaiaswrath$inAir() {
        Minecraft mc = Minecraft.getInstance();
        Camera camera = mc.gameRenderer.mainCamera();
        return camera.getFluidInCamera() == FogType.NONE;
    }

    /**
     * Runs at HEAD, so these edits are in place before any of updateBuffer's own code reads the
     * FogData.
     */
    @Inject(method = "updateBuffer(Lnet/minecraft/client/renderer/fog/FogData;)V", at = @At("HEAD"))
    private void gaiaswrath$fog(FogData data, CallbackInfo ci) {
        if (FogController.active(gaiaswrath$inAir())) {
            // planes receives the current start and end; entries 0 and 1 of its result become the
            // new start and end.
            float[] env = FogController.planes(data.environmentalStart, data.environmentalEnd);
            float[] rd = FogController.planes(data.renderDistanceStart, data.renderDistanceEnd);
            data.environmentalStart = env[0];
            data.environmentalEnd = env[1];
            data.renderDistanceStart = rd[0];
            data.renderDistanceEnd = rd[1];
        }

        // The colour goes through an array so FogController.color can modify the components in
        // place; the alpha is copied back unchanged.
        float[] rgb = { data.color.x, data.color.y, data.color.z };
        FogController.color(rgb);
        data.color.set(rgb[0], rgb[1], rgb[2], data.color.w);
    }
}
