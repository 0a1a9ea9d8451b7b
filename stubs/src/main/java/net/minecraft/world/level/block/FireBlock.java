// Stand-in for Minecraft's net.minecraft.world.level.block.FireBlock: fire that needs a floor or fuel, burns
// flammable neighbours now and then, and burns out as it ages.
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

public class FireBlock extends BaseFireBlock {
    public static final IntegerProperty AGE = BlockStateProperties.AGE_15;

    public FireBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AGE);
    }

    @Override
    protected boolean canSurvive(BlockState state, Level level, BlockPos pos) {
        if (level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP)) return true;
        for (Direction d : Direction.values())
            if (level.getBlockState(pos.relative(d)).isFlammable(level, pos.relative(d), d.getOpposite())) return true;
        return false;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState old, boolean moved) {
        level.scheduleTick(pos, this, 30 + level.getRandom().nextInt(10));
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        int age = state.getValue(AGE);
        boolean rained = level.isRaining() && level.canSeeSky(pos) && random.nextFloat() < 0.3f;
        // Fire goes out at age 15 and in rain at a flat 30% chance. The game keeps fire burning on
        // infiniburn blocks and makes the rain chance grow with age.
        if (!canSurvive(state, level, pos) || age >= 15 || rained) {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), UPDATE_ALL);
            return;
        }
        for (Direction d : Direction.values()) {
            BlockPos n = pos.relative(d);
            if (random.nextInt(8) == 0 && level.getBlockState(n).isFlammable(level, n, d.getOpposite()))
                level.setBlock(n, random.nextInt(3) == 0 ? defaultBlockState() : Blocks.AIR.defaultBlockState(), UPDATE_ALL);
        }
        level.setBlock(pos, state.setValue(AGE, Math.min(15, age + 1 + random.nextInt(3))), UPDATE_CLIENTS);
        level.scheduleTick(pos, this, 30 + random.nextInt(10));
    }
}
