// Stand-in for Minecraft's com.mojang.blaze3d.vertex.VertexConsumer: receives the vertices of submitted geometry.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

public interface VertexConsumer {
    /**
     * Abstract here; Minecraft's default transforms the point by pose first.
     */
    VertexConsumer addVertex(Matrix4f pose, float x, float y, float z);

    VertexConsumer setColor(int r, int g, int b, int a);

    VertexConsumer setUv(float u, float v);

    VertexConsumer setLight(int packedLight);
}
