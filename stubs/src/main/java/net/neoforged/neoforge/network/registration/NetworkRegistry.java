// Stand-in for NeoForge's payload network: registered codecs and handlers, and the in-process byte transport.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    private record Channel(StreamCodec<? super RegistryFriendlyByteBuf, ?> codec, IPayloadHandler<?> handler) {}

    private static final Map<CustomPacketPayload.Type<?>, Channel> CHANNELS = new HashMap<>();
    private static final Map<CustomPacketPayload.Type<?>, IPayloadHandler<?>> CLIENT_HANDLERS = new HashMap<>();

    private NetworkRegistry() {
    }

    static void register(CustomPacketPayload.Type<?> type, StreamCodec<? super RegistryFriendlyByteBuf, ?> codec, IPayloadHandler<?> handler) {
        CHANNELS.put(type, new Channel(codec, handler));
    }

    public static void registerClient(CustomPacketPayload.Type<?> type, IPayloadHandler<?> handler) {
        CLIENT_HANDLERS.put(type, handler);
    }

    // Encodes the payload to bytes, decodes a fresh copy and hands it to the receiving side's handler (none if receiver is null).
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void send(T payload, boolean toClient, Player receiver) {
        Channel channel = CHANNELS.get(payload.type());
        if (channel == null) throw new IllegalStateException("Unregistered payload type " + payload.type().id());
        StreamCodec<? super RegistryFriendlyByteBuf, T> codec = (StreamCodec<? super RegistryFriendlyByteBuf, T>) channel.codec;
        RegistryFriendlyByteBuf out = new RegistryFriendlyByteBuf(Unpooled.buffer());
        codec.encode(out, payload);
        byte[] bytes = new byte[out.readableBytes()];
        out.readBytes(bytes);
        RegistryFriendlyByteBuf in = new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(bytes));
        // This decoded copy goes to the handler at once, on the calling thread, not over a
        // connection as in NeoForge.
        T copy = codec.decode(in);
        if (in.readableBytes() > 0)
            throw new IllegalStateException("Payload " + payload.type().id() + " left " + in.readableBytes() + " bytes unread");
        if (receiver == null) return;
        IPayloadHandler<?> handler = toClient ? CLIENT_HANDLERS.getOrDefault(payload.type(), channel.handler) : channel.handler;
        ((IPayloadHandler<T>) handler).handle(copy, () -> receiver);
    }
}
