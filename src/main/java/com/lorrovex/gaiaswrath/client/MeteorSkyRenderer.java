package com.lorrovex.gaiaswrath.client;

import com.lorrovex.gaiaswrath.GaiasWrath;
import com.lorrovex.gaiaswrath.core.Phase;
import com.lorrovex.gaiaswrath.particle.GustOptions;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * Draws meteors in the sky as always-visible glow particles: a distant star while in the
 * warning phase, a fireball with a trail while active.
 */
public final class MeteorSkyRenderer {

    public static final Identifier GLOW = GaiasWrath.id("textures/misc/glow.png");

    /** Farther fireballs are pulled in to this distance and shrunk to match. */
    private static final float MAX_RENDER_DISTANCE = 380.0f;

    private MeteorSkyRenderer() {
    }

    public static void tickParticles() {
        Minecraft mc = Minecraft.getInstance();
        // Skip when no level is loaded or the game is paused, so glows do not pile up while time
        // is frozen.
        if (mc.level == null || mc.isPaused()) return;
        Vec3 cam = mc.gameRenderer.mainCamera().position();

        for (ClientDisasters.Entry e : ClientDisasters.all()) {
            if (!e.snap.type().equals("meteor")) continue;
            float dia = e.snap.a();
            Vec3 pos = new Vec3(e.lerpX(1.0f), e.lerpY(1.0f), e.lerpZ(1.0f));

            if (e.phase() == Phase.WARNING) {
                // The incoming star: 200 blocks away in the meteor's direction, growing with
                // the warning progress.
                float p = e.snap.progress();
                // The star is drawn 200 blocks out along the camera-to-meteor direction, whatever
                // the real distance.
                Vec3 at = cam.add(pos.subtract(cam).normalize().scale(200));
                // With dia 2: 2.7 × 0.4 = 1.08 at progress 0, and 2.7 × 2.6 = 7.02 at progress 1.
                float size = (1.5f + dia * 0.6f) * (0.4f + p * p * 2.2f);
                glow(mc, at, size * 2.5f, 1.0f, 0.75f, 0.5f);
                glow(mc, at, size, 1.0f, 0.95f, 0.85f);
                continue;
            }

            if (e.phase() != Phase.ACTIVE) continue;

            // Fireball: pulled in and shrunk when beyond the render distance.
            Vec3 rel = pos.subtract(cam);
            double dist = rel.length();
            float scale = 1.0f;
            if (dist > MAX_RENDER_DISTANCE) {
                // Position and size shrink by the same factor, so the apparent size is kept. A
                // fireball 760 blocks away is drawn at 380 blocks at half size.
                scale = (float) (MAX_RENDER_DISTANCE / dist);
                rel = rel.scale(scale);
            }

            Vec3 vel = new Vec3(e.snap.vx(), e.snap.b(), e.snap.vz());
            // Fiery head plus a trail of glows placed back along the velocity.
            for (int i = 8; i >= 1; i -= 2) {
                // i runs 8, 6, 4, 2. Glows farther back are larger and redder, with green going
                // from about 0.58 to 0.72.
                float f = 1.0f - i / 9.0f;
                Vec3 tp = cam.add(rel.subtract(vel.scale(i * 1.6 * scale)));
                glow(mc, tp, dia * (1.2f + i * 0.25f) * scale, 1.0f, 0.55f + 0.3f * f, 0.2f);
            }
            // The head is drawn last: a wide orange halo, then a bright core.
            glow(mc, cam.add(rel), dia * 4.0f * scale, 1.0f, 0.7f, 0.35f);
            glow(mc, cam.add(rel), dia * 1.8f * scale, 1.0f, 0.95f, 0.8f);
        }
    }

    private static void glow(Minecraft mc, Vec3 at, float size, float r, float g, float b) {
        // Channels are expected in 0..1 and packed as 0xRRGGBB.
        int rgb = ((int) (r * 255) << 16) | ((int) (g * 255) << 8) | (int) (b * 255);
        mc.level.addAlwaysVisibleParticle(new GustOptions(rgb, size * 0.5f, 3, 0.0f, true),
                true, at.x, at.y, at.z, 0, 0, 0);
    }

    /** A quad rotated to the given facing, its colour premultiplied by alpha. */
    public static void quad(VertexConsumer vc, Matrix4f base, Quaternionf facing, Vec3 rel,
                            float size, float r, float g, float b, float a) {
        // The base matrix is copied, so the caller's pose is not changed.
        Matrix4f m = new Matrix4f(base).translate((float) rel.x, (float) rel.y, (float) rel.z).rotate(facing);
        float h = size / 2.0f;
        // The colour is premultiplied by alpha. For example, r 1.0 with a 0.6 gives 153.
        int ir = (int) (r * a * 255), ig = (int) (g * a * 255), ib = (int) (b * a * 255);
        // The corners run around the quad with v = 1 on the bottom edge.
        RenderCompat.vertex(vc, m, -h, -h, 0, 1, ir, ig, ib);
        RenderCompat.vertex(vc, m, h, -h, 1, 1, ir, ig, ib);
        RenderCompat.vertex(vc, m, h, h, 1, 0, ir, ig, ib);
        RenderCompat.vertex(vc, m, -h, h, 0, 0, ir, ig, ib);
    }
}
