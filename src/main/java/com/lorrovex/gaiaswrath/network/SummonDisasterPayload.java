/*
 * Carries a client's request to summon a disaster: ModNetwork.sendToServer writes it after a kind
 * byte, and ModNetwork.onServer reads it back and hands it to HarbingerItem.handleSummon.
 */
package com.lorrovex.gaiaswrath.network;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Client → server: cere invocarea unui dezastru.
 * Schema wire: String, VarInt, VarInt, VarInt, boolean, float.
 */
public record SummonDisasterPayload(String disaster, int tier, int x, int z, boolean warning, float intensity) {

    /**
     * read must consume fields in this exact order; negative tier, x or z still round-trip as
     * VarInts but take five bytes each.
     */
    public void write(FriendlyByteBuf buf) {
        buf.writeUtf(disaster);
        buf.writeVarInt(tier);
        buf.writeVarInt(x);
        buf.writeVarInt(z);
        buf.writeBoolean(warning);
        buf.writeFloat(intensity);
    }

    public static SummonDisasterPayload read(FriendlyByteBuf buf) {
        return new SummonDisasterPayload(buf.readUtf(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readBoolean(), buf.readFloat());
    }
}
