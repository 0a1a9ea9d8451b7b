package com.lorrovex.gaiaswrath.network;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Server → client: un efect de moment (blast, inel de șoc, zguduire, erupție...) la o poziție.
 * Schema wire: VarInt kind, double x/y/z, float strength, float radius.
 */
public record FxPayload(int kind, double x, double y, double z, float strength, float radius) {

    public void write(FriendlyByteBuf buf) {
        buf.writeVarInt(kind);
        buf.writeDouble(x);
        buf.writeDouble(y);
        buf.writeDouble(z);
        buf.writeFloat(strength);
        buf.writeFloat(radius);
    }

    public static FxPayload read(FriendlyByteBuf buf) {
        return new FxPayload(buf.readVarInt(), buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readFloat(), buf.readFloat());
    }
}
