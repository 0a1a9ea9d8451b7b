// Stand-in for Minecraft's net.minecraft.world.level.block.LiquidBlock: water and lava. Level 0 is a source,
// 1-7 flowing, 8+ falling. Placed or disturbed with block updates, a liquid flows down, then sideways, and
// flowing liquid that lost its feed dries up.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

public class LiquidBlock extends Block {
    public static final IntegerProperty LEVEL = BlockStateProperties.LEVEL;
    private static final Direction[] SIDES = {Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST};
    private final Fluid source;
    private final Fluid flowing;
    private final int step;
    private final int delay;

    /**
     * Unlike the game, where LiquidBlock holds one flowing fluid whose own ticks do the spreading,
     * this stub is given both fluids and spreads the liquid itself in tick.
     */
    public LiquidBlock(Fluid source, Fluid flowing, int step, int delay, Properties properties) {
        super(properties);
        this.source = source;
        this.flowing = flowing;
        this.step = step;
        this.delay = delay;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LEVEL);
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        int level = state.getValue(LEVEL);
        return level == 0 ? new FluidState(source, 8, false) : new FluidState(flowing, level >= 8 ? 8 : 8 - level, level >= 8);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState old, boolean moved) {
        level.scheduleTick(pos, this, delay);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos) {
        level.scheduleTick(pos, this, delay);
    }

    private static int distance(BlockState s) {
        int l = s.getValue(LEVEL);
        return l >= 8 ? 0 : l;
    }

    private static boolean canFlowInto(BlockState s) {
        return s.isAir() || s.canBeReplaced() && s.getFluidState().isEmpty();
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        int here = distance(state);
        if (state.getValue(LEVEL) != 0) {
            boolean fed = level.getBlockState(pos.above()).is(this);
            for (Direction d : SIDES) {
                BlockState n = level.getBlockState(pos.relative(d));
                fed |= n.is(this) && distance(n) < here;
            }
            if (!fed) {
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), UPDATE_ALL);
                return;
            }
        }
        if (canFlowInto(level.getBlockState(pos.below()))) {
            level.setBlock(pos.below(), defaultBlockState().setValue(LEVEL, 8), UPDATE_ALL);
            return;
        }
        int next = here + step;
        if (next > 7) return;
        // Spreads to every open side, while the game steers flow toward the nearest drop, makes
        // new water sources and turns lava touching water into stone.
        for (Direction d : SIDES)
            if (canFlowInto(level.getBlockState(pos.relative(d))))
                level.setBlock(pos.relative(d), defaultBlockState().setValue(LEVEL, next), UPDATE_ALL);
    }
}
