// Stand-in for Minecraft's net.minecraft.world.level.border.WorldBorder: the square edge of the world.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    private final double half = 29999984;

    public boolean isWithinBounds(BlockPos pos) {
        return Math.abs(pos.getX() + 0.5) < half && Math.abs(pos.getZ() + 0.5) < half;
    }
}
