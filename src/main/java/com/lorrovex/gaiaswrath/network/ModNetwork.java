package com.lorrovex.gaiaswrath.network;

import com.lorrovex.gaiaswrath.item.HarbingerItem;
import com.lorrovex.gaiaswrath.platform.Services;

import io.netty.buffer.Unpooled;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

/**
 * Rețeaua mod-ului, independentă de loader: fiecare mesaj e un blob de bytes
 * cu un octet de tip în față, transportat prin {@link Services}.
 */
public final class ModNetwork {
    /**
     * The first byte of every blob is one of these kinds. Both sides must use the same values, so
     * renumbering one breaks messages between client and server.
     */
    private static final int SYNC = 0, FX = 1, SUMMON = 2;

    /** Receptorul mesajelor pe client. */
    public interface ClientSink {
        void onSync(SyncDisastersPayload p);

        void onFx(FxPayload p);
    }

    /**
     * Stays null until client code installs a sink. onClient drops every message while it is null,
     * so messages arriving before then are lost rather than queued.
     */
    public static ClientSink client;

    private ModNetwork() {
    }

    private static FriendlyByteBuf buf(int kind) {
        FriendlyByteBuf b = new FriendlyByteBuf(Unpooled.buffer());
        b.writeByte(kind);
        return b;
    }

    /**
     * Copies only the readable bytes, which is exactly what was written after the kind byte and
     * payload.
     */
    private static byte[] bytes(FriendlyByteBuf b) {
        byte[] out = new byte[b.readableBytes()];
        b.readBytes(out);
        return out;
    }

    public static void send(ServerPlayer player, SyncDisastersPayload p) {
        FriendlyByteBuf b = buf(SYNC);
        p.write(b);
        Services.sendToPlayer(player, bytes(b));
    }

    public static void send(ServerPlayer player, FxPayload p) {
        FriendlyByteBuf b = buf(FX);
        p.write(b);
        Services.sendToPlayer(player, bytes(b));
    }

    public static void sendToServer(SummonDisasterPayload p) {
        FriendlyByteBuf b = buf(SUMMON);
        p.write(b);
        Services.sendToServer(bytes(b));
    }

    /** Apelat din Services.Raw pe client (enqueue făcut de loader). */
    public static void onClient(byte[] data) {
        FriendlyByteBuf b = new FriendlyByteBuf(Unpooled.wrappedBuffer(data));
        // The kind byte is consumed first, so each read starts at the payload's first field.
        // Unknown kinds fall through and are ignored.
        int kind = b.readByte();
        if (client == null) return;
        if (kind == SYNC) client.onSync(SyncDisastersPayload.read(b));
        else if (kind == FX) client.onFx(FxPayload.read(b));
    }

    /** Apelat din Services.Raw pe server (enqueue făcut de loader). */
    public static void onServer(ServerPlayer player, byte[] data) {
        FriendlyByteBuf b = new FriendlyByteBuf(Unpooled.wrappedBuffer(data));
        // Only SUMMON is accepted from clients. Any other kind, or a null player, is dropped
        // without reading further.
        if (b.readByte() == SUMMON && player != null) {
            HarbingerItem.handleSummon(SummonDisasterPayload.read(b), player);
        }
    }
}
