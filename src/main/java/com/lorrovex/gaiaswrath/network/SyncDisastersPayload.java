package com.lorrovex.gaiaswrath.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Server → client: dezastrele active (maxim 64 trimise) și flag-ul radioRequired.
 * Schema wire: VarInt count, lista de {@link DisasterSnapshot}, boolean.
 *
 * @param disasters lista de dezastre active
 * @param radioRequired flag-ul radioRequired trimis clientului
 */
public record SyncDisastersPayload(List<DisasterSnapshot> disasters, boolean radioRequired) {

    public void write(FriendlyByteBuf buf) {
        // At most 64 entries go on the wire. For example, 70 active disasters send only the first
        // 64, and the count written is 64.
        int n = Math.min(64, disasters.size());
        buf.writeVarInt(n);
        for (int i = 0; i < n; i++) {
            disasters.get(i).write(buf);
        }
        buf.writeBoolean(radioRequired);
    }

    public static SyncDisastersPayload read(FriendlyByteBuf buf) {
        int n = buf.readVarInt();
        List<DisasterSnapshot> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            list.add(DisasterSnapshot.read(buf));
        }
        // radioRequired comes after the list, mirroring the order in write.
        return new SyncDisastersPayload(list, buf.readBoolean());
    }
}
