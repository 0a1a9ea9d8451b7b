// Stand-in for NeoForge's net.neoforged.neoforge.client.network.ClientPacketDistributor: sends payloads to the server.
package net.neoforged.neoforge.client.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class ClientPacketDistributor {
    private ClientPacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Player sender = PacketDistributor.serverPlayer == null ? null : PacketDistributor.serverPlayer.get();
        // Handled at once in process; no handler runs while serverPlayer is unset.
        NetworkRegistry.send(payload, false, sender);
        for (CustomPacketPayload p : payloads) NetworkRegistry.send(p, false, sender);
    }
}
