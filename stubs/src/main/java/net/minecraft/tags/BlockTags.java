// Stand-in for Minecraft's net.minecraft.tags.BlockTags: vanilla block tag keys (contents set up in Blocks).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> LEAVES = create("leaves");
    public static final TagKey<Block> LOGS = create("logs");
    public static final TagKey<Block> FLOWERS = create("flowers");
    public static final TagKey<Block> CROPS = create("crops");
    public static final TagKey<Block> REPLACEABLE_BY_TREES = create("replaceable_by_trees");
    public static final TagKey<Block> ICE = create("ice");
    public static final TagKey<Block> DIRT = create("dirt");
    public static final TagKey<Block> CAMPFIRES = create("campfires");
    public static final TagKey<Block> SAND = create("sand");
    public static final TagKey<Block> BASE_STONE_OVERWORLD = create("base_stone_overworld");
    public static final TagKey<Block> TERRACOTTA = create("terracotta");

    private BlockTags() {}

    private static TagKey<Block> create(String name) {
        return TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
    }
}
