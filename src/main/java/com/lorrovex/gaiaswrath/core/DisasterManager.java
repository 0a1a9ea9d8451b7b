/*
 * Keeps one manager per dimension key in a static map. Each server tick advances the block
 * mutator, then every active disaster, then the scheduler, and periodically syncs nearby disasters
 * to players and prunes tracked debris. Disasters enter the list through spawn, either directly or
 * as chained children of a running disaster, and leave it after a tick in which isDone reports
 * true. The constructor binds the dimension's saved data, which calls read to restore disasters,
 * the id counter and the scheduler's last start time. write serialises only unfinished disasters.
 */
package com.lorrovex.gaiaswrath.core;

import com.lorrovex.gaiaswrath.Compat;
import com.lorrovex.gaiaswrath.Config;
import com.lorrovex.gaiaswrath.GaiasWrath;
import com.lorrovex.gaiaswrath.network.DisasterSnapshot;
import com.lorrovex.gaiaswrath.network.FxPayload;
import com.lorrovex.gaiaswrath.network.ModNetwork;
import com.lorrovex.gaiaswrath.network.SyncDisastersPayload;
import com.lorrovex.gaiaswrath.registry.ModSounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Per-dimension controller that owns active disasters, drives the scheduler, handles chain
 * reactions, ticks the block mutator, enforces budgets and syncs state to players. A manager is
 * created lazily the first time a dimension asks for one.
 */
public final class DisasterManager {

    /**
     * Keyed by dimension; getIfPresent and unload also compare the stored level by identity before
     * returning or removing an entry.
     */
    private static final Map<ResourceKey<Level>, DisasterManager> MANAGERS = new HashMap<>();
    /**
     * Syncs every 5 game ticks, which is four times a second at 20 ticks per second.
     */
    private static final int SYNC_INTERVAL = 5;

    private final ServerLevel level;
    private final BlockMutator mutator;
    private final DisasterScheduler scheduler;
    private final List<Disaster> disasters = new ArrayList<>();
    /**
     * UUIDs of players whose last sync carried at least one disaster, so sync can send them one
     * final empty list after they leave range.
     */
    private final Set<UUID> syncedPlayers = new HashSet<>();
    /**
     * Falling-block debris counted against MAX_DEBRIS; entities already removed from the world are
     * pruned every 40 ticks and whenever the cap is reached.
     */
    private final List<FallingBlockEntity> debris = new ArrayList<>();
    /**
     * Next id to hand out; it starts at 1, and read keeps it above every restored id, so ids stay
     * unique within a dimension.
     */
    private int nextId = 1;

    /**
     * The first call for a dimension runs the constructor, so it also loads the saved data and
     * restores persisted disasters.
     */
    public static DisasterManager get(ServerLevel level) {
        return MANAGERS.computeIfAbsent(level.dimension(), k -> new DisasterManager(level));
    }

    /** The existing manager, without creating one. */
    @Nullable
    public static DisasterManager getIfPresent(ServerLevel level) {
        DisasterManager m = MANAGERS.get(level.dimension());
        return m != null && m.level == level ? m : null;
    }

    /**
     * Removes the entry only when it belongs to this exact level instance; a manager owned by
     * another level object with the same dimension key is left alone.
     */
    public static void unload(ServerLevel level) {
        DisasterManager m = MANAGERS.get(level.dimension());
        if (m != null && m.level == level) {
            MANAGERS.remove(level.dimension());
        }
    }

    public static void clearAll() {
        MANAGERS.clear();
    }

    /**
     * The mutator and scheduler must exist before bind, because bind calls read, which sets the
     * scheduler's last start time.
     */
    private DisasterManager(ServerLevel level) {
        this.level = level;
        this.mutator = new BlockMutator(this);
        this.scheduler = new DisasterScheduler(this);
        DisasterSavedData data = DisasterSavedData.get(level);
        data.bind(this);
    }

    public ServerLevel level() {
        return level;
    }

    public BlockMutator mutator() {
        return mutator;
    }

    public DisasterScheduler scheduler() {
        return scheduler;
    }

    public List<Disaster> disasters() {
        return Collections.unmodifiableList(disasters);
    }

    /**
     * Linear scan; it returns the first match, and ids are unique because each one comes from
     * nextId.
     */
    @Nullable
    public Disaster byId(int id) {
        for (Disaster d : disasters) {
            if (d.id() == id) {
                return d;
            }
        }
        return null;
    }

    /** Non-internal disasters currently consuming budget. */
    public int countScheduled() {
        // Example: three disasters where one is an internal impact and one is done gives a count
        // of 1.
        int n = 0;
        for (Disaster d : disasters) {
            if (!d.type().internal() && !d.isDone()) {
                n++;
            }
        }
        return n;
    }

