// Stand-in for Minecraft's net.minecraft.world.level.block.SnowLayerBlock: 1-8 layers that need a solid floor.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class SnowLayerBlock extends Block {
    public static final IntegerProperty LAYERS = BlockStateProperties.LAYERS;

    public SnowLayerBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LAYERS);
    }

    @Override
    protected boolean canSurvive(BlockState state, Level level, BlockPos pos) {
        BlockState below = level.getBlockState(pos.below());
        // Uses the ice tag and skips the game's override tag, by which honey, soul sand and mud
        // hold snow.
        if (below.is(BlockTags.ICE)) return false;
        if (below.getBlock() instanceof SnowLayerBlock) return below.getValue(LAYERS) == 8;
        return below.isFaceSturdy(level, pos.below(), Direction.UP);
    }
}
