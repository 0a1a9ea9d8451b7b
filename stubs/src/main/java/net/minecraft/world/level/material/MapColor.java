// Stand-in for Minecraft's net.minecraft.world.level.material.MapColor: a block's colour on maps.
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor NONE = new MapColor(0);
    public static final MapColor GRASS = new MapColor(0x7FB238);
    public static final MapColor SAND = new MapColor(0xF7E9A3);
    public static final MapColor FIRE = new MapColor(0xFF0000);
    public static final MapColor ICE = new MapColor(0xA0A0FF);
    public static final MapColor METAL = new MapColor(0xA7A7A7);
    public static final MapColor PLANT = new MapColor(0x007C00);
    public static final MapColor SNOW = new MapColor(0xFFFFFF);
    public static final MapColor CLAY = new MapColor(0xA4A8B8);
    public static final MapColor DIRT = new MapColor(0x976D4D);
    public static final MapColor STONE = new MapColor(0x707070);
    public static final MapColor WATER = new MapColor(0x4040FF);
    public static final MapColor WOOD = new MapColor(0x8F7748);
    public static final MapColor COLOR_ORANGE = new MapColor(0xD87F33);
    public static final MapColor COLOR_GRAY = new MapColor(0x4C4C4C);
    public static final MapColor COLOR_BLACK = new MapColor(0x191919);
    public static final MapColor DEEPSLATE = new MapColor(0x646464);
    public static final MapColor NETHER = new MapColor(0x700200);

    public final int col;

    /**
     * No id here; the game's constructor also takes the index by which map data stores the colour.
     */
    private MapColor(int col) {
        this.col = col;
    }

    public int calculateARGBColor(Brightness b) {
        if (this == NONE) return 0;
        int r = (col >> 16 & 255) * b.modifier / 255, g = (col >> 8 & 255) * b.modifier / 255, bl = (col & 255) * b.modifier / 255;
        return 0xFF000000 | r << 16 | g << 8 | bl;
    }

    public enum Brightness {
        LOW(180), NORMAL(220), HIGH(255), LOWEST(135);

        final int modifier;

        Brightness(int modifier) {
            this.modifier = modifier;
        }
    }
}