    /**
     * When the mod is disabled, nothing advances, not even sync. Done disasters are removed before
     * the scheduler runs, so its budget check counts only live ones.
     */
    public void tick() {
        if (!Config.ENABLED.get()) {
            return;
        }
        mutator.tick();

        if (!disasters.isEmpty()) {
            // index loop: disasters may chain-spawn into the list mid-tick
            for (int i = 0; i < disasters.size(); i++) {
                Disaster d = disasters.get(i);
                try {
                    d.tick();
                } catch (Exception ex) {
                    // a bug in one event must never take down the whole mod
                    GaiasWrath.LOG.error("Disaster {} #{} crashed and was removed", d.type(), d.id(), ex);
                    d.kill();
                }
            }
            // Removing after the loop keeps indices stable while ticking, so no disaster is
            // skipped.
            disasters.removeIf(Disaster::isDone);
        }

        scheduler.tick();

        long t = level.getGameTime();
        if (t % SYNC_INTERVAL == 0) {
            sync();
        }
        // Every 40 ticks (two seconds), entities already removed from the world are dropped so the
        // list does not keep them.
        if (t % 40 == 0) {
            debris.removeIf(e -> e.isRemoved());
        }
    }

    // ---- spawning -------------------------------------------------------------------------

    public Disaster spawn(DisasterType type, Vec3 pos, Tier tier, float intensity, boolean warning) {
        Disaster d = type.create();
        // Post-increment: the disaster receives the current counter value and the counter then
        // moves one higher.
        d.begin(this, nextId++, pos, tier, intensity, warning);
        disasters.add(d);
        // The announcement goes to every player on the server, not only players in this dimension.
        if (tier.isEndOfWorld()) {
            announceEndOfWorld(d);
        }
        GaiasWrath.LOG.info("Disaster started: {} #{} tier {} at {}",
                type.id(), d.id(), tier.level(), d.blockPos().toShortString());
        return d;
    }

    private void announceEndOfWorld(Disaster d) {
        var title = Component.translatable("gaiaswrath.end.title")
                .withStyle(net.minecraft.ChatFormatting.DARK_RED, net.minecraft.ChatFormatting.BOLD);
        var sub = Component.translatable("gaiaswrath.end.subtitle", d.type().displayName())
                .withStyle(net.minecraft.ChatFormatting.RED);
        var chat = Component.translatable("gaiaswrath.end.chat", d.type().displayName(),
                        d.blockPos().getX(), d.blockPos().getZ())
                .withStyle(net.minecraft.ChatFormatting.DARK_RED);
        for (ServerPlayer p : level.getServer().getPlayerList().getPlayers()) {
            // Title timing in ticks: 10 to fade in, 100 to stay and 30 to fade out.
            p.connection.send(new ClientboundSetTitlesAnimationPacket(10, 100, 30));
            p.connection.send(new ClientboundSetTitleTextPacket(title));
            p.connection.send(new ClientboundSetSubtitleTextPacket(sub));
            p.sendSystemMessage(chat);
            Compat.notifySound(p, ModSounds.RUMBLE.get(), SoundSource.MASTER, 1.0F, 0.4F);
            Compat.notifySound(p, ModSounds.ALERT.get(), SoundSource.MASTER, 1.0F, 0.5F);
        }
    }

    /** Chain reaction: subject to budget, the type being enabled and the global chance scale. */
    @Nullable
    public Disaster spawnChained(Disaster parent, DisasterType type, Vec3 pos, Tier tier,
                                 float probability, boolean warning) {
        if (!Config.CHAIN_REACTIONS.get() || !Config.isDisasterEnabled(type.id())) {
            return null;
        }
        // Chained spawns get two slots of headroom over the random budget; with MAX_CONCURRENT at
        // 3, chaining stops once 5 scheduled disasters are active.
        if (countScheduled() >= Config.MAX_CONCURRENT.get() + 2) {
            return null;
        }
        // Spawns only when the roll is below probability times scale; for example, 0.5 with a
        // scale of 1.0 spawns about half the time, and a scale of 0 never spawns.
        if (level.getRandom().nextFloat() >= probability * Config.CHAIN_CHANCE_SCALE.get()) {
            return null;
        }
        // The child's intensity is a fresh random value in [0, 1) rather than the parent's.
        Disaster child = spawn(type, pos, tier, level.getRandom().nextFloat(), warning);
        // parentId is assigned after spawn, so begin and the start log run without it.
        child.parentId = parent.id();
        return child;
    }

    /**
     * Returns false when no disaster has this id; immediate selects kill over stop.
     */
    public boolean stop(int id, boolean immediate) {
        Disaster d = byId(id);
        if (d == null) {
            return false;
        }
        if (immediate) {
            d.kill();
        } else {
            d.stop();
        }
        return true;
    }

