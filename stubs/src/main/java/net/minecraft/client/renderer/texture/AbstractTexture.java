// Stand-in for Minecraft's net.minecraft.client.renderer.texture.AbstractTexture: a texture the manager can hold.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    /**
     * Empty here; Minecraft's close releases the GPU texture.
     */
    @Override
    public void close() {
    }
}
