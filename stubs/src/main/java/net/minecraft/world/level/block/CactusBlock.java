// Stand-in for Minecraft's net.minecraft.world.level.block.CactusBlock: cactus (only its type is asked about).
package net.minecraft.world.level.block;

public class CactusBlock extends Block {
    public CactusBlock(Properties properties) {
        super(properties);
    }
}
