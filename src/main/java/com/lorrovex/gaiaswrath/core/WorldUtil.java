package com.lorrovex.gaiaswrath.core;

import com.lorrovex.gaiaswrath.registry.ModTags;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CactusBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.SugarCaneBlock;
import net.minecraft.world.level.block.VegetationBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Small queries the disaster behaviours lean on.
 */
public final class WorldUtil {

    private WorldUtil() {
    }

    public static boolean loaded(ServerLevel level, int x, int z) {
        // The arithmetic shift floors toward negative infinity, so x=-1 maps to chunk -1, not 0.
        return level.hasChunk(x >> 4, z >> 4);
    }

    public static boolean loaded(ServerLevel level, BlockPos pos) {
        return loaded(level, pos.getX(), pos.getZ());
    }

    public static int surface(ServerLevel level, int x, int z) {
        // Returns the y of the first free block. Leaves are ignored, so a canopy never counts as
        // the ground.
        return level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
    }

    public static int floor(ServerLevel level, int x, int z) {
        return level.getHeight(Heightmap.Types.OCEAN_FLOOR, x, z);
    }

    /** Height above the highest motion-blocking block, leaves included. */
    public static int top(ServerLevel level, int x, int z) {
        return level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
    }

    /** True for the water block, at any fluid level. */
    public static boolean isWater(BlockState s) {
        // Requiring the WATER block excludes waterlogged blocks, which also report water fluid.
        return s.getFluidState().is(FluidTags.WATER) && s.getBlock() == Blocks.WATER;
    }

    /** Depth of the water column between the surface and the ocean floor. */
    public static int waterDepth(ServerLevel level, int x, int z) {
        // The surface heightmap stops at fluids while OCEAN_FLOOR counts only solid blocks, so the
        // difference is the water above the floor. Dry land gives 0.
        return Math.max(0, surface(level, x, z) - floor(level, x, z));
    }

    /** Air, fire, and replaceable blocks that hold no fluid. */
    public static boolean isReplaceable(BlockState s) {
        // The fluid check keeps water and lava out even though they can be replaced. Fire is
        // listed on its own.
        return s.isAir() || (s.canBeReplaced() && s.getFluidState().isEmpty()) || s.getBlock() instanceof BaseFireBlock;
    }

    /** Crude plant/crop/vegetation check. */
    public static boolean isPlant(BlockState s) {
        return s.getBlock() instanceof VegetationBlock
                || s.is(BlockTags.FLOWERS)
                || s.is(BlockTags.CROPS)
                || s.getBlock() instanceof SaplingBlock
                || s.getBlock() instanceof SugarCaneBlock
                || s.getBlock() instanceof CactusBlock
                || s.getBlock() instanceof VineBlock
                || s.is(BlockTags.REPLACEABLE_BY_TREES);
    }

    /** Blocks tagged fragile, plus plants and leaves. */
    public static boolean isFragile(BlockState s) {
        return s.is(ModTags.FRAGILE) || isPlant(s) || s.is(BlockTags.LEAVES);
    }

    /** Logs and leaves. */
    public static boolean isTreePart(BlockState s) {
        return s.is(BlockTags.LOGS) || s.is(BlockTags.LEAVES);
    }

    /** Blocks in the natural-ground tag. */
    public static boolean isNaturalGround(BlockState s) {
        return s.is(ModTags.NATURAL_GROUND);
    }

    /**
     * How hard a block is to break through. Air costs nothing; the indestructible (and any
     * {@link ModTags#DISASTER_IMMUNE} block) costs infinite; everything else rises with
     * destroy-speed and capped blast resistance.
     */
    public static float toughness(ServerLevel level, BlockPos pos, BlockState s) {
        if (s.isAir()) return 0;
        float hardness = s.getDestroySpeed(level, pos);
        // A negative destroy speed marks an unbreakable block.
        if (hardness < 0) return Float.POSITIVE_INFINITY; // bedrock, command/end-portal frames
        if (s.is(ModTags.DISASTER_IMMUNE)) return Float.POSITIVE_INFINITY;
        float resistance = s.getBlock().getExplosionResistance();
        // The resistance cap keeps blast-proof blocks finite. For example, stone (1.5, 6) scores
        // 0.9 + 1.5 = 2.4 and obsidian (50, 1200) scores 30 + 15 = 45.
        return hardness * 0.6f + Math.min(resistance, 60f) * 0.25f;
    }

    public static boolean canSeeSky(ServerLevel level, BlockPos pos) {
        return level.canSeeSky(pos);
    }

    /** Horizontal (XZ) distance squared. */
    public static double horizontalDistSq(double x1, double z1, double x2, double z2) {
        double dx = x1 - x2;
        double dz = z1 - z2;
        return dx * dx + dz * dz;
    }

    /**
     * Surface position for an arbitrary XZ. Unloaded chunks fall back to sea level
     * instead of forcing a load.
     */
    public static Vec3 surfacePos(ServerLevel level, double x, double z) {
        int ix = (int) Math.floor(x), iz = (int) Math.floor(z);
        // In an unloaded chunk the Y is only an estimate at sea level, not a real height.
        return !loaded(level, ix, iz)
                ? new Vec3(x, level.getSeaLevel(), z)
                : new Vec3(x, surface(level, ix, iz), z);
    }

    /** The burnt form of a ground block, or null when it has none. */
    public static BlockState scorched(BlockState s) {
        if (s.is(Blocks.GRASS_BLOCK) || s.is(Blocks.PODZOL) || s.is(Blocks.MYCELIUM)) return Blocks.COARSE_DIRT.defaultBlockState();
        if (s.is(Blocks.DIRT_PATH) || s.is(Blocks.FARMLAND)) return Blocks.DIRT.defaultBlockState();
        // Callers must check for null before placing the result.
        return null;
    }
}
