package com.lorrovex.gaiaswrath.core;

import com.lorrovex.gaiaswrath.Config;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Decides when nature acts up: roughly every 10 seconds it rolls a small chance (derived from the
 * configured mean interval) to start a random disaster near a random player.
 */
public final class DisasterScheduler {

    /** Tier weights (tier 1..5): lower tiers are far more likely. */
    private static final float[] BASE_TIER_WEIGHTS = {45F, 28F, 15F, 8F, 4F};
    /**
     * 200 ticks is 10 seconds.
     */
    private static final int CHECK_INTERVAL = 200;

    private final DisasterManager manager;
    /**
     * -2^62 means "never started". It passes the minimum-gap check, and t minus it cannot overflow
     * the way Long.MIN_VALUE would.
     */
    private long lastStart = -4611686018427387904L;

    DisasterScheduler(DisasterManager manager) {
        this.manager = manager;
    }

    long lastStart() {
        return lastStart;
    }

    void setLastStart(long t) {
        // 0 is what read supplies when nothing was saved, so it maps back to "never".
        this.lastStart = t == 0 ? -4611686018427387904L : t;
    }

    void tick() {
        ServerLevel level = manager.level();
        long t = level.getGameTime();
        // Runs once per 200 ticks at phase 17. Since 17 mod 5 is 2, it never shares a tick with a
        // sync.
        if (t % CHECK_INTERVAL != 17) {
            return;
        }
        if (!Config.RANDOM_DISASTERS.get() || !Config.dimensionAllowed(level.dimension())) {
            return;
        }
        if (manager.countScheduled() >= Config.MAX_CONCURRENT.get()) {
            return;
        }
        // Minutes times 1200 ticks per minute.
        if (t - lastStart < Config.MIN_MINUTES_BETWEEN.get() * 1200D) {
            return;
        }
        double meanTicks = Config.MEAN_MINUTES_BETWEEN.get() * 1200D;
        // One roll per check with p = 200 / mean gives the configured mean. A 30-minute mean is
        // 36000 ticks, so p ≈ 0.0056, or about 180 checks on average.
        double p = CHECK_INTERVAL / meanTicks;
        if (level.getRandom().nextDouble() >= p) {
            return;
        }
        if (startRandom(null) != null) {
            // The gap timer resets only when something actually started.
            lastStart = t;
        }
    }

    /** Starts a random disaster (or a forced type) near a random player. Null if none fit. */
    @Nullable
    public Disaster startRandom(@Nullable DisasterType forced) {
        ServerLevel level = manager.level();
        RandomSource random = level.getRandom();

        List<ServerPlayer> players = new ArrayList<>(level.players());
        // Spectators are never chosen as the target.
        players.removeIf(p -> p.isSpectator());
        if (players.isEmpty()) {
            return null;
        }
        ServerPlayer player = players.get(random.nextInt(players.size()));
        BlockPos near = player.blockPosition();

        // candidate pool, weighted
        List<DisasterType> pool = new ArrayList<>();
        List<Integer> weights = new ArrayList<>();
        if (forced != null) {
            pool.add(forced);
            // A forced type is the only entry, so only its site search can make it fail.
            weights.add(1);
        } else {
            for (DisasterType type : DisasterTypes.all()) {
                if (type.internal() || !Config.isDisasterEnabled(type.id())) {
                    continue;
                }
                int w = Config.of(type.id()).weight().get();
                if (w > 0) {
                    pool.add(type);
                    weights.add(w);
                }
            }
        }

        // try a few weighted picks until one finds a valid site
        for (int attempt = 0; attempt < 6 && !pool.isEmpty(); attempt++) {
            int idx = weightedIndex(weights, random);
            DisasterType chosen = pool.get(idx);
            BlockPos site = chosen.findSite(level, near, random);
            if (site == null) {
                // A type with no site is removed so later attempts pick another; there are at most
                // 6 attempts.
                pool.remove(idx);
                weights.remove(idx);
                continue;
            }
            int maxTier = Math.min(Config.MAX_RANDOM_TIER.get(),
                    Config.of(chosen.id()) == null ? 5 : Config.of(chosen.id()).maxTier().get());
            Tier tier = rollTier(random, maxTier, Config.INTENSITY_BIAS.get().floatValue());
            // The end-of-world roll overrides the tier cap.
            if (Config.ALLOW_END_OF_WORLD.get() && random.nextDouble() < Config.END_OF_WORLD_CHANCE.get()) {
                tier = Tier.END_OF_WORLD;
            }
            return manager.spawn(chosen, Vec3.atBottomCenterOf(site), tier, random.nextFloat(), true);
        }
        return null;
    }

    private static int weightedIndex(List<Integer> weights, RandomSource random) {
        int total = 0;
        for (int w : weights) {
            total += w;
        }
        // max(1, total) keeps nextInt's bound positive. For example, weights 12 and 6 give r in
        // 0..17, and 0..11 picks the first.
        int r = random.nextInt(Math.max(1, total));
        for (int i = 0; i < weights.size(); i++) {
            r -= weights.get(i);
            if (r < 0) {
                return i;
            }
        }
        return weights.size() - 1;
    }

    /**
     * Exponential tier distribution — most storms are mild, cataclysms are rare. The configured
     * intensity bias scales the weight of tier n by bias^(n-1), raising or lowering the odds of
     * severe tiers.
     */
    public static Tier rollTier(RandomSource random, int maxTier, float bias) {
        float total = 0F;
        // maxTier must be 1..5 to index the base weights.
        float[] w = new float[maxTier];
        for (int i = 0; i < maxTier; i++) {
            // Bias 1 keeps 45, 28, 15, 8, 4. Bias 2 gives 45, 56, 60, 64, 64, which favours severe
            // tiers.
            w[i] = BASE_TIER_WEIGHTS[i] * (float) Math.pow(bias, i);
            total += w[i];
        }
        float r = random.nextFloat() * total;
        for (int i = 0; i < maxTier; i++) {
            r -= w[i];
            if (r < 0) {
                return Tier.of(i + 1);
            }
        }
        // Fallback for float rounding leaving r at 0 or above after the last subtraction.
        return Tier.of(maxTier);
    }
}
