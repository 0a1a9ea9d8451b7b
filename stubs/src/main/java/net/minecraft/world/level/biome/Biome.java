// Stand-in for Minecraft's net.minecraft.world.level.biome.Biome: temperature and precipitation of a biome.
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;

public final class Biome {
    private final float temperature;
    private final boolean precipitation;

    public Biome(float temperature, boolean precipitation) {
        this.temperature = temperature;
        this.precipitation = precipitation;
    }

    public boolean hasPrecipitation() {
        return precipitation;
    }

    /** Temperature at a height: it falls off above 17 blocks over sea level, as in the game. */
    public float getTemperature(BlockPos pos, int seaLevel) {
        return temperature - Math.max(0, pos.getY() - (seaLevel + 17)) * 0.05f / 40f;
    }

    public boolean coldEnoughToSnow(BlockPos pos, int seaLevel) {
        return getTemperature(pos, seaLevel) < 0.15f;
    }
}
