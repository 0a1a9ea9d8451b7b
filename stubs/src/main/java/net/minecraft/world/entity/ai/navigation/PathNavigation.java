// Stand-in for Minecraft's net.minecraft.world.entity.ai.navigation.PathNavigation: walks a mob straight to a target.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    private final Mob mob;
    private Vec3 target;
    private double speed;
    private int ticks;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    /**
     * Always returns true and only stores the target, so the mob later walks in a straight line,
     * unlike Minecraft, which computes a path and returns false when none is found.
     */
    public boolean moveTo(double x, double y, double z, double speed) {
        target = new Vec3(x, y, z);
        this.speed = speed;
        ticks = 0;
        return true;
    }

    public boolean isDone() {
        return target == null;
    }

    /** Accelerates the mob towards the target so that it walks about 0.25 * speed blocks a tick; hops up steps. */
    public void tick() {
        if (target == null) return;
        double dx = target.x - mob.getX(), dz = target.z - mob.getZ(), d = Math.sqrt(dx * dx + dz * dz);
        if (d < 0.5 || ++ticks > 400) {
            target = null;
            return;
        }
        if (!mob.onGround() && !mob.isInWater()) return;
        MobEffectInstance slow = mob.getEffect(MobEffects.SLOWNESS);
        double step = Math.min(d, 0.25 * speed * (slow == null ? 1 : Math.max(0, 1 - 0.15 * (slow.getAmplifier() + 1))));
        Vec3 v = mob.getDeltaMovement();
        boolean jump = mob.horizontalCollision && mob.onGround();
        mob.setDeltaMovement(v.x + dx / d * step * 0.454, jump ? 0.42 : v.y, v.z + dz / d * step * 0.454);
    }
}
