// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity: health, damage, death, physics, effects, gear.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity extends Entity {
    private float health;
    private int invulnerableTime;
    private float lastHurt;
    private int ticksFrozen;
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        health = getMaxHealth();
    }

    @Override
    public void tick() {
        super.tick();
        if (!isAlive()) return;
        if (invulnerableTime > 0) invulnerableTime--;
        if (isOnFire() && !getType().fireImmune() && tickCount % 20 == 0) {
            hurt(level().damageSources().inFire(), 1);
        }
        if (ticksFrozen > 0) {
            if (tickCount % 40 == 0 && isFullyFrozen() && canFreeze()) hurt(level().damageSources().freeze(), 1);
            ticksFrozen = Math.max(0, ticksFrozen - 2);
        }
        for (Iterator<MobEffectInstance> it = effects.values().iterator(); it.hasNext(); ) {
            if (!it.next().tick()) it.remove();
        }
        // Uses the generic source, unlike Minecraft, which deals this damage as out-of-world
        // damage.
        if (getY() < level().getMinY() - 64) hurt(level().damageSources().generic(), 4);
        if (isAlive()) travel();
    }

    /** Applies the velocity, then gravity and drag (weaker in water, where falls also end). */
    protected void travel() {
        boolean water = isInWater();
        if (water) resetFallDistance();
        move(getDeltaMovement());
        Vec3 v = getDeltaMovement();
        double drag = water ? 0.8 : onGround() ? 0.546 : 0.91;
        setDeltaMovement(v.x * drag, (v.y - (water ? 0.02 : 0.08)) * (water ? 0.8 : 0.98), v.z * drag);
    }

    @Override
    protected void onLanded(double distance) {
        int damage = Mth.ceil((float) distance - 3);
        if (damage > 0) hurt(level().damageSources().fall(), damage);
    }

    /** Damage with a 10-tick window in which only a bigger hit adds its surplus. */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Armor, resistance and knockback are not applied, unlike Minecraft, which reduces and
        // reacts to damage before taking health.
        if (!isAlive() || amount <= 0) return false;
        float dealt = amount;
        if (invulnerableTime > 0) {
            if (amount <= lastHurt) return false;
            dealt = amount - lastHurt;
        } else {
            invulnerableTime = 10;
        }
        lastHurt = amount;
        setHealth(health - dealt);
        if (health <= 0) die(source);
        return true;
    }

    /** Mobs are removed; players override this. */
    protected void die(DamageSource source) {
        // Removed at once, unlike Minecraft, which drops loot and keeps the body for a short death
        // animation first.
        discard();
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Mth.clamp(health, 0, getMaxHealth());
    }

    /**
     * Fixed at 20, unlike Minecraft, which reads the max-health attribute.
     */
    public float getMaxHealth() {
        return 20;
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && health > 0;
    }

    public int getTicksFrozen() {
        return ticksFrozen;
    }

    public void setTicksFrozen(int ticks) {
        ticksFrozen = ticks;
    }

    public int getTicksRequiredToFreeze() {
        return 140;
    }

    public boolean isFullyFrozen() {
        return ticksFrozen >= getTicksRequiredToFreeze();
    }

    public boolean canFreeze() {
        return true;
    }

    /** Adds the effect, or upgrades the current one if the new one is stronger or as strong and longer. */
    public boolean addEffect(MobEffectInstance effect) {
        MobEffectInstance old = effects.get(effect.getEffect().value());
        if (old != null && (old.getAmplifier() > effect.getAmplifier()
                || old.getAmplifier() == effect.getAmplifier() && old.getDuration() >= effect.getDuration())) {
            return false;
        }
        effects.put(effect.getEffect().value(), effect);
        return true;
    }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return effects.get(effect.value());
    }

    protected void removeAllEffects() {
        effects.clear();
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(slotOf(hand));
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(slotOf(hand), stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    private static EquipmentSlot slotOf(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
    }
}
