/*
 * Declares the mod's six blocks as static suppliers, each obtained by passing a lazy constructor
 * through the block helper to Services.register under the block registry. Java runs static
 * initialisers in declaration order the first time the class is initialised, so all six
 * registrations happen together, top to bottom. Every block gets its properties from its own
 * supplier, which is only invoked when the registered supplier itself runs.
 */
package com.lorrovex.gaiaswrath.registry;

import com.lorrovex.gaiaswrath.GaiasWrath;
import com.lorrovex.gaiaswrath.block.SeismographBlock;
import com.lorrovex.gaiaswrath.block.VolcanicAshBlock;
import com.lorrovex.gaiaswrath.platform.Services;

import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

public final class ModBlocks {

    /**
     * The two strength values are hardness and then blast resistance; the rock and the ore share a
     * resistance of 9 and differ only in hardness.
     */
    public static final Supplier<Block> METEORITE_ROCK =
            block("meteorite_rock", Block::new,
                    () -> BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK).strength(3.0F, 9.0F));

    public static final Supplier<Block> METEORIC_IRON_ORE =
            block("meteoric_iron_ore", Block::new,
                    () -> BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK).strength(4.0F, 9.0F));

    public static final Supplier<Block> METEORIC_IRON_BLOCK =
            block("meteoric_iron_block", Block::new,
                    () -> BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(5.0F, 6.0F));

    /**
     * With a single value, strength sets hardness and blast resistance to the same 2.
     */
    public static final Supplier<RotatedPillarBlock> CHARRED_LOG =
            block("charred_log", RotatedPillarBlock::new,
                    () -> BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK).strength(2.0F));

    /**
     * replaceable lets a placed block take the ash's place, as with snow layers, and noOcclusion
     * stops it from hiding the faces of neighbouring blocks; 0.1 is both hardness and blast
     * resistance.
     */
    public static final Supplier<VolcanicAshBlock> VOLCANIC_ASH =
            block("volcanic_ash", VolcanicAshBlock::new,
                    () -> BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_GRAY).strength(0.1F)
                            .replaceable().noOcclusion());

    public static final Supplier<SeismographBlock> SEISMOGRAPH =
            block("seismograph", SeismographBlock::new,
                    () -> BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(1.5F, 6.0F).noOcclusion());

    private ModBlocks() {}

    /**
     * The body is empty: calling this from outside only forces the class to initialise, which runs
     * every field's registration above.
     */
    public static void init() {}

    /**
     * Nothing is built here; the returned supplier defers creating the Properties, tagging them
     * with the block registry key for name and calling the factory, so the properties carry the
     * same id the block is registered under.
     */
    private static <B extends Block> Supplier<B> block(String name,
                                                       Function<BlockBehaviour.Properties, B> factory,
                                                       Supplier<BlockBehaviour.Properties> props) {
        return Services.register(Registries.BLOCK, name,
                () -> factory.apply(props.get().setId(ResourceKey.create(Registries.BLOCK, GaiasWrath.id(name)))));
    }
}
