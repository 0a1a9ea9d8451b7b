package com.lorrovex.gaiaswrath.network;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Starea unui dezastru trimisă clientului; a, b, c sunt parametrii de randare ai tipului.
 * Schema wire: VarInt id, String tip, VarInt tier, VarInt fază, float intensitate, double x/y/z,
 * float rază, progres, vx, vz, a, b, c.
 */
public record DisasterSnapshot(int id, String type, int tier, int phase, float intensity,
                               double x, double y, double z, float radius, float progress,
                               float vx, float vz, float a, float b, float c) {

    public void write(FriendlyByteBuf buf) {
        buf.writeVarInt(id);
        buf.writeUtf(type);
        buf.writeVarInt(tier);
        buf.writeVarInt(phase);
        buf.writeFloat(intensity);
        buf.writeDouble(x);
        buf.writeDouble(y);
        buf.writeDouble(z);
        buf.writeFloat(radius);
        buf.writeFloat(progress);
        buf.writeFloat(vx);
        buf.writeFloat(vz);
        buf.writeFloat(a);
        buf.writeFloat(b);
        buf.writeFloat(c);
    }

    public static DisasterSnapshot read(FriendlyByteBuf buf) {
        return new DisasterSnapshot(buf.readVarInt(), buf.readUtf(), buf.readVarInt(), buf.readVarInt(), buf.readFloat(),
                buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readFloat(), buf.readFloat(),
                buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat());
    }
}
