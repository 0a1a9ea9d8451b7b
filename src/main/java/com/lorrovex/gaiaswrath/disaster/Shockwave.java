package com.lorrovex.gaiaswrath.disaster;

import com.lorrovex.gaiaswrath.core.Disaster;
import com.lorrovex.gaiaswrath.core.WorldUtil;
import com.lorrovex.gaiaswrath.registry.ModBlocks;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * An expanding ring of destruction.
 */
final class Shockwave {

    double cx, cy, cz;
    float maxRadius;
    float speed;          // blocks per tick outward
    float radius;
    float threshold;      // toughness at which the ring stops, at unit energy
    float knockback;
    float damage;
    float fireRadius;     // everything inside this is hot enough to catch

    /** Burns and scorches instead of breaking blocks, and ignites everything it hits. */
    boolean pyroclastic;

    /**
     * Ids of entities already struck, so each entity is hit at most once per wave.
     */
    private final IntOpenHashSet hit = new IntOpenHashSet();
    private final BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

    /** Terrain samples per block of area swept by the ring. */
    float density = 0.12f;

    Shockwave() {
    }

    Shockwave(double cx, double cy, double cz, float maxRadius, float speed) {
        this.cx = cx;
        this.cy = cy;
        this.cz = cz;
        this.maxRadius = maxRadius;
        this.speed = speed;
    }

    boolean done() {
        return radius >= maxRadius;
    }

    /** Energy at a given distance, fading to zero at the maximum radius. */
    float falloff(double r) {
        // For example, r = maxRadius / 2 gives 0.5^0.8 ≈ 0.57. Any r at or beyond maxRadius gives
        // 0.
        return (float) Math.pow(Math.max(0, 1 - r / maxRadius), 0.8);
    }

    void tick(Disaster owner, ResourceKey<DamageType> damageType) {
        if (done()) return;
        ServerLevel level = owner.level();
        RandomSource random = owner.random();
        float prev = radius;
        // Clamped so that done() becomes true on the tick the ring reaches maxRadius.
        radius = Math.min(maxRadius, radius + speed);

        // Entities: anything swept through this tick, by the ring's height band.
        if ((owner.level().getGameTime() % 2) == 0 || speed > 3) {
            // The height band grows with size. For example, maxRadius 100 gives h = 39.
            double h = 24 + maxRadius * 0.15;
            AABB box = new AABB(cx - radius - 2, cy - h, cz - radius - 2,
                cx + radius + 2, cy + h, cz + radius + 2);
            for (var e : level.getEntities((Entity) null, box, Disaster::affectable)) {
                double dx = e.getX() - cx, dz = e.getZ() - cz;
                double d = Math.sqrt(dx * dx + dz * dz);
                if (d > radius + 2 || d < prev - 6 || hit.contains(e.getId())) continue;
                hit.add(e.getId());
                float f = falloff(d);
                // An entity at the exact centre has no outward direction, so it is pushed straight
                // up instead of dividing by a near-zero distance.
                Vec3 out = d < 0.1 ? new Vec3(0, 1, 0) : new Vec3(dx / d, 0, dz / d);
                // Entities under cover take less force and damage.
                double shelter = level.canSeeSky(e.blockPosition().above()) ? 1.0 : 0.45;
                owner.push(e, out.x * knockback * f * shelter,
                    (0.25 + 0.6 * f) * knockback * 0.5 * shelter,
                    out.z * knockback * f * shelter);
                if (e instanceof LivingEntity) {
                    owner.hurt(e, damageType, damage * f * (float) shelter);
                }
                if (pyroclastic || d < fireRadius) {
                    e.igniteForSeconds(3 + 8 * f);
                }
            }
        }

        // Terrain: random sample points across the band swept this tick,
        // scaled by its area and energy and capped before budgeting.
        double area = Math.PI * (radius * radius - prev * prev);
        // Samples scale with the area of the annulus swept this tick. For example, prev 10 and
        // radius 12 give an area of about 138, or about 16.6 × (0.25 + falloff) samples before the
        // 600 cap.
        int samples = owner.budget((float) Math.min(600, area * density
            * (0.25 + falloff((prev + radius) / 2))));
        for (int i = 0; i < samples; i++) {
            double ang = random.nextDouble() * Math.PI * 2;
            double r = Mth.lerp(random.nextDouble(), prev, radius);
            int x = Mth.floor(cx + Math.cos(ang) * r);
            int z = Mth.floor(cz + Math.sin(ang) * r);
            if (!WorldUtil.loaded(level, x, z)) continue;
            float fx = falloff(r);
            int top = WorldUtil.top(level, x, z);
            Vec3 outward = new Vec3(Math.cos(ang), 0, Math.sin(ang));
            // Only the top four blocks below the column's top are worked.
            for (int k = 1; k <= 4; k++) {
                cursor.set(x, top - k, z);
                BlockState s = level.getBlockState(cursor);
                if (s.isAir()) continue;
                if (pyroclastic) {
                    if (!burn(owner, s, random)) break;
                    continue;
                }
                if (WorldUtil.isFragile(s)) {
                    owner.blocks().destroy(cursor);
                    continue;
                }
                // Natural ground shields whatever lies below it.
                if (WorldUtil.isNaturalGround(s)) break;
                float tough = WorldUtil.toughness(level, cursor, s);
                // The effective threshold fades with distance, so tougher blocks survive farther
                // out. A block at or above it stops the column.
                if (tough < threshold * fx) {
                    if (random.nextFloat() < 0.12f) {
                        // Some blocks are thrown outward instead of broken.
                        owner.blocks().fling(cursor,
                            outward.scale(0.4 + fx * 1.2).add(0, 0.3 + fx * 0.6, 0));
                    } else {
                        owner.blocks().destroy(cursor);
                    }
                    continue;
                }
                break; // stopped: this is the shadow line
            }
            // Inside the fire radius the surface may catch fire.
            if (r < fireRadius && random.nextFloat() < 0.25f * fx + (pyroclastic ? 0.2f : 0)) {
                owner.blocks().ignite(new BlockPos(x, WorldUtil.surface(level, x, z), z));
            }
        }
    }

