package com.lorrovex.gaiaswrath.platform;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/**
 * Trimite payload de pe client spre server. Izolat într-o clasă separată ca
 * ClientPacketDistributor (clasă de client) să fie referit doar de aici.
 */
final class ClientSend {
    private ClientSend() {}

    /**
     * All references to ClientPacketDistributor stay inside this method, so other platform classes
     * never name it directly.
     */
    static void send(CustomPacketPayload payload) {
        ClientPacketDistributor.sendToServer(payload);
    }
}
