// Stand-in for Minecraft's net.minecraft.world.level.storage.LevelData: world-wide data such as the spawn.
package net.minecraft.world.level.storage;

import net.minecraft.core.BlockPos;

public interface LevelData {
    record RespawnData(BlockPos pos) {}
}
