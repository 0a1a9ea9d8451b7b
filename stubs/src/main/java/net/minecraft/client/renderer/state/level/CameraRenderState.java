// Stand-in for Minecraft's net.minecraft.client.renderer.state.level.CameraRenderState: the camera as seen by renderers.
package net.minecraft.client.renderer.state.level;

import org.joml.Quaternionf;

public class CameraRenderState {
    public Quaternionf orientation = new Quaternionf();
}
