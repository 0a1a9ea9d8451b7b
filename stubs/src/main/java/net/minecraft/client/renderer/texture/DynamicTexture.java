// Stand-in for Minecraft's net.minecraft.client.renderer.texture.DynamicTexture: a texture drawn from an in-memory image.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.function.Supplier;

public class DynamicTexture extends AbstractTexture {
    private final String label;
    private NativeImage pixels;

    public DynamicTexture(Supplier<String> label, int width, int height, boolean zero) {
        this.label = label.get();
        this.pixels = new NativeImage(width, height, zero);
    }

    public NativeImage getPixels() {
        return pixels;
    }

    /**
     * Nothing is sent to the GPU here, whereas the game copies the pixels into its texture.
     */
    public void upload() {
        if (pixels == null) throw new IllegalStateException("Texture " + label + " is closed");
    }

    @Override
    public void close() {
        pixels = null;
    }
}
