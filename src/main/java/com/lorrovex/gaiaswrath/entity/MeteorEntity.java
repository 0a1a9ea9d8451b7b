/*
 * Moves a falling projectile of two kinds, a fiery bomb and a hailstone, and syncs its size and
 * kind to clients. spawn sets both values before adding the entity to the level. Each tick applies
 * gravity and drag to the velocity. On the client a tick only moves the meteor and draws a trail.
 * On the server it enforces a lifespan and loaded chunks, ray-traces the step for blocks and
 * sweeps it for living entities. The first hit runs impact, which either hurts nearby entities and
 * breaks fragile blocks (hail) or explodes and scars the ground (bomb), and then the meteor is
 * removed.
 */
package com.lorrovex.gaiaswrath.entity;

import com.lorrovex.gaiaswrath.Config;
import com.lorrovex.gaiaswrath.core.DisasterManager;
import com.lorrovex.gaiaswrath.core.WorldUtil;
import com.lorrovex.gaiaswrath.particle.GustOptions;
import com.lorrovex.gaiaswrath.registry.ModDamageTypes;
import com.lorrovex.gaiaswrath.registry.ModEntities;
import com.lorrovex.gaiaswrath.registry.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class MeteorEntity extends Entity {

    /**
     * Values stored in the synced KIND field; kind() checks only for KIND_HAIL, so any other value
     * behaves as a bomb.
     */
    public static final int KIND_BOMB = 0;
    public static final int KIND_HAIL = 1;

    /**
     * Synced so that the client-side trail can scale and pick its particles without server calls.
     */
    private static final EntityDataAccessor<Float> SIZE =
            SynchedEntityData.defineId(MeteorEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> KIND =
            SynchedEntityData.defineId(MeteorEntity.class, EntityDataSerializers.INT);

    /**
     * Ticks lived so far, counted only on the server and saved with the entity, so a reload does
     * not restart the 600-tick limit.
     */
    private int life;

    public MeteorEntity(EntityType<? extends MeteorEntity> type, Level level) {
        super(type, level);
        // Vanilla movement collision is off; tick moves the entity with setPos and does its own
        // hit tests.
        noPhysics = true;
    }

    /**
     * Both data values are set before addFreshEntity, so clients receive the real size and kind
     * along with the spawn rather than the defaults.
     */
    public static MeteorEntity spawn(ServerLevel level, Vec3 pos, Vec3 velocity, int kind, float size) {
        MeteorEntity e = new MeteorEntity(ModEntities.METEOR.get(), level);
        e.setPos(pos.x, pos.y, pos.z);
        e.setDeltaMovement(velocity);
        e.entityData.set(SIZE, size);
        e.entityData.set(KIND, kind);
        level.addFreshEntity(e);
        return e;
    }

    public float size() {
        return entityData.get(SIZE);
    }

    public int kind() {
        return entityData.get(KIND);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(SIZE, 1.0F);
        builder.define(KIND, KIND_BOMB);
    }

    @Override
    public void tick() {
        super.tick();
        Vec3 pos = this.position();
        // Gravity then drag: a bomb starting at rest has v.y = -0.05 * 0.995 = -0.04975 after one
        // tick, and hail falls faster at -0.08 per tick.
        Vec3 v = this.getDeltaMovement().add(0, kind() == KIND_HAIL ? -0.08 : -0.05, 0).scale(0.995);
        this.setDeltaMovement(v);
        Vec3 next = pos.add(v);

        // Clients only predict motion and draw particles; impacts happen only on the server, which
        // then discards the entity.
        if (level().isClientSide()) {
            trail(pos, v);
            this.setPos(next.x, next.y, next.z);
            return;
        }

        // Expires after 600 ticks or once the next step would fall below the world's minimum
        // height.
        if (++life > 600 || next.y < level().getMinY()) {
            discard();
            return;
        }
        // Discarded rather than moved into an unloaded chunk, where the clip and entity checks
        // could not work.
        if (!WorldUtil.loaded((ServerLevel) level(), BlockPos.containing(next))) {
            discard();
            return;
        }

        // Ray-traces the whole step from the current to the next position; Fluid.ANY makes water
        // and lava surfaces count as a hit too.
        BlockHitResult hit = level().clip(new ClipContext(pos, next, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.ANY, this));
        if (hit.getType() != HitResult.Type.MISS) {
            impact(hit.getLocation());
            discard();
            return;
        }
        // The box covers the full step plus 0.3 blocks of margin, so a fast meteor cannot pass
        // through an entity between two positions; only the first match triggers an impact.
        AABB sweep = this.getBoundingBox().expandTowards(v).inflate(0.3);
        for (Entity e : level().getEntities(this, sweep,
                en -> en instanceof LivingEntity le && le.isAlive())) {
            impact(e.position());
            discard();
            return;
        }
        // Moves only when nothing was hit this tick.
        this.setPos(next.x, next.y, next.z);
    }

    private void trail(Vec3 pos, Vec3 v) {
        float s = size();
        if (kind() == KIND_HAIL) {
            level().addParticle(new GustOptions(0xE8F4FF, 0.25F * s, 12, 0F, false),
                    pos.x, pos.y, pos.z, 0, 0, 0);
            return;
        }
        // fire trail
        for (int i = 0; i < 2; i++) {
            // t in [0, 1) places each flame at a random point on the segment just travelled,
            // behind the meteor.
            double t = random.nextDouble();
            level().addParticle(ParticleTypes.FLAME,
                    pos.x - v.x * t, pos.y - v.y * t, pos.z - v.z * t, 0, 0, 0);
        }
        // Smoke puff scaled by size, with a small random sideways drift and a slight upward
        // motion.
        level().addParticle(new GustOptions(0x2A2622, 0.9F * s + 0.4F, 40 + random.nextInt(20), -0.02F, false),
                pos.x, pos.y, pos.z, (random.nextDouble() - 0.5) * 0.05, 0.02, (random.nextDouble() - 0.5) * 0.05);
        // One chance in three per tick for an extra ember particle.
        if (random.nextInt(3) == 0) {
            level().addParticle(new GustOptions(0xFF7A1A, 0.35F * s, 10, 0F, true),
                    pos.x, pos.y, pos.z, 0, 0, 0);
        }
    }

    private void impact(Vec3 at) {
        ServerLevel level = (ServerLevel) level();
        float s = size();
        BlockPos pos = BlockPos.containing(at);
        DisasterManager manager = DisasterManager.get(level);

        if (kind() == KIND_HAIL) {
            level.playSound(null, at.x, at.y, at.z, SoundEvents.GLASS_BREAK, SoundSource.WEATHER, 1.5F, 0.6F);
            level.sendParticles(ParticleTypes.ITEM_SNOWBALL, at.x, at.y + 0.3, at.z, 20, 0.4, 0.2, 0.4, 0.15);
            // Targets a box around the impact block that grows with size: a size 1 hailstone
            // reaches 1.8 blocks out and deals 5 * DAMAGE_SCALE damage to each entity inside.
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, new AABB(pos).inflate(1.8 * s))) {
                if (Config.ENTITY_DAMAGE.get()) {
                    e.hurt(ModDamageTypes.source(level, ModDamageTypes.HAIL),
                            5.0F * s * Config.DAMAGE_SCALE.get().floatValue());
                }
            }
            // Breaks only fragile blocks in the 3x3x3 cube around the impact, and only while the
            // disaster manager's mutator reports capacity.
            if (manager.mutator().hasCapacity()) {
                for (BlockPos p : BlockPos.betweenClosed(pos.offset(-1, -1, -1), pos.offset(1, 1, 1))) {
                    BlockState st = level.getBlockState(p);
                    if (WorldUtil.isFragile(st)) manager.mutator().destroy(p);
                }
            }
            return;
        }

        // Explosion power grows with size, 0.8 + 0.9 * s, so a size 1 bomb gives 1.7; the config
        // decides fire and whether blocks break.
        level.explode(this, at.x, at.y, at.z, 0.8F + s * 0.9F, Config.FIRE.get(),
                Config.BLOCK_DAMAGE.get() ? Level.ExplosionInteraction.BLOCK : Level.ExplosionInteraction.NONE);
        level.playSound(null, at.x, at.y, at.z, ModSounds.IMPACT.get(), SoundSource.WEATHER, 2.0F + s, 1.2F);

        if (manager.mutator().hasCapacity()) {
            // Scar radius is 2 for sizes above 1.1 and 1 otherwise; the box runs from r below the
            // impact block up to its level, never above.
            int r = s > 1.1F ? 2 : 1;
            for (BlockPos p : BlockPos.betweenClosed(pos.offset(-r, -r, -r), pos.offset(r, 0, r))) {
                // Trims the box to a rough bowl: with r = 1 the limit is 1.5, so offsets with a
                // squared distance of 2 or more, such as (1, 0, 1), are skipped.
                if (p.distSqr(pos) > r * r + 0.5) continue;
                BlockState st = level.getBlockState(p);
                if (st.isAir() || !WorldUtil.isNaturalGround(st)) continue;
                // Picks magma below 0.35 (35%), blackstone up to 0.75 (40%) and basalt otherwise
                // (25%), and replaces only non-air natural ground.
                float roll = random.nextFloat();
                BlockState scar = roll < 0.35F ? Blocks.MAGMA_BLOCK.defaultBlockState()
                        : roll < 0.75F ? Blocks.BLACKSTONE.defaultBlockState()
                        : Blocks.BASALT.defaultBlockState();
                manager.mutator().set(p, scar);
            }
            // Sets a fire just above the impact block, also through the mutator.
            manager.mutator().ignite(pos.above());
        }
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // Stays rendered up to 256 blocks away; the argument is a squared distance.
        return distance < 256 * 256;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Meteors cannot be damaged, so attacks and explosions never remove them early.
        return false;
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    protected void readAdditionalSaveData(ValueInput in) {
        // Missing keys fall back to the same defaults as defineSynchedData, with life starting at
        // zero.
        entityData.set(SIZE, in.getFloatOr("Size", 1.0F));
        entityData.set(KIND, in.getIntOr("Kind", KIND_BOMB));
        life = in.getIntOr("Life", 0);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput out) {
        out.putFloat("Size", size());
        out.putInt("Kind", kind());
        out.putInt("Life", life);
    }
}
