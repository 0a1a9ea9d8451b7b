// Stand-in for Minecraft's net.minecraft.network.FriendlyByteBuf: a netty ByteBuf view with VarInt and UTF-8 helpers.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.DuplicatedByteBuf;
import java.nio.charset.StandardCharsets;
import net.minecraft.network.codec.ByteBufCodecs;

@SuppressWarnings("deprecation")
public class FriendlyByteBuf extends DuplicatedByteBuf {
    public FriendlyByteBuf(ByteBuf source) {
        super(source);
    }

    public FriendlyByteBuf writeVarInt(int value) {
        ByteBufCodecs.VAR_INT.encode(this, value);
        return this;
    }

    public int readVarInt() {
        return ByteBufCodecs.VAR_INT.decode(this);
    }

    // VarInt byte length, then the UTF-8 bytes.
    public FriendlyByteBuf writeUtf(String s) {
        // No length cap here; the game's writeUtf and readUtf reject strings longer than 32767
        // characters.
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(b.length);
        writeBytes(b);
        return this;
    }

    public String readUtf() {
        int n = readVarInt();
        if (n < 0 || n > readableBytes()) throw new IndexOutOfBoundsException("Bad string length " + n);
        String s = toString(readerIndex(), n, StandardCharsets.UTF_8);
        skipBytes(n);
        return s;
    }
}
