// Stand-in for Minecraft's net.minecraft.world.entity.LightningBolt: thunder, and on its first tick hurts and ignites nearby life.
package net.minecraft.world.entity;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class LightningBolt extends Entity {
    private boolean visualOnly;
    private int life;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    public void setVisualOnly(boolean visualOnly) {
        this.visualOnly = visualOnly;
    }

    @Override
    public void tick() {
        super.tick();
        if (life == 0 && !level().isClientSide()) {
            level().playSound(null, getX(), getY(), getZ(), SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.WEATHER,
                    10000F, 0.8F + random.nextFloat() * 0.2F);
            // Hurts and ignites directly, unlike Minecraft, which also sets fire to nearby blocks
            // and lets each entity react through its own lightning hook.
            if (!visualOnly) {
                AABB box = new AABB(getX() - 3, getY() - 3, getZ() - 3, getX() + 3, getY() + 9, getZ() + 3);
                for (LivingEntity e : level().getEntitiesOfClass(LivingEntity.class, box, LivingEntity::isAlive)) {
                    e.hurt(level().damageSources().lightningBolt(), 5);
                    e.igniteForSeconds(8);
                }
            }
        }
        if (++life >= 3) discard();
    }
}
