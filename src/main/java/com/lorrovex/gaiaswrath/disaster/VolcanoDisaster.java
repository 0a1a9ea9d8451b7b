package com.lorrovex.gaiaswrath.disaster;

import com.lorrovex.gaiaswrath.core.Disaster;
import com.lorrovex.gaiaswrath.core.WorldUtil;
import com.lorrovex.gaiaswrath.entity.MeteorEntity;
import com.lorrovex.gaiaswrath.network.FxPayload;
import com.lorrovex.gaiaswrath.registry.ModBlocks;
import com.lorrovex.gaiaswrath.registry.ModDamageTypes;
import com.lorrovex.gaiaswrath.registry.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Volcano — a vent that rumbles, then erupts.
 *
 * <p>The warning is seismic: foreshocks and rumbling. The eruption opens with a
 * blast, lava welling over the vent and a pyroclastic flow racing out from it,
 * which burns and scorches instead of breaking. While active, further blasts
 * throw the column up, volcanic bombs rain around the vent, and ash settles in
 * layers over the ash-fall radius, deepest near the vent.
 */
public class VolcanoDisaster extends Disaster {

    private float columnHeight, ashRadius;
    private Shockwave shock;

    private final BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

    @Override
    protected void setup(boolean fresh) {
        columnHeight = table(20F, 40F, 70F, 110F, 160F, 240F);
        ashRadius = table(60F, 100F, 150F, 220F, 320F, 480F);
        if (fresh) {
            // Cascades pass on their parent's height: the vent sits on the surface.
            int bx = Mth.floor(x), bz = Mth.floor(z);
            if (loaded(bx, bz)) y = WorldUtil.surface(level, bx, bz);
            warningTicks = tableInt(400, 600, 800, 1000, 1200, 1400);
            activeTicks = tableInt(600, 1000, 1600, 2400, 3200, 4400);
            aftermathTicks = tableInt(400, 600, 900, 1200, 1600, 2400);
        }
    }

    @Override
    public float radius() {
        return table(10F, 22F, 40F, 65F, 100F, 150F);
    }

    @Override
    public float syncRange() {
        return ashRadius + 450F;
    }

    /** Eruption strength for blasts and the client's plume, 0..1. */
    private float activity() {
        float p = phaseProgress();
        return switch (phase) {
            case WARNING -> 0.05F + 0.1F * p;
            case ACTIVE -> 0.6F + 0.4F * Mth.sin(p * Mth.PI);
            case AFTERMATH -> 0.3F * (1F - p);
            case DONE -> 0F;
        };
    }

    // ---------------------------------------------------------------- ticks

    @Override
    protected void tickWarning() {
        float p = phaseProgress();
        if (random.nextFloat() < 0.01f + 0.03f * p) {
            // Foreshocks: the magma is on its way up.
            float strength = (0.06f + 0.15f * p) * (0.4f + scale() * 0.15f);
            manager.fx(new FxPayload(2, x, y, z, strength, radius() * 2f), radius() * 3f);
            sound(ModSounds.RUMBLE.get(), x, y, z, 2f + radius() / 20f, 0.4f + random.nextFloat() * 0.2f);
        }
        if (age % 20 == 0) {
            particles(ParticleTypes.CAMPFIRE_COSY_SMOKE, x, y + 1, z, 2, 1.0, 0.02);
        }
    }

    @Override
    protected void onActiveStart() {
        blast();
        float flowMax = radius();
        float flowSpeed = 0.5F + scale() * 0.12F;
        manager.fx(new FxPayload(6, x, y, z, flowSpeed, flowMax), syncRange());
        shock = new Shockwave(x, y, z, flowMax, flowSpeed);
        shock.pyroclastic = true;
        shock.knockback = table(0.3F, 0.4F, 0.6F, 0.8F, 1.0F, 1.3F);
        shock.damage = table(3F, 5F, 8F, 12F, 18F, 28F);
        shock.fireRadius = radius();
        // The vent: a ring of magma around a lava throat, and lava welling over it.
        int bx = Mth.floor(x), bz = Mth.floor(z);
        if (loaded(bx, bz)) {
            blocks().setNotify(new BlockPos(bx, WorldUtil.surface(level, bx, bz), bz), Blocks.LAVA.defaultBlockState());
        }
        int ventR = Math.max(1, Math.round(radius() * 0.12F));
        for (int dx = -ventR - 1; dx <= ventR + 1; dx++)
            for (int dz = -ventR - 1; dz <= ventR + 1; dz++) {
                int d2 = dx * dx + dz * dz;
                if (d2 > (ventR + 1) * (ventR + 1) || !loaded(bx + dx, bz + dz)) continue;
                cursor.set(bx + dx, WorldUtil.surface(level, bx + dx, bz + dz) - 1, bz + dz);
                blocks().set(cursor, d2 <= ventR * ventR ? Blocks.LAVA.defaultBlockState()
                        : Blocks.MAGMA_BLOCK.defaultBlockState());
            }
    }

