/*
 * Chooses a strike position for each disaster by sampling random columns in a ring around a
 * centre. Each public finder hands search a minimum and maximum radius, a try count and a
 * predicate, and gets back the first surface position that passes, or null when every try fails.
 * The predicates share the isLand test. The slope finders measure terrain with steepness, and the
 * forest finder checks for a canopy with hasTreeNear, so some predicates read neighbouring columns
 * as well. No state is kept between calls; results depend only on the level and the random source.
 */
package com.lorrovex.gaiaswrath.core;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * One sampling engine for every disaster's "where should I strike". It draws random
 * horizontal positions around the centre, reads the real surface there, and asks a
 * caller-supplied predicate whether the site fits. Each disaster contributes a small
 * predicate describing its terrain preference instead of carrying a search loop of its
 * own.
 *
 * <p>Every read is guarded by {@link WorldUtil#loaded} so the server never force-loads a
 * chunk to answer a question about where a disaster may strike.
 */
public final class SiteFinders {

    private SiteFinders() {}

    /**
     * Bundles what a predicate needs: the free block above the surface, its biome, and the block
     * it stands on.
     */
    private record Probe(ServerLevel level, BlockPos pos, Holder<Biome> biome, BlockState surfaceState) {}

    private static @Nullable BlockPos search(ServerLevel level, BlockPos near, RandomSource random,
            int minR, int maxR, int tries, Predicate<Probe> test) {
        // An unloaded column still uses up a try, so a centre surrounded by unloaded chunks yields
        // null.
        for (int i = 0; i < tries; i++) {
            double ang = random.nextDouble() * Math.PI * 2;
            // The radius is uniform rather than area-weighted, so samples cluster toward minR;
            // with 20..110 and a draw of 0.5 the radius is 65.
            double r = minR + random.nextDouble() * (maxR - minR);
            // Mth.floor rounds negative offsets down, so -3.2 becomes -4, not -3.
            int x = near.getX() + Mth.floor(Math.cos(ang) * r);
            int z = near.getZ() + Mth.floor(Math.sin(ang) * r);
            if (!WorldUtil.loaded(level, x, z)) continue;
            // The heightmap height is one above the highest blocking block, so p is the first free
            // position.
            int y = WorldUtil.surface(level, x, z);
            BlockPos p = new BlockPos(x, y, z);
            Probe probe = new Probe(level, p, level.getBiome(p), level.getBlockState(p.below()));
            if (test.test(probe)) return p;
        }
        return null;
    }

    private static boolean isLand(Probe p) {
        // Water under the surface, or an ocean-tagged biome, rules a site out.
        return p.surfaceState.getFluidState().isEmpty() && !p.biome.is(BiomeTags.IS_OCEAN);
    }

    public static BlockPos anyLand(ServerLevel level, BlockPos near, RandomSource random) {
        return search(level, near, random, 20, 110, 24, SiteFinders::isLand);
    }

    public static BlockPos nearLand(ServerLevel level, BlockPos near, RandomSource random) {
        // With a sea level of 63, the surface must be at y 60 or higher.
        return search(level, near, random, 12, 60, 24,
                p -> isLand(p) && p.pos.getY() > level.getSeaLevel() - 4);
    }

    public static BlockPos anySurface(ServerLevel level, BlockPos near, RandomSource random) {
        return search(level, near, random, 30, 160, 16, p -> true);
    }

    public static BlockPos aroundPlayer(ServerLevel level, BlockPos near, RandomSource random) {
        // minR of 0 lets the centre column itself be picked.
        return search(level, near, random, 0, 40, 8, p -> true);
    }

    public static BlockPos ocean(ServerLevel level, BlockPos near, RandomSource random) {
        // Depth is the surface height minus the ocean floor height, so four or more blocks of
        // water are required.
        return search(level, near, random, 90, 220, 40,
                p -> p.biome.is(BiomeTags.IS_OCEAN)
                        && WorldUtil.waterDepth(level, p.pos.getX(), p.pos.getZ()) >= 4);
    }

    public static BlockPos coastalOcean(ServerLevel level, BlockPos near, RandomSource random) {
        BlockPos p = search(level, near, random, 120, 260, 40,
                pr -> pr.biome.is(BiomeTags.IS_OCEAN) || pr.biome.is(BiomeTags.IS_BEACH));
        if (p != null) return p;
        // The land fallback runs only during a thunderstorm; otherwise a failed ocean or beach
        // search returns null.
        return level.isThundering() ? search(level, near, random, 100, 200, 8, SiteFinders::isLand) : null;
    }

    public static BlockPos tornadoAlley(ServerLevel level, BlockPos near, RandomSource random) {
        return search(level, near, random, 90, 170, 30,
                p -> isLand(p) && (p.biome.is(Biomes.PLAINS) || p.biome.is(Biomes.SUNFLOWER_PLAINS)
                        || p.biome.is(Biomes.MEADOW) || p.biome.is(BiomeTags.IS_SAVANNA)
                        || p.biome.is(BiomeTags.IS_FOREST) || p.biome.is(Biomes.SWAMP)
                        || p.biome.is(Biomes.MANGROVE_SWAMP) || p.biome.is(BiomeTags.IS_BADLANDS)
                        || p.biome.is(Biomes.DESERT)));
    }

    /** Low land in riparian / wet biomes, or any low land while it rains. */
    public static BlockPos floodPlain(ServerLevel level, BlockPos near, RandomSource random) {
        // While it rains, the biome list no longer matters and any land at most 12 above sea level
        // qualifies, e.g. y 75 at sea level 63.
        return search(level, near, random, 10, 90, 36,
                p -> isLand(p) && p.pos.getY() <= level.getSeaLevel() + 12
                        && (p.biome.is(BiomeTags.IS_RIVER) || p.biome.is(Biomes.SWAMP)
                                || p.biome.is(Biomes.MANGROVE_SWAMP) || p.biome.is(BiomeTags.IS_BEACH)
                                || p.biome.is(BiomeTags.IS_JUNGLE) || p.biome.is(Biomes.SWAMP)
                                || p.biome.is(Biomes.MANGROVE_SWAMP) || p.biome.is(BiomeTags.IS_TAIGA)
                                || level.isRaining()));
    }

    public static BlockPos volcanic(ServerLevel level, BlockPos near, RandomSource random) {
        // Rejects snowy columns and anything at or below sea level.
        return search(level, near, random, 70, 180, 30,
                p -> isLand(p) && !p.biome.value().coldEnoughToSnow(p.pos, level.getSeaLevel())
                        && p.pos.getY() > level.getSeaLevel());
    }

    /** Land in a desert, badlands or savanna biome without precipitation. */
    public static BlockPos dry(ServerLevel level, BlockPos near, RandomSource random) {
        return search(level, near, random, 30, 150, 30,
                p -> isLand(p) && !p.biome.value().hasPrecipitation()
                        && (p.biome.is(Biomes.DESERT) || p.biome.is(BiomeTags.IS_BADLANDS)
                                || p.biome.is(BiomeTags.IS_SAVANNA)));
    }

    public static BlockPos cold(ServerLevel level, BlockPos near, RandomSource random) {
        // There is no isLand test, so frozen oceans and other cold water columns can be returned.
        return search(level, near, random, 20, 130, 30,
                p -> p.biome.value().coldEnoughToSnow(p.pos, level.getSeaLevel()));
    }

    public static BlockPos rainy(ServerLevel level, BlockPos near, RandomSource random) {
        return search(level, near, random, 20, 120, 16, p -> p.biome.value().hasPrecipitation());
    }

    public static BlockPos forest(ServerLevel level, BlockPos near, RandomSource random) {
        // Rain returns null before any sampling, so no forest site is found in wet weather.
        if (level.isRaining()) return null;
        return search(level, near, random, 40, 150, 40,
                p -> isLand(p)
                        && (p.biome.is(BiomeTags.IS_FOREST) || p.biome.is(BiomeTags.IS_SAVANNA)
                                || p.biome.is(BiomeTags.IS_TAIGA))
                        && hasTreeNear(level, p.pos));
    }

    public static BlockPos snowySlope(ServerLevel level, BlockPos near, RandomSource random) {
        return search(level, near, random, 30, 140, 50, p -> {
            BlockState s = p.surfaceState;
            // The snow layer is checked at the free position itself, while the other blocks are
            // checked underfoot.
            boolean snowy = s.is(Blocks.SNOW_BLOCK) || s.is(Blocks.POWDER_SNOW)
                    || level.getBlockState(p.pos).is(Blocks.SNOW) || s.is(BlockTags.ICE);
            return snowy && steepness(level, p.pos) >= 8;
        });
    }

    public static BlockPos earthSlope(ServerLevel level, BlockPos near, RandomSource random) {
        return search(level, near, random, 30, 140, 50,
                p -> isLand(p) && WorldUtil.isNaturalGround(p.surfaceState)
                        && !p.surfaceState.is(Blocks.SNOW_BLOCK)
                        && steepness(level, p.pos) >= 7);
    }

    /** Largest drop from {@code top} to the surface ten blocks away, over eight directions. */
    public static int steepness(ServerLevel level, BlockPos top) {
        // Starts at 0, so uphill neighbours (negative drops) never lower the result, and
        // all-unloaded neighbours give 0.
        int best = 0;
        for (int i = 0; i < 8; i++) {
            double a = i * Math.PI / 4;
            // Offsets are rounded to ten blocks; at 45 degrees 7.07 rounds to 7, giving the point
            // (7, 7).
            int x = top.getX() + (int) Math.round(Math.cos(a) * 10), z = top.getZ() + (int) Math.round(Math.sin(a) * 10);
            if (!WorldUtil.loaded(level, x, z)) continue;
            best = Math.max(best, top.getY() - WorldUtil.surface(level, x, z));
        }
        return best;
    }

    private static boolean hasTreeNear(ServerLevel level, BlockPos pos) {
        for (int i = 0; i < 12; i++) {
            // The fixed pattern gives x offsets in -6..6 and z offsets in -5..5; i = 3 gives (+2,
            // -1).
            int x = pos.getX() + ((i * 7) % 13 - 6), z = pos.getZ() + ((i * 5) % 11 - 5);
            if (!WorldUtil.loaded(level, x, z)) continue;
            // This height includes leaves, so the block just below it is the highest canopy block.
            int top = WorldUtil.top(level, x, z);
            if (level.getBlockState(new BlockPos(x, top - 1, z)).is(BlockTags.LEAVES)) return true;
        }
        return false;
    }
}
