// Stand-in for Minecraft's net.minecraft.network.protocol.Packet: a message from one side to the other.
package net.minecraft.network.protocol;

public interface Packet<T> {}
