// Stand-in for Minecraft's net.minecraft.world.phys.BlockHitResult: a ray trace that hit a block, or missed.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockHitResult extends HitResult {
    private final BlockPos pos;
    private final Direction face;
    private final boolean miss;

    public BlockHitResult(Vec3 location, Direction face, BlockPos pos, boolean miss) {
        super(location);
        this.face = face;
        this.pos = pos;
        this.miss = miss;
    }

    public BlockPos getBlockPos() {
        return pos;
    }

    public Direction getDirection() {
        return face;
    }

    @Override
    public Type getType() {
        return miss ? Type.MISS : Type.BLOCK;
    }
}
