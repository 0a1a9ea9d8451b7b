// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket: shows a subtitle.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundSetSubtitleTextPacket(Component text) implements Packet<Object> {}
