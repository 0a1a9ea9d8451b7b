package com.lorrovex.gaiaswrath.core;

import it.unimi.dsi.fastutil.longs.Long2LongMap;
import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectIterator;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;

/**
 * Shared engine for disasters that FILL from the surface DOWN. It sets WATER in
 * replaceable blocks column-by-column under the raised surface, stopping at natural
 * ground or existing water, and records each column so its drain undoes ONLY the water
 * it placed.
 */
public final class WaterColumnTracker {

    private static final BlockState WATER = Blocks.WATER.defaultBlockState();

    /**
     * Maps a packed (x,z) key to a packed (bottom,top) range of the water this tracker placed in
     * that column.
     */
    private final Long2LongOpenHashMap columns = new Long2LongOpenHashMap();
    private final BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

    private static long key(int x, int z) {
        // x sits in the low 32 bits and is masked so a negative x does not sign-extend over z. For
        // example, x=-1 and z=2 give 0x00000002FFFFFFFF.
        return (x & 0xFFFFFFFFL) | ((long) z << 32);
    }

    private static int keyX(long k) {
        return (int) k;
    }

    private static int keyZ(long k) {
        return (int) (k >> 32);
    }

    private static long pack(int bottom, int top) {
        return ((long) bottom << 32) | (top & 0xFFFFFFFFL);
    }

    private static int bottom(long v) {
        return (int) (v >> 32);
    }

    private static int top(long v) {
        return (int) v;
    }

    public int size() {
        return columns.size();
    }

    public boolean isEmpty() {
        return columns.isEmpty();
    }

    public void clear() {
        columns.clear();
    }

    public int topAt(int x, int z) {
        long k = key(x, z);
        // Integer.MIN_VALUE means the column is not tracked.
        return columns.containsKey(k) ? top(columns.get(k)) : Integer.MIN_VALUE;
    }

    /** Raise the water column at (x,z) to {@code topY} if it has not risen there yet. */
    public void fill(ServerLevel level, BlockMutator mutator, int x, int z, int topY,
                     int maxDepth, boolean overwritePlants) {
        long k = key(x, z);
        int currentTop = columns.containsKey(k) ? top(columns.get(k)) : Integer.MIN_VALUE;
        // Columns only rise here. A request at or below the recorded top does nothing.
        if (topY <= currentTop) return;

        int lowest = Integer.MAX_VALUE;
        // Fills at most maxDepth+1 blocks. For example, topY 70 with maxDepth 8 reaches down to y
        // 62, never below the world floor.
        int stop = Math.max(level.getMinY(), topY - maxDepth);
        for (int y = topY; y >= stop; y--) {
            // Blocks at or under the previous top were already handled on an earlier rise.
            if (y <= currentTop) break;
            cursor.set(x, y, z);
            BlockState s = level.getBlockState(cursor);
            if (s.getFluidState().is(Fluids.WATER) || s.getFluidState().is(Fluids.FLOWING_WATER)) {
                // Any WATER block ends the fill. Other blocks holding water, such as waterlogged
                // ones, are passed without being replaced.
                if (s.getBlock() == Blocks.WATER) break; // joined an existing water column
                continue;
            }
            if (WorldUtil.isNaturalGround(s)) break; // solid ground: stop
            // Blocks that are neither ground nor replaceable are skipped and the descent continues
            // beneath them.
            if (WorldUtil.isReplaceable(s) || (overwritePlants && WorldUtil.isPlant(s))) {
                mutator.set(cursor, WATER);
                lowest = y;
            }
        }
        // A column is tracked only once it has placed something. An already tracked column still
        // gets its top raised even when nothing new was placed.
        if (lowest == Integer.MAX_VALUE && !columns.containsKey(k)) return;
        int newBottom = columns.containsKey(k) ? Math.min(bottom(columns.get(k)), lowest) : lowest;
        columns.put(k, pack(newBottom, topY));
    }

    /** Lower one column's water to {@code newTop}; reclaim it when it empties. */
    public void lower(ServerLevel level, BlockMutator mutator, int x, int z, int newTop) {
        long k = key(x, z);
        if (!columns.containsKey(k)) return;
        long v = columns.get(k);
        if (lowerColumn(mutator, x, z, v, newTop)) {
            columns.remove(k); // fully drained: reclaim
        } else if (newTop < top(v)) {
            columns.put(k, pack(bottom(v), newTop));
        }
    }

    /** Removes this column's water above {@code newTop}; returns true when it is empty. */
    private boolean lowerColumn(BlockMutator mutator, int x, int z, long v, int newTop) {
        int top = top(v);
        int bottom = bottom(v);
        // Only the recorded range is touched, never below the bottom this tracker placed.
        for (int y = top; y > newTop && y >= bottom; y--) {
            cursor.set(x, y, z);
            mutator.replaceIf(cursor, Blocks.WATER, Blocks.AIR.defaultBlockState());
        }
        // newTop equal to bottom leaves the bottom block in place. Only going below it empties the
        // column.
        return newTop < bottom;
    }

    /** One recession pass lowering every column {@code step} blocks; reclaims empties. */
    public boolean drainPass(BlockMutator mutator, int step) {
        ObjectIterator<Long2LongMap.Entry> it = columns.long2LongEntrySet().fastIterator();
        while (it.hasNext()) {
            Long2LongMap.Entry e = it.next();
            long k = e.getLongKey();
            long v = e.getLongValue();
            // Every column drops by step per pass. For example, top 70 with bottom 60 and step 4
            // goes to 66, then 62, then 58, which is below 60 and reclaims the column.
            int newTop = top(v) - step;
            // Entries are removed or updated through the iterator, the only safe way to change the
            // map while walking it.
            if (lowerColumn(mutator, keyX(k), keyZ(k), v, newTop)) it.remove();
            else e.setValue(pack(bottom(v), newTop));
        }
        return columns.isEmpty();
    }

    /** Drain every column fully into the mutator. */
    public void drainAll(BlockMutator mutator) {
        // Each pass lowers every column by 64, so the loop always ends.
        while (!drainPass(mutator, 64)) {
            // loop until all columns are reclaimed
        }
    }

    public void save(CompoundTag tag, String name) {
        long[] keys = new long[columns.size()];
        long[] values = new long[columns.size()];
        int i = 0;
        // keys[i] and values[i] pair up by index. load relies on that pairing.
        for (ObjectIterator<Long2LongMap.Entry> it = columns.long2LongEntrySet().iterator(); it.hasNext();) {
            Long2LongMap.Entry e = it.next();
            keys[i] = e.getLongKey();
            values[i++] = e.getLongValue();
        }
        CompoundTag t = new CompoundTag();
        t.putLongArray("K", keys);
        t.putLongArray("V", values);
        tag.put(name, t);
    }

    public void load(CompoundTag tag, String name) {
        columns.clear();
        CompoundTag t = tag.getCompoundOrEmpty(name);
        long[] keys = t.getLongArray("K").orElseGet(() -> new long[0]);
        long[] values = t.getLongArray("V").orElseGet(() -> new long[0]);
        // A missing tag yields no columns. Arrays of unequal length are cut to the shorter one.
        for (int i = 0; i < Math.min(keys.length, values.length); i++) columns.put(keys[i], values[i]);
    }
}
