// Stand-in for Minecraft's net.minecraft.world.entity.Entity: position, velocity, box, fire, block collision.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Collision works on whole blocks. A move is tried in slices of at most half a block per axis, and
 * an axis stops where any motion-blocking block touches the box. Minecraft instead clips moves
 * against block shapes and steps up onto low ledges.
 */
public abstract class Entity {
    private static int nextId = 1;

    private final EntityType<?> type;
    private final Level level;
    private final int id = nextId++;
    private final UUID uuid = UUID.randomUUID();
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    private double x, y, z;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean onGround, removed;
    public boolean horizontalCollision;
    public boolean noPhysics;
    public boolean needsSync;
    public double fallDistance;
    private int remainingFireTicks;
    public int tickCount;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder();
        defineSynchedData(builder);
        entityData = builder.build();
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    protected void readAdditionalSaveData(ValueInput in) {}

    protected void addAdditionalSaveData(ValueOutput out) {}

    /** Base tick: age and the fire countdown (water puts the fire out); subclasses move. */
    public void tick() {
        tickCount++;
        if (remainingFireTicks > 0) remainingFireTicks = isInWater() ? 0 : remainingFireTicks - 1;
    }

    /** Moves by v, stopping each axis at blocks that block motion; lands (onGround) when stopped falling. */
    public void move(Vec3 v) {
        if (noPhysics) {
            setPos(x + v.x, y + v.y, z + v.z);
            return;
        }
        int steps = Math.max(1, (int) Math.ceil(Math.max(Math.abs(v.x), Math.max(Math.abs(v.y), Math.abs(v.z))) / 0.5));
        double sx = v.x / steps, sy = v.y / steps, sz = v.z / steps, px = x, py = y, pz = z;
        boolean hx = false, hy = false, hz = false;
        for (int i = 0; i < steps; i++) {
            if (!hy && sy != 0) {
                if (!collides(px, py + sy, pz)) py += sy;
                else {
                    hy = true;
                    if (sy < 0) py = Math.min(py, Math.floor(py + sy) + 1);
                }
            }
            if (!hx && sx != 0) {
                if (collides(px + sx, py, pz)) hx = true;
                else px += sx;
            }
            if (!hz && sz != 0) {
                if (collides(px, py, pz + sz)) hz = true;
                else pz += sz;
            }
        }
        if (py < y) fallDistance += y - py;
        setPos(px, py, pz);
        horizontalCollision = hx || hz;
        onGround = hy && sy < 0;
        setDeltaMovement(hx ? 0 : v.x, hy ? 0 : v.y, hz ? 0 : v.z);
        if (onGround) {
            onLanded(fallDistance);
            fallDistance = 0;
        }
    }

    /** Called when a fall ends on a block, with the distance fallen. */
    protected void onLanded(double distance) {}

    private boolean collides(double px, double py, double pz) {
        float hw = type.getWidth() / 2;
        for (int bx = Mth.floor(px - hw); bx <= Mth.floor(px + hw - 1e-7); bx++)
            for (int by = Mth.floor(py); by <= Mth.floor(py + Math.max(type.getHeight(), 1e-3) - 1e-7); by++)
                for (int bz = Mth.floor(pz - hw); bz <= Mth.floor(pz + hw - 1e-7); bz++)
                    if (level.getBlockState(new BlockPos(bx, by, bz)).blocksMotion()) return true;
        return false;
    }

    public boolean hurt(DamageSource source, float amount) {
        return level instanceof ServerLevel server && hurtServer(server, source, amount);
    }

    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    public void discard() {
        // Only sets the flag, unlike Minecraft, where discarding also takes the entity out of its
        // level.
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }

    public boolean isAlive() {
        return !removed;
    }

    public boolean isPickable() {
        return false;
    }

    public boolean shouldRenderAtSqrDistance(double distance) {
        // A fixed 64-block cutoff, unlike Minecraft, which scales the distance by the box size and
        // the view-distance setting.
        return distance < 64 * 64;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public RandomSource getRandom() {
        return random;
    }

    public Component getName() {
        return type.getDescription();
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void snapTo(double x, double y, double z) {
        setPos(x, y, z);
    }

    public void snapTo(Vec3 p) {
        setPos(p.x, p.y, p.z);
    }

    public void teleportTo(double x, double y, double z) {
        setPos(x, y, z);
        resetFallDistance();
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public double getEyeY() {
        return y + getEyeHeight();
    }

    protected double getEyeHeight() {
        return type.getHeight() * 0.85;
    }

    public int getBlockX() {
        return Mth.floor(x);
    }

    public int getBlockZ() {
        return Mth.floor(z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public double distanceToSqr(double px, double py, double pz) {
        return (x - px) * (x - px) + (y - py) * (y - py) + (z - pz) * (z - pz);
    }

    public AABB getBoundingBox() {
        double hw = type.getWidth() / 2.0;
        return new AABB(x - hw, y, z - hw, x + hw, y + type.getHeight(), z + hw);
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 v) {
        deltaMovement = v;
    }

    public void setDeltaMovement(double dx, double dy, double dz) {
        deltaMovement = new Vec3(dx, dy, dz);
    }

    public boolean onGround() {
        return onGround;
    }

    public void resetFallDistance() {
        fallDistance = 0;
    }

    public boolean isInWater() {
        return level.getFluidState(blockPosition()).is(FluidTags.WATER);
    }

    public boolean isShiftKeyDown() {
        return false; // no player input in the stand-in
    }

    public void igniteForSeconds(float seconds) {
        remainingFireTicks = Math.max(remainingFireTicks, (int) (seconds * 20));
    }

    public boolean isOnFire() {
        return remainingFireTicks > 0;
    }

    public void clearFire() {
        remainingFireTicks = 0;
    }
}
