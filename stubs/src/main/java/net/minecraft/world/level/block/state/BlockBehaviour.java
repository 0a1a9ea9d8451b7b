// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockBehaviour: the overridable behaviour of a
// block and the properties it is built with.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    private static final VoxelShape FULL = new VoxelShape(new AABB(0, 0, 0, 1, 1, 1));
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    /** Host: the properties this block was built with. */
    public Properties properties() {
        return properties;
    }

    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return FULL;
    }

    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState old, boolean moved) {
    }

    /** Host: a neighbouring block changed (placed with block updates). */
    protected void neighborChanged(BlockState state, Level level, BlockPos pos) {
    }

    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    /**
     * Always false here; the game returns the flag set by Properties.randomTicks, which this
     * stub's Properties lack.
     */
    protected boolean isRandomlyTicking(BlockState state) {
        return false;
    }

    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    protected boolean isSignalSource(BlockState state) {
        return false;
    }

    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return 0;
    }

    protected boolean hasAnalogOutputSignal(BlockState state) {
        return false;
    }

    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        return 0;
    }

    protected boolean canSurvive(BlockState state, Level level, BlockPos pos) {
        return true;
    }

    /**
     * Takes no placement context, so unlike the game it never refuses replacement when the item
     * being placed is this block's own.
     */
    protected boolean canBeReplaced(BlockState state) {
        return properties.replaceable;
    }

    protected FluidState getFluidState(BlockState state) {
        return FluidState.EMPTY;
    }

    public static class Properties {
        ResourceKey<Block> id;
        float hardness;
        float resistance;
        boolean air;
        boolean solid = true;
        boolean fullCube = true;
        boolean replaceable;
        boolean flammable;
        MapColor mapColor = MapColor.NONE;

        public static Properties of() {
            return new Properties();
        }

        public Properties setId(ResourceKey<Block> id) {
            this.id = id;
            return this;
        }

        public ResourceKey<Block> id() {
            return id;
        }

        public float explosionResistance() {
            return resistance;
        }

        public Properties strength(float hardness, float resistance) {
            this.hardness = hardness;
            this.resistance = resistance;
            return this;
        }

        public Properties strength(float both) {
            return strength(both, both);
        }

        public Properties mapColor(MapColor color) {
            this.mapColor = color;
            return this;
        }

        public Properties noOcclusion() {
            fullCube = false;
            return this;
        }

        public Properties noCollision() {
            solid = false;
            fullCube = false;
            return this;
        }

        public Properties replaceable() {
            replaceable = true;
            return this;
        }

        public Properties ignitedByLava() {
            flammable = true;
            return this;
        }

        /**
         * The game's air() only marks the block as air; this stub also makes it replaceable and
         * without collision.
         */
        public Properties air() {
            air = true;
            replaceable = true;
            return noCollision();
        }
    }
}
