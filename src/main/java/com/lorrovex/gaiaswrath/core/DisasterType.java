package com.lorrovex.gaiaswrath.core;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;

import org.jetbrains.annotations.Nullable;

/**
 * Immutable description of a disaster family: how to create it and how to find a place for it.
 * Types are registered once and shared by reference.
 */
public final class DisasterType {

    /** Picks a suitable site near a player, or null when none was found. */
    @FunctionalInterface
    public interface SiteFinder {
        @Nullable
        BlockPos find(ServerLevel level, BlockPos near, RandomSource random);
    }

    private final String id;
    private final Supplier<? extends Disaster> factory;
    /**
     * Returns null when nothing fits, and the scheduler then drops this type for that pick.
     */
    private final SiteFinder siteFinder;
    private final boolean seismic;
    private final boolean internal;

    DisasterType(String id, Supplier<? extends Disaster> factory, SiteFinder siteFinder,
                 boolean seismic, boolean internal) {
        this.id = id;
        this.factory = factory;
        this.siteFinder = siteFinder;
        this.seismic = seismic;
        this.internal = internal;
    }

    public String id() {
        return id;
    }

    /** Creates a fresh instance — registered types keep no state of their own. */
    public Disaster create() {
        Disaster d = factory.get();
        // type is assigned after construction, so it is still null inside a Disaster constructor.
        d.type = this;
        return d;
    }

    @Nullable
    public BlockPos findSite(ServerLevel level, BlockPos near, RandomSource random) {
        return siteFinder.find(level, near, random);
    }

    public boolean seismic() {
        return seismic;
    }

    /** Internal types (e.g. impact) are skipped by random scheduling and don't count against the budget. */
    public boolean internal() {
        return internal;
    }

    public MutableComponent displayName() {
        // The translation key is gaiaswrath.disaster.<id>, e.g. gaiaswrath.disaster.tornado.
        return Component.translatable("gaiaswrath.disaster." + id);
    }

    @Override
    public String toString() {
        // Log lines that print a type show its id.
        return id;
    }
}
