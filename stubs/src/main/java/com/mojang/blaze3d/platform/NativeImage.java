// Stand-in for Minecraft's com.mojang.blaze3d.platform.NativeImage: an ARGB pixel buffer kept in memory.
package com.mojang.blaze3d.platform;

public final class NativeImage {
    private final int width, height;
    private final int[] pixels;

    public NativeImage(int width, int height, boolean zero) {
        this.width = width;
        this.height = height;
        // zero is ignored: pixels always start at 0, unlike Minecraft's uncleared allocation.
        this.pixels = new int[width * height];
    }

    public void setPixel(int x, int y, int argb) {
        pixels[index(x, y)] = argb;
    }

    private int index(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height)
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of " + width + "x" + height + " image");
        return y * width + x;
    }
}
