// Stand-in for Minecraft's net.minecraft.world.level.material.Fluids: the fluid kinds.
package net.minecraft.world.level.material;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.Blocks;

public final class Fluids {
    public static final Fluid EMPTY = reg("empty", new Fluid(false, () -> null));
    public static final Fluid WATER = reg("water", new Fluid(true, () -> Blocks.WATER));
    public static final Fluid FLOWING_WATER = reg("flowing_water", new Fluid(false, () -> Blocks.WATER));
    public static final Fluid LAVA = reg("lava", new Fluid(true, () -> Blocks.LAVA));
    public static final Fluid FLOWING_LAVA = reg("flowing_lava", new Fluid(false, () -> Blocks.LAVA));

    static {
        // Tags are filled in code here; the game loads fluid tags from data packs.
        BuiltInRegistries.FLUID.addToTag(FluidTags.WATER, List.of("minecraft:water", "minecraft:flowing_water"));
        BuiltInRegistries.FLUID.addToTag(FluidTags.LAVA, List.of("minecraft:lava", "minecraft:flowing_lava"));
    }

    private Fluids() {}

    private static Fluid reg(String name, Fluid f) {
        BuiltInRegistries.FLUID.register(Identifier.withDefaultNamespace(name), f);
        return f;
    }
}
