/*
 * Turns nearby seismic disasters into a power level from 0 to 15, shown as redstone and comparator
 * output, red dust particles and an overlay readout. A scheduled tick started in onPlace
 * recomputes the reading every INTERVAL ticks, stores it in POWER only when it changes, and
 * schedules itself again. The signal, comparator and particle methods read the stored POWER, so
 * they can lag the world by up to one interval, while use computes a fresh reading on the server.
 */
package com.lorrovex.gaiaswrath.block;

import com.lorrovex.gaiaswrath.core.Disaster;
import com.lorrovex.gaiaswrath.core.DisasterManager;
import com.lorrovex.gaiaswrath.core.Phase;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Powers up with tremor strength, gives a readout on use, and exposes redstone. */
public class SeismographBlock extends Block {

    /** Also the redstone output signal (0..15). */
    public static final IntegerProperty POWER = BlockStateProperties.POWER;

    /**
     * A low box in pixel units, inset one pixel on each side and ten pixels tall.
     */
    private static final VoxelShape SHAPE = Block.box(1, 0, 1, 15, 10, 15);
    /**
     * Ticks between readings, about once a second at 20 game ticks per second.
     */
    private static final int INTERVAL = 20;

    public SeismographBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A new block reads zero until its first scheduled tick measures.
        registerDefaultState(stateDefinition.any().setValue(POWER, 0));
    }

    @Override
    public void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(POWER);
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }

    @Override
    public void onPlace(BlockState state, Level level, BlockPos pos, BlockState old, boolean moved) {
        if (!level.isClientSide()) {
            // Starts the self-rescheduling tick loop on the server only, since reading needs the
            // server's disaster data.
            level.scheduleTick(pos, this, INTERVAL);
        }
    }

    /** Tremor reading 0..15 for a location. */
    public static int reading(ServerLevel level, BlockPos pos) {
        // A level with no manager has no disasters, so the reading is zero.
        DisasterManager manager = DisasterManager.getIfPresent(level);
        if (manager == null) {
            return 0;
        }
        float best = 0;
        for (Disaster disaster : manager.disasters()) {
            // Only seismic types count, and finished disasters are skipped.
            boolean seismic = disaster.type().seismic() && disaster.phase() != Phase.DONE;
            if (!seismic) {
                continue;
            }
            // Threat is sampled at the block's horizontal centre, so height does not matter.
            float threat = disaster.threatAt(pos.getX() + 0.5, pos.getZ() + 0.5);
            if (disaster.phase() == Phase.WARNING) {
                // Warning tremors ramp from half to full strength, e.g. progress 0.4 gives 0.5 +
                // 0.2 = 0.7 of the threat.
                threat *= 0.5f + 0.5f * disaster.phaseProgress();
            }
            if (disaster.phase() == Phase.AFTERMATH) {
                // Aftermath tremors read at 30 percent.
                threat *= 0.3f;
            }
            best = Math.max(best, threat);
        }
        // The strongest disaster wins rather than a sum, e.g. 0.5 gives round(7.5) = 8, and
        // anything above 1 caps at 15.
        return Math.min(15, Math.round(best * 15));
    }

    @Override
    public void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        int power = reading(level, pos);
        // Writing only on change avoids neighbour updates every interval; UPDATE_ALL notifies
        // neighbours so redstone sees the new level.
        if (power != state.getValue(POWER)) {
            level.setBlock(pos, state.setValue(POWER, power), Block.UPDATE_ALL);
        }
        level.scheduleTick(pos, this, INTERVAL);
    }

    @Override
    public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        if (!level.isClientSide()) {
            int power = reading((ServerLevel) level, pos);
            // Bands: 0 is calm, 1 to 4 weak, 5 to 9 strong, 10 to 15 extreme.
            String key = power == 0 ? "calm" : power < 5 ? "weak" : power < 10 ? "strong" : "extreme";
            player.sendOverlayMessage(Component.translatable("gaiaswrath.seismograph.reading", power,
                    Component.translatable("gaiaswrath.seismograph." + key)));
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public boolean isSignalSource(BlockState state) {
        return true;
    }

    @Override
    public int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // The same POWER value is emitted toward every direction.
        return state.getValue(POWER);
    }

    @Override
    public boolean hasAnalogOutputSignal(BlockState state) {
        return true;
    }

    @Override
    public int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        return state.getValue(POWER);
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        int power = state.getValue(POWER);
        // Chance is 1 in (16 - power): power 15 uses nextInt(1), which is always 0, so it emits
        // every call, and power 1 emits one time in 15.
        if (power > 0 && random.nextInt(16 - power) == 0) {
            level.addParticle(new DustParticleOptions(0xFF331A, 0.6f),
                    pos.getX() + 0.5, pos.getY() + 0.7, pos.getZ() + 0.5, 0, 0, 0);
        }
    }
}
