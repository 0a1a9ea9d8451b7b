// Stand-in for Minecraft's net.minecraft.world.level.block.SaplingBlock: a young tree (only its type is asked about).
package net.minecraft.world.level.block;

public class SaplingBlock extends VegetationBlock {
    public SaplingBlock(Properties properties) {
        super(properties);
    }
}
