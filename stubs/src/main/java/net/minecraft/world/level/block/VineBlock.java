// Stand-in for Minecraft's net.minecraft.world.level.block.VineBlock: vines (only its type is asked about).
package net.minecraft.world.level.block;

public class VineBlock extends Block {
    public VineBlock(Properties properties) {
        super(properties);
    }
}
