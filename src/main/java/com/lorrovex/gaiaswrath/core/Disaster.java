package com.lorrovex.gaiaswrath.core;

import com.lorrovex.gaiaswrath.Config;
import com.lorrovex.gaiaswrath.network.DisasterSnapshot;
import com.lorrovex.gaiaswrath.registry.ModDamageTypes;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Base class for all disasters. A disaster moves through four phases:
 * <pre>
 *   WARNING  → optional window (animals flee) before the event lands
 *   ACTIVE   → full effect every server tick
 *   AFTERMATH→ lingering effects until the subclass allows it to finish
 *   DONE     → removed from the world
 * </pre>
 *
 * <h3>Writing a new disaster</h3>
 * Extend this class, implement {@link #tickActive}, {@link #setup} and {@link #radius}, and override
 * the lifecycle hooks you need. Everything funnels through this base so balance config applies uniformly:
 * <ul>
 *   <li>Scale effects by {@link #scale()} (tier ordinal + 0..1 intensity, clamped to 0..7 in tables).
 *       Derive ranges with {@link #table}/{@link #tableInt} so they scale continuously.</li>
 *   <li>ALWAYS gate world edits on {@link #budget(float)} — it folds in the global destruction
 *       toggle and scale and the mutator's capacity.</li>
 *   <li>ALWAYS route block edits through {@link #blocks()}.</li>
 *   <li>Use {@link #hurt}/{@link #push} so the global toggles and creative/spectator exemptions apply.</li>
 *   <li>{@link #setup} initialises durations and derived fields.</li>
 * </ul>
 *
 * <h3>Follow-ups</h3>
 * {@link #chain} spawns a follow-up through the manager; {@link #cascade} spawns a linked disaster
 * directly. {@code cascade} honours the {@code CHAIN_REACTIONS} toggle and the per-type enable config.
 */
public abstract class Disaster {

    DisasterType type;

    protected DisasterManager manager;
    protected ServerLevel level;

    protected int id;
    protected Tier tier = Tier.MINOR;
    protected float intensity;
    protected double x;
    protected double y;
    protected double z;
    /** Horizontal movement per tick for disasters that travel. */
    protected double vx;
    protected double vz;

    protected Phase phase = Phase.WARNING;
    protected int phaseTicks;
    protected int age;

    protected int warningTicks;
    protected int activeTicks;
    protected int aftermathTicks;

    /** Set when this disaster was spawned by another; -1 otherwise. */
    protected int parentId = -1;

    private boolean killed;

    protected final RandomSource random = RandomSource.create();

    // --- lifecycle ----------------------------------------------------------

    final void begin(DisasterManager manager, int id, Vec3 pos, Tier tier, float intensity, boolean warning) {
        attach(manager);
        this.id = id;
        this.x = pos.x;
        this.y = pos.y;
        this.z = pos.z;
        this.tier = tier;
        this.intensity = Mth.clamp(intensity, 0f, 1f);
        setup(true);
        // setup() sets warningTicks; scale it by config here, or skip the window entirely when warning=false.
        this.warningTicks = warning ? Math.round(warningTicks * Config.WARNING_TIME_SCALE.get().floatValue()) : 0;
    }

    final void attach(DisasterManager manager) {
        this.manager = manager;
        this.level = manager.level();
    }

    /** Compute durations and derived fields here; {@code fresh} is true on first spawn, false after load. */
    protected abstract void setup(boolean fresh);

    final void tick() {
        age++;
        switch (phase) {
            case WARNING -> {
                if (phaseTicks >= warningTicks) {
                    enter(Phase.ACTIVE);
                    onActiveStart();
                    announce();
                } else {
                    if (Config.ANIMALS_FLEE.get() && age % 40 == 1) {
                        scareAnimals();
                    }
                    tickWarning();
                }
            }
            case ACTIVE -> {
                if (phaseTicks >= activeTicks) {
                    enter(Phase.AFTERMATH);
                    onAftermathStart();
                } else {
                    tickActive();
                }
            }
            case AFTERMATH -> {
                // Subclasses can hold the aftermath open until canFinish(), but not forever:
                // 6000 ticks past the planned aftermath it ends regardless.
                boolean overdue = phaseTicks > aftermathTicks + 6000;
                if (phaseTicks >= aftermathTicks && (canFinish() || overdue)) {
                    enter(Phase.DONE);
                    onEnd();
                } else {
                    tickAftermath();
                }
            }
            default -> {
            }
        }
        phaseTicks++;
    }

    private void enter(Phase next) {
        phase = next;
        phaseTicks = 0;
    }

    /** Optional effects while the disaster is gathering strength. */
    protected void tickWarning() {
    }

    protected void onActiveStart() {
    }

    /** Every-tick effect for the active phase. Scale all magnitudes by {@link #scale()}/{@link #table}. */
    protected abstract void tickActive();

    protected void onAftermathStart() {
    }

    /** Optional lingering hazards during aftermath. */
    protected void tickAftermath() {
    }

    /** Whether a lingering aftermath may end now. */
    protected boolean canFinish() {
        return true;
    }

    protected void onEnd() {
    }

    /** Externally end this disaster early, moving it to its aftermath. */
    public void stop() {
        if (phase == Phase.WARNING || phase == Phase.ACTIVE) {
            enter(Phase.AFTERMATH);
            onAftermathStart();
        }
    }

    /** Remove instantly with no aftermath; no further follow-ups are spawned. */
    public void kill() {
        killed = true;
        if (phase != Phase.DONE) {
            enter(Phase.DONE);
            onEnd();
        }
    }

    // --- identity & state ---------------------------------------------------

    public DisasterType type() {
        return type;
    }

    public ServerLevel level() {
        return level;
    }

    public RandomSource random() {
        return random;
    }

    public DisasterManager manager() {
        return manager;
    }

    /** Id of the disaster that spawned this one, or -1. */
    public int parentId() {
        return parentId;
    }

    /** Link this disaster under a parent. */
    public void setParent(int parentId) {
        this.parentId = parentId;
    }

    public int id() {
        return id;
    }

    public Tier tier() {
        return tier;
    }

    public float intensity() {
        return intensity;
    }

    public Phase phase() {
        return phase;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public BlockPos blockPos() {
        return BlockPos.containing(x, y, z);
    }

    public boolean isDone() {
        return phase == Phase.DONE;
    }

    /** Continuous power: tier ordinal + intensity (0-1). Scale hazards and look up {@link #table} values with it. */
    public float scale() {
        return tier.ordinal() + intensity;
    }

    /**
     * Linear lookup into a 6-point table indexed by tier, interpolated by fractional scale - drive every
     * balance number (range, damage, count) through this so strength changes are continuous. Above
     * scale 5 the value extrapolates from the last table step: one step per unit up to scale 6, then
     * three steps per unit up to the hard ceiling at scale 7.
     */
    protected float table(float... values) {
        float s = Mth.clamp(scale(), 0f, 7f);
        if (s > 5f) {
            float slope = values[5] - values[4]; // one table-step in strength
            float v;
            if (s <= 6f) {
                v = values[5] + slope * (s - 5f); // one step per unit of scale
            } else {
                v = values[5] + slope + slope * 3f * (s - 6f); // three steps per unit beyond scale 6
            }
            // With a positive last value, never fall below half of it (a descending table).
            if (values[5] > 0f && v < values[5] * 0.5f) v = values[5] * 0.5f;
            return v;
        }
        int i = Math.min(4, (int) s);
        return Mth.lerp(s - i, values[i], values[i + 1]);
    }

    /** {@link #table} rounded to an int count. */
    protected int tableInt(float... values) {
        return Math.round(table(values));
    }

    /** Primary effect radius in blocks. */
    public abstract float radius();

    /** How far to track/sync this disaster. */
    public float syncRange() {
        return radius() * 2 + 160f;
    }

    /** Progress through the current phase, 0..1. */
    public float phaseProgress() {
        int total = switch (phase) {
            case WARNING -> warningTicks;
            case ACTIVE -> activeTicks;
            case AFTERMATH -> aftermathTicks;
            case DONE -> 1;
        };
        return total <= 0 ? 1f : Mth.clamp(phaseTicks / (float) total, 0f, 1f);
    }

    public int ticksUntilActive() {
        return phase == Phase.WARNING ? Math.max(0, warningTicks - phaseTicks) : 0;
    }

    // --- pure state queries (no side effects) -------------------------------

    /**
     * Perceived danger of this disaster from a position: full inside the radius, fading out over
     * radius + 96 blocks beyond it, weighted by tier. Not affected by the destruction scale.
     */
    public float threatAt(double px, double pz) {
        double d = Math.sqrt(WorldUtil.horizontalDistSq(px, pz, x, z));
        float r = radius();
        float proximity = d <= r ? 1f : (float) Math.max(0, 1 - (d - r) / (r + 96f));
        return proximity * (0.35f + 0.13f * tier.level());
    }

    /** Short localized magnitude word. Override to add live detail. */
    public Component magnitudeLabel() {
        return tier.displayName();
    }

    /** Extra info lines; none by default. */
    public void appendInfo(List<Component> lines) {
    }

    /** Three type-specific render params synced to clients (see {@link DisasterSnapshot}). */
    protected float[] clientParams() {
        return new float[]{0, 0, 0};
    }

    public DisasterSnapshot snapshot() {
        float[] p = clientParams();
        return new DisasterSnapshot(id, type.id(), tier.level(), phase.ordinal(), intensity,
                x, y, z, radius(), phaseProgress(), (float) vx, (float) vz, p[0], p[1], p[2]);
    }

    // --- persistence --------------------------------------------------------

    public final CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.putString("Type", type.id());
        t.putInt("Id", id);
        t.putInt("Tier", tier.level());
        t.putFloat("Intensity", intensity);
        t.putDouble("X", x);
        t.putDouble("Y", y);
        t.putDouble("Z", z);
        t.putDouble("VX", vx);
        t.putDouble("VZ", vz);
        t.putInt("Phase", phase.ordinal());
        t.putInt("PhaseTicks", phaseTicks);
        t.putInt("Age", age);
        t.putInt("Warning", warningTicks);
        t.putInt("Active", activeTicks);
        t.putInt("Aftermath", aftermathTicks);
        t.putInt("Parent", parentId);
        CompoundTag extra = new CompoundTag();
        saveExtra(extra);
        t.put("Extra", extra);
        return t;
    }

    final void load(DisasterManager manager, CompoundTag t) {
        attach(manager);
        this.id = t.getIntOr("Id", 0);
        this.tier = Tier.of(t.getIntOr("Tier", 0));
        this.intensity = t.getFloatOr("Intensity", 0f);
        this.x = t.getDoubleOr("X", 0);
        this.y = t.getDoubleOr("Y", 0);
        this.z = t.getDoubleOr("Z", 0);
        this.vx = t.getDoubleOr("VX", 0);
        this.vz = t.getDoubleOr("VZ", 0);
        this.phase = Phase.byId(t.getIntOr("Phase", 0));
        this.phaseTicks = t.getIntOr("PhaseTicks", 0);
        this.age = t.getIntOr("Age", 0);
        this.warningTicks = t.getIntOr("Warning", 0);
        this.activeTicks = t.getIntOr("Active", 0);
        this.aftermathTicks = t.getIntOr("Aftermath", 0);
        this.parentId = t.getIntOr("Parent", 0);
        loadExtra(t.getCompoundOrEmpty("Extra"));
        setup(false);
    }

    protected void saveExtra(CompoundTag tag) {
    }

    protected void loadExtra(CompoundTag tag) {
    }

    // --- helpers for subclasses ---------------------------------------------

    public BlockMutator blocks() {
        return manager.mutator();
    }

    /** Global destruction scale (0 when block damage is off). */
    public float destruction() {
        if (!Config.BLOCK_DAMAGE.get()) {
            return 0f;
        }
        return Config.DESTRUCTION_SCALE.get().floatValue();
    }

    /**
     * Integer destruction budget for one active tick. Fractional results round probabilistically so a
     * budget of 0.5 applies on roughly half the ticks. Returns 0 when block damage is off or the
     * mutator queue is full, so {@code if (budget(n) <= 0) return;} works as a safety gate.
     */
    public int budget(float base) {
        float v = base * destruction();
        int n = (int) v;
        if (random.nextFloat() < (v - n)) {
            n++;
        }
        return blocks().hasCapacity() ? n : 0;
    }

    /** True with probability {@code p}; a non-positive {@code p} never fires. */
    protected boolean chance(float p) {
        return random.nextFloat() < p;
    }

    protected boolean loaded(int bx, int bz) {
        return WorldUtil.loaded(level, bx, bz);
    }

    protected boolean playerWithin(double range) {
        double r2 = range * range;
        for (ServerPlayer p : level.players()) {
            if (WorldUtil.horizontalDistSq(p.getX(), p.getZ(), x, z) < r2) {
                return true;
            }
        }
        return false;
    }

    /** Horizontal-radius entity query at the disaster's column (vertical extent from {@code height}). */
    protected <T extends Entity> List<T> entitiesInRadius(Class<T> cls, double radius, double height,
                                                          Predicate<? super T> filter) {
        AABB box = new AABB(x - radius, y - height, z - radius, x + radius, y + height, z + radius);
        double r2 = radius * radius;
        return level.getEntitiesOfClass(cls, box,
                e -> filter.test(e) && WorldUtil.horizontalDistSq(e.getX(), e.getZ(), x, z) <= r2);
    }

    /** Whether a hazard should be allowed to affect this entity at all. */
    public static boolean affectable(Entity e) {
        if (!e.isAlive()) {
            return false;
        }
        if (e instanceof Player p) {
            return !p.isCreative() && !p.isSpectator();
        }
        return true;
    }

    /** Damage an entity from a disaster, honouring the global entity-damage toggle and protections. */
    public void hurt(Entity e, ResourceKey<DamageType> type, float amount) {
        if (!Config.ENTITY_DAMAGE.get() || !affectable(e)) {
            return;
        }
        float scaled = amount * Config.DAMAGE_SCALE.get().floatValue();
        if (scaled > 0) {
            e.hurt(ModDamageTypes.source(level, type), scaled);
        }
    }

    /** Add velocity to an entity (causes knockback); ignored when entity damage is off. */
    public void push(Entity e, double dx, double dy, double dz) {
        if (!Config.ENTITY_DAMAGE.get() || !affectable(e)) {
            return;
        }
        e.setDeltaMovement(e.getDeltaMovement().add(dx, dy, dz));
        e.needsSync = true;
        if (e instanceof ServerPlayer) {
            e.needsSync = true;
        }
        if (dy > 0.2) {
            e.resetFallDistance(); // an upward launch starts a fresh fall
        }
    }

    protected void sound(SoundEvent sound, double sx, double sy, double sz, float volume, float pitch) {
        level.playSound(null, sx, sy, sz, sound, SoundSource.WEATHER, volume, pitch);
    }

    /** Server-side particle burst sent to nearby players. */
    protected <T extends ParticleOptions> void particles(T type, double px, double py, double pz,
                                                         int count, double spread, double speed) {
        level.sendParticles(type, px, py, pz, count, spread, spread * 0.5, spread, speed);
    }

    /** Spawn a follow-up disaster through the manager; null once this disaster was killed. */
    @Nullable
    protected Disaster chain(DisasterType next, Vec3 pos, Tier nextTier, float probability, boolean warning) {
        return killed ? null : manager.spawnChained(this, next, pos, nextTier, probability, warning);
    }

    /**
     * Spawn a linked disaster with a random intensity, parented to this one. Gated by
     * {@code CHAIN_REACTIONS} and the per-type enable toggle; null when nothing is spawned.
     */
    @Nullable
    protected Disaster cascade(DisasterType next, Vec3 pos, Tier nextTier, boolean warning) {
        if (!killed && Config.CHAIN_REACTIONS.get() && Config.isDisasterEnabled(next.id())) {
            Disaster d = manager.spawn(next, pos, nextTier, random.nextFloat(), warning);
            d.parentId = this.id;
            return d;
        }
        return null;
    }

    // --- announcements & animal behaviour -----------------------------------

    private void scareAnimals() {
        float r = Math.min(radius() * 1.5f + 16f, 96f);
        List<Animal> animals = entitiesInRadius(Animal.class, r, 24f, a -> true);
        int n = 0;
        for (Animal a : animals) {
            if (n++ > 24) {
                break;
            }
            fleeFrom(a);
        }
    }

    private void fleeFrom(PathfinderMob mob) {
        Vec3 away = mob.position().subtract(x, mob.getY(), z);
        if (away.lengthSqr() < 1.0e-4) {
            away = new Vec3(1, 0, 0);
        }
        Vec3 target = mob.position().add(away.normalize().scale(16));
        mob.getNavigation().moveTo(target.x, target.y, target.z, 1.6);
        if (random.nextInt(4) == 0) {
            mob.playAmbientSound();
        }
    }

    private void announce() {
        if (!Config.CHAT_ANNOUNCEMENTS.get() || !tier.atLeast(Tier.SEVERE) || type.internal()) {
            return;
        }
        Component msg = Component.translatable("gaiaswrath.announce",
                        type.displayName(), magnitudeLabel(), (int) x, (int) z)
                .withStyle(tier.color());
        for (ServerPlayer p : level.players()) {
            p.sendSystemMessage(msg);
        }
    }

    // --- common environmental helpers ---------------------------------------

    /** Start rain (and thunder if asked) for at least 600 ticks in levels with skylight. */
    protected void ensureStorm(boolean thunder, int ticks) {
        if (level.dimensionType().hasSkyLight() && (!level.isRaining() || thunder && !level.isThundering())) {
            level.getServer().setWeatherParameters(0, Math.max(ticks, 600), true, thunder);
        }
    }

    /** True if the entity's eye position can see the sky. */
    protected boolean exposed(LivingEntity e) {
        return level.canSeeSky(BlockPos.containing(e.getX(), e.getEyeY(), e.getZ()));
    }
}
