// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockState: a block with property values; the
// questions the mod asks are answered from the block's behaviour and properties.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;

public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;
    private final StateDefinition<?, ?> definition;

    BlockState(Block block, Map<Property<?>, Comparable<?>> values, StateDefinition<?, ?> definition) {
        this.block = block;
        this.values = values;
        this.definition = definition;
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block b) {
        return block == b;
    }

    public boolean is(TagKey<Block> tag) {
        return BuiltInRegistries.BLOCK.isIn(tag, block);
    }

    public boolean isAir() {
        return block.properties().air;
    }

    /** Host: whether the block stops entities and falling things (a solid block). */
    public boolean blocksMotion() {
        return block.properties().solid;
    }

    public boolean canBeReplaced() {
        return block.canBeReplaced(this);
    }

    public FluidState getFluidState() {
        return block.getFluidState(this);
    }

    public float getDestroySpeed(BlockGetter level, BlockPos pos) {
        return block.properties().hardness;
    }

    /**
     * Always false here; in the game it is true for blocks that implement EntityBlock, such as
     * chests.
     */
    public boolean hasBlockEntity() {
        return false;
    }

    /**
     * Judged from the solid and full-cube flags alone, where the game tests the block's support
     * shape against the given face.
     */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
        return blocksMotion() && block.properties().fullCube;
    }

    public boolean isFlammable(BlockGetter level, BlockPos pos, Direction face) {
        return block.properties().flammable;
    }

    public boolean canSurvive(Level level, BlockPos pos) {
        return block.canSurvive(this, level, pos);
    }

    public MapColor getMapColor(BlockGetter level, BlockPos pos) {
        return block.properties().mapColor;
    }

    public boolean hasProperty(Property<?> p) {
        return values.containsKey(p);
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> p) {
        T v = (T) values.get(p);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + p + " as it does not exist in " + block);
        return v;
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> p, V value) {
        if (!values.containsKey(p)) throw new IllegalArgumentException("Cannot set property " + p + " as it does not exist in " + block);
        Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(values);
        m.put(p, value);
        BlockState s = definition.lookup(m);
        if (s == null) throw new IllegalArgumentException("Cannot set property " + p + " to " + value + " on " + block);
        return s;
    }

    // host entry points into the block's behaviour
    public void onPlace(Level level, BlockPos pos, BlockState old) {
        block.onPlace(this, level, pos, old, false);
    }

    public void tick(ServerLevel level, BlockPos pos, RandomSource random) {
        block.tick(this, level, pos, random);
    }

    public void neighborChanged(Level level, BlockPos pos) {
        block.neighborChanged(this, level, pos);
    }

    public InteractionResult useWithoutItem(Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return block.useWithoutItem(this, level, pos, player, hit);
    }

    public int getSignal(BlockGetter level, BlockPos pos, Direction direction) {
        return block.isSignalSource(this) ? block.getSignal(this, level, pos, direction) : 0;
    }

    @Override
    public String toString() {
        // Prints the registry id and property list, where the game's form wraps the id as
        // Block{...}.
        String id = String.valueOf(BuiltInRegistries.BLOCK.getKey(block));
        return values.isEmpty() ? id : id + values.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue())
                .collect(Collectors.joining(",", "[", "]"));
    }
}
