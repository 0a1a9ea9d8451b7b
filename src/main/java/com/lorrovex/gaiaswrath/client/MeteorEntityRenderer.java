/*
 * Draws a meteor entity as one tumbling block scaled to the entity's size: packed ice for the hail
 * kind and a magma block for every other kind. extractRenderState copies the size, kind and block
 * position into a State. When the level is a ClientLevel, it also copies the biome and lighting.
 * submit then works only from that State. It poses the block through spin, and for non-hail kinds
 * it adds a camera-facing glow quad drawn by MeteorSkyRenderer.quad.
 */
package com.lorrovex.gaiaswrath.client;

import com.lorrovex.gaiaswrath.entity.MeteorEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.MovingBlockRenderState;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Renders the falling rock (or ice shard) as a real block. */
public class MeteorEntityRenderer extends EntityRenderer<MeteorEntity, MeteorEntityRenderer.State> {

    public static class State extends EntityRenderState {
        float size;
        int kind;
        final MovingBlockRenderState block = new MovingBlockRenderState();
    }

    public MeteorEntityRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        // With a zero shadow radius the meteor casts no ground shadow.
        shadowRadius = 0.0f;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(MeteorEntity entity, State state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.size = entity.size();
        state.kind = entity.kind();
        BlockPos pos = entity.blockPosition();
        // The random seed and the position both come from the entity's current block position, so
        // the block's lighting and tint follow the meteor as it falls.
        state.block.randomSeedPos = pos;
        state.block.blockPos = pos;
        state.block.blockState = blockOf(state.kind);
        // These three fields are set only on a ClientLevel; on any other level they are not
        // written here.
        if (entity.level() instanceof ClientLevel level) {
            state.block.biome = level.getBiome(pos);
            state.block.cardinalLighting = level.cardinalLighting();
            state.block.lightEngine = level.getLightEngine();
        }
    }

    private static BlockState blockOf(int kind) {
        // Any kind other than KIND_HAIL, including unknown values, falls back to the magma block.
        return kind == MeteorEntity.KIND_HAIL ? Blocks.PACKED_ICE.defaultBlockState() : Blocks.MAGMA_BLOCK.defaultBlockState();
    }

    /** Pose for the block: lift by half its size, slow tumble, scale, centre the unit block. */
    private static void spin(PoseStack pose, float s, float t) {
        // The steps read in reverse on the block's vertices: centre the unit block, scale, tumble,
        // then lift. For s = 2 at age 10, the block is scaled to 2, turned 90° about X and 130°
        // about Y, and raised 1 so it sits roughly on the entity origin.
        pose.translate(0.0, s * 0.5, 0.0);
        pose.rotate(Axis.YP.rotationDegrees(t * 13.0f));
        pose.rotate(Axis.XP.rotationDegrees(t * 9.0f));
        pose.scale(s, s, s);
        // The block model spans 0..1, so this shift puts its middle on the origin and the
        // rotations and scale pivot about its centre.
        pose.translate(-0.5, -0.5, -0.5);
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        boolean hail = state.kind == MeteorEntity.KIND_HAIL;
        float s = state.size;

        // The tumbling block itself.
        pose.pushPose();
        // The push/pop pair keeps the spin transform away from the glow quad and from
        // super.submit, which both use the unrotated entity pose.
        spin(pose, s, state.ageInTicks);
        collector.submitMovingBlock(pose, state.block, 0);
        pose.popPose();

        // Fiery glow around non-hail meteors.
        if (!hail) collector.submitCustomGeometry(pose, RenderCompat.glow(MeteorSkyRenderer.GLOW),
                (p, vc) -> MeteorSkyRenderer.quad(vc, p.pose(), camera.orientation,
                        new Vec3(0.0, s * 0.5, 0.0), s * 3.0f, 1.0f, 0.5f, 0.15f, 0.6f));
        // The base renderer runs after the meteor's own geometry, with the pose restored to the
        // entity origin.
        super.submit(state, pose, collector, camera);
    }
}
