package com.lorrovex.gaiaswrath.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

import org.joml.Matrix4f;

/** Client twin of {@code Compat}: render-API names that change between versions. */
final class RenderCompat {

    private RenderCompat() {
    }

    /** Translucent, additive, full-bright and unculled, bound to the given texture. */
    static RenderType glow(Identifier texture) {
        return RenderTypes.eyes(texture);
    }

    /** One vertex at (x, y, 0) under {@code m}, full-bright and opaque in its (premultiplied) colour. */
    static void vertex(VertexConsumer vc, Matrix4f m, float x, float y, float u, float v, int r, int g, int b) {
        vc.addVertex(m, x, y, 0.0F).setColor(r, g, b, 255).setUv(u, v).setLight(0xF000F0);
    }
}