    public int stopAll(boolean immediate) {
        int n = 0;
        // Iterates over a copy so that kill or stop can change the live list without breaking the
        // loop. The count includes every listed disaster, internal or already done.
        for (Disaster d : new ArrayList<>(disasters)) {
            if (immediate) {
                d.kill();
            } else {
                d.stop();
            }
            n++;
        }
        if (immediate) {
            // Only an immediate stop also clears the block mutator.
            mutator.clear();
        }
        return n;
    }

    // ---- shared services ------------------------------------------------------------------

    public boolean canSpawnDebris() {
        // Prunes only at the cap and then checks again; for example, with a cap of 200, 200
        // tracked entries and 30 removed, 170 remain and the method returns true.
        if (debris.size() >= Config.MAX_DEBRIS.get()) {
            debris.removeIf(e -> e.isRemoved());
        }
        return debris.size() < Config.MAX_DEBRIS.get();
    }

    public void trackDebris(FallingBlockEntity e) {
        debris.add(e);
    }

    /**
     * Send each player the disasters within their sync range, plus one empty update once they
     * no longer see any.
     */
    private void sync() {
        List<ServerPlayer> players = level.players();
        if (players.isEmpty()) {
            return;
        }
        // Snapshots are built once per sync and shared by all players.
        DisasterSnapshot[] snaps = new DisasterSnapshot[disasters.size()];
        for (int i = 0; i < snaps.length; i++) {
            snaps[i] = disasters.get(i).snapshot();
        }
        boolean radio = Config.ALERTS_REQUIRE_RADIO.get();
        for (ServerPlayer p : players) {
            List<DisasterSnapshot> list = new ArrayList<>();
            for (int i = 0; i < snaps.length; i++) {
                Disaster d = disasters.get(i);
                // End-of-world disasters are visible from at least 4000 blocks horizontally,
                // whatever their own range is.
                float range = d.tier().isEndOfWorld() ? Math.max(d.syncRange(), 4000) : d.syncRange();
                // Compares squared horizontal distances; for example, a range of 128 includes
                // players under 16384 squared blocks away.
                if (WorldUtil.horizontalDistSq(p.getX(), p.getZ(), d.x, d.z) < range * range) {
                    list.add(snaps[i]);
                }
            }
            boolean had = syncedPlayers.contains(p.getUUID());
            // Players with nothing in range now and nothing last time get no packet; a player who
            // had entries before gets one empty list so the client can clear them.
            if (!list.isEmpty() || had) {
                ModNetwork.send(p, new SyncDisastersPayload(list, radio));
            }
            if (list.isEmpty()) {
                syncedPlayers.remove(p.getUUID());
            } else {
                syncedPlayers.add(p.getUUID());
            }
        }
    }

    /** Broadcast a one-shot FX message to everyone in range. */
    public void fx(FxPayload fx, double range) {
        // Uses full 3D distance, unlike the horizontal check in sync.
        double r2 = range * range;
        for (ServerPlayer p : level.players()) {
            if (p.distanceToSqr(fx.x(), fx.y(), fx.z()) < r2) {
                ModNetwork.send(p, fx);
            }
        }
    }

    // ---- persistence ----------------------------------------------------------------------

    void write(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Disaster d : disasters) {
            // Finished disasters are not saved, so they do not come back after a reload.
            if (!d.isDone()) {
                list.add(d.save());
            }
        }
        tag.put("Disasters", list);
        tag.putInt("NextId", nextId);
        // The scheduler's last start time is stored under the "LastRandom" key.
        tag.putLong("LastRandom", scheduler.lastStart());
    }

    void read(CompoundTag tag) {
        // A missing or zero stored counter becomes 1.
        nextId = Math.max(1, tag.getIntOr("NextId", 0));
        scheduler.setLastStart(tag.getLongOr("LastRandom", 0L));
        ListTag list = tag.getListOrEmpty("Disasters");
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompoundOrEmpty(i);
            // Entries with an unknown type id are skipped without logging.
            var type = DisasterTypes.byId(t.getStringOr("Type", ""));
            if (type.isEmpty()) {
                continue;
            }
            // A disaster that fails to load is logged and skipped, and the remaining entries still
            // restore.
            try {
                Disaster d = type.get().create();
                d.load(this, t);
                disasters.add(d);
                // Keeps new ids above every restored one even if the stored NextId is stale.
                nextId = Math.max(nextId, d.id() + 1);
            } catch (Exception ex) {
                GaiasWrath.LOG.error("Could not restore disaster {}", t.getStringOr("Type", ""), ex);
            }
        }
    }
}
