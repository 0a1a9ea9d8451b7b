// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.BlockStateProperties: shared properties.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

public final class BlockStateProperties {
    public static final BooleanProperty LIT = BooleanProperty.create("lit");
    public static final IntegerProperty POWER = IntegerProperty.create("power", 0, 15);
    public static final IntegerProperty LAYERS = IntegerProperty.create("layers", 1, 8);
    public static final IntegerProperty LEVEL = IntegerProperty.create("level", 0, 15);
    public static final IntegerProperty AGE_15 = IntegerProperty.create("age", 0, 15);
    public static final EnumProperty<Direction.Axis> AXIS = EnumProperty.create("axis", Direction.Axis.class);
    /** Multi-block parts: no block of the stand-in has them, so they only answer hasProperty. */
    public static final BooleanProperty BED_PART = BooleanProperty.create("part");
    /**
     * These three are enum properties in the game, but booleans here.
     */
    public static final BooleanProperty CHEST_TYPE = BooleanProperty.create("type");
    public static final BooleanProperty DOUBLE_BLOCK_HALF = BooleanProperty.create("half");

    private BlockStateProperties() {}
}
