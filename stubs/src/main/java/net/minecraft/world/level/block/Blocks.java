// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks: the vanilla blocks the mod and the stand-in
// terrain use, with the few properties the mod reads, and the vanilla block tags over them.
package net.minecraft.world.level.block;

import java.util.Arrays;
import java.util.function.Function;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;

public final class Blocks {
    public static final Block AIR = reg("air", Block::new, Properties.of().air());
    public static final Block STONE = stone("stone", 1.5f, MapColor.STONE);
    public static final Block GRANITE = stone("granite", 1.5f, MapColor.DIRT);
    public static final Block DIORITE = stone("diorite", 1.5f, MapColor.SNOW);
    public static final Block ANDESITE = stone("andesite", 1.5f, MapColor.STONE);
    public static final Block TUFF = stone("tuff", 1.5f, MapColor.COLOR_GRAY);
    public static final Block DEEPSLATE = reg("deepslate", RotatedPillarBlock::new, Properties.of().strength(3f, 6f).mapColor(MapColor.DEEPSLATE));
    public static final Block COBBLESTONE = stone("cobblestone", 2f, MapColor.STONE);
    public static final Block COBBLED_DEEPSLATE = stone("cobbled_deepslate", 3.5f, MapColor.DEEPSLATE);
    public static final Block STONE_BRICKS = stone("stone_bricks", 1.5f, MapColor.STONE);
    public static final Block MOSSY_STONE_BRICKS = stone("mossy_stone_bricks", 1.5f, MapColor.STONE);
    public static final Block CRACKED_STONE_BRICKS = stone("cracked_stone_bricks", 1.5f, MapColor.STONE);
    public static final Block DEEPSLATE_BRICKS = stone("deepslate_bricks", 3.5f, MapColor.DEEPSLATE);
    public static final Block CRACKED_DEEPSLATE_BRICKS = stone("cracked_deepslate_bricks", 3.5f, MapColor.DEEPSLATE);
    public static final Block DEEPSLATE_TILES = stone("deepslate_tiles", 3.5f, MapColor.DEEPSLATE);
    public static final Block CRACKED_DEEPSLATE_TILES = stone("cracked_deepslate_tiles", 3.5f, MapColor.DEEPSLATE);
    public static final Block NETHER_BRICKS = stone("nether_bricks", 2f, MapColor.NETHER);
    public static final Block CRACKED_NETHER_BRICKS = stone("cracked_nether_bricks", 2f, MapColor.NETHER);
    public static final Block BLACKSTONE = stone("blackstone", 1.5f, MapColor.COLOR_BLACK);
    public static final Block POLISHED_BLACKSTONE_BRICKS = stone("polished_blackstone_bricks", 1.5f, MapColor.COLOR_BLACK);
    public static final Block CRACKED_POLISHED_BLACKSTONE_BRICKS = stone("cracked_polished_blackstone_bricks", 1.5f, MapColor.COLOR_BLACK);
    public static final Block BASALT = reg("basalt", RotatedPillarBlock::new, Properties.of().strength(1.25f, 4.2f).mapColor(MapColor.COLOR_BLACK));
    public static final Block MAGMA_BLOCK = reg("magma_block", Block::new, Properties.of().strength(0.5f).mapColor(MapColor.NETHER));
    public static final Block OBSIDIAN = reg("obsidian", Block::new, Properties.of().strength(50f, 1200f).mapColor(MapColor.COLOR_BLACK));
    public static final Block BEDROCK = reg("bedrock", Block::new, Properties.of().strength(-1f, 3600000f).mapColor(MapColor.STONE));
    public static final Block REINFORCED_DEEPSLATE = reg("reinforced_deepslate", Block::new, Properties.of().strength(55f, 1200f).mapColor(MapColor.DEEPSLATE));
    /**
     * Through stone(), sandstone and red sandstone get blast resistance 6, where the game gives
     * them 0.8, equal to their hardness.
     */
    public static final Block SANDSTONE = stone("sandstone", 0.8f, MapColor.SAND);
    public static final Block RED_SANDSTONE = stone("red_sandstone", 0.8f, MapColor.COLOR_ORANGE);
    public static final Block TERRACOTTA = reg("terracotta", Block::new, Properties.of().strength(1.25f, 4.2f).mapColor(MapColor.COLOR_ORANGE));
    public static final Block GRASS_BLOCK = soil("grass_block", 0.6f, MapColor.GRASS);
    public static final Block DIRT = soil("dirt", 0.5f, MapColor.DIRT);
    public static final Block COARSE_DIRT = soil("coarse_dirt", 0.5f, MapColor.DIRT);
    public static final Block PODZOL = soil("podzol", 0.5f, MapColor.DIRT);
    public static final Block ROOTED_DIRT = soil("rooted_dirt", 0.5f, MapColor.DIRT);
    public static final Block MYCELIUM = soil("mycelium", 0.6f, MapColor.DIRT);
    public static final Block MUD = soil("mud", 0.5f, MapColor.DIRT);
    public static final Block DIRT_PATH = reg("dirt_path", Block::new, Properties.of().strength(0.65f).mapColor(MapColor.DIRT).noOcclusion());
    public static final Block FARMLAND = reg("farmland", FarmlandBlock::new, Properties.of().strength(0.6f).mapColor(MapColor.DIRT).noOcclusion());
    public static final Block CLAY = soil("clay", 0.6f, MapColor.CLAY);
    public static final Block SAND = reg("sand", FallingBlock::new, Properties.of().strength(0.5f).mapColor(MapColor.SAND));
    public static final Block RED_SAND = reg("red_sand", FallingBlock::new, Properties.of().strength(0.5f).mapColor(MapColor.COLOR_ORANGE));
    public static final Block GRAVEL = reg("gravel", FallingBlock::new, Properties.of().strength(0.6f).mapColor(MapColor.STONE));
    public static final Block SNOW = reg("snow", SnowLayerBlock::new, Properties.of().strength(0.1f).mapColor(MapColor.SNOW).replaceable().noOcclusion());
    public static final Block SNOW_BLOCK = soil("snow_block", 0.2f, MapColor.SNOW);
    public static final Block POWDER_SNOW = reg("powder_snow", Block::new, Properties.of().strength(0.25f).mapColor(MapColor.SNOW).noCollision());
    public static final Block ICE = reg("ice", Block::new, Properties.of().strength(0.5f).mapColor(MapColor.ICE));
    public static final Block PACKED_ICE = reg("packed_ice", Block::new, Properties.of().strength(0.5f).mapColor(MapColor.ICE));
    public static final Block BLUE_ICE = reg("blue_ice", Block::new, Properties.of().strength(2.8f).mapColor(MapColor.ICE));
    public static final Block OAK_LOG = log("oak_log");
    public static final Block SPRUCE_LOG = log("spruce_log");
    public static final Block ACACIA_LOG = log("acacia_log");
    public static final Block JUNGLE_LOG = log("jungle_log");
    public static final Block OAK_LEAVES = leaves("oak_leaves");
    public static final Block SPRUCE_LEAVES = leaves("spruce_leaves");
    public static final Block ACACIA_LEAVES = leaves("acacia_leaves");
    public static final Block JUNGLE_LEAVES = leaves("jungle_leaves");
    public static final Block OAK_PLANKS = reg("oak_planks", Block::new, Properties.of().strength(2f, 3f).mapColor(MapColor.WOOD).ignitedByLava());
    public static final Block GLASS = reg("glass", Block::new, Properties.of().strength(0.3f).mapColor(MapColor.NONE).noOcclusion());
    public static final Block SHORT_GRASS = reg("short_grass", VegetationBlock::new, Properties.of().mapColor(MapColor.PLANT).noCollision().replaceable().ignitedByLava());
    public static final Block CACTUS = reg("cactus", CactusBlock::new, Properties.of().strength(0.4f).mapColor(MapColor.PLANT).noOcclusion());
    /**
     * A plain Block here, not the game's torch class, and without the light level the game gives a
     * lit redstone torch.
     */
    public static final Block REDSTONE_TORCH = reg("redstone_torch", Block::new, Properties.of().noCollision());
    /**
     * Fire, like lava below, lacks the light level of 15 it has in the game.
     */
    public static final Block FIRE = reg("fire", FireBlock::new, Properties.of().mapColor(MapColor.FIRE).noCollision().replaceable());
    public static final Block WATER = reg("water", p -> new LiquidBlock(Fluids.WATER, Fluids.FLOWING_WATER, 1, 5, p),
            Properties.of().strength(100f).mapColor(MapColor.WATER).noCollision().replaceable());
    public static final Block LAVA = reg("lava", p -> new LiquidBlock(Fluids.LAVA, Fluids.FLOWING_LAVA, 2, 30, p),
            Properties.of().strength(100f).mapColor(MapColor.FIRE).noCollision().replaceable());

