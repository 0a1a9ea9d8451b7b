// Stand-in host part: the small deterministic terrain generator of the stand-in world (sea level 63). Around the
// spawn (plains) six 60-degree sectors each hold their biomes: swamp then beach and ocean (0-60), steep snowy
// slopes (60-120), earthy hills then hilly taiga (120-180), desert then badlands (180-240), savanna then jungle
// (240-300), forest then beach and ocean (300-360); the inner ring ends 110 blocks out. A river runs east from the
// spawn to the sea.
package standin;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class Terrain {
    public static final int WATER_TOP = 62;

    /** Where generated blocks go (one chunk). */
    public interface Sink {
        BlockState get(int x, int y, int z);

        void set(int x, int y, int z, BlockState state);

        void fillSection(int sectionMinY, BlockState state);
    }

    private record Trees(int cell, double chance, Block log, Block leaves, int minHeight) {}

    private static double tri(double v, double period) {
        return Math.abs(Math.abs(v / period) % 2 - 1);
    }

    private static double hash(int x, int z, int salt) {
        long h = x * 341873128712L + z * 132897987541L + salt * 0x9E3779B97F4A7C15L;
        h = (h ^ (h >>> 29)) * 6364136223846793005L + 1442695040888963407L;
        h ^= h >>> 31;
        return ((h >>> 11) & ((1L << 52) - 1)) / (double) (1L << 52);
    }

    private static double riverZ(int x) {
        return 4 * Math.sin(x / 23.0);
    }

    public ResourceKey<Biome> biome(int x, int z) {
        double r = Math.sqrt((double) x * x + (double) z * z);
        if (r < 16) return Biomes.PLAINS;
        if (x > 12 && r < 112 && Math.abs(z - riverZ(x)) < 9) return Biomes.RIVER;
        double ang = Math.toDegrees(Math.atan2(z, x));
        boolean inner = r < 110;
        return switch ((int) ((ang + 360) % 360 / 60)) {
            case 0 -> inner ? Biomes.SWAMP : r < 122 ? Biomes.BEACH : Biomes.OCEAN;
            case 1 -> Biomes.SNOWY_SLOPES;
            case 2 -> inner ? Biomes.WINDSWEPT_HILLS : Biomes.TAIGA;
            case 3 -> inner ? Biomes.DESERT : Biomes.BADLANDS;
            case 4 -> inner ? Biomes.SAVANNA : Biomes.JUNGLE;
            default -> inner ? Biomes.FOREST : r < 122 ? Biomes.BEACH : Biomes.OCEAN;
        };
    }

    /** Y of the top solid block of the column. */
    private int ground(ResourceKey<Biome> b, int x, int z) {
        double r = Math.sqrt((double) x * x + (double) z * z);
        if (b == Biomes.PLAINS) return 65 + (int) Math.round(1.5 * Math.sin(x / 9.0) * Math.cos(z / 11.0));
        if (b == Biomes.RIVER) {
            double dz = Math.abs(z - riverZ(x));
            return dz < 3.5 ? 57 + (int) dz : dz > 6 ? 64 : 63;
        }
        if (b == Biomes.SWAMP) return 63;
        if (b == Biomes.SNOWY_SLOPES) return 86 + (int) (30 * tri(x, 24) + 30 * tri(z, 24));
        if (b == Biomes.WINDSWEPT_HILLS) return 70 + (int) (14 * tri(x, 14) + 14 * tri(z, 14));
        if (b == Biomes.TAIGA) return 68 + (int) (10 * tri(x, 16) + 10 * tri(z, 16));
        if (b == Biomes.DESERT) return 66 + (int) Math.round(2 * Math.sin(x / 13.0) + 2 * Math.cos(z / 17.0));
        if (b == Biomes.BADLANDS) return 70 + 4 * (int) ((Math.sin(x / 19.0) + Math.cos(z / 23.0) + 2) * 1.2);
        if (b == Biomes.SAVANNA) return 67 + (int) Math.round(1.5 * Math.sin(x / 15.0));
        if (b == Biomes.JUNGLE) return 65 + (int) Math.round(Math.sin(x / 10.0) + Math.cos(z / 12.0));
        if (b == Biomes.FOREST) return 66 + (int) Math.round(1.5 * Math.sin(x / 11.0) * Math.cos(z / 13.0));
        if (b == Biomes.BEACH) return 63 - (int) ((r - 110) / 6);
        return 60 - (int) Math.min(16, (r - 122) * 0.6);
    }

    private static Trees trees(ResourceKey<Biome> b) {
        if (b == Biomes.FOREST) return new Trees(5, 0.7, Blocks.OAK_LOG, Blocks.OAK_LEAVES, 4);
        if (b == Biomes.JUNGLE) return new Trees(5, 0.8, Blocks.JUNGLE_LOG, Blocks.JUNGLE_LEAVES, 6);
        if (b == Biomes.TAIGA) return new Trees(6, 0.6, Blocks.SPRUCE_LOG, Blocks.SPRUCE_LEAVES, 5);
        if (b == Biomes.SAVANNA) return new Trees(9, 0.4, Blocks.ACACIA_LOG, Blocks.ACACIA_LEAVES, 4);
        if (b == Biomes.SWAMP || b == Biomes.WINDSWEPT_HILLS) return new Trees(10, 0.25, Blocks.OAK_LOG, Blocks.OAK_LEAVES, 4);
        if (b == Biomes.PLAINS) return new Trees(12, 0.15, Blocks.OAK_LOG, Blocks.OAK_LEAVES, 4);
        return null;
    }

    /**
     * Generation takes no seed and adds no caves, ores or structures, so every world gets the same
     * chunks; vanilla chunk generation is seeded and runs carvers, ore features and structures.
     */
    public void generate(int cx, int cz, Sink sink, int minY, int maxY) {
        int x0 = cx << 4, z0 = cz << 4;
        int low = Integer.MAX_VALUE;
        int[] heights = new int[256];
        for (int i = 0; i < 256; i++) low = Math.min(low, heights[i] = ground(biome(x0 + (i & 15), z0 + (i >> 4)), x0 + (i & 15), z0 + (i >> 4)));
        int solidTo = ((Math.min(low - 16, 40) - minY) >> 4 << 4) + minY;
        for (int y = minY + 16; y < solidTo; y += 16) sink.fillSection(y, Blocks.STONE.defaultBlockState());
        for (int i = 0; i < 256; i++) {
            int x = x0 + (i & 15), z = z0 + (i >> 4);
            column(sink, biome(x, z), x, z, heights[i], minY, solidTo);
        }
        for (int tx = x0 - 3; tx < x0 + 19; tx++)
            for (int tz = z0 - 3; tz < z0 + 19; tz++) decorate(sink, tx, tz, x0, z0);
    }

    private void column(Sink sink, ResourceKey<Biome> b, int x, int z, int h, int minY, int solidTo) {
        // Bedrock is a single flat layer at minY here, whereas vanilla scatters it over the bottom
        // five layers of the world.
        sink.set(x, minY, z, Blocks.BEDROCK.defaultBlockState());
        for (int y = minY + 1; y < Math.min(minY + 16, h); y++) sink.set(x, y, z, Blocks.STONE.defaultBlockState());
        for (int y = solidTo; y <= h; y++) sink.set(x, y, z, Blocks.STONE.defaultBlockState());
        boolean wet = h < WATER_TOP;
        Block top, filler;
        int depth = 4;
        if (b == Biomes.SNOWY_SLOPES) {
            top = filler = Blocks.SNOW_BLOCK;
            depth = 2;
        } else if (b == Biomes.DESERT || b == Biomes.BEACH) {
            top = filler = Blocks.SAND;
        } else if (b == Biomes.BADLANDS) {
            top = Blocks.RED_SAND;
            filler = Blocks.TERRACOTTA;
            depth = 12;
        } else if (b == Biomes.OCEAN || wet) {
            top = filler = hash(x, z, 1) < 0.3 ? Blocks.GRAVEL : b == Biomes.RIVER && hash(x, z, 2) < 0.3 ? Blocks.CLAY : Blocks.SAND;
            depth = 3;
        } else {
            top = b == Biomes.TAIGA && hash(x, z, 3) < 0.5 ? Blocks.PODZOL : Blocks.GRASS_BLOCK;
            filler = Blocks.DIRT;
        }
        for (int y = h - depth + 1; y < h; y++) sink.set(x, y, z, filler.defaultBlockState());
        if (b == Biomes.DESERT) for (int y = h - depth - 3; y <= h - depth; y++) sink.set(x, y, z, Blocks.SANDSTONE.defaultBlockState());
        sink.set(x, h, z, top.defaultBlockState());
        for (int y = h + 1; y <= WATER_TOP; y++) sink.set(x, y, z, Blocks.WATER.defaultBlockState());
        if (!wet && top == Blocks.GRASS_BLOCK && hash(x, z, 4) < 0.2) sink.set(x, h + 1, z, Blocks.SHORT_GRASS.defaultBlockState());
    }

    /** Trees and cacti rooted at (tx, tz); only the parts inside the chunk at (x0, z0) are written. */
    private void decorate(Sink sink, int tx, int tz, int x0, int z0) {
        ResourceKey<Biome> b = biome(tx, tz);
        if (b == Biomes.DESERT) {
            if (Math.floorMod(tx, 11) == 5 && Math.floorMod(tz, 11) == 5 && hash(tx, tz, 5) < 0.3 && inside(tx, tz, x0, z0)) {
                int h = ground(b, tx, tz);
                for (int y = 1; y <= 1 + (int) (hash(tx, tz, 6) * 3); y++) sink.set(tx, h + y, tz, Blocks.CACTUS.defaultBlockState());
            }
            return;
        }
        Trees t = trees(b);
        if (t == null) return;
        int cellX = Math.floorDiv(tx, t.cell), cellZ = Math.floorDiv(tz, t.cell);
        int px = cellX * t.cell + 1 + (int) (hash(cellX, cellZ, 7) * (t.cell - 2));
        int pz = cellZ * t.cell + 1 + (int) (hash(cellX, cellZ, 8) * (t.cell - 2));
        if (px != tx || pz != tz || hash(cellX, cellZ, 9) >= t.chance) return;
        int h = ground(b, tx, tz);
        if (h < WATER_TOP + 1) return;
        // Every tree kind gets the same straight trunk and small leaf crown here, while in vanilla
        // spruce, acacia and jungle trees each have their own shape.
        int top = h + t.minHeight + (int) (hash(tx, tz, 10) * 3);
        for (int y = top - 2; y <= top + 1; y++) {
            int rad = y >= top ? 1 : 2;
            for (int dx = -rad; dx <= rad; dx++)
                for (int dz = -rad; dz <= rad; dz++) {
                    if (Math.abs(dx) == rad && Math.abs(dz) == rad && (rad == 2 || y == top + 1)) continue;
                    if (inside(tx + dx, tz + dz, x0, z0) && sink.get(tx + dx, y, tz + dz).isAir())
                        sink.set(tx + dx, y, tz + dz, t.leaves.defaultBlockState());
                }
        }
        if (inside(tx, tz, x0, z0)) for (int y = h + 1; y <= top; y++) sink.set(tx, y, tz, t.log.defaultBlockState());
    }

    private static boolean inside(int x, int z, int x0, int z0) {
        return x >= x0 && x < x0 + 16 && z >= z0 && z < z0 + 16;
    }
}
