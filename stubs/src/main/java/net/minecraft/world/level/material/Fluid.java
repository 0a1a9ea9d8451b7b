// Stand-in for Minecraft's net.minecraft.world.level.material.Fluid: a fluid kind (water, lava; source or flowing).
package net.minecraft.world.level.material;

import java.util.function.Supplier;

import net.minecraft.world.level.block.Block;

public class Fluid {
    private final boolean source;
    private final Supplier<Block> block;

    Fluid(boolean source, Supplier<Block> block) {
        this.source = source;
        this.block = block;
    }

    public boolean isSource() {
        return source;
    }

    /** The block that holds this fluid; null for the empty fluid. */
    public Block block() {
        return block.get();
    }
}
