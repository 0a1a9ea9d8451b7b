// Stand-in for Minecraft's net.minecraft.world.entity.item.FallingBlockEntity: a block that falls, lands and may hurt.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class FallingBlockEntity extends Entity {
    private BlockState blockState = Blocks.SAND.defaultBlockState();
    public boolean dropItem = true;
    private boolean hurtEntities;
    private float fallDamagePerDistance;
    private int fallDamageMax = 40;
    public int time;

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) {
        super(type, level);
    }

    /** Lifts the block out of the world (its fluid stays) and spawns it falling from the block's centre. */
    public static FallingBlockEntity fall(Level level, BlockPos pos, BlockState state) {
        FallingBlockEntity e = EntityTypes.FALLING_BLOCK.create(level, EntitySpawnReason.TRIGGERED);
        e.blockState = state;
        e.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        // The state is kept as given, unlike Minecraft, which clears a waterlogged flag before the
        // block falls.
        level.setBlock(pos, state.getFluidState().createLegacyBlock(), Block.UPDATE_ALL);
        level.addFreshEntity(e);
        return e;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    public void setHurtsEntities(float perBlock, int max) {
        hurtEntities = true;
        fallDamagePerDistance = perBlock;
        fallDamageMax = max;
    }

    @Override
    public void tick() {
        if (blockState.isAir()) {
            discard();
            return;
        }
        super.tick();
        time++;
        setDeltaMovement(getDeltaMovement().add(0, -0.04, 0));
        move(getDeltaMovement());
        if (!level().isClientSide() && !isRemoved()) {
            if (onGround()) {
                BlockPos pos = blockPosition();
                BlockState here = level().getBlockState(pos);
                // Placed whenever the spot is air or replaceable, unlike Minecraft, which also
                // checks that the block can survive there.
                if (here.isAir() || here.canBeReplaced()) level().setBlock(pos, blockState, Block.UPDATE_ALL);
                else if (dropItem) Block.dropResources(blockState, level(), pos, null);
                discard();
                return;
            }
            // Just discarded, unlike Minecraft, which drops the block as an item here when
            // dropItem is set.
            if (time > 600 || getY() < level().getMinY()) {
                discard();
                return;
            }
        }
        setDeltaMovement(getDeltaMovement().scale(0.98));
    }

    @Override
    protected void onLanded(double distance) {
        if (!hurtEntities || level().isClientSide()) return;
        // Fall distance times the rate, unlike Minecraft, which first takes one block off the fall
        // and rounds the result.
        float damage = Math.min((float) distance * fallDamagePerDistance, fallDamageMax);
        if (damage <= 0) return;
        for (LivingEntity e : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox(), LivingEntity::isAlive)) {
            e.hurt(level().damageSources().fallingBlock(this), damage);
        }
    }
}
