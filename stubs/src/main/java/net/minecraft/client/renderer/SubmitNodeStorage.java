// Stand-in for Minecraft's net.minecraft.client.renderer.SubmitNodeStorage: records the submissions of one frame.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.block.MovingBlockRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.core.registries.BuiltInRegistries;

import org.joml.Matrix4f;

public class SubmitNodeStorage implements SubmitNodeCollector {
    private final List<String> submitted = new ArrayList<>();

    @Override
    public void submitMovingBlock(PoseStack pose, MovingBlockRenderState block, int outlineColor) {
        // Pose and outline colour are ignored and only the block's id path is recorded, whereas
        // the game stores the submission to draw later.
        submitted.add("submitMovingBlock " + BuiltInRegistries.BLOCK.getKey(block.blockState.getBlock()).getPath());
    }

    // The geometry is built at once into a consumer that counts the vertices.
    @Override
    public void submitCustomGeometry(PoseStack pose, RenderType type, CustomGeometryRenderer renderer) {
        int[] vertices = {0};
        renderer.render(pose.last(), new VertexConsumer() {
            public VertexConsumer addVertex(Matrix4f m, float x, float y, float z) {
                vertices[0]++;
                return this;
            }

            public VertexConsumer setColor(int r, int g, int b, int a) {
                return this;
            }

            public VertexConsumer setUv(float u, float v) {
                return this;
            }

            public VertexConsumer setLight(int packedLight) {
                return this;
            }
        });
        submitted.add("customGeometry " + type.texture() + " " + vertices[0] + " vertices");
    }

    // Host: one line per submission, in order.
    public List<String> submitted() {
        return submitted;
    }
}
