// Stand-in for Minecraft's net.minecraft.world.level.block.FarmlandBlock: tilled soil (only its type is asked about).
package net.minecraft.world.level.block;

public class FarmlandBlock extends Block {
    public FarmlandBlock(Properties properties) {
        super(properties);
    }
}