    static {
        // Each tag lists only blocks registered above, a subset of the game's tags: terracotta
        // holds just the plain block without its coloured kinds, and replaceable-by-trees holds
        // just short grass.
        tag(BlockTags.LEAVES, OAK_LEAVES, SPRUCE_LEAVES, ACACIA_LEAVES, JUNGLE_LEAVES);
        tag(BlockTags.LOGS, OAK_LOG, SPRUCE_LOG, ACACIA_LOG, JUNGLE_LOG);
        tag(BlockTags.REPLACEABLE_BY_TREES, SHORT_GRASS);
        tag(BlockTags.DIRT, DIRT, GRASS_BLOCK, PODZOL, COARSE_DIRT, MYCELIUM, ROOTED_DIRT, MUD);
        tag(BlockTags.ICE, ICE, PACKED_ICE, BLUE_ICE);
        tag(BlockTags.SAND, SAND, RED_SAND);
        tag(BlockTags.BASE_STONE_OVERWORLD, STONE, GRANITE, DIORITE, ANDESITE, TUFF, DEEPSLATE);
        tag(BlockTags.TERRACOTTA, TERRACOTTA);
    }

    private Blocks() {}

    private static Block reg(String name, Function<Properties, Block> factory, Properties p) {
        Identifier id = Identifier.withDefaultNamespace(name);
        Block b = factory.apply(p.setId(ResourceKey.create(Registries.BLOCK, id)));
        BuiltInRegistries.BLOCK.register(id, b);
        return b;
    }

    private static Block stone(String name, float hardness, MapColor color) {
        return reg(name, Block::new, Properties.of().strength(hardness, 6f).mapColor(color));
    }

    private static Block soil(String name, float hardness, MapColor color) {
        return reg(name, Block::new, Properties.of().strength(hardness).mapColor(color));
    }

    private static Block log(String name) {
        return reg(name, RotatedPillarBlock::new, Properties.of().strength(2f).mapColor(MapColor.WOOD).ignitedByLava());
    }

    private static Block leaves(String name) {
        return reg(name, Block::new, Properties.of().strength(0.2f).mapColor(MapColor.PLANT).noOcclusion().ignitedByLava());
    }

    private static void tag(TagKey<Block> tag, Block... blocks) {
        BuiltInRegistries.BLOCK.addToTag(tag, Arrays.stream(blocks).map(b -> BuiltInRegistries.BLOCK.getKey(b).toString()).toList());
    }
}
