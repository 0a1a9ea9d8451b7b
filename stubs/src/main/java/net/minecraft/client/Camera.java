// Stand-in for Minecraft's net.minecraft.client.Camera: the view point, at the local player's eyes.
package net.minecraft.client;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.Vec3;

public class Camera {
    public Vec3 position() {
        LocalPlayer p = Minecraft.getInstance().player;
        return p == null ? Vec3.ZERO : new Vec3(p.getX(), p.getEyeY(), p.getZ());
    }
}
