// Stand-in for Minecraft's net.minecraft.network.codec.ByteBufCodecs: stream codecs for basic values.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);
    StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
    // 7 bits per byte, low groups first, high bit set while more bytes follow; at most 5 bytes.
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of((buf, v) -> {
        int x = v;
        do {
            int low = x & 0x7F;
            x >>>= 7;
            buf.writeByte(x != 0 ? low | 0x80 : low);
        } while (x != 0);
    }, buf -> {
        int v = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = buf.readByte();
            v |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return v;
        }
        throw new IllegalStateException("VarInt too big");
    });
    // VarInt length, then the bytes.
    StreamCodec<ByteBuf, byte[]> BYTE_ARRAY = StreamCodec.of((buf, a) -> {
        VAR_INT.encode(buf, a.length);
        buf.writeBytes(a);
    }, buf -> {
        int n = VAR_INT.decode(buf);
        if (n < 0 || n > buf.readableBytes()) throw new IndexOutOfBoundsException("Bad byte array length " + n);
        byte[] a = new byte[n];
        buf.readBytes(a);
        return a;
    });
}
