package com.lorrovex.gaiaswrath.core;

import com.lorrovex.gaiaswrath.Config;
import com.lorrovex.gaiaswrath.registry.ModTags;

import java.util.ArrayDeque;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LevelEvent;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Queued, server-budgeted world modification. Disasters describe changes as block-position longs;
 * each tick a bounded number of ops is drained, applied only to loaded chunks and only where the
 * change is still permitted. The queue size is capped by config.
 * <ul>
 *   <li>{@link Kind#SET}        - silent set (no neighbour updates)</li>
 *   <li>{@link Kind#SET_NOTIFY} - set with block updates</li>
 *   <li>{@link Kind#BREAK}      - destroy: chance of drops, break effect, leaves fluid behind</li>
 *   <li>{@link Kind#FALL}       - convert to flying debris that hurts entities</li>
 *   <li>{@link Kind#IGNITE}     - place fire on a valid surface</li>
 * </ul>
 * Safety gates run at apply time: bounds, world border, spawn protection, the immune tag,
 * indestructible blocks and block entities (toggle).
 */
public final class BlockMutator {

    /**
     * Caps block-break particle events per tick. breakBlock also rolls one in three, so mass
     * destruction stays visually sparse.
     */
    private static final int MAX_BREAK_FX_PER_TICK = 24;

    private enum Kind { SET, SET_NOTIFY, BREAK, FALL, IGNITE }

    /**
     * pos is a packed BlockPos long. The velocity is read only by FALL. A null expect means the op
     * runs whatever block is present.
     */
    private record Op(long pos, @Nullable BlockState state, Kind kind,
                      float vx, float vy, float vz, @Nullable Block expect) {

        public @Nullable BlockState state() {
            return state;
        }

        public @Nullable Block expect() {
            return expect;
        }
    }

    private final DisasterManager manager;
    private final ServerLevel level;
    private final ArrayDeque<Op> queue = new ArrayDeque<>();
    /**
     * One mutable position is reused for every op and overwritten by the next, so calls that keep
     * the position get cursor.immutable().
     */
    private final BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
    private int breakFx;
    /**
     * Refreshed at the start of each tick, and only while spawn protection is positive. canModify
     * reads it between ticks too.
     */
    private BlockPos spawn = BlockPos.ZERO;
    private int spawnProtection;
    private long applied;

    BlockMutator(DisasterManager manager) {
        this.manager = manager;
        this.level = manager.level();
    }

    // --- status -------------------------------------------------------------

    public boolean enabled() {
        return Config.BLOCK_DAMAGE.get();
    }

    public boolean hasCapacity() {
        // Returns false when block damage is off, so every queueing call silently drops its op.
        return enabled() && queue.size() < Config.MAX_QUEUED_CHANGES.get();
    }

    public int pending() {
        return queue.size();
    }

    public long totalApplied() {
        return applied;
    }

    public void clear() {
        queue.clear();
    }

    // --- queueing (silently dropped when capped or destruction is off) -------

    /** Silent block change (no neighbour notification). */
    public void set(BlockPos pos, BlockState state) {
        push(new Op(pos.asLong(), state, Kind.SET, 0, 0, 0, null));
    }

    /** Set with block updates. */
    public void setNotify(BlockPos pos, BlockState state) {
        push(new Op(pos.asLong(), state, Kind.SET_NOTIFY, 0, 0, 0, null));
    }

    /** Set applied only if the block when the op runs is still {@code expect}. */
    public void replaceIf(BlockPos pos, Block expect, BlockState state) {
        push(new Op(pos.asLong(), state, Kind.SET, 0, 0, 0, expect));
    }

    public void destroy(BlockPos pos) {
        push(new Op(pos.asLong(), null, Kind.BREAK, 0, 0, 0, null));
    }

    public void fling(BlockPos pos, Vec3 velocity) {
        push(new Op(pos.asLong(), null, Kind.FALL, (float) velocity.x, (float) velocity.y, (float) velocity.z, null));
    }

    public void ignite(BlockPos pos) {
        // The fire toggle is checked when the op is queued. An already queued IGNITE still applies
        // if fire is later turned off.
        if (Config.FIRE.get()) {
            push(new Op(pos.asLong(), null, Kind.IGNITE, 0, 0, 0, null));
        }
    }

    private void push(Op op) {
        if (hasCapacity()) {
            queue.add(op);
        }
    }

    // --- apply --------------------------------------------------------------

    /** Whether a block change at this position is permissible by every safety rule. */
    public boolean canModify(BlockPos pos, BlockState current) {
        if (!enabled()) {
            return false;
        }
        if (!level.isInWorldBounds(pos) || !level.getWorldBorder().isWithinBounds(pos)) {
            return false;
        }
        if (current.is(ModTags.DISASTER_IMMUNE)) {
            return false;
        }
        // A negative destroy speed marks an unbreakable block. Air is excluded first.
        if (!current.isAir() && current.getDestroySpeed(level, pos) < 0) {
            return false; // bedrock and other indestructibles
        }
        if (current.hasBlockEntity() && !Config.AFFECT_BLOCK_ENTITIES.get()) {
            return false;
        }
        if (spawnProtection > 0) {
            long dx = pos.getX() - spawn.getX();
            long dz = pos.getZ() - spawn.getZ();
            // The zone is a circle, not a square, and the math is in long because a 50000-block
            // offset squared (2.5e9) overflows int.
            if (dx * dx + dz * dz < (long) spawnProtection * spawnProtection) {
                return false;
            }
        }
        return true;
    }

    void tick() {
        breakFx = 0;
        spawnProtection = Config.SPAWN_PROTECTION.get();
        if (spawnProtection > 0) {
            spawn = level.getRespawnData().pos();
        }

        if (!enabled()) {
            queue.clear(); // stale work must not resume if the toggle flips back on
            return;
        }

        int budget = Config.BLOCK_BUDGET.get();
        // For example, a budget of 50 allows at most 200 polls. Without this bound, a queue of
        // no-op ops could be drained in one tick.
        int iterations = budget * 4; // ops that no-op don't use budget; bound the work anyway
        while (budget > 0 && iterations-- > 0 && !queue.isEmpty()) {
            // poll removes the op even when it does nothing, so skipped or refused ops are
            // dropped, never retried.
            if (apply(queue.poll())) {
                budget--;
                applied++;
            }
        }
    }

    /** @return true if the op actually changed the world (counts against the budget). */
    private boolean apply(Op op) {
        cursor.set(op.pos);
        if (!WorldUtil.loaded(level, cursor)) {
            return false; // never force-load a chunk from a queued op
        }
        BlockState current = level.getBlockState(cursor);
        // Compares the Block, not the full state, so a change of properties alone still lets the
        // op run.
        if (op.expect != null && current.getBlock() != op.expect) {
            return false; // world already changed under this op
        }
        if (!canModify(cursor, current)) {
            return false;
        }
        switch (op.kind()) {
            case SET, SET_NOTIFY -> {
                // An identical target state changes nothing and is not counted against the budget.
                if (current == op.state()) {
                    return false; // no-op: costs nothing
                }
                // SET sends the change to clients without neighbour updates. SET_NOTIFY also
                // updates neighbours.
                level.setBlock(cursor.immutable(), op.state(), op.kind() == Kind.SET ? Block.UPDATE_CLIENTS : Block.UPDATE_ALL);
                return true;
            }
            case BREAK -> {
                if (current.isAir()) {
                    return false;
                }
                breakBlock(cursor.immutable(), current);
                return true;
            }
            case FALL -> {
                if (current.isAir() || current.getBlock() instanceof LiquidBlock) {
                    return false;
                }
                // One half of a door, bed or double chest can't become debris on its own, so these
                // blocks break whole instead.
                boolean multipart = current.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
                        || current.hasProperty(BlockStateProperties.BED_PART)
                        || current.hasProperty(BlockStateProperties.CHEST_TYPE);
                if (multipart || !manager.canSpawnDebris()) {
                    breakBlock(cursor.immutable(), current); // degrades to breaking
                    return true;
                }
                FallingBlockEntity falling = FallingBlockEntity.fall(level, cursor.immutable(), current);
                // Whether the debris drops an item is rolled once, when it is spawned.
                falling.dropItem = level.getRandom().nextFloat() < Config.DROP_CHANCE.get();
                // Debris deals 1.5 damage per block fallen, capped at 20.
                falling.setHurtsEntities(1.5f, 20);
                falling.setDeltaMovement(op.vx(), op.vy(), op.vz());
                falling.needsSync = true;
                manager.trackDebris(falling);
                return true;
            }
            case IGNITE -> {
                // Fire goes only into air or replaceable blocks, such as grass.
                if (!current.isAir() && !current.canBeReplaced()) {
                    return false;
                }
                BlockState fire = BaseFireBlock.getState(level, cursor);
                if (!fire.canSurvive(level, cursor)) {
                    return false;
                }
                level.setBlock(cursor, fire, Block.UPDATE_ALL_IMMEDIATE);
                return true;
            }
            default -> {
                return false;
            }
        }
    }

    private void breakBlock(BlockPos pos, BlockState current) {
        // breakFx is reset by tick(), so at most 24 destroy-particle events are sent per tick.
        if (breakFx < MAX_BREAK_FX_PER_TICK && level.getRandom().nextInt(3) == 0) {
            breakFx++;
            level.levelEvent(LevelEvent.PARTICLES_DESTROY_BLOCK, pos, Block.getId(current));
        }
        if (level.getRandom().nextFloat() < Config.DROP_CHANCE.get()) {
            Block.dropResources(current, level, pos, null);
        }
        // Breaking a waterlogged block should leave water, not a hole.
        BlockState replacement = current.getFluidState().isEmpty()
                ? Blocks.AIR.defaultBlockState()
                : current.getFluidState().createLegacyBlock();
        level.setBlock(pos, replacement, Block.UPDATE_ALL);
    }
}
