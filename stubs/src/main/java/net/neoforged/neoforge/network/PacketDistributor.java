// Stand-in for NeoForge's net.neoforged.neoforge.network.PacketDistributor: sends payloads from the server to a client.
package net.neoforged.neoforge.network;

import java.util.function.Supplier;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    // Host: the integrated client's player, and its player on the server.
    public static Supplier<Player> clientPlayer;
    public static Supplier<ServerPlayer> serverPlayer;

    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        // Payloads for any player but the local one are encoded, then dropped; NeoForge sends
        // them.
        boolean local = clientPlayer != null && (serverPlayer == null || serverPlayer.get() == player);
        Player receiver = local ? clientPlayer.get() : null;
        NetworkRegistry.send(payload, true, receiver);
        for (CustomPacketPayload p : payloads) NetworkRegistry.send(p, true, receiver);
    }
}
