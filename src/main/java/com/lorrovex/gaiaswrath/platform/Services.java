/*
 * Provides the NeoForge side of platform calls. It lazily keeps one deferred register per registry
 * key and carries every ModNetwork message as a single opaque byte-array payload. register works
 * only before registerAll, which attaches each collected register to the mod bus and declares the
 * bidirectional channel. Registers created later are never attached by this code.
 */
package com.lorrovex.gaiaswrath.platform;

import com.lorrovex.gaiaswrath.GaiasWrath;
import com.lorrovex.gaiaswrath.network.ModNetwork;

import io.netty.buffer.ByteBuf;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Implementarea NeoForge a serviciilor de platformă:
 * DeferredRegister-uri + canal de payload bidirecțional pentru ModNetwork.
 */
public final class Services {
    /**
     * Keeps insertion order, so registers attach in the order their first entry was requested.
     */
    private static final Map<ResourceKey<?>, DeferredRegister<?>> REGISTERS = new LinkedHashMap<>();

    private Services() {}

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> Supplier<T> register(ResourceKey<? extends Registry<? super T>> registry,
                                                String name, Supplier<T> factory) {
        // The raw cast is needed because the wildcard key type cannot name T; each key gets one
        // register, created on first use.
        DeferredRegister<T> dr = (DeferredRegister<T>)
                REGISTERS.computeIfAbsent(registry, k -> DeferredRegister.create((ResourceKey) k, "gaiaswrath"));
        return dr.register(name, factory);
    }

    public static CreativeModeTab.Builder tabBuilder() {
        return CreativeModeTab.builder();
    }

    static void registerAll(IEventBus modBus) {
        for (var dr : REGISTERS.values()) dr.register(modBus);
        modBus.addListener((final RegisterPayloadHandlersEvent e) -> {
            // "1" is the channel's protocol version; both sides must report the same value.
            PayloadRegistrar r = e.registrar("1");
            r.playBidirectional(Raw.TYPE, Raw.CODEC, (p, ctx) -> {
                // On the server, ctx.player() is the sending ServerPlayer, so those packets go to
                // onServer and any others to onClient. Both are queued onto the main thread.
                if (ctx.player() instanceof ServerPlayer sp)
                    ctx.enqueueWork(() -> ModNetwork.onServer(sp, p.data()));
                else
                    ctx.enqueueWork(() -> ModNetwork.onClient(p.data()));
            });
        });
    }

    public static void sendToPlayer(ServerPlayer player, byte[] data) {
        PacketDistributor.sendToPlayer(player, new Raw(data));
    }

    public static void sendToServer(byte[] data) {
        // Goes through ClientSend, so only that class refers to the client-only distributor.
        ClientSend.send(new Raw(data));
    }

    /** Payload opac: un blob byte[] pe canalul "main" al mod-ului. */
    record Raw(byte[] data) implements CustomPacketPayload {
        static final CustomPacketPayload.Type<Raw> TYPE =
                new CustomPacketPayload.Type<>(GaiasWrath.id("main"));
        /**
         * BYTE_ARRAY writes a VarInt length prefix before the bytes.
         */
        static final StreamCodec<ByteBuf, Raw> CODEC =
                ByteBufCodecs.BYTE_ARRAY.map(Raw::new, Raw::data);

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
}
