// Stand-in for Minecraft's net.minecraft.client.renderer.block.MovingBlockRenderState: a block drawn away from the grid.
package net.minecraft.client.renderer.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class MovingBlockRenderState {
    public BlockPos randomSeedPos = BlockPos.ZERO, blockPos = BlockPos.ZERO;
    public BlockState blockState;
    // Biome and lighting are only carried along: the stand-in has no block renderer.
    public Object biome, cardinalLighting, lightEngine;
}
