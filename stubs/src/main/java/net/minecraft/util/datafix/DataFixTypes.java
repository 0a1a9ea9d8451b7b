// Stand-in for Minecraft's net.minecraft.util.datafix.DataFixTypes: the host runs no data upgrades.
package net.minecraft.util.datafix;

public enum DataFixTypes {
}
