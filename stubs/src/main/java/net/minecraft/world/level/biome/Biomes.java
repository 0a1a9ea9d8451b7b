// Stand-in for Minecraft's net.minecraft.world.level.biome.Biomes: biome keys, and the biomes with their tags
// (data-driven in the game, defined here for the stand-in's terrain).
package net.minecraft.world.level.biome;

import java.util.List;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BiomeTags;

public final class Biomes {
    public static final ResourceKey<Biome> PLAINS = key("plains");
    public static final ResourceKey<Biome> SUNFLOWER_PLAINS = key("sunflower_plains");
    public static final ResourceKey<Biome> MEADOW = key("meadow");
    public static final ResourceKey<Biome> DESERT = key("desert");
    public static final ResourceKey<Biome> SWAMP = key("swamp");
    public static final ResourceKey<Biome> MANGROVE_SWAMP = key("mangrove_swamp");
    public static final ResourceKey<Biome> RIVER = key("river");
    public static final ResourceKey<Biome> BEACH = key("beach");
    public static final ResourceKey<Biome> OCEAN = key("ocean");
    public static final ResourceKey<Biome> FOREST = key("forest");
    public static final ResourceKey<Biome> TAIGA = key("taiga");
    public static final ResourceKey<Biome> JUNGLE = key("jungle");
    public static final ResourceKey<Biome> BADLANDS = key("badlands");
    public static final ResourceKey<Biome> SAVANNA = key("savanna");
    public static final ResourceKey<Biome> SNOWY_SLOPES = key("snowy_slopes");
    public static final ResourceKey<Biome> WINDSWEPT_HILLS = key("windswept_hills");

    private Biomes() {}

    private static ResourceKey<Biome> key(String name) {
        return ResourceKey.create(Registries.BIOME, Identifier.withDefaultNamespace(name));
    }

    /** Host: the biome registry of a new server. */
    public static MappedRegistry<Biome> bootstrap() {
        // The game's Biomes holds only keys and loads biomes from data; this registers sixteen,
        // with the game's temperature and precipitation values.
        MappedRegistry<Biome> r = new MappedRegistry<>(Registries.BIOME);
        reg(r, PLAINS, 0.8f, true);
        reg(r, SUNFLOWER_PLAINS, 0.8f, true);
        reg(r, MEADOW, 0.5f, true);
        reg(r, DESERT, 2.0f, false);
        reg(r, SWAMP, 0.8f, true);
        reg(r, MANGROVE_SWAMP, 0.8f, true);
        reg(r, RIVER, 0.5f, true);
        reg(r, BEACH, 0.8f, true);
        reg(r, OCEAN, 0.5f, true);
        reg(r, FOREST, 0.7f, true);
        reg(r, TAIGA, 0.25f, true);
        reg(r, JUNGLE, 0.95f, true);
        reg(r, BADLANDS, 2.0f, false);
        reg(r, SAVANNA, 2.0f, false);
        reg(r, SNOWY_SLOPES, -0.3f, true);
        reg(r, WINDSWEPT_HILLS, 0.2f, true);
        // Each tag gets one biome here, while the game's tags hold several, such as every ocean
        // kind in IS_OCEAN.
        r.addToTag(BiomeTags.IS_OCEAN, List.of("minecraft:ocean"));
        r.addToTag(BiomeTags.IS_BEACH, List.of("minecraft:beach"));
        r.addToTag(BiomeTags.IS_RIVER, List.of("minecraft:river"));
        r.addToTag(BiomeTags.IS_FOREST, List.of("minecraft:forest"));
        r.addToTag(BiomeTags.IS_TAIGA, List.of("minecraft:taiga"));
        r.addToTag(BiomeTags.IS_JUNGLE, List.of("minecraft:jungle"));
        r.addToTag(BiomeTags.IS_BADLANDS, List.of("minecraft:badlands"));
        r.addToTag(BiomeTags.IS_SAVANNA, List.of("minecraft:savanna"));
        return r;
    }

    private static void reg(MappedRegistry<Biome> r, ResourceKey<Biome> key, float temperature, boolean precipitation) {
        r.register(key.identifier(), new Biome(temperature, precipitation));
    }
}
