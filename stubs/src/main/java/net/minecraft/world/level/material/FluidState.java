// Stand-in for Minecraft's net.minecraft.world.level.material.FluidState: the fluid in a block and its amount (1-8).
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public record FluidState(Fluid type, int amount, boolean falling) {
    public static final FluidState EMPTY = new FluidState(Fluids.EMPTY, 0, false);

    public boolean isEmpty() {
        return type == Fluids.EMPTY;
    }

    public boolean isSource() {
        return type.isSource();
    }

    public boolean is(Fluid f) {
        return type == f;
    }

    public boolean is(TagKey<Fluid> tag) {
        return BuiltInRegistries.FLUID.isIn(tag, type);
    }

    /** The block form: level 0 for a source, 8 - amount for flowing, +8 when falling. */
    public BlockState createLegacyBlock() {
        if (isEmpty()) return Blocks.AIR.defaultBlockState();
        int level = isSource() ? 0 : (falling ? 8 : 8 - amount);
        return type.block().defaultBlockState().setValue(BlockStateProperties.LEVEL, level);
    }
}
