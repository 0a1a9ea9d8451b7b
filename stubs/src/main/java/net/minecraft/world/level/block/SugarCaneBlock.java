// Stand-in for Minecraft's net.minecraft.world.level.block.SugarCaneBlock: sugar cane (only its type is asked about).
package net.minecraft.world.level.block;

public class SugarCaneBlock extends Block {
    public SugarCaneBlock(Properties properties) {
        super(properties);
    }
}
