// Stand-in for Minecraft's net.minecraft.world.level.dimension.DimensionType: the dimension's sky.
package net.minecraft.world.level.dimension;

public record DimensionType(boolean hasSkyLight) {}
