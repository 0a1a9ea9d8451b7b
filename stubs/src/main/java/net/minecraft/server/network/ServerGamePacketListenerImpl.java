// Stand-in for Minecraft's net.minecraft.server.network.ServerGamePacketListenerImpl: a player's outgoing packets.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    /** Host: where packets go to the integrated client, when one is attached. */
    public static Consumer<Packet<?>> clientSink;
    public final List<Packet<?>> sent = new ArrayList<>();
    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    /** Records the packet, prints titles and subtitles, and hands it to the client. */
    public void send(Packet<?> packet) {
        sent.add(packet);
        if (packet instanceof ClientboundSetTitleTextPacket t) System.out.println("[title] " + t.text().getString());
        if (packet instanceof ClientboundSetSubtitleTextPacket t) System.out.println("[subtitle] " + t.text().getString());
        if (clientSink != null) clientSink.accept(packet);
    }
}