    /** Burns a block in the pyroclastic flow. Returns true when the flow
     *  keeps working down the column, false when it stops here. */
    private boolean burn(Disaster owner, BlockState s, RandomSource random) {
        // Returns true only for leaves, plants and logs, so the flow keeps burning down through
        // vegetation. Scorched or unaffected blocks end the column.
        if (s.is(BlockTags.LEAVES) || WorldUtil.isPlant(s)) {
            // Leaves and plants burn away.
            owner.blocks().set(cursor, Blocks.AIR.defaultBlockState());
            return true;
        }
        if (s.is(BlockTags.LOGS)) {
            // Logs char, keeping their axis.
            BlockState charred = ModBlocks.CHARRED_LOG.get().defaultBlockState();
            if (s.hasProperty(RotatedPillarBlock.AXIS)) {
                charred = charred.setValue(RotatedPillarBlock.AXIS, s.getValue(RotatedPillarBlock.AXIS));
            }
            owner.blocks().set(cursor, charred);
            return true;
        }
        BlockState scorched = WorldUtil.scorched(s);
        if (scorched != null) {
            owner.blocks().set(cursor, scorched);
            if (random.nextFloat() < 0.5f) {
                // Ash of 1 or 2 layers is placed only where the cell above is air.
                owner.blocks().replaceIf(cursor.above(), Blocks.AIR,
                    ModBlocks.VOLCANIC_ASH.get().defaultBlockState()
                        .setValue(SnowLayerBlock.LAYERS, 1 + random.nextInt(2)));
            }
            return false;
        }
        return false;
    }

    void save(CompoundTag tag) {
        tag.putDouble("CX", cx);
        tag.putDouble("CY", cy);
        tag.putDouble("CZ", cz);
        tag.putFloat("Max", maxRadius);
        tag.putFloat("Speed", speed);
        tag.putFloat("R", radius);
        tag.putFloat("Thr", threshold);
        tag.putFloat("Knock", knockback);
        tag.putFloat("Dmg", damage);
        tag.putFloat("Fire", fireRadius);
        tag.putBoolean("Pyro", pyroclastic);
        tag.putFloat("Density", density);
    }

    void load(CompoundTag tag) {
        cx = tag.getDoubleOr("CX", 0);
        cy = tag.getDoubleOr("CY", 0);
        cz = tag.getDoubleOr("CZ", 0);
        maxRadius = tag.getFloatOr("Max", 0);
        speed = tag.getFloatOr("Speed", 0);
        radius = tag.getFloatOr("R", 0);
        threshold = tag.getFloatOr("Thr", 0);
        knockback = tag.getFloatOr("Knock", 0);
        damage = tag.getFloatOr("Dmg", 0);
        fireRadius = tag.getFloatOr("Fire", 0);
        pyroclastic = tag.getBooleanOr("Pyro", false);
        // Tags without a Density key fall back to the field's initial 0.12.
        density = tag.contains("Density") ? tag.getFloatOr("Density", 0) : 0.12f;
    }
}
