// Stand-in for Minecraft's net.minecraft.nbt.CompoundTag: named tags, with typed put/get-or-default accessors.
package net.minecraft.nbt;

import com.mojang.serialization.Codec;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

public final class CompoundTag implements Tag {
    public static final Codec<CompoundTag> CODEC = Codec.of(t -> t, t -> (CompoundTag) t);
    /**
     * A LinkedHashMap keeps insertion order, so copy, merge and toString list keys in the order
     * they were put; the game's CompoundTag uses a HashMap, whose order follows the keys' hashes.
     */
    final Map<String, Tag> tags = new LinkedHashMap<>();

    public Tag put(String key, Tag tag) {
        return tags.put(key, tag);
    }

    public Tag get(String key) {
        return tags.get(key);
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public void putBoolean(String key, boolean v) {
        put(key, new ValueTag((byte) (v ? 1 : 0)));
    }

    public void putInt(String key, int v) {
        put(key, new ValueTag(v));
    }

    public void putLong(String key, long v) {
        put(key, new ValueTag(v));
    }

    public void putFloat(String key, float v) {
        put(key, new ValueTag(v));
    }

    public void putDouble(String key, double v) {
        put(key, new ValueTag(v));
    }

    public void putString(String key, String v) {
        put(key, new ValueTag(v));
    }

    public void putIntArray(String key, int[] v) {
        put(key, new ValueTag(v));
    }

    public void putLongArray(String key, long[] v) {
        put(key, new ValueTag(v));
    }

    private Object value(String key) {
        return tags.get(key) instanceof ValueTag v ? v.value : null;
    }

    private Number number(String key) {
        return value(key) instanceof Number n ? n : null;
    }

    public boolean getBooleanOr(String key, boolean def) {
        Number n = number(key);
        return n == null ? def : n.byteValue() != 0;
    }

    public int getIntOr(String key, int def) {
        Number n = number(key);
        return n == null ? def : n.intValue();
    }

    public long getLongOr(String key, long def) {
        Number n = number(key);
        return n == null ? def : n.longValue();
    }

    public float getFloatOr(String key, float def) {
        Number n = number(key);
        return n == null ? def : n.floatValue();
    }

    public double getDoubleOr(String key, double def) {
        Number n = number(key);
        return n == null ? def : n.doubleValue();
    }

    public String getStringOr(String key, String def) {
        return value(key) instanceof String s ? s : def;
    }

    public Optional<int[]> getIntArray(String key) {
        return value(key) instanceof int[] a ? Optional.of(a) : Optional.empty();
    }

    public Optional<long[]> getLongArray(String key) {
        return value(key) instanceof long[] a ? Optional.of(a) : Optional.empty();
    }

    public CompoundTag getCompoundOrEmpty(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public ListTag getListOrEmpty(String key) {
        return tags.get(key) instanceof ListTag l ? l : new ListTag();
    }

    // Copies other's entries in; nested compounds are merged recursively.
    public CompoundTag merge(CompoundTag other) {
        other.tags.forEach((k, t) -> {
            if (t instanceof CompoundTag c && tags.get(k) instanceof CompoundTag mine) mine.merge(c);
            else put(k, t.copy());
        });
        return this;
    }

    @Override
    public byte getId() {
        return 10;
    }

    @Override
    public CompoundTag copy() {
        CompoundTag c = new CompoundTag();
        tags.forEach((k, t) -> c.put(k, t.copy()));
        return c;
    }

    @Override
    public String toString() {
        return tags.entrySet().stream()
                .map(e -> (e.getKey().matches("[A-Za-z0-9._+-]+") ? e.getKey() : ValueTag.quote(e.getKey()))
                        + ":" + e.getValue())
                .collect(Collectors.joining(",", "{", "}"));
    }
}
