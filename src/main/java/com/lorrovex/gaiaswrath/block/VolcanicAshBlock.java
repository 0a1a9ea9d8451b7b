package com.lorrovex.gaiaswrath.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** Volcanic ash: layered like snow, but it never melts away. */
public class VolcanicAshBlock extends SnowLayerBlock {

    public VolcanicAshBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /* Random ticks are disabled so the layers never melt. */
    @Override
    public boolean isRandomlyTicking(BlockState state) {
        return false;
    }

    @Override
    public void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}
}
