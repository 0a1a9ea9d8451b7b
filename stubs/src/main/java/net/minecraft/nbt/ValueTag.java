// Stand-in for Minecraft's primitive NBT tags (ByteTag, ShortTag, IntTag, LongTag, FloatTag, DoubleTag, StringTag,
// ByteArrayTag, IntArrayTag, LongArrayTag): one value whose Java class gives the NBT type id.
package net.minecraft.nbt;

import java.lang.reflect.Array;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public final class ValueTag implements Tag {
    private static final List<Class<?>> TYPES = List.of(Void.class, Byte.class, Short.class, Integer.class,
            Long.class, Float.class, Double.class, byte[].class, String.class, ListTag.class, CompoundTag.class,
            int[].class, long[].class);
    private final byte id;
    final Object value;

    // value: Byte, Short, Integer, Long, Float, Double, String, byte[], int[] or long[].
    public ValueTag(Object value) {
        id = (byte) TYPES.indexOf(value.getClass());
        if (id <= 0 || id == 9 || id == 10) throw new IllegalArgumentException("Not an NBT value: " + value);
        this.value = value;
    }

    public static Number number(Tag tag) {
        if (tag instanceof ValueTag v && v.value instanceof Number n) return n;
        throw new IllegalArgumentException("Not a number: " + tag);
    }

    @Override
    public byte getId() {
        return id;
    }

    @Override
    public Tag copy() {
        return value.getClass().isArray() ? new ValueTag(switch (id) {
            case 7 -> ((byte[]) value).clone();
            case 11 -> ((int[]) value).clone();
            default -> ((long[]) value).clone();
        }) : this;
    }

    @Override
    public String toString() {
        return switch (id) {
            case 1 -> value + "b";
            case 2 -> value + "s";
            case 4 -> value + "L";
            case 5 -> value + "f";
            case 6 -> value + "d";
            case 7, 11, 12 -> IntStream.range(0, Array.getLength(value)).mapToObj(i -> "" + Array.get(value, i))
                    .collect(Collectors.joining(",", "[" + (id == 7 ? "B" : id == 11 ? "I" : "L") + ";", "]"));
            case 8 -> quote((String) value);
            default -> value.toString();
        };
    }

    static String quote(String s) {
        // Always wraps in double quotes and escapes them; the game's string tags switch to single
        // quotes when a double quote comes first, so text with quotes prints differently.
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
