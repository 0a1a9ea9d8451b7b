// Stand-in for Minecraft's net.minecraft.nbt.NbtIo: gzip-compressed binary NBT files (big-endian, named root).
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private NbtIo() {
    }

    public static void writeCompressed(CompoundTag tag, Path file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(
                new BufferedOutputStream(new GZIPOutputStream(Files.newOutputStream(file))))) {
            out.writeByte(10);
            out.writeUTF("");
            write(tag, out);
        }
    }

    /**
     * Reads with no size or depth quota; the game's readCompressed takes an NbtAccounter that
     * enforces one.
     */
    public static CompoundTag readCompressed(Path file) throws IOException {
        try (DataInputStream in = new DataInputStream(
                new BufferedInputStream(new GZIPInputStream(Files.newInputStream(file))))) {
            if (in.readByte() != 10) throw new IOException("Root tag must be a named compound tag");
            in.readUTF();
            return (CompoundTag) read(10, in);
        }
    }

    private static void write(Tag tag, DataOutput out) throws IOException {
        if (tag instanceof CompoundTag c) {
            for (Map.Entry<String, Tag> e : c.tags.entrySet()) {
                out.writeByte(e.getValue().getId());
                out.writeUTF(e.getKey());
                write(e.getValue(), out);
            }
            out.writeByte(0);
        } else if (tag instanceof ListTag l) {
            out.writeByte(l.tags.isEmpty() ? 0 : l.tags.get(0).getId());
            out.writeInt(l.tags.size());
            for (Tag t : l.tags) write(t, out);
        } else {
            Object v = ((ValueTag) tag).value;
            switch (tag.getId()) {
                case 1 -> out.writeByte((Byte) v);
                case 2 -> out.writeShort((Short) v);
                case 3 -> out.writeInt((Integer) v);
                case 4 -> out.writeLong((Long) v);
                case 5 -> out.writeFloat((Float) v);
                case 6 -> out.writeDouble((Double) v);
                case 7 -> {
                    out.writeInt(((byte[]) v).length);
                    out.write((byte[]) v);
                }
                case 8 -> out.writeUTF((String) v);
                case 11 -> {
                    out.writeInt(((int[]) v).length);
                    for (int i : (int[]) v) out.writeInt(i);
                }
                default -> {
                    out.writeInt(((long[]) v).length);
                    for (long x : (long[]) v) out.writeLong(x);
                }
            }
        }
    }

    private static Tag read(int id, DataInput in) throws IOException {
        return switch (id) {
            case 1 -> new ValueTag(in.readByte());
            case 2 -> new ValueTag(in.readShort());
            case 3 -> new ValueTag(in.readInt());
            case 4 -> new ValueTag(in.readLong());
            case 5 -> new ValueTag(in.readFloat());
            case 6 -> new ValueTag(in.readDouble());
            case 7 -> {
                byte[] a = new byte[in.readInt()];
                in.readFully(a);
                yield new ValueTag(a);
            }
            case 8 -> new ValueTag(in.readUTF());
            case 9 -> {
                int type = in.readByte();
                ListTag l = new ListTag();
                for (int n = in.readInt(); n > 0; n--) l.add(read(type, in));
                yield l;
            }
            case 10 -> {
                CompoundTag c = new CompoundTag();
                for (int type; (type = in.readByte()) != 0; ) c.put(in.readUTF(), read(type, in));
                yield c;
            }
            case 11 -> {
                int[] a = new int[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                yield new ValueTag(a);
            }
            case 12 -> {
                long[] a = new long[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readLong();
                yield new ValueTag(a);
            }
            default -> throw new IOException("Unknown NBT tag type " + id);
        };
    }
}