    /** One eruption blast: flash, boom and ash burst on the clients, embers at the vent. */
    private void blast() {
        float strength = Math.min(1.2F, 0.3F + scale() * 0.12F) * (0.5F + activity() * 0.5F);
        manager.fx(new FxPayload(3, x, y, z, strength, columnHeight), syncRange());
        particles(ParticleTypes.LARGE_SMOKE, x, y + 2, z, 10 + tier.level() * 4, 2.0, 0.1);
    }

    @Override
    protected void tickActive() {
        if (shock != null) shock.tick(this, ModDamageTypes.PYROCLASTIC);
        float act = activity();
        if (age % Math.max(40, 200 - tier.level() * 20) == 0) blast();
        if (random.nextFloat() < table(0.05F, 0.1F, 0.2F, 0.3F, 0.45F, 0.6F) * act) bomb();
        if (age % 4 == 0) particles(ParticleTypes.LAVA, x, y + 1, z, 2 + tier.level(), 1.0, 0.2);

        int samples = budget(table(1F, 3F, 6F, 10F, 16F, 24F) * act);
        for (int i = 0; i < samples; i++) {
            double a = random.nextDouble() * Math.PI * 2;
            double d = Math.sqrt(random.nextDouble()) * ashRadius;
            int bx = Mth.floor(x + Math.cos(a) * d);
            int bz = Mth.floor(z + Math.sin(a) * d);
            if (loaded(bx, bz)) ashFall(bx, bz, (float) (1 - d / ashRadius));
        }
        float r = radius() * 0.8F;
        if (random.nextFloat() < 0.1F * act) {
            int bx = Mth.floor(x + (random.nextDouble() * 2 - 1) * r);
            int bz = Mth.floor(z + (random.nextDouble() * 2 - 1) * r);
            if (loaded(bx, bz)) blocks().ignite(new BlockPos(bx, WorldUtil.surface(level, bx, bz), bz));
        }
    }

    @Override
    protected void tickAftermath() {
        if (age % 10 == 0) {
            particles(ParticleTypes.CAMPFIRE_COSY_SMOKE, x, y + 1, z, 1 + tier.level() / 2, 1.5, 0.02);
        }
    }

    /** A volcanic bomb lobbed out of the vent. */
    private void bomb() {
        double a = random.nextDouble() * Math.PI * 2;
        double sp = 0.2 + random.nextDouble() * (0.3 + scale() * 0.12);
        MeteorEntity.spawn(level, new Vec3(x, y + 3, z),
                new Vec3(Math.cos(a) * sp, 0.9 + random.nextDouble() * 0.6, Math.sin(a) * sp),
                MeteorEntity.KIND_BOMB, 0.5F + random.nextFloat() * (0.3F + scale() * 0.1F));
    }

    /** Settles one layer of ash, stacking up to a cap that is higher near the vent. */
    private void ashFall(int bx, int bz, float nearness) {
        int maxLayers = Math.max(1, Math.round(table(1, 2, 3, 4, 6, 8) * nearness));
        int top = WorldUtil.top(level, bx, bz);
        cursor.set(bx, top - 1, bz);
        BlockState below = level.getBlockState(cursor);
        BlockState ash = ModBlocks.VOLCANIC_ASH.get().defaultBlockState();
        if (below.is(ModBlocks.VOLCANIC_ASH.get())) {
            int l = below.getValue(SnowLayerBlock.LAYERS);
            if (l < maxLayers) blocks().set(cursor, below.setValue(SnowLayerBlock.LAYERS, l + 1));
        } else {
            cursor.set(bx, top, bz);
            BlockState at = level.getBlockState(cursor);
            if ((at.isAir() || at.is(Blocks.SHORT_GRASS)) && ash.canSurvive(level, cursor)) blocks().set(cursor, ash);
        }
    }

    // ----------------------------------------------------------- rest / info

    /** Volcanic Explosivity Index for the scale, the same curve the client's HUD uses. */
    private static float vei(float s) {
        float[] table = {1, 2, 3.5F, 5, 6.5F, 8};
        if (s > 6) {
            return 9 + 3 * (s - 6);
        }
        if (s > 5) {
            return 8 + (s - 5);
        }
        s = Mth.clamp(s, 0, 5);
        int i = Math.min(4, (int) s);
        return Mth.lerp(s - i, table[i], table[i + 1]);
    }

    @Override
    public Component magnitudeLabel() {
        return Component.translatable("gaiaswrath.magnitude.vei", Math.round(vei(scale()))).withStyle(tier.color());
    }

    @Override
    protected float[] clientParams() {
        return new float[]{columnHeight, ashRadius, activity()};
    }

    @Override
    protected void saveExtra(CompoundTag tag) {
        if (shock != null) {
            CompoundTag s = new CompoundTag();
            shock.save(s);
            tag.put("Shock", s);
        }
    }

    @Override
    protected void loadExtra(CompoundTag tag) {
        if (tag.contains("Shock")) {
            shock = new Shockwave();
            shock.load(tag.getCompoundOrEmpty("Shock"));
        }
    }
}
